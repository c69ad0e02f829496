/*
 * Implements CommunityRequester as a thin pass-through: each method gets the client from
 * HttpClient.getInstance() and forwards url, json and callback unchanged, so the response reaches
 * the caller only through that callback.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

/**
 * All six methods make one identical postJson call with no load listener. The boolean of toggle,
 * favorComment and favorSubcomment is never read.
 */
public class CommunityRequesterImpl implements CommunityRequester {
    @Override
    public void loadBlogList(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void toggle(String url, String json, HttpCallback callback, boolean on) {
        // Whether on is true or false, the same request goes out, so the two states can only be
        // told apart through json or url.
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void loadMessageCount(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void favorComment(String url, String json, HttpCallback callback, boolean favor) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void deleteBlog(String url, String json, HttpCallback callback) {
        HttpClient.getInstance().postJson(url, json, callback, null);
    }

    @Override
    public void favorSubcomment(String url, String json, HttpCallback callback, boolean favor) {
        // Sends the same shape of request as favorComment, so only url and json can tell a
        // subcomment from a comment.
        HttpClient.getInstance().postJson(url, json, callback, null);
    }
}
