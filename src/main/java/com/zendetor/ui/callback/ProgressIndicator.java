package com.zendetor.ui.callback;

public interface ProgressIndicator {
    /**
     * Only a show call. Hiding is left to the implementer.
     */
    void showProgress();
}
