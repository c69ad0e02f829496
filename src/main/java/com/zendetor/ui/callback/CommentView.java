package com.zendetor.ui.callback;

import com.zendetor.bean.CommentDetailInfo;

/**
 * 和评论，回复相关
 */
public interface CommentView {

    /** 显示评论*/
    void showComment(CommentDetailInfo comment);

    /** 隐藏评论*/
    void hideComment(CommentDetailInfo comment);

    /** 显示回复*/
    void showReply(CommentDetailInfo.DetailComment reply);

    /**
     * Pairs with showReply and takes the same reply type.
     */
    void hideReply(CommentDetailInfo.DetailComment reply);

    /** 回复失败*/
    void onReplyFailed();

    /** 评论失败*/
    void onCommentFailed();

    /**
     * showEmpty and hideEmpty toggle the empty state on their own, apart from the comments.
     */
    void showEmpty();

    void hideEmpty();
}
