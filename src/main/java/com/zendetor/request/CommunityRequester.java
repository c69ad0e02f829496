/*
 * Declares the community feed calls: list loading, toggling, message counts, favouring comments
 * and subcomments, and blog deletion, each taking a URL, a JSON string and an HttpCallback.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface CommunityRequester {
    void loadBlogList(String url, String json, HttpCallback callback);

    void toggle(String url, String json, HttpCallback callback, boolean on);

    void loadMessageCount(String url, String json, HttpCallback callback);

    void favorComment(String url, String json, HttpCallback callback, boolean favor);

    void deleteBlog(String url, String json, HttpCallback callback);

    void favorSubcomment(String url, String json, HttpCallback callback, boolean favor);
}
