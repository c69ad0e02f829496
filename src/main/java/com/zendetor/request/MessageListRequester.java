/*
 * Declares loading and deleting messages; both take a URL and a string body.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface MessageListRequester {
    void loadMessages(String url, String params, HttpCallback callback);

    void deleteMessages(String url, String json, HttpCallback callback);
}
