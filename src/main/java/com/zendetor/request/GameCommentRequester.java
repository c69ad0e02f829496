package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface GameCommentRequester {
    /**
     * send and sendWithFlag differ only by the trailing boolean.
     */
    void send(String url, String json, HttpCallback callback);

    void sendWithFlag(String url, String json, HttpCallback callback, boolean flag);
}
