/*
 * Implements LoginRequester by forwarding each call to the client from HttpClient.getInstance();
 * the three methods differ only in which url and json their callers pass.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

/**
 * All three send the JSON string through postJson with no load listener.
 */
public class LoginRequesterImpl implements LoginRequester {
    @Override
    public void login(String url, String json, HttpCallback callback) {
        // Nothing here reads the response, so the login result reaches the caller only through
        // callback.
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void sendCode(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void thirdPartyLogin(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }
}
