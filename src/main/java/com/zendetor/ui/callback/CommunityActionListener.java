package com.zendetor.ui.callback;

import com.zendetor.bean.CommubityInfo;

/**
 * Both callbacks receive the community that is being joined or left.
 */
public interface CommunityActionListener {
    void onJoin(CommubityInfo community);

    void onLeave(CommubityInfo community);
}
