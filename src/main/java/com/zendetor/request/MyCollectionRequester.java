/*
 * Contract for posting a JSON string to a URL with a callback.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface MyCollectionRequester {
    void send(String url, String json, HttpCallback callback);
}
