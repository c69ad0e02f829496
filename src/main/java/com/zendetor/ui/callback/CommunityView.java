/*
 * Callbacks for a community detail screen: the post itself, its comments, and the users who
 * favored or collected it, plus failure callbacks.
 */
package com.zendetor.ui.callback;

import com.zendetor.bean.CommentDetailInfo;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.bean.GBUserDetialInfo;

import java.util.List;

public interface CommunityView {

    void onCollectUsersFailed();

    void showFavorUsers(List<GBUserDetialInfo> users);

    void showCollectUsers(List<GBUserDetialInfo> users);

    void onLoadFailed();

    void showPosts(List<CommentDetailInfo> posts);

    void onFavorUsersFailed();

    void showCommunity(CommubityInfo detialInfo);

    void onBlogLoadFailed();
}
