/*
 * Loads pages of a game's comments and of the users who favored the game, and sends favor or
 * unfavor requests for comments. Each request is a JSON body built from a map and sent through a
 * GameCommentRequester. Replies are parsed into beans and handed straight to a CommentListView;
 * nothing is kept between pages.
 */
package com.zendetor.presenter;

import okhttp3.Call;

import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.bean.CommentDetailInfo;
import com.zendetor.bean.GBUserDetialInfo;
import com.zendetor.net.HttpCallback;
import com.zendetor.request.GameCommentRequester;
import com.zendetor.request.GameCommentRequesterImpl;
import com.zendetor.ui.callback.CommentListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameCommentPresenter
{
    /**
     * Set once by the constructor. Every callback checks it for null.
     */
    private CommentListView view;

    private GameCommentRequester httpClient;


    public GameCommentPresenter(CommentListView view)
    {
        super();

        this.view = view;

        if(null == httpClient)
        {
            httpClient = new GameCommentRequesterImpl();
        }
    }


    /**
     * Expects errcode, and when it is 0, a data array. Each element becomes a CommentDetailInfo,
     * and the whole page goes to showComments in one call.
     */
    private void onReceiveCommentList(String result)
    {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(result).getAsJsonObject();


        int erroCode = object.get("errcode").getAsInt();

        // A non-zero errcode and a transport error both end in onCommentsLoadFailed with no code,
        // so the view cannot tell them apart.
        if (erroCode != 0)
        {
            if(null != view)
                view.onCommentsLoadFailed();

            return;
        }

        Gson gson = new Gson();
        JsonElement element = object.get("data");
        JsonArray jsonArray = element.getAsJsonArray();
        List<CommentDetailInfo> commentlist = new ArrayList<>();
        for(JsonElement ele : jsonArray)
        {
            CommentDetailInfo commentinfo = gson.fromJson(ele, CommentDetailInfo.class);



            commentlist.add(commentinfo);
        }

        if(null != view)
        {
            view.showComments(commentlist);
        }
    }

    /**
     * Same shape as onReceiveCommentList, but elements become GBUserDetialInfo and failures call
     * onUsersLoadFailed.
     */
    private void onReceiveFavorUserList(String result)
    {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(result).getAsJsonObject();


        int erroCode = object.get("errcode").getAsInt();

        if (erroCode != 0)
        {
            if(null != view)
                view.onUsersLoadFailed();

            return;
        }

        Gson gson = new Gson();
        JsonElement element = object.get("data");
        JsonArray jsonArray = element.getAsJsonArray();
        List<GBUserDetialInfo> favorUserlist = new ArrayList<>();
        for(JsonElement ele : jsonArray)
        {
            GBUserDetialInfo info = gson.fromJson(ele, GBUserDetialInfo.class);

            favorUserlist.add(info);
        }

        if(null != view)
        {
            view.showUsers(favorUserlist);
        }
    }

    /**
     * 分页获取一个游戏的评论
     */
    public void getGameCommentList(int offset, int limit, int gameId)
    {
        // The game is sent under game_id, together with offset and limit. Only a 200 reply is
        // parsed; other statuses produce no view call.
        Map<String, Object> map = new HashMap<>();
        map.put("offset", offset);
        map.put("limit", limit);
        map.put("game_id", gameId);


        HttpCallback callback = new HttpCallback(null)
        {
            @Override
            public void onSuccess(Response response, String utf8)
            {
                if(response.code() == 200)
                {
                    onReceiveCommentList(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e)
            {
                if(null != view)
                    view.onCommentsLoadFailed();
            }
        };

        Gson gson = new Gson();
        String info = gson.toJson(map);


        httpClient.send("http://203.0.113.10:8089/game_comment_list/", info, callback);
    }


    /**
     * Sends user_id and comment_id, plus delete 1 when favor is false. Neither callback branch
     * reports anything to the view.
     */
    public void favorComment(int uid, int commentId, boolean favor)
    {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", uid);
        map.put("comment_id", commentId);
        if(!favor)
            map.put("delete", 1);

        HttpCallback callback = new HttpCallback(null)
        {
            @Override
            public void onSuccess(Response response, String utf8)
            {
                if(response.code() == 200)
                {
                }
            }

            @Override
            public void onError(Call call, IOException e)
            {
            }
        };

        Gson gson = new Gson();
        String info = gson.toJson(map);


        httpClient.favorComment("http://203.0.113.10:8089/comment_favor/", info, callback, favor);
    }

    /**
     * Same request shape as getGameCommentList, sent to the favor-user path. Replies go to
     * onReceiveFavorUserList.
     */
    public void getGameFavorUserList(int offset, int limit, int gameId)
    {
        Map<String, Object> map = new HashMap<>();
        map.put("offset", offset);
        map.put("limit", limit);
        map.put("game_id", gameId);


        HttpCallback callback = new HttpCallback(null)
        {
            @Override
            public void onSuccess(Response response, String utf8)
            {
                if(response.code() == 200)
                {
                    onReceiveFavorUserList(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e)
            {
                if(null != view)
                    view.onUsersLoadFailed();
            }
        };

        Gson gson = new Gson();
        String info = gson.toJson(map);


        httpClient.send("http://203.0.113.10:8089/game_favor_user_list/", info, callback);
    }

}
