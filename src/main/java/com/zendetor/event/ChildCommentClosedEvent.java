package com.zendetor.event;

/**
 * 动态评论的回复页关闭的事件：type 2，payload 为改动过的 CommentDetailInfo
 *
 */
public class ChildCommentClosedEvent
{
    /**
     * Plain mutable holder; type starts at 0 and payload at null.
     */
    public int type;

    public Object payload;

    /**
     * 创建一个回复页关闭事件
     */
    public ChildCommentClosedEvent()
    {
    }
}
