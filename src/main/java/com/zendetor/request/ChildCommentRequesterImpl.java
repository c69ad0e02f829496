/*
 * Forwards the URL, JSON string and callback to HttpClient's postJson, passing null as its last
 * argument.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

public class ChildCommentRequesterImpl implements ChildCommentRequester {
    @Override
    public void sendText(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }
}
