/*
 * Contract for loading a user's blog list and user info by URL, string body and callback.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface UserCenterRequester {
    void loadBlogList(String url, String params, HttpCallback callback);

    void loadUserInfo(String url, String json, HttpCallback callback);
}
