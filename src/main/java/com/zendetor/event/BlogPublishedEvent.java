package com.zendetor.event;

/**
 * 动态发布成功的事件
 */
public class BlogPublishedEvent
{
    /**
     * 创建一个发布成功事件
     */
    public BlogPublishedEvent()
    {

    }
}
