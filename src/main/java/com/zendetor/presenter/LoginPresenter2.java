/*
 * Drives phone registration in two server steps: sendCode asks the server to send a verification
 * code to a phone number, and verifyCode submits that code for checking. Each method builds a JSON
 * body with Gson and hands it to the requester along with a callback. The callback passes a
 * status-200 body to a private parser, which reads errcode and reports to the PagerView. Both
 * request methods use the model, so they must run before detachView clears it. Replies that arrive
 * after detachView find the view null and are only logged or saved.
 */
package com.zendetor.presenter;

import okhttp3.Call;

import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.net.HttpCallback;
import com.zendetor.request.RegisterRequester;
import com.zendetor.request.RegisterRequesterImpl;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.Logger;
import com.zendetor.ui.callback.PagerView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LoginPresenter2 {
    private PagerView view;
    private RegisterRequester model;

    public LoginPresenter2(PagerView view) {
        this.view = view;
        if (model == null) {
            model = new RegisterRequesterImpl();
        }
    }

    /**
     * 从服务器接收到信息（验证码是否正确）
     *
     * @param result json格式
     */
    private void onReceiveLogin(String result) {
        JsonParser jsonParser = new JsonParser();
        JsonObject object = jsonParser.parse(result).getAsJsonObject();
        // An errcode of 0 means the code was accepted, so the data object is saved and then
        // onRegisterSuccess is called. Any other value, e.g. 1005, goes straight to
        // onRegisterFailed(1005) and nothing is saved.
        int code = object.get("errcode").getAsInt();
        if (code != 0) {
            if (view != null) {
                view.onRegisterFailed(code);
            }
        } else {
            JsonObject loginInfo = object.get("data").getAsJsonObject();
            // User info is saved even when the view is detached, so a verification that completes
            // after leaving the screen still persists.
            CommonUtils.saveUserInfo(loginInfo);
            if (view != null) {
                view.onRegisterSuccess();
            }
        }
    }

    /**
     * 从服务器接收到信息（验证码下行）
     *
     * @param result json格式
     */
    private void onReceiveCode(String result) {
        JsonParser jsonParser = new JsonParser();
        JsonObject object = jsonParser.parse(result).getAsJsonObject();
        int code = object.get("errcode").getAsInt();
        Logger.debug("LoginPresenter onReceiveCode errcode=" + code);
        if (code != 0) {
            if (view != null) {
                // The server's message is read only on failure and only when a view is attached,
                // so success replies need not carry it.
                String message = object.get("message").getAsString();
                view.onCodeFailed(code, message);
            }
        } else {
            if (view != null) {
                view.onCodeSent();
            }
            Logger.debug("LoginPresenter onReceiveCode onSuccess ");
        }
    }

    public void detachView() {
        view = null;
        model = null;
    }

    /**
     * 联网获取验证码
     *
     * @param phone 电话
     */
    public void sendCode(String phone) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        // Gson turns the map into a JSON object holding phone as a string and regist as the
        // boolean true.
        params.put("regist", true);
        HttpCallback httpCallback = new HttpCallback(null) {
            @Override
            public void onSuccess(Response response, String result) {
                String utf8 = CommonUtils.decodeUnicodeEscapes(result);
                Logger.debug("RegisterPresenter getYanZhenMaInfo() onSuccess  utf8=" + utf8 + " \n response=" + response.toString());
                // Only status 200 is parsed. Any other status is logged above and otherwise
                // dropped, so the view gets no callback for it.
                if (response.code() == 200) {
                    onReceiveCode(result);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                Logger.debug("RegisterPresenter getYanZhenMaInfo() onError=" + call.toString());
                if (view != null) {
                    // A network failure reaches the view as code -1 with a translated fallback
                    // text, through the same onCodeFailed path that server errors use.
                    view.onCodeFailed(-1, CommonUtils.translateFallback("network_wrong"));
                }
            }
        };

        Gson gson = new Gson();
        String json = gson.toJson(params);
        model.sendCode("http://203.0.113.10:8089/sendcode/", json, httpCallback);
    }

    /**
     * 用验证码键值对连网验证
     * @param params 键值对参数
     */
    public void verifyCode(final Map<String, String> params) {
        // The params map is sent as given, so the caller supplies the keys the identify endpoint
        // expects. A status-200 reply goes to onReceiveLogin, while a network error is only
        // logged.
        HttpCallback httpCallback = new HttpCallback(null) {
            @Override
            public void onSuccess(Response response, String result) {
                String utf8 = CommonUtils.decodeUnicodeEscapes(result);
                Logger.debug("RegisterPresenter  onSuccess  utf8=" + utf8 +" \n response=" + response.toString());
                if (response.code() == 200) {
                    onReceiveLogin(result);
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                Logger.debug("RegisterPresenter  onError=" + call.toString());
            }
        };

        Gson gson = new Gson();
        String json = gson.toJson(params);
        model.verifyCode("http://203.0.113.10:8089/identifycode/", json, httpCallback);
    }
}
