package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

public class UserCenterRequesterImpl implements UserCenterRequester {
    @Override
    public void loadBlogList(String url, String params, HttpCallback callback) {
        // Both methods post the string body through postJson, with no load listener.
        HttpClient.getInstance().postJson(url, params, callback, null);
    }

    @Override
    public void loadUserInfo(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }
}
