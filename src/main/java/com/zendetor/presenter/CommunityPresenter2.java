/*
 * Requests a paged message list and deletes single messages or clears all of them through a
 * MessageListRequester, then reports each outcome to a MessageListView. A fetch sends offset and
 * limit as a JSON body. A 200 reply is parsed into MessageListInfo objects for showMessages, while
 * a non-zero errcode or an I/O error goes to onLoadFailed. Every view call checks for null, so
 * replies that arrive after release() are dropped quietly. release() also drops the requester, so
 * fetchMessages and deleteMessages must not be called after it.
 */
package com.zendetor.presenter;

import okhttp3.Call;

import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.bean.MessageListInfo;
import com.zendetor.net.HttpCallback;
import com.zendetor.request.MessageListRequester;
import com.zendetor.request.MessageListRequesterImpl;
import com.zendetor.tool.Logger;
import com.zendetor.ui.callback.MessageListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//社区页面presenter
public class CommunityPresenter2 {

    private MessageListView view;
    private MessageListRequester service;

    public CommunityPresenter2(MessageListView view) {
        this.view = view;
        // The field has no initializer, so each presenter creates its own requester here.
        if (service == null)
            service = new MessageListRequesterImpl();
    }

    /**
     * Replies still in flight find a null view and report nothing. A later fetch or delete would
     * throw NullPointerException on the null requester.
     */
    public void release() {
        service = null;
        view = null;
    }

    //获取消息列表
    public void fetchMessages(final String url, int offset, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("offset", offset);
        params.put("limit", limit);

        HttpCallback httpCallback = new HttpCallback(null) {
            @Override
            public void onSuccess(Response response, String result) {
                // A success callback with any code other than 200 reaches neither showMessages nor
                // onLoadFailed.
                if (response.code() == 200) {
                    parseMessages(result);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                if (view != null) {
                    view.onLoadFailed();
                }
            }
        };

        Gson gson = new Gson();
        String req = gson.toJson(params);
        service.loadMessages(url, req, httpCallback);
    }

    //删除消息, id小于0时清空全部消息
    public void deleteMessages(int id) {
        Map<String, Object> params = new HashMap<>();
        // A negative id leaves the map empty, so the body is "{}" and goes to the clear endpoint.
        // Id 0 is still a single delete, with message_id 0.
        if (id >= 0) {
            params.put("message_id", id);
        }

        HttpCallback httpCallback = new HttpCallback(null) {
            @Override
            public void onSuccess(Response response, String result) {
                if (response.code() == 200) {
                    if (view != null)
                        view.onDeleteSuccess();
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                if (view != null)
                    view.onDeleteFailed();
            }
        };

        Gson gson = new Gson();
        String req = gson.toJson(params);
        // The sign of id picks the endpoint here, matching the check that built the body.
        if (id < 0) {
            service.deleteMessages("http://203.0.113.10:8089/clear_message/", req, httpCallback);
        } else {
            service.deleteMessages("http://203.0.113.10:8089/delete_message/", req, httpCallback);
        }
    }

    private void parseMessages(String jsonstr) {
        // The reply must be a JSON object with an errcode member. Without errcode, get returns
        // null and getAsInt throws.
        JsonObject rootobj = new JsonParser().parse(jsonstr).getAsJsonObject();
        int errcode = rootobj.get("errcode").getAsInt();
        Logger.debug("CommunityPresenter onReceiveInfo errcode=" + errcode);
        if (errcode != 0) {
            if (view != null) {
                view.onLoadFailed();
            }
            return;
        }

        Gson gson = new Gson();
        JsonArray array = rootobj.get("data").getAsJsonArray();
        List<MessageListInfo> lstInfo = new ArrayList<MessageListInfo>();
        // Each element of the data array maps to one MessageListInfo. An empty array still reaches
        // showMessages, as an empty list.
        for (JsonElement elmemet : array) {
            lstInfo.add(gson.fromJson(elmemet, MessageListInfo.class));
        }

        if (view != null) {
            view.showMessages(lstInfo);
        }
    }
}
