/*
 * Implements CommentDetailRequester by handing each url, json string and callback to the client
 * from HttpClient.getInstance(), which is fetched again on every call rather than kept in a field.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

/**
 * Every method makes the same postJson call. favor is never read.
 */
public class CommentDetailRequesterImpl implements CommentDetailRequester {
    @Override
    public void loadComments(String url, String json, HttpCallback callback) {
        // Loading comments, favouring users and collecting users all make the same client call, so
        // only url and json decide what the server returns.
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void favorComment(String url, String json, HttpCallback callback, boolean favor) {
        // Both values of favor produce the same request, so only url and json can differ between
        // them.
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void loadFavorUsers(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void loadCollectUsers(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void loadBlog(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }
}
