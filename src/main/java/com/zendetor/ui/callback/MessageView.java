/*
 * Receives message info and posts, post deletion, and failures for message count, for loading with
 * an error code, and for deletion.
 */
package com.zendetor.ui.callback;

import com.zendetor.bean.CommubityInfo;
import com.zendetor.bean.MessageInfo;

import java.util.List;

public interface MessageView {

    void onMessageCountFailed();

    void showMessage(MessageInfo messageInfo);

    void showCommunities(List<CommubityInfo> communities);

    void onBlogDeleted();

    void onLoadFailed(int errcode);

    void onDeleteFailed();
}
