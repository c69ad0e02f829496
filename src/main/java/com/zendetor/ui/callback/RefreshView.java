/*
 * Implemented by views that reload their data on request.
 */
package com.zendetor.ui.callback;

public interface RefreshView {
    /** 刷新数据*/
    void onRefresh();
}
