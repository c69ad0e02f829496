package com.zendetor.event;

/**
 * 互动评论的回复页关闭的事件：type 2，payload 为改动过的 CommentDetailInfo
 *
 */
public class InteractChildCommentClosedEvent
{
    /**
     * No constructor is declared, so only the implicit default one exists.
     */
    public int type;

    public Object payload;
}
