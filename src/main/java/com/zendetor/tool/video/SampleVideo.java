/*
 * A GSYVideoPlayer whose list-taking setUp plays only the first source's URL, under the given
 * title.
 */
package com.zendetor.tool.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.util.List;

/**
 * 视频播放控件：设置一组视频源，播放第一个
 */
public class SampleVideo extends GSYVideoPlayer {

    public SampleVideo(Context context) {
        super(context);
    }

    public SampleVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param cacheWithPlay 边播边缓存（这里不缓存，直接播放地址）
     */
    public void setUp(List<VideoSource> videoList, boolean cacheWithPlay, String title) {
        // An empty list sets nothing up and leaves any earlier source in place.
        if (videoList.size() > 0) {
            setUp(videoList.get(0).getUrl(), title);
        }
    }

    /**
     * 回到初始状态：停止播放，显示封面和开始按钮（列表复用的控件换了视频源后调用）
     */
    public void initPlayer() {
        // The reset is done entirely by the base player's release.
        release();
    }
}
