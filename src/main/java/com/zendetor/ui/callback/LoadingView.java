/*
 * Two outcome callbacks with no payload, so callers learn only success or failure.
 */
package com.zendetor.ui.callback;

/**
 *
 *提交结果回调
 */
public interface LoadingView {

    void onSubmitSuccess();

    void onSubmitFailed();

}
