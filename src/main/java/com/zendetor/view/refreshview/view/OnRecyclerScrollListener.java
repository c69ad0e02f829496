package com.zendetor.view.refreshview.view;

public interface OnRecyclerScrollListener {

    /**
     * dx, dy: this scroll step; scrollX, scrollY: the list's scroll offset after it.
     */
    void onScrolled(int dx, int dy, int scrollX, int scrollY);
}
