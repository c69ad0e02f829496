package com.zendetor.ui.callback;

import com.zendetor.bean.MessageListInfo;

import java.util.List;

/**
 * showEmpty is separate from showMessages. Implementers handle the empty case on their own.
 */
public interface MessageListView {
    void showMessages(List<MessageListInfo> messages);

    void showProgress();

    void hideProgress();

    void showEmpty();

}
