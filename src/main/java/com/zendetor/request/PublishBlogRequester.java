package com.zendetor.request;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.LoadListener;

import java.util.ArrayList;
import java.util.Map;

public interface PublishBlogRequester {
    /**
     * Unlike FeedbackRequester, paramsMap here is typed Map<Object, Object>.
     */
    void sendMapList(String url, Map<Object,Object> paramsMap, ArrayList<String> fileList, HttpCallback httpCallback, LoadListener loadListener);
}
