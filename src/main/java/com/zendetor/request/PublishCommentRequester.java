/*
 * Contract for posting a comment or a reply, each given a URL, a string body and a callback.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface PublishCommentRequester {
    void sendComment(String url, String params, HttpCallback callback);

    void sendReply(String url, String json, HttpCallback callback);
}
