package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;
import com.zendetor.net.LoadListener;

import java.util.ArrayList;
import java.util.Map;

public class PublishBlogRequesterImpl implements PublishBlogRequester {
    @Override
    public void sendMapList(String url, Map<Object, Object> paramsMap, ArrayList<String> fileList, HttpCallback httpCallback, LoadListener loadListener) {
        HttpClient httpClient = HttpClient.getInstance();
        // Timeouts are set on the client before the upload starts; unlike MapDataRequester.download, the first
        // value here is fixed at 300000.
        httpClient.updateTimeouts(300000, 180, 180);
        httpClient.uploadFiles(url, paramsMap, fileList, httpCallback, loadListener);
    }
}
