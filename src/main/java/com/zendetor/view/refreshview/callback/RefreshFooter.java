package com.zendetor.view.refreshview.callback;

import com.zendetor.view.refreshview.XRefreshView;

/**
 * The load-more footer an adapter hands to XRefreshView (BaseRecyclerAdapter.setLoadMoreFooter).
 * XRefreshView calls these as its load-more state changes.
 */
public interface RefreshFooter {

    /** Ready: the next page can be asked for (by a click when auto load-more is off). */
    void showClickToLoad();

    /** Called once the list is laid out, so the footer can hook its click to the view. */
    void bindRefreshView(XRefreshView refreshView);

    /** A load ended. */
    void showLoadFinished(boolean success);

    void showLoading();

    void show(boolean show);

    /** The list is pulled up far enough that releasing loads the next page. */
    void showReleaseToLoad();

    void showNoMoreData();

    boolean isShowing();

    int getFooterHeight();
}
