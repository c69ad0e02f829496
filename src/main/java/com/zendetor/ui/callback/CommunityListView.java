package com.zendetor.ui.callback;

import com.zendetor.bean.CommubityInfo;

import java.util.List;

public interface CommunityListView {
    void showCommunities(List<CommubityInfo> communities);

    void hideEmpty();

    void showEmpty();

    /**
     * Only a hide call for refreshing. Starting the refresh is left to the view.
     */
    void hideRefreshing();
}
