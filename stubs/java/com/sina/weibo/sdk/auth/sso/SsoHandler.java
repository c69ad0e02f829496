/*
 * Plain stand-in for the Weibo SDK's sign-in (com.sina.weibo.sdk.auth.sso.SsoHandler); Weibo's
 * sign-in service can't be had here. authorize answers on the main thread through the listener
 * the app hands it, with a token for an account made from the app's package (no network, no
 * Weibo app); the app then asks users/show.json for the profile, which the local server answers.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(final WbAuthListener listener) {
        final Oauth2AccessToken token = new Oauth2AccessToken(Long.toHexString(System.nanoTime()),
                String.valueOf(Math.abs(activity.getPackageName().hashCode())),
                System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(token);
            }
        });
    }

    /**
     * authorize answers directly, so no result waits in an Activity result.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
