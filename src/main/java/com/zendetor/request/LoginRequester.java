package com.zendetor.request;

import com.zendetor.net.HttpCallback;

/**
 * Three verbs, each taking a URL and a JSON string that is already serialised.
 */
public interface LoginRequester {
    void get(String url, String json, HttpCallback callback);

    void post(String url, String json, HttpCallback callback);

    void put(String url, String json, HttpCallback callback);
}
