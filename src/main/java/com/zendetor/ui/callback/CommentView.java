package com.zendetor.ui.callback;

import com.zendetor.bean.CommentDetailInfo;

/**
 * 和评论，回复相关
 */
public interface CommentView {

    /** 评论成功*/
    void onCommentSent(CommentDetailInfo comment);

    /** 互动评论成功*/
    void onGameCommentSent(CommentDetailInfo comment);

    /** 回复成功*/
    void onReplySent(CommentDetailInfo.DetailComment reply);

    /** 互动回复成功*/
    void onGameReplySent(CommentDetailInfo.DetailComment reply);

    /** 回复失败*/
    void onReplyFailed();

    /** 评论失败*/
    void onCommentFailed();

    /** 互动评论失败*/
    void onGameCommentFailed();

    /** 互动回复失败*/
    void onGameReplyFailed();
}
