package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

public class MessageListRequesterImpl implements MessageListRequester {
    @Override
    public void get(String url, String params, HttpCallback callback) {
        // get also goes through postJson, and params is sent as the body, not as a query.
        HttpClient.getInstance().postJson(url, params, callback, null);
    }

    @Override
    public void post(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }
}
