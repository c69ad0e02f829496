/*
 * Plain stand-in for the Weibo SDK's sign-in error (com.sina.weibo.sdk.auth.WbConnectErrorMessage).
 */
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {

    private final String errorMessage;

    public WbConnectErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
