/*
 * Plain stand-in for the Weibo SDK's share message (com.sina.weibo.sdk.api.WeiboMultiMessage).
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public BaseMediaObject mediaObject;
    public TextObject textObject;
}
