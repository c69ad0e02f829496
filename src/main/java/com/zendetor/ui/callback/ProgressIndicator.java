/*
 * Notified when the guide has finished.
 */
package com.zendetor.ui.callback;

public interface ProgressIndicator {
    void onGuideFinished();
}
