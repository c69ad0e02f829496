package com.zendetor.request;

import com.zendetor.net.HttpCallback;

/**
 * get, post and put share one signature that takes a string body.
 */
public interface MyFollowedUserRequester {
    void get(String url, String json, HttpCallback callback);

    void post(String url, String json, HttpCallback callback);

    void put(String url, String json, HttpCallback callback);
}
