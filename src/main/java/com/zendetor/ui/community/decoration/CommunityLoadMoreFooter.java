/*
 * Renders the load-more footer for an XRefreshView list. One inflated layout switches between a
 * click or release prompt, a spinning progress icon and a finished or no-more-data hint. The
 * refresh view drives it through the RefreshFooter callbacks: bindRefreshView wires the click
 * prompt to startLoadMore and sets the first visibility, then each state method sets the hint,
 * icon and click text. Hiding collapses the content view's height instead of removing the footer,
 * and isShowing caches the last state so a repeated show call does nothing.
 */
package com.zendetor.ui.community.decoration;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.view.refreshview.XRefreshView;
import com.zendetor.view.refreshview.callback.RefreshFooter;
import com.zendetor.view.refreshview.utils.RecyclerViewUtils;

public class CommunityLoadMoreFooter extends LinearLayout implements RefreshFooter {

    private Context context;
    private View contentView;
    private ImageView progressBar;
    private TextView hintText;
    private TextView clickText;
    /**
     * Starts true because the inflated content begins at its layout height; show() only resizes on
     * a change, so a false start value would skip the first collapse.
     */
    private boolean isShowing = true;

    public CommunityLoadMoreFooter(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The layout is inflated into this LinearLayout itself, so moreView is the footer and the
        // ids below are looked up among its children.
        ViewGroup moreView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.xrefreshview_footer, this);
        moreView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        contentView = moreView.findViewById(R.id.xrefreshview_footer_content);
        progressBar = (ImageView) moreView.findViewById(R.id.xrefreshview_footer_progressbar);
        hintText = (TextView) moreView.findViewById(R.id.xrefreshview_footer_hint_textview);
        clickText = (TextView) moreView.findViewById(R.id.xrefreshview_footer_click_textview);
    }

    @Override
    public void showClickToLoad() {
        hintText.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        // Clearing matters because the rotation from showLoading repeats forever and keeps its
        // transform; setting the icon to GONE leaves the animation attached.
        progressBar.clearAnimation();
        clickText.setText("点击加载更多");
        clickText.setVisibility(VISIBLE);
    }

    @Override
    public void bindRefreshView(final XRefreshView refreshView) {
        // The second child is taken as the scrolling content. Only a RecyclerView gets the
        // full-screen check; with other content the footer keeps its current visibility.
        View scrollView = refreshView.getChildAt(1);
        if (scrollView != null && scrollView instanceof RecyclerView) {
            // The footer shows only when the list fills the screen, so a short list gets no
            // load-more prompt.
            show(RecyclerViewUtils.isFullScreen((RecyclerView) scrollView));
            refreshView.setFooterVisible(RecyclerViewUtils.isFullScreen(((RecyclerView) scrollView)));
        }
        clickText.setText("点击加载更多");
        clickText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshView.startLoadMore();
            }
        });
    }

    @Override
    public void showLoadFinished(boolean success) {
        if (success) {
            hintText.setText("加载完成");
        } else {
            hintText.setText("没有更多数据");
        }
        hintText.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        progressBar.clearAnimation();
        clickText.setVisibility(GONE);
    }

    @Override
    public void showLoading() {
        hintText.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        startRotateAnimation();
        clickText.setVisibility(GONE);
        // Restores full height in case bindRefreshView collapsed the content for a short list.
        show(true);
    }

    @Override
    public void show(boolean show) {
        if (show != isShowing) {
            isShowing = show;
            LinearLayout.LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
            lp.height = show ? LayoutParams.WRAP_CONTENT : 0;
            contentView.setLayoutParams(lp);
        }
    }

    @Override
    public void showReleaseToLoad() {
        hintText.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        progressBar.clearAnimation();
        clickText.setText("松开加载更多");
        clickText.setVisibility(VISIBLE);
    }

    @Override
    public void showNoMoreData() {
        hintText.setText("已无更多数据");
        hintText.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        progressBar.clearAnimation();
        clickText.setVisibility(GONE);
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public int getFooterHeight() {
        // This is 0 before the first layout pass and shrinks once show(false) has collapsed the
        // content.
        return getMeasuredHeight();
    }

    // 加载progressbar的旋转动画
    private void startRotateAnimation() {
        // Turns one full circle about the icon's centre each second at constant speed until
        // another state method clears it.
        Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        progressBar.startAnimation(rotateAnimation);
    }
}
