/*
 * Declares loading the game list and favouring a game, each taking JSON.
 */
package com.zendetor.request;

import com.zendetor.net.HttpCallback;

public interface GameListRequester {
    void send(String url, String json, HttpCallback callback);

    void favorGame(String url, String json, HttpCallback callback, boolean favor);
}
