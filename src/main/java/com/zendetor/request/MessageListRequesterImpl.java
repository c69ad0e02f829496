/*
 * Implements MessageListRequester by passing each url, string body and callback to postJson on the
 * client from HttpClient.getInstance(), with no load listener.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

public class MessageListRequesterImpl implements MessageListRequester {
    @Override
    public void loadMessages(String url, String params, HttpCallback callback) {
        // Like deleteMessages, this posts params as the body through postJson.
        HttpClient.getInstance().postJson(url, params, callback, null);
    }

    @Override
    public void deleteMessages(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }
}
