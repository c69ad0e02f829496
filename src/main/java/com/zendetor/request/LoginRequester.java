/*
 * Declares password login, code sending and third-party login, each taking a URL and a JSON
 * string.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface LoginRequester {
    void login(String url, String json, HttpCallback callback);

    void sendCode(String url, String json, HttpCallback callback);

    void thirdPartyLogin(String url, String json, HttpCallback callback);
}
