/*
 * Plain stand-in for the Weibo SDK's share service (com.sina.weibo.sdk.share.WbShareHandler); the
 * Weibo app can't be had here. As with the real SDK, the result comes back to the sharing Activity
 * as a new Intent (onNewIntent), which the app hands to doResultIntent with its callback. The
 * stand-in answers at once: a message carrying a web page with its link, an image or a text is
 * shared; anything else fails. No network, no Weibo app.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private static final String RESULT = "_weibo_resp_errcode";
    private static final int OK = 0, CANCEL = 1, FAIL = 2;

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    public void setProgressColor(int color) {
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        boolean content = message.mediaObject instanceof WebpageObject
                ? !TextUtils.isEmpty(((WebpageObject) message.mediaObject).actionUrl)
                : message.mediaObject instanceof ImageObject
                ? ((ImageObject) message.mediaObject).imageData != null
                : message.textObject != null && !TextUtils.isEmpty(message.textObject.text);
        Intent result = new Intent(activity, activity.getClass());
        result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        result.putExtra(RESULT, registered && content ? OK : FAIL);
        activity.startActivity(result);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(RESULT)) {
            return;
        }
        switch (intent.getIntExtra(RESULT, FAIL)) {
            case OK:
                callback.onWbShareSuccess();
                break;
            case CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
