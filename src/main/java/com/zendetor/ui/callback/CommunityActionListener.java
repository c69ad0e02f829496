package com.zendetor.ui.callback;

import com.zendetor.bean.CommubityInfo;

/**
 * Both callbacks receive the post that is being deleted or reported.
 */
public interface CommunityActionListener {
    void onDelete(CommubityInfo post);

    void onReport(CommubityInfo post);
}
