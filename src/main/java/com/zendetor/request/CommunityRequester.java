package com.zendetor.request;

import com.zendetor.net.HttpCallback;

/**
 * Each verb has a twin that takes one extra boolean flag; otherwise the argument lists match.
 */
public interface CommunityRequester {
    void get(String url, String json, HttpCallback callback);

    void getWithFlag(String url, String json, HttpCallback callback, boolean flag);

    void post(String url, String json, HttpCallback callback);

    void postWithFlag(String url, String json, HttpCallback callback, boolean flag);

    void put(String url, String json, HttpCallback callback);

    void putWithFlag(String url, String json, HttpCallback callback, boolean flag);
}
