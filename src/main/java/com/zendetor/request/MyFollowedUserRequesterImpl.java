/*
 * Sends followed-user, fan and follow requests through the shared HttpClient instance. The caller
 * builds the URL and the JSON body and gets the outcome through its HttpCallback. Each call passes
 * null as the last postJson argument.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

/**
 * All three make the same postJson call.
 */
public class MyFollowedUserRequesterImpl implements MyFollowedUserRequester {
    @Override
    public void loadFollowedUsers(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void loadFans(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void follow(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }
}
