/*
 * Routes user-info requests to the shared HttpClient: map fields, with or without files, go to
 * uploadFiles, while sendJson first serializes its map with Gson and posts the resulting string
 * through postJson.
 */
package com.zendetor.request;

import com.google.gson.Gson;
import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;

import java.util.ArrayList;
import java.util.Map;

public class ModifyUserInfoRequesterImpl implements ModifyUserInfoRequester {
    @Override
    public void sendWithList(String url, Map<String, Object> paramsMap, ArrayList<String> fileList, HttpCallback httpCallback) {
        // fileList is passed through as given, and null fills the last argument.
        HttpClient.getInstance().uploadFiles(url, paramsMap, fileList, httpCallback, null);
    }

    @Override
    public void sendJson(String url, Map<Object, Object> paramsMap, HttpCallback httpCallback) {
        // A new Gson is built on each call and turns the map into a JSON object string, using each
        // key's string form.
        String jsonString = new Gson().toJson(paramsMap);//转换成json
        HttpClient.getInstance().postJson(url, jsonString, httpCallback, null);
    }

    @Override
    public void post(String url, Map<String, Object> params, HttpCallback callback) {
        // post and postFields send only the map fields through uploadFiles, with a null file list.
        HttpClient.getInstance().uploadFiles(url, params, null, callback, null);
    }

    @Override
    public void postFields(String url, Map<String, Object> params, HttpCallback callback) {
        HttpClient.getInstance().uploadFiles(url, params, null, callback, null);
    }
}
