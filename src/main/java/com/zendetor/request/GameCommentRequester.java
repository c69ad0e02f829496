/*
 * Declares posting a game comment and favouring one, both taking a JSON body.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface GameCommentRequester {
    void send(String url, String json, HttpCallback callback);

    void favorComment(String url, String json, HttpCallback callback, boolean favor);
}
