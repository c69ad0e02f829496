/*
 * Reports a modification's success, or its failure with an integer code.
 */
package com.zendetor.ui.callback;

public interface PageView {
    void onModifyFailed(int code);

    void onModifySuccess();
}
