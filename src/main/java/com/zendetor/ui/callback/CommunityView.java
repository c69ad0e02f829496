package com.zendetor.ui.callback;

import com.zendetor.bean.CommentDetailInfo;
import com.zendetor.bean.CommubityInfo;
import com.zendetor.bean.GBUserDetialInfo;

import java.util.List;

public interface CommunityView {

    void showEmpty();

    void showMembers(List<GBUserDetialInfo> members);

    void showAdmins(List<GBUserDetialInfo> admins);

    void onLoadFailed();

    void showPosts(List<CommentDetailInfo> posts);

    /**
     * showNoMore is separate from showEmpty. Implementers must handle "no further pages" and "no
     * data" as different states.
     */
    void showNoMore();

    void showCommunity(CommubityInfo detialInfo);

    void hideEmpty();
}
