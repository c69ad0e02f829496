/*
 * Plain stand-in for the Weibo SDK's shared web page (com.sina.weibo.sdk.api.WebpageObject).
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {

    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
}
