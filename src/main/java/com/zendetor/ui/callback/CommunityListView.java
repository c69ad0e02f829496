/*
 * Receives a community post list and the outcomes of a favor action or list load.
 */
package com.zendetor.ui.callback;

import com.zendetor.bean.CommubityInfo;

import java.util.List;

public interface CommunityListView {
    void showCommunities(List<CommubityInfo> communities);

    void onGameFavorSuccess();

    void onGameListFailed();

    void onGameFavorFailed();
}
