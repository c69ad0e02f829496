package com.zendetor.ui.callback;

public interface PageView {
    /**
     * action is a plain int, and its values are defined by the callers.
     */
    void showPage(int action);

    void showProgress();
}
