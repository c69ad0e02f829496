/*
 * Implements the contract by handing every argument, unchanged and in order, to the shared
 * HttpClient instance's sendMap.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;
import com.zendetor.net.LoadListener;

import java.util.Map;

public class ArImagesRequesterImpl implements ArImagesRequester {
    @Override
    public void sendMap(String url, Map<String, String> paramsMap, HttpCallback httpCallback, LoadListener loadListener) {
        HttpClient.getInstance().sendMap(url, paramsMap, httpCallback, loadListener);
    }
}
