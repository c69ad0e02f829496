/*
 * Receives the loaded replies to a comment, or a notice that loading failed.
 */
package com.zendetor.ui.callback;

import com.zendetor.bean.CommentDetailInfo;

import java.util.List;

public interface CommentReplyView {
    void showReplies(List<CommentDetailInfo.DetailComment> list);

    void onLoadFailed();
}
