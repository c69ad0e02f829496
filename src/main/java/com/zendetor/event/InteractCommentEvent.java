package com.zendetor.event;

/**
 * 互动（游戏）评论发布成功的事件：index 1 对互动的评论（payload 为 CommentDetailInfo），
 * index 2 对用户的回复（payload 为 CommentDetailInfo.DetailComment）
 */
public class InteractCommentEvent
{
    public int index;

    public Object payload;
}
