package com.zendetor.request;

import okhttp3.Callback;
import com.zendetor.net.HttpCallback;
import com.zendetor.net.LoadListener;

import java.util.Map;

public interface MapDataRequester {
    /**
     * The only method here that takes a Callback; maxcnt comes with it in place of a
     * parameter map.
     */
    void sendWithSize(final String url, int maxcnt, final Callback fti, LoadListener loadListener);

    void sendMap(String url, Map<String, String> paramsMap, HttpCallback httpCallback);

    void sendMapWithListener(String url, Map<String, String> paramsMap, HttpCallback httpCallback, LoadListener loadListener);

    /**
     * The verb methods share one signature: URL, string map, HttpCallback and LoadListener.
     */
    void post(String url, Map<String, String> params, HttpCallback callback, LoadListener listener);

    void put(String url, Map<String, String> params, HttpCallback callback, LoadListener listener);

    void delete(String url, Map<String, String> params, HttpCallback callback, LoadListener listener);

    void patch(String url, Map<String, String> params, HttpCallback callback, LoadListener listener);

    void head(String url, Map<String, String> params, HttpCallback callback, LoadListener listener);

    void options(String url, Map<String, String> params, HttpCallback callback, LoadListener listener);
}
