/*
 * Receives the callback intents from the WeChat SDK in onCreate and again in onNewIntent, and acts
 * only on the sign-in response. A successful code starts two chained GET requests: the first
 * returns an access token and an open id, and the second uses them to fetch the profile. The
 * profile is mapped to the app's keys before it is handed on. The activity finishes right after
 * onResp, while the requests go on in HttpClient's callbacks.
 */
package com.zendetor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;
import com.zendetor.tool.Logger;
import com.zendetor.tool.ThirdPartyLoginManager;
import com.zendetor.tool.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat answers the sign-in request of ThirdPartyLoginManager.loginWeChat here. The code it
 * carries is traded at WeChat's servers for the token and then the profile, which goes to
 * ThirdPartyLoginManager.dispatchUserInfo with the same keys as the QQ and Weibo branches.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument turns off the SDK's signature check.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // If the intent is not a WeChat callback, the SDK returns false and the empty activity
        // closes at once.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent that is being handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * Requests started from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Only the sign-in answer is used; WeChat's answers to shares come here too and just close.
     */
    @Override
    public void onResp(BaseResp resp) {
        // Any other response skips both branches but still closes the activity below.
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                requestToken(((SendAuth.Resp) resp).code);
            } else {
                ToastUtil.getInstance().show("取消授权");
            }
        }
        // The activity closes in every case; the token and profile requests continue in
        // HttpClient's callbacks.
        finish();
    }

    private void requestToken(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_WECHAT_APP_ID");
        params.put("secret", "YOUR_WECHAT_APP_SECRET");
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        // optString gives an empty string for a missing key, so a token answer without
        // access_token or openid still leads to a profile request.
        HttpClient.getInstance().getWithParams("https://api.weixin.qq.com/sns/oauth2/access_token", params,
                new JsonCallback() {
                    @Override
                    void onJson(JSONObject json) {
                        Map<String, String> params = new HashMap<>();
                        params.put("access_token", json.optString("access_token"));
                        params.put("openid", json.optString("openid"));
                        HttpClient.getInstance().getWithParams("https://api.weixin.qq.com/sns/userinfo",
                                params, new JsonCallback() {
                                    @Override
                                    void onJson(JSONObject json) {
                                        dispatchUserInfo(json);
                                    }
                                }, null);
                    }
                }, null);
    }

    /**
     * WeChat's sex is 1 for male and 2 for female; it becomes "1" / "0" as in the other branches.
     */
    private static void dispatchUserInfo(JSONObject json) {
        Map<String, String> params = new HashMap<>();
        params.put("open_id", json.optString("openid"));
        params.put("platform", "weixin");
        params.put("name", json.optString("nickname"));
        params.put("avator", json.optString("headimgurl"));
        // optInt gives 0 when sex is missing or not a number; any value other than 1 or 2 leaves
        // the key out.
        int sex = json.optInt("sex");
        if (sex == 1 || sex == 2) {
            params.put("sex", String.valueOf(2 - sex));
        }
        ThirdPartyLoginManager.getInstance().dispatchUserInfo(params);
    }

    /**
     * Hands each reply on as parsed JSON; a reply that is not a JSON object is only logged.
     * Transport errors are swallowed, so in that case the sign-in stops with no further notice. It
     * passes no LoadListener.
     */
    private abstract static class JsonCallback extends HttpCallback {
        JsonCallback() {
            super(null);
        }

        abstract void onJson(JSONObject json);

        @Override
        public void onSuccess(Response response, String utf8) {
            try {
                onJson(new JSONObject(utf8));
            } catch (JSONException e) {
                Logger.log("WXEntryActivity " + e);
            }
        }

        @Override
        public void onError(Call call, IOException e) {
        }
    }
}
