/*
 * Signs the user in through QQ, Weibo or WeChat and turns each platform's profile into a common
 * map of strings, with keys such as open_id, platform, name, sex and avator. The map goes to the
 * registered loginCallback. For QQ, loginQq creates the Tencent client, qqListener stores the
 * returned token and openid, fetchQqUserInfo requests the profile and parseQqUserInfo builds the
 * map. For Weibo, the SSO success callback saves the token and fetches the profile over HTTP.
 * loginWeChat only sends an auth request, and dispatchUserInfo lets other code pass a finished map
 * to the same callback.
 */
package com.zendetor.tool;

import okhttp3.Call;

import okhttp3.Response;

import android.app.Activity;
import android.text.TextUtils;

import com.zendetor.MyApplication;
import com.zendetor.net.HttpCallback;
import com.zendetor.net.HttpClient;
import com.zendetor.tool.ui.UiHandler;
import com.zendetor.ui.callback.ParamsView;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.MD5;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ThirdPartyLoginManager {
    private static ThirdPartyLoginManager instance;
    private IWXAPI wxApi;
    private Tencent tencent;
    private UserInfo userInfo;
    private SsoHandler weiboSsoHandler;
    private Oauth2AccessToken weiboToken;
    /**
     * Receives every profile map; results arrive asynchronously, and while this is null they are
     * dropped.
     */
    private ParamsView loginCallback;
    /**
     * When set, loginQq logs out a valid QQ session and logs in again instead of reusing it; both
     * login paths and onCancel reset it to false.
     */
    private static boolean needsRelogin = false;

    private ThirdPartyLoginManager() {
    }

    public static ThirdPartyLoginManager getInstance() {
        if (instance == null) {
            instance = new ThirdPartyLoginManager();
        }
        return instance;
    }

    /**
     * Copies access_token, expires_in and openid into the current Tencent client, so loginQq must
     * have created it first. If a key is missing, getString throws and the exception is swallowed;
     * if any value is empty, nothing is set.
     */
    public static void saveQqToken(JSONObject values) {
        try {
            String accessToken = values.getString("access_token");
            String expires = values.getString("expires_in");
            String openId = values.getString("openid");
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                ThirdPartyLoginManager.getInstance().getTencent()
                        .setAccessToken(accessToken, expires);
                ThirdPartyLoginManager.getInstance().getTencent().setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shared QQ login listener: for a non-empty response it stores the token and then requests the
     * profile.
     */
    IUiListener qqListener = new QqUiListener() {

        @Override
        protected void handleQqLogin(JSONObject values) {
            ThirdPartyLoginManager.saveQqToken(values);
            fetchQqUserInfo();
        }

    };

    private void parseQqUserInfo(JSONObject rst) {
        Map<String, String> params = new HashMap<>();
        // open_id comes from the Tencent client, not from the profile response, so the session's
        // openid must already be set.
        params.put("open_id", ThirdPartyLoginManager.this.tencent.getOpenId());
        params.put("platform", "qq");
        if (rst.has("nickname")) {
            params.put("name", rst.optString("nickname"));
        }
        // Gender maps to sex as "1" for 男 and "0" for 女; any other value leaves sex out.
        if (rst.has("gender")) {
            String temp = rst.optString("gender");
            if (temp != null) {
                if (temp.equals("男")) {
                    params.put("sex", String.valueOf(1));
                } else if (temp.equals("女")) {
                    params.put("sex", String.valueOf(0));
                }
            }
        }
        if (rst.has("figureurl_qq_2")) {
            // The QQ avatar URL goes under the same "avator" key that the Weibo path uses.
            params.put("avator", rst.optString("figureurl_qq_2"));
        }
        if (this.loginCallback != null) {
            this.loginCallback.onUserInfo(params);
        }
    }

    class QqUiListener implements IUiListener {
        /**
         * Hook for subclasses; the base version ignores the response.
         */
        protected void handleQqLogin(JSONObject obj) {

        }

        @Override
        public void onComplete(Object obj) {
            if (obj != null) {
                JSONObject response = (JSONObject) obj;
                // An empty JSON object is treated as no result and ignored.
                if (response == null || response.length() != 0) {
                    handleQqLogin(response);
                }
            }

        }

        /**
         * Errors and cancellations only show a toast; loginCallback is not called.
         */
        @Override
        public void onError(UiError e) {
            ToastUtil.getInstance().show("onError: " + e.errorDetail);
        }

        @Override
        public void onCancel() {
            ToastUtil.getInstance().show("onCancel: ");
            if (needsRelogin) {
                needsRelogin = false;
            }
        }
    }

    final void fetchQqUserInfo() {
        // Does nothing unless the client holds a valid session, so it has to follow a successful
        // login or a still-valid stored session.
        if (ThirdPartyLoginManager.getInstance().getTencent() != null
                && ThirdPartyLoginManager.getInstance().getTencent().isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onComplete(final Object response) {
                    // The profile response is cast directly to JSONObject; errors and cancel are
                    // ignored.
                    JSONObject json = (JSONObject) response;
                    parseQqUserInfo(json);
                }

                @Override
                public void onCancel() {

                }
            };
            ThirdPartyLoginManager.this.tencent.getOpenId();
            // A new UserInfo is built from the current QQ token on every call.
            this.userInfo = new UserInfo(MyApplication.appContext, ThirdPartyLoginManager.this.tencent.getQQToken());
            this.userInfo.getUserInfo(listener);
        }
    }

    // 微信授权请求的 state 参数
    private String createWxState() {
        // Mixes a random long and the current time into an MD5 hex digest, giving a 32-character
        // state that differs on each request.
        return MD5.hexdigest(("YOUR_WECHAT_APP_ID" + new SecureRandom().nextLong() + System
                .currentTimeMillis()).getBytes());
    }

    /**
     * Creates a fresh Tencent instance on each call. With no valid session it starts an
     * interactive login. With a valid session and the relogin flag set, it logs out and logs in
     * again. Both paths clear the flag. With a valid session and no relogin flag, it asks for the
     * profile of that session at once.
     */
    public void loginQq(final Activity activity) {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", MyApplication.appContext);
        if (!tencent.isSessionValid()) {
            // Login needs the activity to show the QQ authorization screen; the result arrives in
            // qqListener.
            tencent.login(new WeakReference<Activity>(activity).get(), "all", qqListener);
            needsRelogin = false;
        } else {
            if (needsRelogin) {
                tencent.logout(MyApplication.appContext);
                tencent.login(new WeakReference<Activity>(activity).get(), "all", qqListener);
                needsRelogin = false;
            } else {
                fetchQqUserInfo();
            }
        }
    }

    public void setLoginCallback(ParamsView loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * Delivers a profile map built outside this class; it is dropped when no callback is set.
     */
    public void dispatchUserInfo(Map<String, String> params) {
        if (this.loginCallback != null) {
            loginCallback.onUserInfo(params);
        }
    }

    public IUiListener getQqListener() {
        return this.qqListener;
    }

    public void loginWeibo(final Activity activity) {
        // A new SsoHandler is created on each call, and getWeiboSsoHandler returns this latest
        // one.
        weiboSsoHandler = new SsoHandler(new WeakReference<Activity>(activity)
                .get());
        WeiboAuthListener listener = new WeiboAuthListener();
        weiboSsoHandler.authorize(listener);
    }

    public Tencent getTencent() {
        return this.tencent;
    }

    public void loginWeChat() {
        ToastUtil.getInstance().show("initWXApi  end");
        // The WeChat API client is created and registered on every call, before the check that the
        // WeChat app is installed.
        wxApi = WXAPIFactory.createWXAPI(MyApplication.appContext, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (wxApi != null && wxApi.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo requests profile access; the request is handed to the WeChat app and
            // no reply is handled here.
            req.scope = "snsapi_userinfo";
            req.state = createWxState();
            wxApi.sendReq(req);
        } else {
            ToastUtil.getInstance().show("请检查是否安装微信");
        }
    }

    public SsoHandler getWeiboSsoHandler() {
        return this.weiboSsoHandler;
    }

    private class WeiboAuthListener implements WbAuthListener {

        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // The token handling and profile request are posted through UiHandler rather than run
            // directly in the SDK callback.
            UiHandler.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    ThirdPartyLoginManager.this.weiboToken = token;
                    // An invalid token ends here without any toast or callback.
                    if (ThirdPartyLoginManager.this.weiboToken.isSessionValid()) {
                        updateTokenView(false);
                        // 保存 Token
                        AccessTokenKeeper.writeAccessToken(MyApplication.appContext,
                                ThirdPartyLoginManager.this.weiboToken);
                        Map<String, String> params = new HashMap<>();
                        // users/show.json is queried with the token's access_token and uid.
                        params.put("access_token",
                                ThirdPartyLoginManager.this.weiboToken.getToken());
                        params.put("uid", ThirdPartyLoginManager.this.weiboToken.getUid());
                        HttpCallback cb = new HttpCallback(null) {

                            @Override
                            public void onSuccess(Response response, String utf8) {
                                // Only a 200 response is parsed; other status codes and network
                                // errors are ignored.
                                if (response.code() == 200) {
                                    Logger.log("SelfWbAuthListener utf8 =" + utf8);
                                    JSONTokener jsonTokener = new JSONTokener(utf8);
                                    try {
                                        JSONObject jsonResp =
                                                (JSONObject) jsonTokener
                                                        .nextValue();
                                        // Same key set as the QQ path plus signature from
                                        // description; optString gives "" for any missing field.
                                        Map<String, String> params = new HashMap<>();
                                        params.put("open_id",
                                                ThirdPartyLoginManager.this.weiboToken
                                                        .getUid());
                                        params.put("platform", "sina");
                                        params.put("name",
                                                jsonResp.optString("name"));
                                        params.put("signature",
                                                jsonResp.optString("description"));
                                        params.put("avator",
                                                jsonResp.optString("profile_image_url"));
                                        // Gender "m" maps to sex "1" and "f" to "0"; any other
                                        // value, including a missing one, leaves sex out.
                                        String temp = jsonResp.optString("gender");
                                        if (temp != null) {
                                            if (temp.equals("m")) {
                                                params.put("sex", String.valueOf(1));
                                            } else if (temp.equals("f")) {
                                                params.put("sex",
                                                        String.valueOf(0));
                                            }
                                        }
                                        if (ThirdPartyLoginManager.this.loginCallback != null) {
                                            ThirdPartyLoginManager.this.loginCallback.onUserInfo(params);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Call call, IOException e) {
                            }
                        };
                        HttpClient.getInstance().getWithParams(
                                "https://api.weibo.com/2/users/show.json", params, cb, null);
                        // The success toast shows as soon as the profile request is sent, before
                        // its result arrives.
                        ToastUtil.getInstance().show("授权成功");
                    }
                }
            });
        }

        @Override
        public void cancel() {
            ToastUtil.getInstance().show("取消授权");
        }

        @Override
        public void onFailure(WbConnectErrorMessage msg) {
            ToastUtil.getInstance().show(msg.getErrorMessage());
        }

    }

    private void updateTokenView(boolean hasExisted) {
        // Logs the Weibo token with its expiry time formatted as yyyy/MM/dd HH:mm:ss.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String date = format
                .format(new Date(ThirdPartyLoginManager.this.weiboToken
                        .getExpiresTime()));
        // \\n is an escaped backslash, so the logged text holds a literal backslash followed by n
        // rather than a line break.
        String format1 = "Token：%1$s \\n有效期：%2$s";
        Logger.log("updateTokenView  mAccessToken.getToken()= "
                + String.format(format1,
                ThirdPartyLoginManager.this.weiboToken.getToken(), date));
        String message =
                String.format(format1,
                        ThirdPartyLoginManager.this.weiboToken.getToken(), date);
        if (hasExisted) {
            message = "Token 仍在有效期内，无需再次登录。\n" + message;
        }
        Logger.log("updateTokenView  message= "
                + String.format(format1,
                ThirdPartyLoginManager.this.weiboToken.getToken(), date));
    }

    public void clearLoginCallback() {
        // After this, profile maps from any pending login are dropped.
        this.loginCallback = null;
    }

}
