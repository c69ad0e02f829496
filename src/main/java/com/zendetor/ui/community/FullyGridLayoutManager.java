/*
 * A GridLayoutManager that sets its own measured size from child sizes, so a grid can wrap its
 * content. onMeasure walks every item, has measureChild write a child's width and height with
 * margins into the shared childSize array, and sums one child size per row or column along the
 * layout's orientation, taking the first child's size across it. An EXACTLY spec overrides the sum
 * on its axis.
 */
package com.zendetor.ui.community;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * description :自定义的布局管理器
 */

public class FullyGridLayoutManager extends GridLayoutManager {
    /**
     * Reused for every item; it keeps earlier values, starting at zeros, whenever measureChild
     * does not measure.
     */
    private int[] childSize = new int[2];
    /**
     * A State of its own, separate from the one onMeasure receives; measureChild checks positions
     * against this object's item count.
     */
    final RecyclerView.State state = new RecyclerView.State();

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] dimensions){
        // Nothing is measured unless position is below that count; the view measured is always the
        // one for position 0, so every item takes the first item's size.
        if (position < state.getItemCount() ) {
            try{
            View view = recycler.getViewForPosition(0);
            if(view != null){
                RecyclerView.LayoutParams p  = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Child specs subtract the manager's padding and honor the child's layout width
                // and height; the view goes back to the recycler after measuring.
                int childWidthSpec =  ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                dimensions[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                dimensions[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                recycler.recycleView(view);
            }
            }catch (Exception e){
                // A failure leaves dimensions unchanged, so the measuring loop goes on.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);          //测量的模式
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        int width = 0;
        int height = 0;
        int count = getItemCount();
        int spanCount = getSpanCount();
        for (int i = 0; i < count; i++) {
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);
            if (getOrientation() == HORIZONTAL) {//横向
                // One child per span group counts: vertical with 3 spans and 5 items adds height
                // at items 0 and 3, giving 2 row heights.
                if (i % spanCount == 0) {
                    width = width + childSize[0];
                }
                if (i == 0) {
                    height = childSize[1];
                }
            } else { //纵向
                if (i % spanCount == 0) { //每行第一个
                    height = height + childSize[1];
                }
                if (i == 0) {
                    width = childSize[0];
                }
            }
        }
        // EXACTLY replaces the summed size with the spec size and falls through to break; AT_MOST
        // and UNSPECIFIED keep the sum.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY://fill_parent
                width = widthSize;
            case View.MeasureSpec.AT_MOST://wrap_content
            case View.MeasureSpec.UNSPECIFIED:
                break;
        }
        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.UNSPECIFIED:
                break;
        }
        setMeasuredDimension(width, height);
    }
}
