package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

/**
 * get, post and put all send the JSON string through postJson with no load listener; the method
 * name does not change the request.
 */
public class LoginRequesterImpl implements LoginRequester {
    @Override
    public void get(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void post(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void put(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }
}
