package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface RegisterRequester {
    void get(String url, String params, HttpCallback callback);

    void post(String url, String json, HttpCallback callback);
}
