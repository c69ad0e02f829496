package com.zendetor.ui.callback;

import com.zendetor.bean.CommubityInfo;
import com.zendetor.bean.MessageInfo;

import java.util.List;

public interface MessageView {

    /**
     * onLoadStart and onLoadEnd bracket one load. Implementers should expect them in pairs.
     */
    void onLoadStart();

    void showMessage(MessageInfo messageInfo);

    void showCommunities(List<CommubityInfo> communities);

    void onLoadEnd();

    void setUnreadCount(int count);

    void showEmpty();
}
