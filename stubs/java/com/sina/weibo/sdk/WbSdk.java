/*
 * Plain stand-in for the Weibo SDK (com.sina.weibo.sdk.WbSdk), whose sign-in and share services
 * can't be had here: it keeps the AuthInfo the app installs.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
