/*
 * Registration and code-sending callbacks; failures carry a code, and code failures also carry a
 * message.
 */
package com.zendetor.ui.callback;

public interface PagerView {
    void onRegisterFailed(int code);

    void onCodeFailed(int code, String message);

    void onRegisterSuccess();

    void onCodeSent();
}
