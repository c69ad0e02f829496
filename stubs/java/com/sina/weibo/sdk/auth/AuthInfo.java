/*
 * Plain stand-in for the Weibo SDK's app registration (com.sina.weibo.sdk.auth.AuthInfo): the app
 * key, redirect address and scope the app hands to WbSdk.install.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
