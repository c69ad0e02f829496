/*
 * Drives the blog detail screen: it fetches the blog itself, its comment list, and the users who
 * favored or collected it, and it sends a favor or unfavor for a comment. Every request is a JSON
 * body built from a small integer map and sent through the requester with an HttpCallback that has
 * no LoadListener. onSuccess hands the body to a private parser that checks errcode, maps data
 * with Gson and calls the matching show method. Replies land on the main thread and each view call
 * is guarded, so after detachView nothing reaches the dropped view.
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
import com.zendetor.bean.CommubityInfo;
import com.zendetor.bean.GBUserDetialInfo;
import com.zendetor.request.CommentDetailRequester;
import com.zendetor.request.CommentDetailRequesterImpl;
import com.zendetor.net.HttpCallback;
import com.zendetor.tool.Logger;
import com.zendetor.ui.callback.CommunityView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In each loader, a non-zero errcode and a transport error lead to the same view call: blog to
 * onBlogLoadFailed, favor users to onFavorUsersFailed, collect users to onCollectUsersFailed,
 * comments to onLoadFailed. Each loader also goes through its own model method, named as the
 * loader is.
 */
public class CommentDetailPresenter {
    private CommunityView view;
    private CommentDetailRequester model;

    public CommentDetailPresenter(CommunityView v) {
        view = v;
        if(model == null) {
            model = new CommentDetailRequesterImpl();
        }
    }

    /**
     * Here data must be a single JSON object, unlike the arrays the other handlers read. A
     * non-zero errcode ends in onBlogLoadFailed, matching loadBlog's onError.
     */
    private void onReceiveBlog(String json) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
        // A body that is not a JSON object, or one without errcode, throws here and neither view
        // call is made.
        int errcode = jsonObject.get("errcode").getAsInt();
        if (errcode != 0) {
            if(view != null) {
                view.onBlogLoadFailed();
            }
        } else {
            Gson gson = new Gson();
            JsonObject elem = jsonObject.get("data").getAsJsonObject();
            // Gson fills CommubityInfo from data's fields by name; fields the reply lacks are left
            // unset.
            CommubityInfo commubityInfo = gson.fromJson(elem, CommubityInfo.class);
            if(view != null) {
                view.showCommunity(commubityInfo);
            }
        }
    }

    private void onReceiveComments(String json) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
        int errcode = jsonObject.get("errcode").getAsInt();
        Logger.log("CommentDetailPresenter onReceiveList errcode=" + errcode);
        if (errcode != 0) {
            if(view != null) {
                view.onLoadFailed();
            }
        } else {
            Gson gson = new Gson();
            // data must be an array here. An empty array still calls showPosts with an empty list,
            // so the view can tell an empty page from a failure, which goes to onLoadFailed.
            JsonArray jsonArrays = jsonObject.get("data").getAsJsonArray();
            List<CommentDetailInfo> list = new ArrayList<>();
            for (JsonElement elem : jsonArrays) {
                CommentDetailInfo commentDetailInfo = gson.fromJson(elem, CommentDetailInfo.class);
                list.add(commentDetailInfo);
            }
            if(view != null) {
                view.showPosts(list);
            }
            Logger.log("CommentDetailPresenter onReceiveList onSuccess list.size = "+ list.size());
        }
    }

    private void onReceiveUserList(String json) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
        int errcode = jsonObject.get("errcode").getAsInt();
        Logger.log("CommentDetailPresenter onReceiveList errcode=" + errcode);
        if (errcode != 0) {
            if(view != null) {
                view.onFavorUsersFailed();
            }
        } else {
            Gson gson = new Gson();
            JsonArray jsonArrays = jsonObject.get("data").getAsJsonArray();
            List<GBUserDetialInfo> list = new ArrayList<>();
            // Same parsing as onReceiveCollectUsers, but the result goes to showFavorUsers and
            // failure goes to onFavorUsersFailed.
            for (JsonElement elem : jsonArrays) {
                GBUserDetialInfo userDetailInfo = gson.fromJson(elem, GBUserDetialInfo.class);
                list.add(userDetailInfo);
            }
            if (view != null) {
                view.showFavorUsers(list);
            }
            Logger.log("CommentDetailPresenter onReceiveList onSuccess list.size = " + list.size());
        }
    }

    private void onReceiveCollectUsers(String json) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
        int errcode = jsonObject.get("errcode").getAsInt();
        Logger.log("CommentDetailPresenter onReceiveList errcode=" + errcode);
        if (errcode != 0) {
            if(view != null) {
                view.onCollectUsersFailed();
            }
        } else {
            Gson gson = new Gson();
            JsonArray jsonArrays = jsonObject.get("data").getAsJsonArray();
            List<GBUserDetialInfo> list = new ArrayList<>();
            // Same parsing as onReceiveUserList, but the result goes to showCollectUsers and
            // failure goes to onCollectUsersFailed.
            for (JsonElement elem : jsonArrays) {
                GBUserDetialInfo userDetailInfo = gson.fromJson(elem, GBUserDetialInfo.class);
                list.add(userDetailInfo);
            }
            if(view != null) {
                view.showCollectUsers(list);
            }
            Logger.log("CommentDetailPresenter onReceiveList onSuccess list.size = "+ list.size());
        }
    }

    public void detachView() {
        // Every parser and onError checks view, so nulling it stops delivery to the old view. The
        // load methods need model, so they must not be called after this.
        view = null;
        model = null;
    }

    public void loadBlog(int blogId) {
        Map<String, Integer> params = new HashMap<>();
        // The body is one field, for example {"blog_id":7}. It is sent through model.loadBlog.
        params.put("blog_id", blogId);
        // With no listener, the view calls in the parser and in onError are the only signal of how
        // the load ended.
        HttpCallback callback = new HttpCallback(null) {
            @Override
            public void onSuccess(Response response, String json) {
                if (response.code() == 200) {
                    onReceiveBlog(json);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                if(view != null) {
                    view.onBlogLoadFailed();
                }
            }
        };
        // Gson writes the Map<String, Integer> as a flat JSON object of numbers.
        String paramJson = (new Gson()).toJson(params);
        model.loadBlog("http://203.0.113.10:8089/get_blog/", paramJson, callback);
    }

    public void loadFavorUsers(int offset, int limit, int blogId) {
        Map<String, Integer> params = new HashMap<>();
        params.put("offset", offset);
        params.put("limit", limit);
        params.put("blog_id", blogId);
        // No LoadListener is given. A transport error is logged with the call and shown as
        // onFavorUsersFailed, the same call used for a non-zero errcode.
        HttpCallback callback = new HttpCallback(null) {
            @Override
            public void onSuccess(Response response, String json) {
                if (response.code() == 200) {
                    onReceiveUserList(json);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                Logger.log("CommentDetailPresenter  onError=" + call.toString());
                if(view != null) {
                    view.onFavorUsersFailed();
                }
            }
        };
        String paramJson = (new Gson()).toJson(params);
        // The reply goes to onReceiveUserList, which maps data to GBUserDetialInfo objects and
        // calls showFavorUsers.
        model.loadFavorUsers("http://203.0.113.10:8089/blog_favor_list/", paramJson, callback);
    }

    public void favorComment(int userId, int commentId, boolean favor) {
        Map<String, Integer> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("comment_id", commentId);
        // The delete key is present only when unfavoring. favorComment(3, 9, false) sends user_id
        // 3, comment_id 9 and delete 1, while favoring sends only the first two. favor is also
        // passed to model.favorComment.
        if(!favor) {
            params.put("delete", 1);
        }
        // Both callbacks are empty, so the view hears nothing about whether the favor change
        // succeeded; any change on screen is up to the caller.
        HttpCallback callback = new HttpCallback(null) {
            @Override
            public void onSuccess(Response response, String json) {
                if (response.code() == 200) { }
            }

            @Override
            public void onError(Call call, IOException e) { }
        };
        String paramJson = (new Gson()).toJson(params);
        model.favorComment("http://203.0.113.10:8089/comment_favor/", paramJson, callback, favor);
    }

    public void loadCollectUsers(int offset, int limit, int blogId) {
        Map<String, Integer> params = new HashMap<>();
        params.put("offset", offset);
        params.put("limit", limit);
        params.put("blog_id", blogId);
        HttpCallback callback = new HttpCallback(null) {
            @Override
            public void onSuccess(Response response, String json) {
                if (response.code() == 200) {
                    onReceiveCollectUsers(json);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                // Only the call is logged, not the exception, so the log shows which request
                // failed but not why.
                Logger.log("CommentDetailPresenter getCollectlist onError=" + call.toString());
                if(view != null) {
                    view.onCollectUsersFailed();
                }
            }
        };
        String paramJson = (new Gson()).toJson(params);
        model.loadCollectUsers("http://203.0.113.10:8089/blog_collect_list/", paramJson, callback);
    }

    public void loadComments(int offset, int limit, int blogId) {
        Map<String, Integer> params = new HashMap<>();
        params.put("offset", offset);
        params.put("limit", limit);
        params.put("blog_id", blogId);
        // offset and limit page the list: offset 0 and limit 10 give
        // {"offset":0,"limit":10,"blog_id":blogId}, in HashMap key order. A 200 reply goes to
        // onReceiveComments and then showPosts.
        HttpCallback callback = new HttpCallback(null) {
            @Override
            public void onSuccess(Response response, String json) {
                if (response.code() == 200) {
                    onReceiveComments(json);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                Logger.log("CommentDetailPresenter  onError=" + call.toString());
                if(view != null) {
                    view.onLoadFailed();
                }
            }
        };
        String paramJson = (new Gson()).toJson(params);
        model.loadComments("http://203.0.113.10:8089/blog_comment_list/", paramJson, callback);
    }
}
