/*
 * Contract for a request built from a URL and callback alone.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface LogoutRequester {
    void send(String url, HttpCallback callback);
}
