package com.zendetor.request;

import com.zendetor.net.HttpCallback;

/**
 * Verb-named methods, each taking a URL and a JSON string that is already serialised.
 */
public interface CommentDetailRequester {
    void get(String url, String json, HttpCallback callback);

    void getWithFlag(String url, String json, HttpCallback callback, boolean flag);

    void post(String url, String json, HttpCallback callback);

    void put(String url, String json, HttpCallback callback);

    void delete(String url, String json, HttpCallback callback);
}
