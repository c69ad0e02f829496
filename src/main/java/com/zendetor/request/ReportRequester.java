/*
 * Contract for sending a JSON string to a URL with a callback.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface ReportRequester {
    void send(String url, String json, HttpCallback callback);
}
