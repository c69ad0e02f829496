/*
 * Declares the map data requests: one download and eight calls that each send a string map to an
 * HttpCallback, among them loadAnnotationData, loadLabels, loadNotices, loadVersion and
 * loadPicGisPoints.
 */
package com.zendetor.request;

import okhttp3.Callback;
import com.zendetor.net.HttpCallback;
import com.zendetor.net.LoadListener;

import java.util.Map;

public interface MapDataRequester {
    /**
     * The only method here that takes a Callback; connectTimeoutMs comes with it in place of a
     * parameter map.
     */
    void download(final String url, int connectTimeoutMs, final Callback callback, LoadListener loadListener);

    /**
     * The only map-sending method without a LoadListener; sendMapWithListener takes the same
     * arguments plus one.
     */
    void sendMap(String url, Map<String, String> paramsMap, HttpCallback httpCallback);

    void sendMapWithListener(String url, Map<String, String> paramsMap, HttpCallback httpCallback, LoadListener loadListener);

    void post(String url, Map<String, String> params, HttpCallback callback, LoadListener listener);

    /**
     * This and the other load methods share post's four arguments, so callers choose among them
     * only by the URL and map they pass.
     */
    void loadAnnotationData(String url, Map<String, String> params, HttpCallback callback, LoadListener listener);

    void loadLabels(String url, Map<String, String> params, HttpCallback callback, LoadListener listener);

    void loadNotices(String url, Map<String, String> params, HttpCallback callback, LoadListener listener);

    void loadVersion(String url, Map<String, String> params, HttpCallback callback, LoadListener listener);

    void loadPicGisPoints(String url, Map<String, String> params, HttpCallback callback, LoadListener listener);
}
