/*
 * Plain stand-in for the QQ Connect SDK's profile call (com.tencent.connect.UserInfo): answers
 * on the main thread, from the session's open id, with the fields the app reads
 * (nickname, gender, figureurl_qq_2). No network.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!token.isSessionValid()) {
                    listener.onError(new UiError(-1, "session invalid", "no valid QQ session"));
                    return;
                }
                JSONObject profile = new JSONObject();
                try {
                    profile.put("nickname", "QQ" + token.getOpenId());
                    profile.put("gender", "男");
                    profile.put("figureurl_qq_2", "");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(profile);
            }
        });
    }
}
