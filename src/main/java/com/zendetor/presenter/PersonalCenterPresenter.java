/*
 * Logs the user out: the requester sends the logout call, and on errcode 0 the stored user info,
 * the in-memory current user and the shared client's cookies are cleared before the view hears of
 * success. A non-zero errcode calls onLogoutFailed; a transport error does nothing, since onError
 * is empty.
 */
package com.zendetor.presenter;

import okhttp3.Response;
import okhttp3.Call;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.MyApplication;
import com.zendetor.request.LogoutRequester;
import com.zendetor.request.LogoutRequesterImpl;
import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.Logger;
import com.zendetor.ui.callback.ProgressView;

import java.io.IOException;

public class PersonalCenterPresenter {
    private ProgressView view;
    private LogoutRequester model;

    public PersonalCenterPresenter(ProgressView v) {
        view = v;
        if(model == null) {
            model = new LogoutRequesterImpl();
        }
    }

    private void onReceiveInfo(String json) {
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
        int errcode = jsonObject.get("errcode").getAsInt();
        Logger.log("PersonalCenterPresenter onReceiveInfo errcode=" + errcode);
        if (errcode != 0) {
            if(view != null) {
                view.onLogoutFailed();
            }
        } else {
            // Local state is cleared only after the server answers errcode 0, so a failed logout
            // leaves the user signed in on the device.
            CommonUtils.clearUserInfo();
            MyApplication.currentUser = null;
            // This is the cookie jar every HttpClient request uses, so later requests go out with
            // no session cookie.
            HttpClient.getInstance().getCookieJar().clear();
            if(view != null) {
                view.onLogoutSuccess();
            }
            Logger.log("PersonalCenterPresenter onReceiveInfo onSuccess ");
        }
    }

    public void logout() {
        HttpCallback callback = new HttpCallback(null) {
            @Override
            public void onSuccess(Response response, String json) {
                if (response.code() == 200) {
                    onReceiveInfo(json);
                }
            }

            @Override
            public void onError(Call call, IOException e) { }
        };
        model.send("http://203.0.113.10:8089/logout/", callback);
    }

    public void detachView() {
        view = null;
        model = null;
    }
}
