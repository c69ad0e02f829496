/*
 * Posts top-level comments and replies on blogs and games, and reports each outcome to a
 * CommentView. Each of the four kinds has its own pair of success and failure callbacks. Each post
 * method serializes its fields to JSON with Gson and sends them through sendComment for top-level
 * comments or sendReply for replies. On HTTP 200 it hands the body to the matching handler, which
 * reads errcode; zero means the data object is parsed into CommentDetailInfo for comments or
 * CommentDetailInfo.DetailComment for replies. Transport errors and non-zero errcodes call the
 * same failure method, and non-200 replies trigger nothing.
 */
package com.zendetor.presenter;

import okhttp3.Response;
import okhttp3.Call;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.bean.CommentDetailInfo;
import com.zendetor.net.HttpCallback;
import com.zendetor.request.PublishCommentRequester;
import com.zendetor.request.PublishCommentRequesterImpl;
import com.zendetor.tool.Logger;
import com.zendetor.ui.callback.CommentView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PublishCommentPresenter {
	private CommentView view;
	private PublishCommentRequester model;

	public PublishCommentPresenter(CommentView v) {
		this.view = v;
		if (null == this.model) {
			this.model = new PublishCommentRequesterImpl();
		}
	}

	public void detach() {
		this.model = null;
		this.view = null;
	}

	/**
	 * For (3, 42, 8, "hi") the body is {"owner_id":3,"user_id":8,"comment_id":42,"content":"hi"},
	 * with the key order following the HashMap.
	 */
	public void postUserComment(int owner_id, int comment_id, int user_id, String content) {
		Map<String, Object> params = new HashMap<>();
		params.put("owner_id", owner_id);
		params.put("user_id", user_id);
		params.put("comment_id", comment_id);
		params.put("content", content);
		HttpCallback callback = new HttpCallback(null) {
			@Override
			public void onSuccess(Response response, String result) {
				if (response.code() == 200) {
					handleUserComment(result);
				}
			}

			@Override
			public void onError(Call call, IOException errMsg) {
				if (view != null) {
					view.onReplyFailed();
				}
			}
		};
		Gson gson = new Gson();
		String message = gson.toJson(params);
		model.sendReply("http://203.0.113.10:8089/user_comment/", message, callback);
	}

	/**
	 * The caller's user_id is sent under the key owner_id; no user_id key is included.
	 */
	public void postBlogComment(int user_id, int blog_id, String content) {
		Map<String, Object> params = new HashMap<>();
		params.put("owner_id", user_id);
		params.put("blog_id", blog_id);
		params.put("content", content);
		HttpCallback callback = new HttpCallback(null) {
			@Override
			public void onSuccess(Response response, String result) {
				if (response.code() == 200) {
					handleBlogComment(result);
				}
			}

			@Override
			public void onError(Call call, IOException errMsg) {
				if (view != null) {
					view.onCommentFailed();
				}
			}
		};
		Gson gson = new Gson();
		String message = gson.toJson(params);
		model.sendComment("http://203.0.113.10:8089/blog_comment/", message, callback);
	}

	/**
	 * The fields match postUserComment; only the endpoint and the view callbacks differ.
	 */
	public void postUserGameComment(int owner_id, int comment_id, int user_id, String content) {
		Map<String, Object> params = new HashMap<>();
		params.put("owner_id", owner_id);
		params.put("user_id", user_id);
		params.put("comment_id", comment_id);
		params.put("content", content);
		HttpCallback callback = new HttpCallback(null) {
			@Override
			public void onSuccess(Response response, String result) {
				if (response.code() == 200) {
					handleUserGameComment(result);
				}
			}

			@Override
			public void onError(Call call, IOException errMsg) {
				if (view != null) {
					view.onGameReplyFailed();
				}
			}
		};
		Gson gson = new Gson();
		String message = gson.toJson(params);
		model.sendReply("http://203.0.113.10:8089/user_game_comment/", message, callback);
	}

	/**
	 * Like postBlogComment, user_id is sent as owner_id, here alongside game_id.
	 */
	public void postGameComment(int user_id, int game_id, String content) {
		Map<String, Object> params = new HashMap<>();
		params.put("owner_id", user_id);
		params.put("game_id", game_id);
		params.put("content", content);
		HttpCallback callback = new HttpCallback(null) {
			@Override
			public void onSuccess(Response response, String result) {
				if (response.code() == 200) {
					handleGameComment(result);
				}
			}

			@Override
			public void onError(Call call, IOException errMsg) {
				if (view != null) {
					view.onGameCommentFailed();
				}
			}
		};
		Gson gson = new Gson();
		String message = gson.toJson(params);
		model.sendComment("http://203.0.113.10:8089/game_comment/", message, callback);
	}

	/**
	 * Malformed JSON, a missing errcode, or a data value that is not an object throws inside the
	 * HTTP callback, and no view method is called.
	 */
	private void handleBlogComment(String result) {
		JsonObject jsonParams = new JsonParser().parse(result).getAsJsonObject();
		int errCode = jsonParams.get("errcode").getAsInt();
		Logger.log("PublishCommentPresenter onReceiveBlogComment errcode=" + errCode);
		if (errCode != 0) {
			if (this.view != null) {
				this.view.onCommentFailed();
			}
		} else {
			Gson gson = new Gson();
			JsonObject data = jsonParams.get("data").getAsJsonObject();
			CommentDetailInfo comment = gson.fromJson(data, CommentDetailInfo.class);
			if (this.view != null) {
				this.view.onCommentSent(comment);
			}
			Logger.log("PublishCommentPresenter onReceiveBlogComment onSuccess ");
		}
	}

	/**
	 * The game counterpart of handleBlogComment, reporting through onGameCommentSent or
	 * onGameCommentFailed.
	 */
	private void handleGameComment(String result) {
		JsonObject jsonParams = new JsonParser().parse(result).getAsJsonObject();
		int errCode = jsonParams.get("errcode").getAsInt();
		Logger.log("PublishCommentPresenter onReceiveGameComment errcode=" + errCode);
		if (errCode != 0) {
			if (this.view != null) {
				this.view.onGameCommentFailed();
			}
		} else {
			Gson gson = new Gson();
			JsonObject data = jsonParams.get("data").getAsJsonObject();
			CommentDetailInfo comment = gson.fromJson(data, CommentDetailInfo.class);
			if (this.view != null) {
				this.view.onGameCommentSent(comment);
			}
			Logger.log("PublishCommentPresenter onReceiveGameComment onSuccess ");
		}
	}

	/**
	 * Replies parse into the nested DetailComment type, not the full CommentDetailInfo used for
	 * top-level comments.
	 */
	private void handleUserComment(String result) {
		JsonObject jsonParams = new JsonParser().parse(result).getAsJsonObject();
		int errCode = jsonParams.get("errcode").getAsInt();
		Logger.log("PublishCommentPresenter onReceiveUserComment errcode=" + errCode);
		if (errCode != 0) {
			if (this.view != null) {
				this.view.onReplyFailed();
			}
		} else {
			Gson gson = new Gson();
			JsonObject data = jsonParams.get("data").getAsJsonObject();
			CommentDetailInfo.DetailComment comment = gson.fromJson(data, CommentDetailInfo.DetailComment.class);
			if (this.view != null) {
				this.view.onReplySent(comment);
			}
			Logger.log("PublishCommentPresenter onReceiveUserComment onSuccess ");
		}
	}

	/**
	 * Parses like handleUserComment, but reports through the game reply callbacks onGameReplySent
	 * and onGameReplyFailed.
	 */
	private void handleUserGameComment(String result) {
		JsonObject jsonParams = new JsonParser().parse(result).getAsJsonObject();
		int errCode = jsonParams.get("errcode").getAsInt();
		Logger.log("PublishCommentPresenter onReceiveUserComment errcode=" + errCode);
		if (errCode != 0) {
			if (this.view != null) {
				this.view.onGameReplyFailed();
			}
		} else {
			Gson gson = new Gson();
			JsonObject data = jsonParams.get("data").getAsJsonObject();
			CommentDetailInfo.DetailComment comment = gson.fromJson(data, CommentDetailInfo.DetailComment.class);
			if (this.view != null) {
				this.view.onGameReplySent(comment);
			}
			Logger.log("PublishCommentPresenter onReceiveUserComment onSuccess ");
		}
	}
}
