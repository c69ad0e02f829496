/*
 * Extends HorizontalScrollView to track whether the content sits at its left or right edge. It
 * reports that to an optional listener. The flags start as "at left". Each onOverScrolled call
 * rewrites them from the scroll position and the clamp flag, then notifies the listener. On
 * releases before API 9, onScrollChanged computes the flags from the child width instead, without
 * notifying anyone.
 */
package com.zendetor.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    private ScrollChangedListener listener;

    /**
     * True while the content is clamped at x = 0. It starts true because a fresh view has not
     * scrolled.
     */
    private boolean scrollToLeft = true;

    /**
     * True while the content is clamped at its far end.
     */
    private boolean scrollToRight = false;

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyHorizontalScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static interface ScrollChangedListener {
        public void onScrolledToLeft();
        public void onScrolledToRight();
    }

    private void notifyScrollState() {
        if (listener == null) {
            return;
        }
        // Left takes precedence. When neither flag is set, as in mid-scroll, no callback fires.
        if (scrollToLeft) {
            listener.onScrolledToLeft();
        } else if (scrollToRight) {
            listener.onScrolledToRight();
        }
    }

    public boolean getIsScrollToLeft() {
        return scrollToLeft;
    }

    public boolean getIsScrollToRight() {
        return scrollToRight;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // For example, dragging past the start gives scrollX 0 with clampedX true, which sets left
        // and calls onScrolledToLeft. A nonzero clamped x means the right edge. An unclamped
        // position clears both flags.
        if(scrollX == 0) {
            scrollToLeft = clampedX;
            scrollToRight = false;
        } else {
            scrollToLeft = false;
            scrollToRight = clampedX;
        }
        notifyScrollState();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
            // Example: width 400 with no padding and a 1000 px child. At scrollX 600, 600 + 400
            // equals 1000, so this counts as the right edge. Any other nonzero position clears
            // both flags.
            if (this.getScrollX() == 0) {
                scrollToLeft = true;
                scrollToRight = false;
            } else if ((this.getScrollX() + this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) == this
                    .getChildAt(0).getWidth()) {
                scrollToLeft = false;
                scrollToRight = true;
            } else {
                scrollToLeft = false;
                scrollToRight = false;
            }
        }
    }

    public void setScrollChangedListener(ScrollChangedListener listener) {
        this.listener = listener;
    }
}
