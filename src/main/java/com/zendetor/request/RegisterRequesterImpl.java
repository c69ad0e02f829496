package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

public class RegisterRequesterImpl implements RegisterRequester {
    @Override
    public void verifyCode(String url, String params, HttpCallback callback) {
        // Identical to sendCode below: params is posted as the body through postJson.
        HttpClient.getInstance().postJson(url, params, callback, null);
    }

    @Override
    public void sendCode(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }
}
