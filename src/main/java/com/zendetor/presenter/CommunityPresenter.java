/*
 * Builds small JSON request bodies for a social feed and sends each one through a
 * CommunityRequester with an HttpCallback. The requests cover blog lists, followed-blog lists,
 * message counts, blog deletion, and favor, collect and follow toggles. Replies go to one of two
 * view callbacks, and each constructor sets only one of them. onReceiveCommunityList parses list
 * replies, gives the new page to the view and appends it to the shared communities list, which a
 * reply for offset 0 first clears. release() clears the requester and both views, so request
 * methods must only be called before it.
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
import com.zendetor.bean.MessageInfo;
import com.zendetor.net.HttpCallback;
import com.zendetor.request.CommunityRequester;
import com.zendetor.request.CommunityRequesterImpl;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.Logger;
import com.zendetor.ui.callback.CommentActionView;
import com.zendetor.ui.callback.MessageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社交界面相关协议
 */

public class CommunityPresenter
{
    /**
     * Running total of every item parsed from list replies, across pages and across both list
     * endpoints. It has package access and getCommunities hands it out directly, so holders see
     * later appends and clears.
     */
    List<CommubityInfo> communities = new ArrayList<>();

    /**
     * Created in the constructor. The null check there always passes, because the field starts out
     * null.
     */
    private CommunityRequester httpClient;
    private CommentActionView favorView;
    private MessageView view;

    /**
     * Constructor for screens that act on blogs and comments. view stays null, so list and message
     * replies are still parsed and stored in communities, but no screen is told about them.
     */
    public CommunityPresenter(CommentActionView favorView)
    {
        super();

        this.favorView = favorView;

        if (null == httpClient)
        {
            httpClient = new CommunityRequesterImpl();
        }
    }

    /**
     * Constructor for the feed and message screen. favorView stays null, so favor, collect and
     * follow outcomes are dropped, and only deleteBlog reaches this view.
     */
    public CommunityPresenter(MessageView view)
    {
        super();

        this.view = view;

        if (null == httpClient)
        {
            httpClient = new CommunityRequesterImpl();
        }
    }


    // 网络返回信息
    private void onReceiveCommunityList(String result)
    {
        // Expects a top-level object with an integer errcode and, when errcode is 0, a data array.
        // If errcode is missing, get returns null and the next call throws inside the HTTP
        // callback.
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(result).getAsJsonObject();


        int erroCode = object.get("errcode").getAsInt();

        Logger.debug("CommunityPresenter onReceiveInfo errcode=" + erroCode);

        // A non-zero errcode is passed to onLoadFailed as-is and nothing is appended, so
        // communities keeps the pages loaded before.
        if (erroCode != 0)
        {
            if (null != view) {view.onLoadFailed(erroCode);}

            return;
        }

        Gson gson = new Gson();
        JsonElement element = object.get("data");
        JsonArray jsonArray = element.getAsJsonArray();
        List<CommubityInfo> commubityInfoList = new ArrayList<>();
        // Each element becomes a CommubityInfo and is added both to this page's list (sent to the
        // view) and to communities. For example, pages fetched at offsets 0 and 10 with limit 10
        // give the view 10 items each time, and communities ends up with 20.
        for (JsonElement ele : jsonArray)
        {
            CommubityInfo info = gson.fromJson(ele, CommubityInfo.class);

            commubityInfoList.add(info);

            communities.add(info);
        }

        if (null != view)
        {
            view.showCommunities(commubityInfoList);
        }

        Logger.debug("CommunityPresenter onReceiveInfo onSuccess commubityInfoList.size = " + commubityInfoList.size());
    }

    /**
     * Reads a message-count reply. A non-zero errcode calls onMessageCountFailed; otherwise the
     * data object is mapped to one MessageInfo for showMessage.
     */
    private void onReceiveMessage(String result)
    {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(result).getAsJsonObject();


        int erroCode = object.get("errcode").getAsInt();

        Logger.debug("CommunityPresenter onReceiveInfo errcode=" + erroCode);

        if (erroCode != 0)
        {
            if (null != view) {view.onMessageCountFailed();}

            return;
        }

        Gson gson = new Gson();
        JsonElement element = object.get("data");
        JsonObject jsonObject = element.getAsJsonObject();

        MessageInfo msginfo = gson.fromJson(jsonObject, MessageInfo.class);

        if (null != view)
        {
            view.showMessage(msginfo);
        }
    }

    /**
     * Sends an empty body, and only parses replies with HTTP status 200; any other status calls
     * nothing on the view. A transport failure reports onLoadFailed(0), the code the list loaders
     * also use, not onMessageCountFailed.
     */
    public void getMessageCount()
    {
        HttpCallback callback = new HttpCallback(null)
        {
            @Override
            public void onSuccess(Response response, String utf8)
            {
                if(response.code() == 200)
                {
                    onReceiveMessage(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e)
            {
                Logger.debug("CommunityPresenter getMessasgeCount() onError=" + call.toString());

                if(null != view) view.onLoadFailed(0);
            }
        };

        httpClient.loadMessageCount("http://203.0.113.10:8089/message_count/", "", callback);
    }

    /**
     * Sends {"blog_id": blogId}. The reply body is not read, so any 200 reply counts as deleted.
     * Both views are notified if set.
     */
    public void deleteBlog(int blogId)
    {
        Map<String, Object> map = new HashMap<>();
        map.put("blog_id", blogId);

        HttpCallback callback = new HttpCallback(null)
        {
            @Override
            public void onSuccess(Response response, String utf8)
            {
                if(response.code() == 200)
                {
                    Logger.debug("CommunityFragment", " delBlog()  callback time= " + System.currentTimeMillis());

                    if(null != view)
                        view.onBlogDeleted();
                    if(null != favorView)
                        favorView.onDeleted();
                }
            }

            @Override
            public void onError(Call call, IOException e)
            {
                // Only MessageView hears about a failed delete. A presenter built with
                // CommentActionView gets no call.
                Logger.debug("CommunityPresenter delBlog() onError=" + call.toString());

                if(null != view) view.onDeleteFailed();
            }
        };

        Gson gson = new Gson();
        String info = gson.toJson(map);


        httpClient.deleteBlog("http://203.0.113.10:8089/del_blog/", info, callback);
    }



    /**
     * Sends offset, limit and type. The callback captures offset, because offset decides whether
     * the reply replaces or extends communities.
     */
    public void getCommunityList(int offset, int limit, int type)
    {

        Map<String, Object> map = new HashMap<>();
        map.put("offset", offset);
        map.put("limit", limit);
        map.put("type", type);

        HttpCallback callback = new HttpCallback(null)
        {
            @Override
            public void onSuccess(Response response, String utf8)
            {
                if(response.code() == 200)
                {
                    Logger.debug("CommunityFragment", " getCommunitList()  callback time= " + System.currentTimeMillis());

                    // A list read from offset 0 replaces the items kept so far.
                    if (offset == 0) communities.clear();
                    // The clear runs when the reply arrives, not when the request is sent, so
                    // communities keeps the old items until the first page is back. Non-200
                    // replies leave it untouched.
                    onReceiveCommunityList(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e)
            {
                Logger.debug("CommunityPresenter  onError=" + call.toString());

                if(null != view) view.onLoadFailed(0);
            }
        };

        Gson gson = new Gson();
        String info = gson.toJson(map);


        httpClient.loadBlogList("http://203.0.113.10:8089/blog_list/", info, callback);
    }


    /**
     * The delete key is added only when favor is false. For example, favorSubcomment(5, 9, false)
     * sends user_id 5, subcomment_id 9 and delete 1, while true leaves delete out. favor is also
     * passed to the requester.
     */
    public void favorSubcomment(int uid, int subcommentId, boolean favor)
    {

        Map<String, Object> map = new HashMap<>();
        map.put("user_id", uid);
        map.put("subcomment_id", subcommentId);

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
                    if (null != favorView)
                    {
                        favorView.onSubcommentFavorSuccess();
                    }
                }
            }

            @Override
            public void onError(Call call, IOException e)
            {
                if (null != favorView)
                {
                    favorView.onSubcommentFavorFailed();
                }
            }
        };

        Gson gson = new Gson();
        String info = gson.toJson(map);


        httpClient.favorSubcomment("http://203.0.113.10:8089/subcomment_favor/", info, callback, favor);
    }

    /**
     * Returns the live list, not a copy, so it changes as later pages arrive or an offset-0 reply
     * clears it.
     */
    public List<CommubityInfo> getCommunities()
    {
        return communities;
    }


    /**
     * Same body, clearing rule and parsing as getCommunityList, but sent to the follow-list path.
     * Both loaders fill the same communities list.
     */
    public void getBlogFollowList(int offset, int limit, int type)
    {

        Map<String, Object> map = new HashMap<>();
        map.put("offset", offset);
        map.put("limit", limit);
        map.put("type", type);

        HttpCallback callback = new HttpCallback(null)
        {
            @Override
            public void onSuccess(Response response, String utf8)
            {
                // Logs the whole reply, with unicode escapes decoded, before the status is
                // checked, so failed replies are logged too.
                Logger.debug("CommunityPresenter  onSuccess  utf8=" + CommonUtils.decodeUnicodeEscapes(utf8));

                if(response.code() == 200)
                {
                    if (offset == 0) communities.clear();
                    onReceiveCommunityList(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e)
            {
                Logger.debug("CommunityPresenter  onError=" + call.toString());

                if(null != view) view.onLoadFailed(0);
            }
        };

        Gson gson = new Gson();
        String info = gson.toJson(map);


        httpClient.loadBlogList("http://203.0.113.10:8089/blog_follow_list/", info, callback);
    }

    /**
     * favor false adds delete 1 to the body, which asks the server to remove the favor. Success
     * needs status 200, and only favorView is told.
     */
    public void favorBlog(int uid, int blog, boolean favor)
    {

        Map<String, Object> map = new HashMap<>();
        map.put("user_id", uid);
        map.put("blog_id", blog);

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
                    if (null != favorView)
                    {
                        favorView.onBlogFavorSuccess();
                    }
                }
            }

            @Override
            public void onError(Call call, IOException e)
            {
                if(null != favorView) { favorView.onBlogFavorFailed(); }
            }
        };

        Gson gson = new Gson();
        String info = gson.toJson(map);


        httpClient.toggle("http://203.0.113.10:8089/favor/", info, callback, favor);
    }

    /**
     * Clears the requester and both views but keeps communities, unlike InteractPresenter.release.
     * Callbacks still in flight find null views and skip their view calls.
     */
    public void release()
    {
        httpClient = null;
        view = null;
        favorView = null;
    }

    /**
     * Same body pattern as favorBlog, with collect deciding delete, sent through toggle to the
     * collection path.
     */
    public void collectBlog(int uid, int blog, boolean collect)
    {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", uid);
        map.put("blog_id", blog);

        if(!collect) map.put("delete", 1);

        HttpCallback callback = new HttpCallback(null)
        {
            @Override
            public void onSuccess(Response response, String utf8)
            {
                if(response.code() == 200)
                {
                    if (null != favorView)
                    {
                        favorView.onBlogCollectSuccess();
                    }
                }
            }

            @Override
            public void onError(Call call, IOException e)
            {
                if(null != favorView) { favorView.onBlogCollectFailed(); }
            }
        };

        Gson gson = new Gson();
        String info = gson.toJson(map);

        httpClient.toggle("http://203.0.113.10:8089/collection/", info, callback, collect);
    }

    /**
     * Unlike the other toggles, the success callback does not check the status code, so any reply
     * that reaches onSuccess reports onFollowSuccess.
     */
    public void followUser(int uid, int followId, boolean follow)
    {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", uid);
        map.put("follow_id", followId);

        if(!follow) map.put("delete", 1);

        HttpCallback callback = new HttpCallback(null)
        {
            @Override
            public void onSuccess(Response response, String utf8)
            {
                if(null != favorView) { favorView.onFollowSuccess(); }
            }

            @Override
            public void onError(Call call, IOException e)
            {
                if(null != favorView) { favorView.onFollowFailed(); }
            }
        };

        Gson gson = new Gson();
        String info = gson.toJson(map);

        httpClient.toggle("http://203.0.113.10:8089/follow/", info, callback, follow);
    }

    /**
     * Sends user_id and comment_id, plus delete 1 when favor is false. Only a 200 reply reports
     * success to favorView.
     */
    public void favorComment(int uid, int commentId, boolean favor)
    {
        Map<String, Object> map = new HashMap<>();
        map.put("user_id", uid);
        map.put("comment_id", commentId);
        if(!favor) map.put("delete", 1);

        HttpCallback callback = new HttpCallback(null)
        {
            @Override
            public void onSuccess(Response response, String utf8)
            {
                if(response.code() == 200)
                {

                    if(null != favorView) { favorView.onCommentFavorSuccess(); }
                }
            }

            @Override
            public void onError(Call call, IOException e)
            {

                if(null != favorView) { favorView.onCommentFavorFailed(); }
            }
        };

        Gson gson = new Gson();
        String info = gson.toJson(map);

        httpClient.favorComment("http://203.0.113.10:8089/comment_favor/", info, callback, favor);
    }

}
