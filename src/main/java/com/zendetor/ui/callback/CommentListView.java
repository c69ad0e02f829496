package com.zendetor.ui.callback;

import com.zendetor.bean.CommentDetailInfo;
import com.zendetor.bean.GBUserDetialInfo;

import java.util.List;

// 评论相关和用户相关
public interface CommentListView {
    // 用户列表
    void showUsers(List<GBUserDetialInfo> users);

    // 评论列表
    void showComments(List<CommentDetailInfo> comments);

    /** 评论列表加载失败*/
    void onCommentsLoadFailed();

    /** 用户列表加载失败*/
    void onUsersLoadFailed();
}
