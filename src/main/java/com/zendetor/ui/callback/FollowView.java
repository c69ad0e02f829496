/*
 * Receives a followed user's profile and posts, with a separate failure callback for each.
 */
package com.zendetor.ui.callback;

import com.zendetor.bean.CommubityInfo;
import com.zendetor.bean.GBUserDetialInfo;

import java.util.List;

public interface FollowView {

    void showUser(GBUserDetialInfo gbUserDetialInfo);

    void showCommunities(List<CommubityInfo> communities);

    void onUserLoadFailed();

    void onPostsLoadFailed();
}
