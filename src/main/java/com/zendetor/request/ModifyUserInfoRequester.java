/*
 * Declares the user profile update calls: an upload with a file list, a JSON send, and two posts
 * that take only a map.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;

import java.util.ArrayList;
import java.util.Map;

public interface ModifyUserInfoRequester {
    /**
     * fileList holds strings, while the map values may be any Object.
     */
    void sendWithList(String url, Map<String, Object> paramsMap, ArrayList<String> fileList, HttpCallback httpCallback);

    /**
     * Only sendJson keys by Object; the other methods take String keys.
     */
    void sendJson(String url, Map<Object, Object> paramsMap, HttpCallback httpCallback);

    void post(String url, Map<String, Object> params, HttpCallback callback);

    void postFields(String url, Map<String, Object> params, HttpCallback callback);
}
