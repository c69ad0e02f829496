/*
 * Contract for followed-user, fan and follow requests, each given a URL, a JSON body and a
 * callback.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface MyFollowedUserRequester {
    void loadFollowedUsers(String url, String json, HttpCallback callback);

    void loadFans(String url, String json, HttpCallback callback);

    void follow(String url, String json, HttpCallback callback);
}
