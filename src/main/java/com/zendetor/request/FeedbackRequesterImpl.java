/*
 * Passes every argument unchanged to the shared HttpClient's uploadFiles, so the map and file list
 * reach it as given.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;
import com.zendetor.net.LoadListener;

import java.util.ArrayList;
import java.util.Map;

public class FeedbackRequesterImpl implements FeedbackRequester {
    @Override
    public void sendMapList(String url, Map paramsMap, ArrayList<String> fileList, HttpCallback httpCallback, LoadListener loadListener) {
        // Unlike PublishBlogRequesterImpl, no timeouts are changed before this upload.
        HttpClient.getInstance().uploadFiles(url, paramsMap, fileList, httpCallback, loadListener);
    }
}
