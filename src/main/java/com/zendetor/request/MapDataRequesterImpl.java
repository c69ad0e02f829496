package com.zendetor.request;

import okhttp3.Callback;
import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;
import com.zendetor.net.LoadListener;

import java.util.Map;

public class MapDataRequesterImpl implements MapDataRequester {
    @Override
    public void download(String url, int connectTimeoutMs, final Callback callback, LoadListener loadListener) {
        HttpClient httpClient = HttpClient.getInstance();
        // Timeouts are set on the client from getInstance before the request starts; connectTimeoutMs
        // becomes the first argument and the other two are fixed at 30.
        httpClient.updateTimeouts(connectTimeoutMs, 30, 30);
        // No parameter map is sent, so any query must be in url. The Callback goes where
        // the other methods pass an HttpCallback.
        httpClient.getWithParams(url, null,
                callback, loadListener);
    }

    @Override
    public void sendMap(String url, Map<String, String> paramsMap, HttpCallback httpCallback) {
        // Same call as sendMapWithListener with a null listener.
        HttpClient.getInstance().sendMap(url, paramsMap, httpCallback, null);
    }

    @Override
    public void sendMapWithListener(String url, Map<String, String> paramsMap, HttpCallback httpCallback, LoadListener loadListener) {
        HttpClient.getInstance().sendMap(url, paramsMap, httpCallback, loadListener);
    }

    @Override
    public void post(String url, Map<String, String> params, HttpCallback callback, LoadListener listener) {
        // post and the load methods below all call sendMap with the same arguments.
        HttpClient.getInstance().sendMap(url, params, callback, listener);
    }

    @Override
    public void loadAnnotationData(String url, Map<String, String> params, HttpCallback callback, LoadListener listener) {
        HttpClient.getInstance().sendMap(url, params, callback, listener);
    }

    @Override
    public void loadLabels(String url, Map<String, String> params, HttpCallback callback, LoadListener listener) {
        HttpClient.getInstance().sendMap(url, params, callback, listener);
    }

    @Override
    public void loadNotices(String url, Map<String, String> params, HttpCallback callback, LoadListener listener) {
        HttpClient.getInstance().sendMap(url, params, callback, listener);
    }

    @Override
    public void loadVersion(String url, Map<String, String> params, HttpCallback callback, LoadListener listener) {
        HttpClient.getInstance().sendMap(url, params, callback, listener);
    }

    @Override
    public void loadPicGisPoints(String url, Map<String, String> params, HttpCallback callback, LoadListener listener) {
        HttpClient.getInstance().sendMap(url, params, callback, listener);
    }
}
