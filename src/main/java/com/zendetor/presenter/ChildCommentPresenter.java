/*
 * Loads one page of replies to a comment: the comment id, offset and limit are sent as a JSON body
 * through the requester, and the reply's data array is turned into DetailComment objects for the
 * view. Results and failures reach the view on the main thread through HttpCallback, and every
 * view call is guarded so that after detachView late replies are dropped.
 */
package com.zendetor.presenter;

import okhttp3.Response;
import okhttp3.Call;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.bean.CommentDetailInfo;
import com.zendetor.request.ChildCommentRequester;
import com.zendetor.request.ChildCommentRequesterImpl;
import com.zendetor.net.HttpCallback;
import com.zendetor.tool.Logger;
import com.zendetor.ui.callback.CommentReplyView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildCommentPresenter {
    private CommentReplyView view;
    private ChildCommentRequester model;

    public ChildCommentPresenter(CommentReplyView v) {
        view = v;
        if(model == null) {
            model = new ChildCommentRequesterImpl();
        }
    }

    /**
     * A non-zero errcode and a transport error both end in onLoadFailed, so the view gets the same
     * state for either.
     */
    private void onReceiveList(String json) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
        // errcode is read first; a reply that is not a JSON object or has no errcode throws here,
        // and neither view call is made.
        int errcode = jsonObject.get("errcode").getAsInt();
        Logger.log("ChildCommentPresenter onReceiveList errcode=" + errcode);
        if (errcode != 0) {
            if(view != null) {
                view.onLoadFailed();
            }
        } else {
            Gson gson = new Gson();
            JsonArray jsonArrays = jsonObject.get("data").getAsJsonArray();
            List<CommentDetailInfo.DetailComment> list = new ArrayList<>();
            for (JsonElement elem : jsonArrays) {
                // Gson maps each element onto DetailComment by field name; an empty data array
                // still calls showReplies with an empty list.
                CommentDetailInfo.DetailComment comment = gson.fromJson(elem, CommentDetailInfo.DetailComment.class);
                list.add(comment);
            }
            if(view != null) {
                view.showReplies(list);
            }
            Logger.log("ChildCommentPresenter onReceiveList onSuccess commubityInfoList.size = "+ list.size());
        }
    }

    public void detachView() {
        // The load method needs model, so it must not be called after this.
        view = null;
        model = null;
    }

    public void loadChildComments(int commentId, int offset, int limit) {
        Map<String, Integer> params= new HashMap<>();
        params.put("comment_id", commentId);
        params.put("offset", offset);
        params.put("limit", limit);

        // No LoadListener is passed, so no start or finish signal fires for this load.
        HttpCallback callback = new HttpCallback(null) {
            @Override
            public void onSuccess(Response response, String json) {
                if (response.code() == 200) {
                    onReceiveList(json);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                if(view != null) {
                    view.onLoadFailed();
                }
            }
        };
        // With comment 5, offset 0 and limit 20 the body is
        // {"comment_id":5,"offset":0,"limit":20}, though HashMap decides the key order.
        String commentJson = (new Gson()).toJson(params);
        model.sendText("http://203.0.113.10:8089/user_comment_list/", commentJson, callback);
    }
}
