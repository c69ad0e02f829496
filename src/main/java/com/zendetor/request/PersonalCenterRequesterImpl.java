/*
 * send goes through HttpClient's get with no body, and sendText through postJson with the JSON
 * string; both pass null as the last argument.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

public class PersonalCenterRequesterImpl implements PersonalCenterRequester {
    @Override
    public void send(String url, HttpCallback callback) {
        HttpClient.getInstance().get(url, callback, null);
    }

    @Override
    public void sendText(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }
}
