package com.zendetor.ui.callback;

/**
 * 有进度动画的View
 */
public interface ProgressView {
    /**
     * BaseActivity's private showProgress and hideProgress are unrelated. Subclasses that
     * implement this declare their own.
     */
    void showProgress();

    void hideProgress();
}
