/*
 * Receives a loaded list of community posts, or a load failure.
 */
package com.zendetor.ui.callback;

import com.zendetor.bean.CommubityInfo;

import java.util.List;

public interface CommunitiesView {
    void showCommunities(List<CommubityInfo> communities);

    void onLoadFailed();
}
