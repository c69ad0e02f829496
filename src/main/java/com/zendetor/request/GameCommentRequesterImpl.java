package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

public class GameCommentRequesterImpl implements GameCommentRequester {
    @Override
    public void send(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void favorComment(String url, String json, HttpCallback callback, boolean favor) {
        // favor is not passed on, so this sends exactly what send does.
        HttpClient.getInstance().postJson(url, json, callback, null);
    }
}
