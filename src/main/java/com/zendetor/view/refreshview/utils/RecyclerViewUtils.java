package com.zendetor.view.refreshview.utils;

import android.support.v7.widget.RecyclerView;

public class RecyclerViewUtils {

    /**
     * True when the list is longer than the RecyclerView, i.e. it can scroll either way. A short
     * list that fits on the screen gives false.
     */
    public static boolean isFullScreen(RecyclerView recyclerView) {
        return recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1);
    }
}
