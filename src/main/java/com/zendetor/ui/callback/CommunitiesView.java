package com.zendetor.ui.callback;

import com.zendetor.bean.CommubityInfo;

import java.util.List;

/**
 * showProgress has no matching hide call in this interface.
 */
public interface CommunitiesView {
    void showCommunities(List<CommubityInfo> communities);

    void showProgress();
}
