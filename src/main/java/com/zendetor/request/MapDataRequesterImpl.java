package com.zendetor.request;

import okhttp3.Callback;
import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;
import com.zendetor.net.LoadListener;

import java.util.Map;

public class MapDataRequesterImpl implements MapDataRequester {
    @Override
    public void sendWithSize(String url, int maxcnt, final Callback fti, LoadListener loadListener) {
        HttpClient httpClient = HttpClient.getInstance();
        // Timeouts are set on the client from getInstance before the request starts; maxcnt
        // becomes the first argument and the other two are fixed at 30.
        httpClient.updateTimeouts(maxcnt, 30, 30);
        // No parameter map is sent, so any query must be in url. The Callback goes where
        // the other methods pass an HttpCallback.
        httpClient.getWithParams(url, null,
                fti, loadListener);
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
        // post, put, delete, patch, head and options all call sendMap with the same arguments, so
        // the verb name does not alter the request.
        HttpClient.getInstance().sendMap(url, params, callback, listener);
    }

    @Override
    public void put(String url, Map<String, String> params, HttpCallback callback, LoadListener listener) {
        HttpClient.getInstance().sendMap(url, params, callback, listener);
    }

    @Override
    public void delete(String url, Map<String, String> params, HttpCallback callback, LoadListener listener) {
        HttpClient.getInstance().sendMap(url, params, callback, listener);
    }

    @Override
    public void patch(String url, Map<String, String> params, HttpCallback callback, LoadListener listener) {
        HttpClient.getInstance().sendMap(url, params, callback, listener);
    }

    @Override
    public void head(String url, Map<String, String> params, HttpCallback callback, LoadListener listener) {
        HttpClient.getInstance().sendMap(url, params, callback, listener);
    }

    @Override
    public void options(String url, Map<String, String> params, HttpCallback callback, LoadListener listener) {
        HttpClient.getInstance().sendMap(url, params, callback, listener);
    }
}
