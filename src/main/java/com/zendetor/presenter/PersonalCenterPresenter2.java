/*
 * Loads a user's profile and logs the current user out, reporting to a UserView. loadUserInfo
 * posts the user id as JSON. A 200 reply with errcode 0 is converted to GBUserDetialInfo, stored
 * via CommonUtils.saveUserInfo, and shown. logout sends a request with no parameters; on errcode 0
 * it clears the stored user info, the static MyApplication.currentUser and the shared HttpClient's
 * cookie jar, then tells the view. Transport errors are only logged in loadUserInfo and ignored in
 * logout, so the view hears nothing in those cases.
 */
package com.zendetor.presenter;

import okhttp3.Response;
import okhttp3.Call;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.MyApplication;
import com.zendetor.bean.GBUserDetialInfo;
import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;
import com.zendetor.request.PersonalCenterRequester;
import com.zendetor.request.PersonalCenterRequesterImpl;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.Logger;
import com.zendetor.ui.callback.UserView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PersonalCenterPresenter2 {
	private UserView view;
	private PersonalCenterRequester model;

	public PersonalCenterPresenter2(UserView v) {
		this.view = v;
		if (this.model == null) {
			this.model = new PersonalCenterRequesterImpl();
		}
	}

	public void detach() {
		this.model = null;
		this.view = null;
	}

	/**
	 * Any non-200 reply, like a transport error, leaves the view without a callback.
	 */
	public void loadUserInfo(int user_id) {
		Map<String, Integer> params = new HashMap<>();
		params.put("user_id", user_id);
		HttpCallback userInfoCallback = new HttpCallback(null) {
			@Override
			public void onSuccess(Response response, String result) {
				Logger.log("PersonalCenterPresenter  onSuccess  utf8=" + CommonUtils.decodeUnicodeEscapes(result));
				if (response.code() == 200) {
					handleUserInfo(result);
				}
			}

			@Override
			public void onError(Call call, IOException errMsg) {
				Logger.log("PersonalCenterPresenter  onError=" + call.toString());
			}
		};
		Gson gson = new Gson();
		String message = gson.toJson(params);
		model.sendText("http://203.0.113.10:8089/user_detail/", message, userInfoCallback);
	}


	/**
	 * The raw data object, not the converted bean, is what gets stored; it is stored whatever
	 * user_id was requested.
	 */
	private void handleUserInfo(String result) {
		JsonObject jsonParams = new JsonParser().parse(result).getAsJsonObject();
		int errCode = jsonParams.get("errcode").getAsInt();
		Logger.log("PersonalCenterPresenter onReceiveUserInfo result=" + result + "\n errcode =" + errCode);
		if (errCode != 0) {
			if (this.view != null) {
				this.view.onLoadFailed();
			}
		} else {
			Gson gson = new Gson();
			JsonObject data = jsonParams.get("data").getAsJsonObject();
			GBUserDetialInfo info = gson.fromJson(data, GBUserDetialInfo.class);
			CommonUtils.saveUserInfo(data);
			if (this.view != null) {
				this.view.showUser(info);
			}
			Logger.log("PersonalCenterPresenter onReceiveUserInfo onSuccess ");
		}
	}


	public void logout() {
		HttpCallback logoutCallback = new HttpCallback(null) {
			@Override
			public void onSuccess(Response response, String result) {
				if (response.code() == 200) {
					handleLogout(result);
				}
			}

			@Override
			public void onError(Call call, IOException errMsg) {
			}
		};
		// The request carries no parameters, only whatever the requester and the shared client
		// attach.
		model.send("http://203.0.113.10:8089/logout/", logoutCallback);
	}

	/**
	 * A non-zero errcode leaves all local login state untouched and only calls onLogoutFailed.
	 */
	private void handleLogout(String result) {
		JsonObject jsonParams = new JsonParser().parse(result).getAsJsonObject();
		int errCode = jsonParams.get("errcode").getAsInt();
		Logger.log("PersonalCenterPresenter onReceiveInfo errcode=" + errCode);
		if (errCode != 0) {
			if (null != this.view) {
				this.view.onLogoutFailed();
			}
		} else {
			// All local state is cleared before onLogoutSuccess, so the view already sees a
			// signed-out app. Clearing the cookie jar means later requests through the shared
			// client carry no cookies from this login.
			CommonUtils.clearUserInfo();
			MyApplication.currentUser = null;
			HttpClient.getInstance().getCookieJar().clear();
			if (null != this.view) {
				this.view.onLogoutSuccess();
			}
			Logger.log("PersonalCenterPresenter onReceiveInfo onSuccess ");
		}
	}
}
