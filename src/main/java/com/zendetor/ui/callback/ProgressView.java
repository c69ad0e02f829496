/*
 * Neither callback carries data, so a failure gives no reason.
 */
package com.zendetor.ui.callback;

/**
 * 退出登录结果的View
 */
public interface ProgressView {
    void onLogoutSuccess();

    void onLogoutFailed();
}
