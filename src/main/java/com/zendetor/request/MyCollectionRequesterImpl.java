/*
 * Forwards the URL, JSON string and callback to HttpClient's postJson, with null as the last
 * argument.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

public class MyCollectionRequesterImpl implements MyCollectionRequester {
    @Override
    public void send(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }
}
