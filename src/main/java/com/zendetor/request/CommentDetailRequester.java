/*
 * Declares the calls for a comment detail screen; each takes a URL and an already serialised JSON
 * string, and its result comes back through an HttpCallback.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface CommentDetailRequester {
    void loadComments(String url, String json, HttpCallback callback);

    void favorComment(String url, String json, HttpCallback callback, boolean favor);

    void loadFavorUsers(String url, String json, HttpCallback callback);

    void loadCollectUsers(String url, String json, HttpCallback callback);

    void loadBlog(String url, String json, HttpCallback callback);
}
