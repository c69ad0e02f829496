package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

public class GameListRequesterImpl implements GameListRequester {
    @Override
    public void send(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void favorGame(String url, String json, HttpCallback callback, boolean favor) {
        // favor is not read; the request is the same one send makes.
        HttpClient.getInstance().postJson(url, json, callback, null);
    }
}
