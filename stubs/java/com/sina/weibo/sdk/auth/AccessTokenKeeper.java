/*
 * Plain stand-in for the Weibo SDK's token store (com.sina.weibo.sdk.auth.AccessTokenKeeper):
 * keeps the token in the SharedPreferences file "com_weibo_sdk_android".
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AccessTokenKeeper {

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_in", token.getExpiresTime())
                .commit();
    }
}
