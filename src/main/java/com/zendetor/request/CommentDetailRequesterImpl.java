package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

/**
 * Every method, including delete and getWithFlag, makes the same postJson call. flag is never
 * read, and paramValues is sent as the body.
 */
public class CommentDetailRequesterImpl implements CommentDetailRequester {
    @Override
    public void get(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void getWithFlag(String url, String paramValues, HttpCallback callback, boolean flag) {
        HttpClient.getInstance().postJson(url, paramValues, callback, null);
    }

    @Override
    public void post(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void put(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void delete(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }
}
