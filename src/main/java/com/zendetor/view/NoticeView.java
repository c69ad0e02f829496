/*
 * Fills this RelativeLayout with an inflated notice layout: a scroll panel of notice text next to
 * a frame-animated image. A tap on the layout becomes RefreshView.onRefresh(). show() slides the
 * image in, then reveals the panel, scrolls the text to the top and, 1500ms later, enables the
 * refresh tap. hide() at once hides the panel and disables the tap, then slides the image out.
 * When the slide ends, it removes this view from the given parent and releases it. setContent()
 * sets the text and posts a jump to its end.
 */
package com.zendetor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.tool.AnimationUtils;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.FrameAnimation;
import com.zendetor.tool.ui.UiHandler;
import com.zendetor.ui.callback.RefreshView;

public class NoticeView extends RelativeLayout {

	private Context context;
	private ScrollView scrollView;
	private ImageView frameImage;
	private RelativeLayout scrollParent;
	private ImageView scrollBgImage;
	private TextView titleView;
	private TextView contentView;
	private RefreshView listener = null;

	public NoticeView(Context context, RefreshView listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		initViews();
	}

	private void initViews() {
		View v = LayoutInflater.from(context).inflate(
				R.layout.newest_notice_layout, null);
		scrollView = (ScrollView) v.findViewById(R.id.scrollview_notice_info);
		scrollParent = (RelativeLayout) v.findViewById(R.id.rl_scroll_parent);
		scrollParent.setBackgroundResource(R.drawable.notice_bg);
		frameImage = (ImageView) v.findViewById(R.id.iv_songshu_frame);
		scrollBgImage = (ImageView) v.findViewById(R.id.iv_scrollview_bg);
		titleView = (TextView) v.findViewById(R.id.iv_noctice_title);
		titleView.setText(CommonUtils.translate("newest_title"));
		// Chinese text gets secondaryTypeface at 19sp; other languages get calligraphyTypeface at
		// 30sp.
		if (CommonUtils.isChineseLanguage(context)) {
			titleView.setTypeface(MyApplication.secondaryTypeface);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		} else {
			titleView.setTypeface(MyApplication.calligraphyTypeface);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		}
		contentView = (TextView) v.findViewById(R.id.tv_noctice_info);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) frameImage
				.getLayoutParams();
		// Both views are pinned to the bottom: the frame image 5dp up and the scroll panel 52dp
		// up.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.bottomMargin = DensityUtil.dpToPx(5);
		frameImage.setLayoutParams(lp);

		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) scrollParent
				.getLayoutParams();
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp1.bottomMargin = DensityUtil.dpToPx(52);
		scrollParent.setLayoutParams(lp1);

		new FrameAnimation(context, frameImage,
				CommonUtils.getDrawableIds(context, "squirrel_",
						11), 100, true, false);

		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Runs only at the end of hide(). It clears the backgrounds and the bitmap, then nulls context
	 * and listener, so any refresh tap that still arrives does nothing.
	 */
	private void release() {
		frameImage.setBackground(null);
		titleView.setBackgroundResource(0);
		scrollBgImage.setBackgroundResource(0);
		scrollParent.setBackgroundResource(0);

		scrollBgImage.setImageBitmap(null);

		context = null;
		listener = null;
	}

	public void show() {
		titleView.setText(CommonUtils.translate("newest_title"));
		// Turns off any refresh tap left from an earlier show() until the delayed runnable below
		// sets it again.
		setOnClickListener(null);
		ObjectAnimator animator = ObjectAnimator.ofFloat(frameImage,
				"translationX", -DensityUtil.dpToPx(136), 0);
		animator.setDuration(500);
		animator.start();
		// The listener is added right after start(), but the end callback only comes on a later
		// frame, so it is still delivered.
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The panel appears only after the 500ms slide-in. The scroll to the top is posted
				// rather than run inline.
				scrollParent.setVisibility(View.VISIBLE);
				UiHandler.getInstance().post(new Runnable() {
					@Override
					public void run() {
						NoticeView.this.scrollContentTo(0, 0);
					}
				});
				// Tap-to-refresh is enabled only 1500ms after the panel appears, so taps during
				// the scroll are ignored. If hide() has run by then, it stays off.
				UiHandler.getInstance().postDelayed(1500, new Runnable() {
					@Override
					public void run() {
						if (scrollParent.getVisibility() != View.VISIBLE) {
							return; // hidden meanwhile
						}
						setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (listener != null) {
									listener.onRefresh();
								}
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Smooth-scrolls over 1500ms, the same span that show() waits before enabling the refresh tap.
	 */
	public void scrollContentTo(int x, int y) {
		if (scrollView != null) {
			AnimationUtils.smoothScrollTo(scrollView, x, y, 1500);
		}
	}

	public void hide(final RelativeLayout parent) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(frameImage,
				"translationX", 0, -DensityUtil.dpToPx(136));
		animator.setDuration(500);
		animator.start();
		// The tap and the panel are turned off at once, before the 500ms slide-out. A runnable
		// still pending from show() then finds the panel not visible and leaves the tap off.
		setOnClickListener(null);
		scrollParent.setVisibility(View.INVISIBLE);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// With a null parent the view stays attached, but it is still released.
				if (parent != null) {
					parent.removeView(NoticeView.this);
				}
				release();
			}
		});
	}

	public void setContent(String text) {
		// The scroll to the bottom is posted, so it runs after this call returns. If setContent()
		// runs before show(), the panel opens at the end of the text and show() then scrolls it
		// back to the top.
		contentView.setText(text);
		UiHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (scrollView != null) {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}
		});
	}
}
