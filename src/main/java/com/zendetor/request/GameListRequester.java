package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface GameListRequester {
    void send(String url, String json, HttpCallback callback);

    void sendWithFlag(String url, String json, HttpCallback callback, boolean flag);
}
