package com.zendetor.net;

/**
 * 加载回调
 */
public interface LoadListener {

    /**
     * 加载开始
     */
    void onRequestStart();

    /**
     * 加载结束
     */
    void onRequestFinish();
}
