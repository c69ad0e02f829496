/*
 * Submits a report against a blog post and tells a RefreshableView whether it went through. report
 * builds the JSON body, and the requester sends it with a callback. A status-200 reply is parsed
 * by onReceiveReport, which maps errcode 0 to onSubmitSuccess and any other value to
 * onSubmitFailed. detachView clears both the view and the model, so report must not be called
 * after it.
 */
package com.zendetor.presenter;

import okhttp3.Call;

import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.net.HttpCallback;
import com.zendetor.request.ReportRequester;
import com.zendetor.request.ReportRequesterImpl;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.Logger;
import com.zendetor.ui.callback.RefreshableView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ReportPresenter {
    private RefreshableView view;
    private ReportRequester model;

    public ReportPresenter(RefreshableView view) {
        this.view = view;
        if (model == null) {
            model = new ReportRequesterImpl();
        }
    }

    /**
     * 从服务器接收举报结果
     *
     * @param result json格式
     */
    private void onReceiveReport(String result) {
        JsonParser jsonParser = new JsonParser();
        JsonObject object = jsonParser.parse(result).getAsJsonObject();
        // Only errcode decides the outcome; no data field is read from the reply.
        int code = object.get("errcode").getAsInt();
        if (code != 0) {
            if (view != null) {
                view.onSubmitFailed();
            }
        } else if (view != null) {
            view.onSubmitSuccess();
        }
    }

    public void detachView() {
        view = null;
        model = null;
    }

    public void report(int blog_id, int type) {
        Map<String, String> params = new HashMap<String, String>();
        // Both values are stored as strings, so report(12, 3) sends {"blog_id":"12","type":"3"}
        // rather than JSON numbers.
        params.put("blog_id", String.valueOf(blog_id));
        params.put("type", String.valueOf(type));
        HttpCallback httpCallback = new HttpCallback(null) {
            @Override
            public void onSuccess(Response response, String result) {
                String utf8 = CommonUtils.decodeUnicodeEscapes(result);
                Logger.debug("ReportPresenter  onSuccess  utf8=" + utf8 + "response.headers().get(\"user\")= " + response.headers().get("set-cookie") + "\n  header =" + response.headers());
                // Non-200 replies and network errors are only logged, so the view gets no result
                // callback for them.
                if (response.code() == 200) {
                    onReceiveReport(result);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                Logger.debug("ReportPresenter  onError=" + call.toString());
            }
        };

        Gson gson = new Gson();
        String json = gson.toJson(params);
        model.send("http://203.0.113.10:8089/add_report/", json, httpCallback);
    }
}
