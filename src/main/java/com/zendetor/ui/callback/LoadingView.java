package com.zendetor.ui.callback;

/**
 *
 *加载进度界面回调
 */
public interface LoadingView {

    /**
     * Unrelated to BaseActivity's private methods of the same names. Implementers define their
     * own.
     */
    void showProgress();

    void hideProgress();

}
