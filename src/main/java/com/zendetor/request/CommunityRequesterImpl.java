package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

/**
 * All six methods make one identical postJson call with no load listener. The flag of the WithFlag
 * variants is never read, so each one matches its plain twin.
 */
public class CommunityRequesterImpl implements CommunityRequester {
    @Override
    public void get(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void getWithFlag(String url, String json, HttpCallback callback, boolean flag) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void post(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void postWithFlag(String url, String json, HttpCallback callback, boolean flag) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void put(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void putWithFlag(String url, String json, HttpCallback callback, boolean flag) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }
}
