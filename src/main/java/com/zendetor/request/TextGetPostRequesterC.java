package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface TextGetPostRequesterC {
    /**
     * A third type with the TextGetPostRequester signatures, not assignable to the other two.
     */
    void get(String url, String params, HttpCallback callback);

    void post(String url, String json, HttpCallback callback);
}
