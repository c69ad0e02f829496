/*
 * Sends the URL through HttpClient's get with the callback and null as the last argument.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

public class LogoutRequesterImpl implements LogoutRequester {
    @Override
    public void send(String url, HttpCallback callback) {
        HttpClient.getInstance().get(url, callback, null);
    }
}
