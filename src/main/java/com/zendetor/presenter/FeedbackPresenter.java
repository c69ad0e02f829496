/*
 * Sends a feedback form map and a list of local picture paths through a FeedbackRequester, then
 * reports the outcome to a LoadingView. The same LoadListener is given to both the HttpCallback
 * and the requester. release() drops the view and the requester, so submitFeedback must only be
 * called before it.
 */
package com.zendetor.presenter;

import okhttp3.Call;

import okhttp3.Response;

import com.google.gson.JsonParser;
import com.zendetor.net.HttpCallback;
import com.zendetor.net.LoadListener;
import com.zendetor.request.FeedbackRequester;
import com.zendetor.request.FeedbackRequesterImpl;
import com.zendetor.ui.callback.LoadingView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 意见反馈界面相关的协议
 */

public class FeedbackPresenter
{
    private LoadingView view;

    private FeedbackRequester uploader;

    public FeedbackPresenter(LoadingView view)
    {
        super();
        this.view = view;

        if (null == uploader)
        {
            uploader = new FeedbackRequesterImpl();
        }
    }


    public void release()
    {
        uploader = null;
        view = null;
    }

    /**
     * map is a raw Map passed unchanged to the requester. Only picturePaths is sent alongside it
     * as a separate argument.
     */
    public void submitFeedback(final Map map, ArrayList<String> picturePaths, final LoadListener loadListener)
    {
        HttpCallback callback = new HttpCallback(loadListener)
        {
            @Override
            public void onSuccess(Response response, String utf8)
            {
                // A non-200 reply, or a reply after release(), produces no view call at all,
                // whether success or failure.
                if(response.code() == 200 && null != view)
                {
                    // A reply with a non-zero errcode is a refusal.
                    if (new JsonParser().parse(utf8).getAsJsonObject().get("errcode").getAsInt() == 0)
                    {
                        view.onSubmitSuccess();
                    }
                    else
                    {
                        view.onSubmitFailed();
                    }
                }
            }

            @Override
            public void onError(Call call, IOException e)
            {
                // A transport error always reports failure, provided the view is still set.
                if (null != view)
                {
                    view.onSubmitFailed();
                }
            }
        };

        uploader.sendMapList("http://203.0.113.10:8089/add_feedback/", map, picturePaths, callback, loadListener);
    }
}
