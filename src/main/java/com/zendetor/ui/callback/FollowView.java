package com.zendetor.ui.callback;

import com.zendetor.bean.CommubityInfo;
import com.zendetor.bean.GBUserDetialInfo;

import java.util.List;

public interface FollowView {

    /**
     * showNoMore is for the community list only. The user is shown separately.
     */
    void showUser(GBUserDetialInfo gbUserDetialInfo);

    void showCommunities(List<CommubityInfo> communities);

    void showProgress();

    void showNoMore();
}
