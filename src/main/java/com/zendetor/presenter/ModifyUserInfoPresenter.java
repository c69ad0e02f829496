/*
 * Sends edits of the signed-in user's profile to the server and reports the outcome to a PageView.
 * Each modify method builds a parameter map and wraps a response handler in an anonymous
 * HttpCallback. It hands both to the requester created in the constructor, using a different
 * requester call per edit: form fields, plain post, JSON, or multipart with a picture list. Only
 * HTTP 200 replies are parsed: an errcode of zero stores the returned data through
 * CommonUtils.saveUserInfo and calls onModifySuccess, and any other errcode calls onModifyFailed.
 * Transport errors are only logged. After detach, late replies are still parsed and stored, but no
 * view callback fires.
 */
package com.zendetor.presenter;

import okhttp3.Response;
import okhttp3.Call;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.net.HttpCallback;
import com.zendetor.request.ModifyUserInfoRequester;
import com.zendetor.request.ModifyUserInfoRequesterImpl;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.Logger;
import com.zendetor.ui.callback.PageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ModifyUserInfoPresenter {

	private PageView view;
	private ModifyUserInfoRequester model;

	public ModifyUserInfoPresenter(PageView view) {
		this.view = view;
		// The field is never set before this point, so the check always passes and each presenter
		// gets its own requester.
		if (null == this.model) {
			this.model = new ModifyUserInfoRequesterImpl();
		}
	}

	/**
	 * Pending callbacks check view for null before using it, but the modify methods call model
	 * without a check, so none of them may be called after detach.
	 */
	public void detach() {
		view = null;
		model = null;
	}

	public void modifyName(int user_id, String name) {
		Map<String, Object> params = new HashMap<>();
		// user_id goes out as a string here and in modifySignature, while modifySex puts the raw
		// int values into the map.
		params.put("user_id", String.valueOf(user_id));
		params.put("name", name);
		HttpCallback callback = new HttpCallback(null) {
			@Override
			public void onSuccess(Response response, String result) {
				Logger.log("ModifyUserInfoPresenter  onSuccess  utf8=" + CommonUtils.decodeUnicodeEscapes(result));
				if (response.code() == 200) {
						handleModifyResult(result);
				}
			}

			@Override
			public void onError(Call call, IOException errMsg) {
				Logger.log("ModifyUserInfoPresenter  onError=" + call.toString());
			}
		};
		// Sent as form fields; modifySignature reaches the same endpoint through model.post
		// instead.
		model.postFields("http://203.0.113.10:8089/modify/", params, callback);
	}

	public void modifySex(int user_id, int sex) {
		Map<String, Object> params = new HashMap<>();
		params.put("user_id", user_id);
		params.put("sex", sex);
		HttpCallback callback = new HttpCallback(null) {
			@Override
			public void onSuccess(Response response, String result) {
				Logger.log("ModifyUserInfoPresenter  onSuccess  utf8=" + CommonUtils.decodeUnicodeEscapes(result));
				if (response.code() == 200) {
					handleModifyResult(result);
				}
			}

			@Override
			public void onError(Call call, IOException errMsg) {
				Logger.log("ModifyUserInfoPresenter  onError=" + call.toString());
			}
		};
		model.postFields("http://203.0.113.10:8089/modify/", params, callback);
	}

	public void modifySignature(int user_id, String signature) {
		Map<String, Object> params = new HashMap<>();
		params.put("user_id", String.valueOf(user_id));
		params.put("signature", signature);
		HttpCallback callback = new HttpCallback(null) {
			@Override
			public void onSuccess(Response response, String result) {
				Logger.log("ModifyUserInfoPresenter  onSuccess  utf8=" + CommonUtils.decodeUnicodeEscapes(result));
				if (response.code() == 200) {
					handleModifyResult(result);
				}
			}

			@Override
			public void onError(Call call, IOException errMsg) {
				Logger.log("ModifyUserInfoPresenter  onError=" + call.toString());
			}
		};
		model.post("http://203.0.113.10:8089/modify/", params, callback);
	}

	public void modifyPassword(String user_id, String oldPassword, String newPassword) {
		Map<Object, Object> modify_params = new HashMap<>();
		modify_params.put("user_id", user_id);
		modify_params.put("oldpasswd", oldPassword);
		modify_params.put("newpasswd", newPassword);
		HttpCallback callback = new HttpCallback(null) {
			@Override
			public void onSuccess(Response response, String result) {
				Logger.log("ModifyUserInfoPresenter  onSuccess  utf8=" + CommonUtils.decodeUnicodeEscapes(result));
				if (response.code() == 200) {
					handleModifyResult(result);
				}
			}

			@Override
			public void onError(Call call, IOException errMsg) {
				Logger.log("ModifyUserInfoPresenter  onError=" + call.toString());
			}
		};
		// A password change goes to its own endpoint as JSON, but the reply is handled like any
		// other profile edit, so success also overwrites the stored user info with the returned
		// data.
		model.sendJson("http://203.0.113.10:8089/modifypasswd/", modify_params, callback);
	}

	/**
	 * The caller supplies every text field; only the picture path is added here.
	 */
	public void modifyImages(Map<String, Object> params, String imgPath) {
		HttpCallback callback = new HttpCallback(null) {
			@Override
			public void onSuccess(Response response, String result) {
				Logger.log("ModifyUserInfoPresenter  onSuccess  utf8=" + CommonUtils.decodeUnicodeEscapes(result) + " \n response=" + response.toString());
				if (response.code() == 200) {
					handleUpdateResult(result);
				}
			}

			@Override
			public void onError(Call call, IOException errMsg) {
				Logger.log("ModifyUserInfoPresenter  onError=" + call.toString());
			}
		};
		// sendWithList takes a list of files, so the single path is wrapped in a one-element list.
		ArrayList<String> pictures = new ArrayList<>();
		pictures.add(imgPath);
		model.sendWithList("http://203.0.113.10:8089/modify/", params, pictures, callback);
	}

	/**
	 * Expects a reply shaped like {"errcode":0,"data":{...}}; for {"errcode":3} it calls
	 * onModifyFailed(3) and never reads data. A body that is not a JSON object, or that lacks
	 * errcode, throws inside the HTTP callback.
	 */
	private void handleModifyResult(String result) {
		JsonObject jsonParams = new JsonParser().parse(result).getAsJsonObject();
		int errCode = jsonParams.get("errcode").getAsInt();
		if (errCode != 0) {
			if (this.view != null) {
				this.view.onModifyFailed(errCode);
			}
		} else {
			JsonObject data = jsonParams.get("data").getAsJsonObject();
			CommonUtils.saveUserInfo(data);
			if (this.view != null) {
				this.view.onModifySuccess();
			}
		}
	}
	/**
	 * Behaves like handleModifyResult, except that it first logs the raw reply.
	 */
	private void handleUpdateResult(String result) {
		Logger.log("ModifyUserInfoPresenter   onReceiveInfo() result=  " + result);
		JsonObject jsonParams = new JsonParser().parse(result).getAsJsonObject();
		int errCode = jsonParams.get("errcode").getAsInt();
		if (errCode != 0) {
			if (this.view != null) {
				this.view.onModifyFailed(errCode);
			}
		} else {
			JsonObject data = jsonParams.get("data").getAsJsonObject();
			CommonUtils.saveUserInfo(data);
			if (this.view != null) {
				this.view.onModifySuccess();
			}
		}
	}

}
