/*
 * Loads paged lists of followed users and of fans, and follows or unfollows a user, reporting to a
 * UsersView. The two loaders serialize paging and the user id to JSON, send them through the
 * requester, and on HTTP 200 pass the body to handleFollowedList or handleFansList. Both handlers
 * map the data array to GBUserDetialInfo and call showUsers, so the view can only tell the lists
 * apart by which one it last requested. followUser reports success for any completed HTTP
 * exchange. After detach, view callbacks are skipped, and calling any request method throws
 * because model is null.
 */
package com.zendetor.presenter;

import okhttp3.Response;
import okhttp3.Call;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.bean.GBUserDetialInfo;
import com.zendetor.net.HttpCallback;
import com.zendetor.request.MyFollowedUserRequester;
import com.zendetor.request.MyFollowedUserRequesterImpl;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.Logger;
import com.zendetor.ui.callback.UsersView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyFollowedUserPresenter {
	private UsersView view;
	private MyFollowedUserRequester model;

	public MyFollowedUserPresenter(UsersView v) {
		this.view = v;
		if (null == this.model) {
			this.model = new MyFollowedUserRequesterImpl();
		}
	}

	public void detach() {
		model = null;
		view = null;
	}

	/**
	 * The reply from this endpoint goes to handleFollowedList; the success body is logged before
	 * parsing.
	 */
	public void loadFollowedUsers(int offset, int limit, int user_id) {
		Map<String, Integer> params = new HashMap<>();
		params.put("offset", offset);
		params.put("limit", limit);
		params.put("user_id", user_id);
		HttpCallback callback = new HttpCallback(null) {
			@Override
			public void onSuccess(Response response, String result) {
				Logger.log("MyFollowedUserPresenter  onSuccess  utf8=" + CommonUtils.decodeUnicodeEscapes(result));
				if (response.code() == 200) {
					handleFollowedList(result);
				}
			}

			@Override
			public void onError(Call call, IOException errMsg) {
				Logger.log("MyFollowedUserPresenter  onError=" + call.toString());
				if (view != null) {
					view.onLoadFailed();
				}
			}
		};
		Gson gson = new Gson();
		String message = gson.toJson(params);
		model.loadFollowedUsers("http://203.0.113.10:8089/follower_list/", message, callback);
	}

	/**
	 * With follow false the body gets an extra "delete":1, so (5, 9, false) sends
	 * {"user_id":5,"follow_id":9,"delete":1}. With follow true the key is left out rather than
	 * sent as 0.
	 */
	public void followUser(int user_id, int follow_id, boolean follow) {
		Map<String, Integer> params = new HashMap<>();
		params.put("user_id", user_id);
		params.put("follow_id", follow_id);
		if (!follow) {
			params.put("delete", 1);
		}
		HttpCallback callback = new HttpCallback(null) {
			// Neither the status code nor the body is read, so any reply that completes, including
			// one carrying a non-zero errcode, ends in onFollowSuccess.
			@Override
			public void onSuccess(Response response, String result) {
				if (view != null) {
					view.onFollowSuccess();
				}
			}

			@Override
			public void onError(Call call, IOException errMsg) {
				if (view != null) {
					view.onFollowFailed();
				}
			}
		};
		Gson gson = new Gson();
		String message = gson.toJson(params);
		model.follow("http://203.0.113.10:8089/follow/", message, callback);
	}

	/**
	 * Public and parsed exactly like handleFollowedList; a non-zero errcode calls onLoadFailed,
	 * and an empty data array shows an empty list.
	 */
	public void handleFansList(String result) {
		JsonObject jsonParams = new JsonParser().parse(result).getAsJsonObject();
		int errCode = jsonParams.get("errcode").getAsInt();
		Logger.log("MyFollowedUserPresenter onReceiveFansList errcode=" + errCode);
		if (errCode != 0) {
			if (this.view != null) {
				this.view.onLoadFailed();
			}
		} else {
			Gson gson = new Gson();
			JsonArray data = jsonParams.get("data").getAsJsonArray();
			ArrayList<GBUserDetialInfo> list = new ArrayList<>();
			for (JsonElement json : data) {
				GBUserDetialInfo user = gson.fromJson(json, GBUserDetialInfo.class);
				list.add(user);
			}
			if (view != null) {
				view.showUsers(list);
			}
			Logger.log("MyFollowedUserPresenter onReceiveFansList onSuccess list.size = " + list.size());
		}
	}

	/**
	 * Unlike loadFollowedUsers, the success body is not logged here before it is handed to
	 * handleFansList.
	 */
	public void loadFans(int offset, int limit, int user_id) {
		Map<String, Integer> params = new HashMap<>();
		params.put("offset", offset);
		params.put("limit", limit);
		params.put("user_id", user_id);
		HttpCallback callback = new HttpCallback(null) {
			@Override
			public void onSuccess(Response response, String result) {
				if (response.code() == 200) {
					handleFansList(result);
				}
			}

			@Override
			public void onError(Call call, IOException errMsg) {
				Logger.log("MyFollowedUserPresenter  onError=" + call.toString());
				if (view != null) {
					view.onLoadFailed();
				}
			}
		};
		Gson gson = new Gson();
		String message = gson.toJson(params);
		model.loadFans("http://203.0.113.10:8089/followed_list/", message, callback);
	}

	/**
	 * Malformed JSON or a missing errcode throws inside the HTTP callback, and the view is not
	 * told.
	 */
	public void handleFollowedList(String result) {
		JsonObject jsonParams = new JsonParser().parse(result).getAsJsonObject();
		int errCode = jsonParams.get("errcode").getAsInt();
		Logger.log("MyFollowedUserPresenter onReceiveInfo errcode=" + errCode);
		if (errCode != 0) {
			if (this.view != null) {
				this.view.onLoadFailed();
			}
		} else {
			Gson gson = new Gson();
			JsonArray data = jsonParams.get("data").getAsJsonArray();
			ArrayList<GBUserDetialInfo> list = new ArrayList<>();
			for (JsonElement json : data) {
				GBUserDetialInfo user = gson.fromJson(json, GBUserDetialInfo.class);
				list.add(user);
			}
			if (this.view != null) {
				this.view.showUsers(list);
			}
			Logger.log("MyFollowedUserPresenter onReceiveInfo onSuccess list.size = " + list.size());
		}
	}

}
