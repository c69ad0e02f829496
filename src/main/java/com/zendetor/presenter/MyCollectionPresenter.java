/*
 * Loads one page of the user's collected communities and hands them to a CommunitiesView.
 * loadCollection serializes offset, limit and user_id to a JSON string with Gson and sends it
 * through the requester. An HTTP 200 reply goes to handleCollectionList, which turns each element
 * of the data array into a CommubityInfo. A transport error or a non-zero errcode ends in
 * onLoadFailed, while a non-200 reply produces no callback at all.
 */
package com.zendetor.presenter;

import okhttp3.Response;
import okhttp3.Call;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.net.HttpCallback;
import com.zendetor.request.MyCollectionRequester;
import com.zendetor.request.MyCollectionRequesterImpl;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.Logger;
import com.zendetor.ui.callback.CommunitiesView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyCollectionPresenter {
	private CommunitiesView view;
	private MyCollectionRequester model;

	public MyCollectionPresenter(CommunitiesView v) {
		this.view = v;
		if (null == this.model) {
			this.model = new MyCollectionRequesterImpl();
		}
	}

	/**
	 * Callbacks that arrive later see a null view and skip it; loadCollection itself must not run
	 * after this, because model is used without a check.
	 */
	public void detach() {
		this.model = null;
		this.view = null;
	}

	/**
	 * For offset 20, limit 10 and user 7 the body is {"offset":20,"limit":10,"user_id":7}, with
	 * the key order following the HashMap.
	 */
	public void loadCollection(int offset, int limit, int user_id) {
		Map<String, Integer> params = new HashMap<>();
		params.put("offset", offset);
		params.put("limit", limit);
		params.put("user_id", user_id);
		HttpCallback loadCollectionCallback = new HttpCallback(null) {
			@Override
			public void onSuccess(Response response, String result) {
				Logger.log("MyCollectionPresenter  onSuccess  utf8=" + CommonUtils.decodeUnicodeEscapes(result));
				if (response.code() == 200) {
					handleCollectionList(result);
				}
			}

			@Override
			public void onError(Call call, IOException errMsg) {
				Logger.log("MyCollectionPresenter  onError=" + call.toString());
				if (view != null) {
					view.onLoadFailed();
				}
			}
		};

		Gson gson = new Gson();
		String message = gson.toJson(params);
		model.send("http://203.0.113.10:8089/collection_list/", message, loadCollectionCallback);
	}


	/**
	 * An empty data array still reaches showCommunities, as an empty list. The list is built
	 * before the view check, so the size is logged even after detach.
	 */
	private void handleCollectionList(String result) {
		JsonObject jsonParams = new JsonParser().parse(result).getAsJsonObject();
		int errCode = jsonParams.get("errcode").getAsInt();
		Logger.log("MyCollectionPresenter onReceiveInfo errcode=" + errCode);
		if (errCode != 0) {
			if (this.view != null) {
				this.view.onLoadFailed();
			}
		} else {
			Gson gson = new Gson();
			JsonArray data = jsonParams.get("data").getAsJsonArray();
			ArrayList<CommubityInfo> list = new ArrayList<>();
			for (JsonElement json : data) {
				CommubityInfo gbGame = gson.fromJson(json, CommubityInfo.class);
				list.add(gbGame);
			}
			if (this.view != null) {
				this.view.showCommunities(list);
			}
			Logger.log("MyCollectionPresenter onReceiveInfo onSuccess list.size = " + list.size());
		}
	}
}
