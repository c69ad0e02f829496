/*
 * One-method contract for sending a string parameter map with a callback and a load listener.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.LoadListener;

import java.util.Map;

public interface ArImagesRequester {
    void sendMap(String url, Map<String, String> params, HttpCallback callback, LoadListener loadListener);
}
