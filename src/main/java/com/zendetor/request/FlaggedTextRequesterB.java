package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface FlaggedTextRequesterB {
    /**
     * Same methods as FlaggedTextRequester, yet it cannot stand in for that type.
     */
    void send(String url, String json, HttpCallback callback);

    void sendWithFlag(String url, String json, HttpCallback callback, boolean flag);
}
