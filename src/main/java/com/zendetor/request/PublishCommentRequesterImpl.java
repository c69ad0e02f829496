package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

public class PublishCommentRequesterImpl implements PublishCommentRequester {
    @Override
    public void sendComment(String url, String params, HttpCallback callback) {
        // Same call as sendReply: params travels as the postJson body, not in the URL.
        HttpClient.getInstance().postJson(url, params, callback, null);
    }

    @Override
    public void sendReply(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }
}
