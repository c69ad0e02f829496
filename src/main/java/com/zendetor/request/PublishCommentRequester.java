package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface PublishCommentRequester {
    /**
     * get takes params as one string rather than a map.
     */
    void get(String url, String params, HttpCallback callback);

    void post(String url, String json, HttpCallback callback);
}
