/*
 * Pairs a video source's name with its playback URL; only the URL can be read back.
 */
package com.zendetor.tool.video;

/**
 * 一个视频源：名称和播放地址
 */
public class VideoSource {
    private String name;
    private String url;

    public VideoSource(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
