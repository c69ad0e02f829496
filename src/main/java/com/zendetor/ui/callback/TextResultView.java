package com.zendetor.ui.callback;

public interface TextResultView {

    /**
     * Receives the server's reply to the published post.
     */
    void onPublished(String result);

}
