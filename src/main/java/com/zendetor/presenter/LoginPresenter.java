/*
 * Handles sending a phone verification code, password login, third-party login and code
 * verification, each as a JSON body sent through a LoginRequester. The last three share
 * onReceiveLogin: on errcode 0 it passes the data object to CommonUtils.saveUserInfo, then tells
 * the TabView. Code sending uses onReceiveCode, which reports the server's message on failure.
 * Only code sending reports transport errors to the view; the three login paths only log them.
 * release() drops the view and the requester.
 */
package com.zendetor.presenter;

import okhttp3.Call;

import okhttp3.Response;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendetor.net.HttpCallback;
import com.zendetor.request.LoginRequester;
import com.zendetor.request.LoginRequesterImpl;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.Logger;
import com.zendetor.ui.callback.TabView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 登陆相关的协议
 */

public class LoginPresenter
{
    private TabView view;

    private LoginRequester httpClient;


    /**
     * @param view 显示页面
     */
    public LoginPresenter(TabView view)
    {
        super();
        this.view = view;

        if (null == httpClient)
        {
            httpClient = new LoginRequesterImpl();
        }
    }

    // 网络返回信息
    private void onReceiveLogin(String result)
    {
        // Shared by login, thirdPartyLogin and verifyCode. Any of the three leads to the same save
        // and the same onLoginSuccess.
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(result).getAsJsonObject();


        int erroCode = object.get("errcode").getAsInt();

        Logger.debug("LoginPresenter onReceiveInfo errcode=" + erroCode);

        // The server's errcode goes to the view unchanged. The data object is not read on failure.
        if (erroCode != 0)
        {
            if (null != view) view.onLoginFailed(erroCode);

            return;
        }

        // 保存用户信息
        JsonElement element = object.get("data");
        JsonObject dataObj = element.getAsJsonObject();

        // Runs before the view null check, so user info is saved even when the reply arrives after
        // release().
        CommonUtils.saveUserInfo(dataObj);


        if (null != view)
        {
            view.onLoginSuccess();
        }

        Logger.debug("LoginPresenter onReceiveInfo onSuccess ");
    }

    // 网络返回信息
    private void onReceiveCode(String result)
    {
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(result).getAsJsonObject();


        int erroCode = object.get("errcode").getAsInt();

        Logger.debug("LoginPresenter onReceiveCode errcode=" + erroCode);

        if (erroCode != 0)
        {
            if (null != view)
            {
                // message is read only on failure and only when a view is set. It must be a string
                // when errcode is non-zero.
                String message = object.get("message").getAsString();
                view.onCodeFailed(erroCode, message);
            }

            return;
        }


        if (null != view)
        {
            view.onCodeSent();
        }

        Logger.debug("LoginPresenter onReceiveCode onSuccess ");
    }

    public void release()
    {
        view = null;
        httpClient = null;
    }

    /**
     * 发送验证码
     *
     * @param phone 手机号
     */
    public void sendVerificationCode(String phone)
    {

        // regist false goes with every code request from this method.
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("regist", false);

        HttpCallback callback = new HttpCallback(null)
        {
            @Override
            public void onSuccess(Response response, String utf8)
            {
                Logger.debug("LoginPresenter getYanZhenMaInfo() onSuccess  utf8=" + CommonUtils.decodeUnicodeEscapes(utf8) + " \n response="+response.toString());

                if (response.code() == 200)
                {
                    onReceiveCode(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e)
            {
                Logger.debug("LoginPresenter getYanZhenMaInfo() onError=" + call.toString());
                if (null != view)
                {
                    // A transport failure uses -1 as the code and a translated text for the key
                    // network_wrong in place of a server message.
                    view.onCodeFailed(-1, CommonUtils.translateFallback("network_wrong"));
                }
            }
        };

        Gson gson = new Gson();
        String info = gson.toJson(map);

        httpClient.sendCode("http://203.0.113.10:8089/sendcode/", info, callback);
    }

    public void login(String phone, String password)
    {

        // The phone number is sent under the key name, not phone.
        Map<String, Object> map = new HashMap<>();
        map.put("name", phone);
        map.put("password", password);

        HttpCallback callback = new HttpCallback(null)
        {
            @Override
            public void onSuccess(Response response, String utf8)
            {
                Logger.debug("LoginPresenter  onSuccess  utf8=" + CommonUtils.decodeUnicodeEscapes(utf8));

                if (response.code() == 200)
                {
                    onReceiveLogin(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e)
            {
                Logger.debug("LoginPresenter  onError=" + call.toString());
            }
        };

        Gson gson = new Gson();
        String info = gson.toJson(map);


        httpClient.login("http://203.0.113.10:8089/login/", info, callback);
    }

    /**
     * The map is serialized as-is. Which keys it needs is decided by the caller, not here.
     */
    public void thirdPartyLogin(Map<String, String> map)
    {
        HttpCallback callback = new HttpCallback(null)
        {
            @Override
            public void onSuccess(Response response, String utf8)
            {
                Logger.debug("sendThirdPlatFormLogin  onSuccess  utf8=" + CommonUtils.decodeUnicodeEscapes(utf8));

                if (response.code() == 200)
                {
                    onReceiveLogin(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e)
            {
                Logger.debug("sendThirdPlatFormLogin  onError=" + call.toString());
            }
        };
        Gson gson = new Gson();
        String json = gson.toJson(map);

        httpClient.thirdPartyLogin("http://203.0.113.10:8089/third_login/", json, callback);
    }

    public void verifyCode(String phone, String yanzhengma)
    {
        // Sends phone and code through httpClient.login. The reply is handled as a login, so a
        // correct code saves user info and reports onLoginSuccess.
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", yanzhengma);

        HttpCallback callback = new HttpCallback(null)
        {
            @Override
            public void onSuccess(Response response, String utf8)
            {
                Logger.debug("LoginPresenter  onSuccess  utf8=" + CommonUtils.decodeUnicodeEscapes(utf8));

                if (response.code() == 200)
                {
                    onReceiveLogin(utf8);
                }
            }

            @Override
            public void onError(Call call, IOException e)
            {
                Logger.debug("LoginPresenter  onError=" + call.toString());
            }
        };

        Gson gson = new Gson();
        String info = gson.toJson(map);


        httpClient.login("http://203.0.113.10:8089/identifycode/", info, callback);
    }
}
