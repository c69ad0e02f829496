/*
 * Stand-in for GSYVideoPlayer's playback callback (com.shuyu.gsyvideoplayer.listener): told when
 * a video is ready and when it has played to its end.
 */
package com.shuyu.gsyvideoplayer.listener;

public interface StandardVideoAllCallBack {
    void onPrepared(String url);

    void onAutoComplete(String url);
}
