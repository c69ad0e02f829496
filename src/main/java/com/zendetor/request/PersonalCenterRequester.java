/*
 * Contract with two requests: one from a URL only, one carrying a JSON string.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface PersonalCenterRequester {
    void send(String url, HttpCallback callback);

    void sendText(String url, String json, HttpCallback callback);
}
