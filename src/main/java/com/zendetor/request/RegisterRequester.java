/*
 * Contract for sending and verifying a code, each given a URL, a string body and a callback.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface RegisterRequester {
    void verifyCode(String url, String params, HttpCallback callback);

    void sendCode(String url, String json, HttpCallback callback);
}
