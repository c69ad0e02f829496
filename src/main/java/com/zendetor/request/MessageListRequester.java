package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface MessageListRequester {
    /**
     * get takes params as one string, not as a map.
     */
    void get(String url, String params, HttpCallback callback);

    void post(String url, String json, HttpCallback callback);
}
