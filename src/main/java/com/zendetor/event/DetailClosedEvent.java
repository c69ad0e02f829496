package com.zendetor.event;

/**
 * 详情页关闭的事件：type 2 动态详情，type 100 互动详情，payload 为页面上改动过的 CommubityInfo
 *
 */
public class DetailClosedEvent
{
    /**
     * Plain mutable holder; type starts at 0 and payload at null.
     */
    public int type;

    public Object payload;

    /**
     * 创建一个详情关闭事件
     */
    public DetailClosedEvent()
    {
    }
}
