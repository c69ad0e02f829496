/*
 * Contract for sending an untyped parameter map and a string file list, with a callback and load
 * listener.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.LoadListener;

import java.util.ArrayList;
import java.util.Map;

public interface FeedbackRequester {
    void sendMapList(String url, Map paramsMap, ArrayList<String> fileList, HttpCallback httpCallback, LoadListener loadListener);
}
