/*
 * Loads pages of games and sends favor or unfavor requests for a game through a GameListRequester,
 * reporting to a CommunityListView. Game replies are parsed into the same CommubityInfo bean the
 * community feed uses. Each page is shown and also appended to games, which only release()
 * empties. release() drops the view and the requester, so getGameList and favorGame must only be
 * called before it.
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
import com.zendetor.net.HttpCallback;
import com.zendetor.request.GameListRequester;
import com.zendetor.request.GameListRequesterImpl;
import com.zendetor.tool.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏列表及游戏收藏请求
 */

public class InteractPresenter
{
    /**
     * Grows by each parsed page. No offset-0 reset happens here, unlike CommunityPresenter.
     */
    private List<CommubityInfo> games = new ArrayList<>();

    private com.zendetor.ui.callback.CommunityListView view;

    private GameListRequester httpClient;


    public InteractPresenter(com.zendetor.ui.callback.CommunityListView view)
    {
        super();
        this.view = view;

        if (null == httpClient)
        {
            httpClient = new GameListRequesterImpl();
        }
    }

    // 网络返回信息
    private void onReceiveGameList(String result)
    {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(result).getAsJsonObject();


        int erroCode = object.get("errcode").getAsInt();

        Logger.debug("InteractPresenter onReceiveInfo errcode=" + erroCode);

        // A non-zero errcode is reported with no code, the same call a transport error makes.
        if (erroCode != 0)
        {
            if (null != view)
            {
                view.onGameListFailed();
            }

            return;
        }

        Gson gson = new Gson();
        com.google.gson.JsonElement element = object.get("data");
        JsonArray jsonArray = element.getAsJsonArray();
        List<CommubityInfo> commubityInfoList = new ArrayList<>();
        // Each element is added both to the page list sent to the view and to games. For example,
        // two pages of 15 leave games holding 30 items.
        for (JsonElement ele : jsonArray)
        {
            CommubityInfo info = gson.fromJson(ele, CommubityInfo.class);

            commubityInfoList.add(info);

            games.add(info);
        }

        if (null != view)
        {
            view.showCommunities(commubityInfoList);
        }


        Logger.debug("InteractPresenter onReceiveInfo onSuccess commubityInfoList.size = " + commubityInfoList.size());
    }

    public void release()
    {
        view = null;
        httpClient = null;

        games.clear();
    }

    /**
     * The type argument is sent under the key filter, not type.
     */
    public void getGameList(int offset, int limit, int type)
    {

        Map<String, Object> map = new HashMap<>();
        map.put("offset", offset);
        map.put("limit", limit);
        map.put("filter", type);

        HttpCallback callback = new HttpCallback(null)
        {
            @Override
            public void onSuccess(Response response, String utf8)
            {
                if (response.code() == 200)
                {
                    Logger.debug("InteractPresenter", " getGameList()  callback time= " + System.currentTimeMillis()+" utf8 = "+utf8);

                    onReceiveGameList(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e)
            {
                Logger.debug("InteractPresenter  onError=" + call.toString());

                if(null != view) view.onGameListFailed();
            }
        };

        Gson gson = new Gson();
        String info = gson.toJson(map);

        httpClient.send("http://203.0.113.10:8089/get_game_list/", info, callback);
    }

    /**
     * The body is user_id and game_id, plus delete 1 when favor is false. favor is also passed to
     * the requester, and only a 200 reply reports success.
     */
    public void favorGame(int uid, int gameId, boolean favor)
    {

        Map<String, Object> map = new HashMap<>();
        map.put("user_id", uid);
        map.put("game_id", gameId);

        if (!favor)
        {
            map.put("delete", 1);
        }

        HttpCallback callback = new HttpCallback(null)
        {
            @Override
            public void onSuccess(Response response, String utf8)
            {
                if (response.code() == 200)
                {
                    if (null != view)
                    {
                        view.onGameFavorSuccess();
                    }
                }
            }

            @Override
            public void onError(Call call, IOException e)
            {
                if(null != view) { view.onGameFavorFailed(); }
            }
        };

        Gson gson = new Gson();
        String info = gson.toJson(map);


        httpClient.favorGame("http://203.0.113.10:8089/game_favor/", info, callback, favor);
    }

}
