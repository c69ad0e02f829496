package com.zendetor.event;

/**
 * 互动（游戏）评论发布成功的事件：type 1 对互动的评论（payload 为 CommentDetailInfo），
 * type 2 对用户的回复（payload 为 CommentDetailInfo.DetailComment）
 */
public class InteractCommentEvent
{
    public int type;

    public Object payload;
}
