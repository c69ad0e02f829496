/*
 * Manages a bottom navigation popup that is not itself a View. It inflates a layout that holds a
 * horizontal RecyclerView of NavigationBarInfo items, which the caller attaches through getView.
 * show and hide slide that view 57 dp vertically over 300 ms. The animating flag makes repeated
 * hides no-ops and lets a show cancel a pending GONE. Item selections from the adapter play a
 * click sound and are forwarded to NavigationBarListener with their navId and subId. The class
 * also offers a static shake animation for any view.
 */
package com.zendetor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zendetor.R;
import com.zendetor.adapter.NavigationAdapter;
import com.zendetor.bean.NavigationBarInfo;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.SoundManager;

import java.util.List;

public class NavigationBarPopup implements View.OnClickListener {
    /**
     * Set only while a hide slide runs. show clears it so the finishing hide leaves the view
     * visible.
     */
    private boolean animating = false;
    private View popupView;
    private Context context;
    /**
     * The same list object is handed to the adapter, so findNavigationBarInfo and the adapter see
     * the same items.
     */
    private List<NavigationBarInfo> navigationBars;
    private NavigationAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout parentLayout;

    private NavigationBarListener listener;

    public NavigationBarPopup(Context context, RelativeLayout parentLayout, List<NavigationBarInfo> navigationBars) {
        this.context = context;
        this.navigationBars = navigationBars;
        this.parentLayout = parentLayout;
        initView(context);
    }

    /**
     * 抖动
     */
    public static ObjectAnimator createShakeAnimator(View view) {
        // Level 1.0 gives a rotation swing of plus or minus 3 degrees.
        return createShakeAnimator(view, 1.0f);
    }

    /**
     * Over 1000 ms, the scale dips to 0.9 in the first 20% and holds at 1.1 from 30% to 90%. The
     * rotation alternates between -3 and +3 degrees times level, then returns to 0. With level 2
     * the swing is 6 degrees. The animator is returned unstarted.
     */
    public static ObjectAnimator createShakeAnimator(View view, float level) {
        return ObjectAnimator
                .ofPropertyValuesHolder(
                        view,
                        PropertyValuesHolder
                                .ofKeyframe(
                                        View.SCALE_X,
                                        Keyframe.ofFloat(0.0f, 1.0f),
                                        Keyframe.ofFloat(0.1f, 0.9f),
                                        Keyframe.ofFloat(0.2f, 0.9f),
                                        Keyframe.ofFloat(0.3f, 1.1f),
                                        Keyframe.ofFloat(0.4f, 1.1f),
                                        Keyframe.ofFloat(0.5f, 1.1f),
                                        Keyframe.ofFloat(0.6f, 1.1f),
                                        Keyframe.ofFloat(0.7f, 1.1f),
                                        Keyframe.ofFloat(0.8f, 1.1f),
                                        Keyframe.ofFloat(0.9f, 1.1f),
                                        Keyframe.ofFloat(1.0f, 1.0f)),
                        PropertyValuesHolder
                                .ofKeyframe(
                                        View.SCALE_Y,
                                        Keyframe.ofFloat(0.0f, 1.0f),
                                        Keyframe.ofFloat(0.1f, 0.9f),
                                        Keyframe.ofFloat(0.2f, 0.9f),
                                        Keyframe.ofFloat(0.3f, 1.1f),
                                        Keyframe.ofFloat(0.4f, 1.1f),
                                        Keyframe.ofFloat(0.5f, 1.1f),
                                        Keyframe.ofFloat(0.6f, 1.1f),
                                        Keyframe.ofFloat(0.7f, 1.1f),
                                        Keyframe.ofFloat(0.8f, 1.1f),
                                        Keyframe.ofFloat(0.9f, 1.1f),
                                        Keyframe.ofFloat(1.0f, 1.0f)),
                        PropertyValuesHolder
                                .ofKeyframe(
                                        View.ROTATION,
                                        Keyframe.ofFloat(0f, 0),
                                        Keyframe.ofFloat(.1f, -3f*level),
                                        Keyframe.ofFloat(.2f, -3f*level),
                                        Keyframe.ofFloat(.3f, 3f*level),
                                        Keyframe.ofFloat(.4f, -3f*level),
                                        Keyframe.ofFloat(.5f, 3f*level),
                                        Keyframe.ofFloat(.6f, -3f*level),
                                        Keyframe.ofFloat(.7f, 3f*level),
                                        Keyframe.ofFloat(.8f, -3f*level),
                                        Keyframe.ofFloat(.9f, 3f*level),
                                        Keyframe.ofFloat(1f, 0))).setDuration(1000);
    }


    private void initView(Context context) {
        // Inflated without a parent, so layout_* attributes on the root take effect only once the
        // caller adds getView to a container.
        popupView = LayoutInflater.from(context).inflate(R.layout.rl_bottom_navigation_bar_pop, null);
        recyclerView = (RecyclerView) popupView.findViewById(R.id.navigation_recycleview);
        // Item changes do not resize the RecyclerView itself, which skips a relayout of its
        // parent.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new NavigationAdapter(context,recyclerView, navigationBars);
        recyclerView.setAdapter(adapter);
        // itemClickListener is a field initializer, which runs before this constructor body, so it
        // is already non-null here.
        adapter.setSelectionListener(itemClickListener);
    }

    public View getFirstItemView() {
        int start = 0;
        if (recyclerView == null) {
            return null;
        }
        // Returns the first laid-out child, or null when none is laid out.
        if (recyclerView.getChildCount() > 0) {
            return recyclerView.getChildAt(start);
        }
        return null;
    }

    /**
     * Searches only children that are currently laid out, so an item scrolled out of view returns
     * null. Each child's tag must be an Integer for the unboxing cast.
     */
    public View findItemView(int tag) {
        if (recyclerView != null && recyclerView.getChildCount() == 0) {
            return null;
        }
        for (int i=0; i<recyclerView.getChildCount(); ++i ) {
            int itemTag = (int)recyclerView.getChildAt(i).getTag();
            if (tag == itemTag) {
                return recyclerView.getChildAt(i);
            }
        }
        return null;
    }


    public void setListener(NavigationBarListener listener) {
        this.listener = listener;
    }

    public interface NavigationBarListener {
        void onPopupShow();
        void onPopupHide();
        void onItemSelected(int navId, int subId);
    }

    NavigationAdapter.NavigationSelectionListener itemClickListener = new NavigationAdapter.NavigationSelectionListener() {
        @Override
        public void onNavigationSelected(int navId, int subId) {
            SoundManager.getInstance().playSound(context, R.raw.btn_sound);
            if (listener != null) {
                listener.onItemSelected(navId, subId);
            }
            // After a selection the list glides back to the start.
            recyclerView.smoothScrollToPosition(0);
        }
    };

    /**
     * Linear search that returns the first item with a matching id, or null when none matches.
     */
    public NavigationBarInfo findNavigationBarInfo(int id) {
        for (NavigationBarInfo item: navigationBars) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Simulates a tap on the icon inside the first laid-out item, so that icon's own click
     * handling runs.
     */
    public void clickNavigationIcon() {
        if (adapter == null) {
            return;
        }
        // Needs at least one laid-out item, since getFirstItemView returns null otherwise.
        View v = getFirstItemView();
        v.findViewById(R.id.iv_navigation_icon).performClick();
    }

    /**
     * Notifies the listener and then collapses expanded items. hide calls this before its slide
     * starts.
     */
    public void hidePopup() {
        if (listener != null) {
            listener.onPopupHide();
        }
        resetAdapter();

    }

    /**
     * adapter is created at construction, so it is always set by the time this runs.
     */
    public void resetAdapter() {
        adapter.resetExpandedStates();
        adapter.notifyDataSetChanged();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public void show() {
        // Rebinds the items so data changed while hidden shows up as the popup appears.
        adapter.notifyDataSetChanged();
        popupView.setVisibility(View.VISIBLE);
        // A hide still sliding out no longer ends in GONE.
        animating = false;
        // Slides up from 57 dp below to rest over 300 ms, also during a hide.
        ObjectAnimator show = ObjectAnimator.ofFloat(popupView, "translationY", DensityUtil.dpToPx(57), 0);
        show.setDuration(300);
        show.start();
        if (listener != null) {
            listener.onPopupShow();
        }
    }

    public void hide() {
        // A second hide during the slide is ignored. isShowing stays true until the slide ends.
        if (isShowing() && !animating) {
            animating = true;
            hidePopup();
            // Moves from the current offset, so a hide that interrupts a show starts from wherever
            // the view is. For example, at 20 px it moves from 20 to 20 + 57 dp.
            ObjectAnimator hide = ObjectAnimator.ofFloat(popupView, "translationY", popupView.getTranslationY(), popupView.getTranslationY() + DensityUtil.dpToPx(57));
            hide.setDuration(300);
            hide.start();
            hide.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    // GONE is set only after the slide, so the popup visibly leaves. isShowing
                    // stays true until then. A show during the slide has cleared the flag.
                    if (animating) {
                        popupView.setVisibility(View.GONE);
                    }
                    // Clearing the flag lets the next hide run again.
                    animating = false;
                }
            });
        }
    }

    public View getView() {
        return popupView;
    }

    /**
     * Only VISIBLE counts. INVISIBLE and GONE both read as hidden.
     */
    public boolean isShowing() {
        return popupView.getVisibility() == View.VISIBLE;
    }

    /**
     * Rebinds the items without changing visibility or position.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
