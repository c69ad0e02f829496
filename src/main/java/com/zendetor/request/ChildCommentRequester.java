/*
 * Contract for sending a JSON string to a URL with a callback.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface ChildCommentRequester {
    void sendText(String url, String json, HttpCallback callback);
}
