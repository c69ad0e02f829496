package com.zendetor.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports which way its content moves: 0 when it scrolls on towards its end,
 * 1 when it scrolls back towards its start.
 */
public class ObservableScrollView extends ScrollView {

    public interface ScrollOrientationListener {
        void onOrientationChanged(int orientation);
    }

    private ScrollOrientationListener scrollListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollOrientationListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null && t != oldt) {
            scrollListener.onOrientationChanged(t > oldt ? 0 : 1);
        }
    }
}
