/*
 * Loads a user's profile and a page of that user's blog posts for a FollowView. loadUserInfo and
 * loadBlogList each serialize their arguments with Gson and pass them to the requester with a
 * callback. A status-200 reply goes to a private parser, which checks errcode, maps data with Gson
 * and hands the result to the view. Both methods share one requester and one view. detachView
 * nulls both, so loads must start before it, and replies that arrive after it are parsed but not
 * shown.
 */
package com.zendetor.presenter;

import okhttp3.Call;

import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.bean.GBUserDetialInfo;
import com.zendetor.net.HttpCallback;
import com.zendetor.request.UserCenterRequester;
import com.zendetor.request.UserCenterRequesterImpl;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.Logger;
import com.zendetor.ui.callback.FollowView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCenterPresenter {
    private FollowView view;
    private UserCenterRequester model;

    public UserCenterPresenter(FollowView view) {
        this.view = view;
        if (model == null) {
            model = new UserCenterRequesterImpl();
        }
    }

    /**
     * 从服务器接收我的博客列表
     *
     * @param result json格式
     */
    private void onReceiveBlogList(String result) {
        JsonParser jsonParser = new JsonParser();
        JsonObject object = jsonParser.parse(result).getAsJsonObject();
        int code = object.get("errcode").getAsInt();
        Logger.debug("UserCenterPresenter onReceiveBlogList errcode=" + code);
        if (code != 0) {
            if (view != null) {
                view.onPostsLoadFailed();
            }
        } else {
            Gson gson = new Gson();
            // On errcode 0, data must be a JSON array. Each element becomes one CommubityInfo in
            // server order, and an empty array gives an empty list to showCommunities.
            JsonArray mJsonArray = object.get("data").getAsJsonArray();
            List<CommubityInfo> blogInfos = new ArrayList<>();
            for (JsonElement jsonElement : mJsonArray) {
                CommubityInfo blogInfo = gson.fromJson(jsonElement, CommubityInfo.class);
                blogInfos.add(blogInfo);
            }
            if (view != null) {
                view.showCommunities(blogInfos);
            }
            Logger.debug("UserCenterPresenter onReceiveBlogList onSuccess ");
        }
    }

    /**
     * 从服务器接收用户信息
     *
     * @param result json格式
     */
    private void onReceiveUserInfo(String result) {
        JsonParser jsonParser = new JsonParser();
        JsonObject object = jsonParser.parse(result).getAsJsonObject();
        int code = object.get("errcode").getAsInt();
        Logger.debug("UserCenterPresenter onReceiveUserInfo result=" + result + "\n errcode =" + code);
        if (code != 0) {
            if (view != null) {
                view.onUserLoadFailed();
            }
        } else {
            Gson gson = new Gson();
            // On errcode 0, data must be an object, and Gson maps it whole onto GBUserDetialInfo.
            // Any nonzero errcode calls onUserLoadFailed without reading data.
            GBUserDetialInfo info = gson.fromJson(object.get("data").getAsJsonObject(), GBUserDetialInfo.class);
            if (view != null) {
                view.showUser(info);
            }
            Logger.debug("UserCenterPresenter onReceiveUserInfo onSuccess ");
        }
    }

    public void detachView() {
        view = null;
        model = null;
    }

    public void loadUserInfo(int user_id) {
        Map<String, Object> params = new HashMap<String, Object>();
        // user_id is boxed as an Integer, so Gson writes it as a JSON number; loadUserInfo(7)
        // sends {"user_id":7}.
        params.put("user_id", user_id);
        HttpCallback httpCallback = new HttpCallback(null) {
            @Override
            public void onSuccess(Response response, String result) {
                String utf8 = CommonUtils.decodeUnicodeEscapes(result);
                Logger.debug("UserCenterPresenter  onSuccess  utf8=" + utf8 + "response.headers().get(\"user\")= " + response.headers().get("set-cookie") + "\n  header =" + response.headers());
                if (response.code() == 200) {
                    onReceiveUserInfo(result);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                Logger.debug("UserCenterPresenter  onError=" + call.toString());
                // A network failure reports the same onUserLoadFailed as a server error, so the
                // view cannot tell the two apart.
                if (view != null) {
                    view.onUserLoadFailed();
                }
            }
        };

        Gson gson = new Gson();
        String json = gson.toJson(params);
        model.loadUserInfo("http://203.0.113.10:8089/user_detail/", json, httpCallback);
    }

    public void loadBlogList(int user_id, int offset, int limit) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The three values are passed through unchanged as JSON numbers; loadBlogList(7, 20, 10)
        // sends user_id 7, offset 20 and limit 10.
        params.put("user_id", user_id);
        params.put("offset", offset);
        params.put("limit", limit);
        HttpCallback httpCallback = new HttpCallback(null) {
            @Override
            public void onSuccess(Response response, String result) {
                String utf8 = CommonUtils.decodeUnicodeEscapes(result);
                Logger.debug("UserCenterPresenter  onSuccess  utf8=" + utf8 + "response.headers().get(\"user\")= " + response.headers().get("set-cookie") + "\n  header =" + response.headers());
                if (response.code() == 200) {
                    onReceiveBlogList(result);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                // Unlike loadUserInfo, a network error here is only logged, and onPostsLoadFailed
                // is not called.
                Logger.debug("UserCenterPresenter  onError=" + call.toString());
            }
        };

        Gson gson = new Gson();
        String json = gson.toJson(params);
        model.loadBlogList("http://203.0.113.10:8089/my_blog_list/", json, httpCallback);
    }
}
