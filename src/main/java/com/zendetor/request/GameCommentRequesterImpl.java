package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

public class GameCommentRequesterImpl implements GameCommentRequester {
    @Override
    public void send(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void sendWithFlag(String url, String json, HttpCallback callback, boolean flag) {
        // flag is not passed on, so this sends exactly what send does.
        HttpClient.getInstance().postJson(url, json, callback, null);
    }
}
