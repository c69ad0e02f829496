/*
 * Receives the loaded message list and the outcomes of loading and deleting messages.
 */
package com.zendetor.ui.callback;

import com.zendetor.bean.MessageListInfo;

import java.util.List;

public interface MessageListView {
    void showMessages(List<MessageListInfo> messages);

    void onLoadFailed();

    void onDeleteSuccess();

    void onDeleteFailed();

}
