/*
 * Callbacks for the result of like, collect and follow requests, one success and failure pair per
 * action. Implementers may skip onDeleted, since by default it does nothing.
 */
package com.zendetor.ui.callback;

/**
 * CommunityPresenter 的点赞、收藏、关注请求结果。界面在发请求前已切换了状态，
 * 成功时更新计数，失败时把状态切回。
 */
public interface CommentActionView {
    void onSubcommentFavorSuccess();

    void onSubcommentFavorFailed();

    void onBlogFavorSuccess();

    void onBlogFavorFailed();

    void onBlogCollectSuccess();

    void onBlogCollectFailed();

    void onFollowSuccess();

    void onFollowFailed();

    void onCommentFavorSuccess();

    void onCommentFavorFailed();

    /** 动态已删除（deleteBlog 成功） */
    default void onDeleted() {
    }
}
