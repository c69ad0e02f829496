package com.zendetor.ui.callback;

public interface TextResultView {

    /**
     * Receives a single string result.
     */
    void showText(String s);

}
