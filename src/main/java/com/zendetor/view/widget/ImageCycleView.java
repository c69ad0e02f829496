/*
 * Builds a banner from a ViewPager that fills the frame and a row of dots centred along its
 * bottom, with one dot per image URL. setImageResources installs the list, the dots and a fresh
 * pager adapter. The adapter builds one ImageView per page and asks the listener to load the URL
 * into it and to handle taps. A posted Runnable turns one page every three seconds and reposts
 * itself, wrapping from the last page to the first. Touches pause it, and the page-change listener
 * keeps the marked dot in step with the page.
 */
package com.zendetor.view.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendetor.R;

import java.util.ArrayList;

/**
 * A banner that pages through images on its own, with a row of dots marking the current one.
 * The listener loads each image into its ImageView and hears the taps.
 */
public class ImageCycleView extends FrameLayout {

    public interface ImageCycleViewListener {
        void onItemClick(int position, View imageView);

        void loadImage(String imageUrl, ImageView imageView);
    }

    /**
     * Milliseconds between automatic page turns, as handed to postDelayed.
     */
    private static final long CYCLE_DELAY = 3000;

    private ViewPager viewPager;
    private LinearLayout dotGroup;
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ImageCycleViewListener listener;
    private boolean autoCycle = true;

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            // With 3 images, page 2 advances to (2 + 1) % 3 = 0, wrapping back to the first page;
            // startImageCycle only posts this task when there are at least two images.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageUrls.size());
            // Reposting makes the one-shot post repeat; startImageCycle first removes any other
            // pending copy.
            startImageCycle();
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotGroup = new LinearLayout(context);
        // 8 dp converted to pixels with the screen density, e.g. 24 px at density 3.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        dotGroup.setPadding(padding, padding, padding, padding);
        addView(dotGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Fires for swipes as well as timer turns, so the dots follow both.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /**
     * Holds the caller's list and rebuilds the dots from scratch so their count matches it. It
     * sets a new adapter instead of notifying the old one, and marks dot 0 to match the pager's
     * first page. It does not start the timer; startImageCycle has to be called for paging to
     * begin.
     */
    public void setImageResources(ArrayList<String> imageUrls, ImageCycleViewListener listener) {
        this.imageUrls = imageUrls;
        this.listener = listener;
        dotGroup.removeAllViews();
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < imageUrls.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            dotGroup.addView(dot, lp);
        }
        viewPager.setAdapter(new CyclePagerAdapter());
        selectDot(0);
    }

    /**
     * Each dot gets the selected drawable if its index equals the position, else the normal one; a
     * position beyond the dots leaves them all normal.
     */
    private void selectDot(int position) {
        for (int i = 0; i < dotGroup.getChildCount(); i++) {
            ((ImageView) dotGroup.getChildAt(i)).setImageResource(i == position
                    ? R.drawable.cycle_dot_selected : R.drawable.cycle_dot_normal);
        }
    }

    /** Starts (or restarts) the timer that turns to the next image, when auto-cycling is on. */
    public void startImageCycle() {
        // Removing first keeps at most one turn pending, so repeated calls from touches,
        // setAutoCycle or the task itself never stack up and speed the cycle.
        removeCallbacks(cycleTask);
        // A single image or an empty list never cycles.
        if (autoCycle && imageUrls.size() > 1) {
            postDelayed(cycleTask, CYCLE_DELAY);
        }
    }

    public void stopImageCycle() {
        removeCallbacks(cycleTask);
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
        startImageCycle();
    }

    /**
     * Once this has run, pages already built still take taps but no longer reach a listener,
     * because the click handler checks for null.
     */
    public void release() {
        stopImageCycle();
        listener = null;
        viewPager.setAdapter(null);
        dotGroup.removeAllViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The banner holds still while a finger is on it.
        int action = ev.getActionMasked();
        // DOWN stops the timer; UP or CANCEL re-arms it with a full three-second delay. The event
        // is still passed on, so swipes and taps work as usual.
        if (action == MotionEvent.ACTION_DOWN) {
            stopImageCycle();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startImageCycle();
        }
        return super.dispatchTouchEvent(ev);
    }

    private class CyclePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per URL, with no extra pages for wrap-around, so the timer's step from the
            // last page back to page 0 moves back across the whole list.
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at tap time, because release can clear the listener after the page
                    // was built.
                    if (listener != null) {
                        listener.onItemClick(position, v);
                    }
                }
            });
            // Without a listener the page stays blank.
            if (listener != null) {
                listener.loadImage(imageUrls.get(position), imageView);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
