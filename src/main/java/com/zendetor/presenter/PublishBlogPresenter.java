/*
 * Publishes a blog post with optional pictures and passes the server's raw reply text to a
 * TextResultView. The same LoadListener is given both to the HttpCallback and to sendMapList.
 */
package com.zendetor.presenter;

import okhttp3.Response;
import okhttp3.Call;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.LoadListener;
import com.zendetor.request.PublishBlogRequester;
import com.zendetor.request.PublishBlogRequesterImpl;
import com.zendetor.tool.Logger;
import com.zendetor.ui.callback.TextResultView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class PublishBlogPresenter {
	private TextResultView view;
	private PublishBlogRequester model;

	public PublishBlogPresenter(TextResultView v) {
		this.view = v;
		if (null == this.model) {
			this.model = new PublishBlogRequesterImpl();
		}
	}

	public void detach() {
		this.model = null;
		this.view = null;
	}

	/**
	 * No JSON is parsed here, and the status code is not checked, so the view gets every completed
	 * reply as is. Transport errors are dropped without telling the view.
	 */
	public void publishBlog(Map params, ArrayList<String> pictures, LoadListener listener) {
		HttpCallback callback = new HttpCallback(listener) {
			@Override
			public void onSuccess(Response response, String result) {
				Logger.log("发帖数据：" +result);
				if (view != null) {
					view.onPublished(result);
				}
			}

			@Override
			public void onError(Call call, IOException errMsg) {
			}
		};
		model.sendMapList("http://203.0.113.10:8089/blog/", params, pictures, callback, listener);
	}
}
