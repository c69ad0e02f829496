/*
 * Plain stand-in for the QQ Connect SDK (com.tencent.tauth.Tencent); QQ's sign-in service can't
 * be had here. One instance per app id, as the SDK keeps it. login answers on the main thread
 * through the listener the app hands it, with a session made from the app id (no network, no QQ
 * app): {access_token, expires_in, openid}. shareToQQ checks the message at once (a web page
 * needs its link, an image its local file, else an error) and hands a good one to the QQ app
 * (com.tencent.mobileqq) for a result; QQ's answer comes back to the sharing Activity, which hands
 * it to onActivityResultData: OK is shared ({ret: 0}), anything else cancelled.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Tencent {

    private static final String QQ = "com.tencent.mobileqq";
    private static final int SHARE_REQUEST = 10103;
    private static final Map<String, Tencent> instances = new HashMap<>();

    private final String appId;
    private final QQToken token;

    private Tencent(String appId) {
        this.appId = appId;
        token = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = instances.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            instances.put(appId, tencent);
        }
        return tencent;
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject answer = new JSONObject();
        try {
            answer.put("openid", "qq" + Integer.toHexString(appId.hashCode()));
            answer.put("access_token", Long.toHexString(System.nanoTime()));
            answer.put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(answer);
            }
        });
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        String image = params.getString("imageLocalUrl");
        boolean content = params.getInt("req_type", 1) == 5
                ? image != null && new File(image).isFile()
                : params.getString("targetUrl", "").length() > 0;
        if (content) {
            activity.startActivityForResult(new Intent(Intent.ACTION_SEND).setPackage(QQ).putExtras(params), SHARE_REQUEST);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-6, "nothing to share", null));
            }
        });
    }

    /**
     * QQ's answer to a share. The stand-in answers login directly, so no sign-in result waits in
     * an Activity result.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != SHARE_REQUEST) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            try {
                listener.onComplete(new JSONObject().put("ret", 0));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else {
            listener.onCancel();
        }
        return true;
    }

    public void logout(Context context) {
        token.clear();
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }
}
