/*
 * Login and code-sending callbacks; failures carry an integer code, and code failures also carry a
 * message.
 */
package com.zendetor.ui.callback;

public interface TabView {

    void onLoginFailed(int code);

    void onCodeFailed(int code, String message);

    void onLoginSuccess();

    void onCodeSent();
}
