/*
 * Extends RecyclerView so that each scroll step is passed on to one registered
 * OnRecyclerScrollListener, together with the total scroll offsets. Setting a new listener
 * replaces the old one, and setting null stops the reports.
 */
package com.zendetor.view.refreshview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that reports each scroll step to one OnRecyclerScrollListener.
 */
public class MyRecyclerView extends RecyclerView {

    private OnRecyclerScrollListener scrollListener;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRecyclerScrollListener(OnRecyclerScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (scrollListener != null) {
            // The offsets are read only after super.onScrolled has run, so the listener gets the
            // step and the offsets together.
            scrollListener.onScrolled(dx, dy, computeHorizontalScrollOffset(), computeVerticalScrollOffset());
        }
    }
}
