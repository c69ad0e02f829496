/*
 * Builds a left-side slide-out menu with five icon items inside a surrounding container, and
 * forwards icon taps to a MenuListener. updateTexts() fills the labels and applies the typeface;
 * the constructor sets no text. show() slides the menu panel in. hide(), which a container tap
 * triggers, slides the panel out. When that animation ends, hide() calls onMenuHidden, hides
 * rootView and releases the views. After the release, context, rootView and listener are null, so
 * getView() returns null and show() has no rootView to work on.
 */
package com.zendetor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.tool.ClickGuard;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.SoundManager;
import com.zendetor.ui.callback.MenuListener;

public class LeftMenuView implements View.OnClickListener {

	private static String TAG = "LeftMenuView";
	private View rootView;
	private Context context;
	private RelativeLayout containerLayout;
	private LinearLayout menuLayout;
	private TextView shareText;// 分享
	private TextView arText;// AR
	private TextView pathText;// 路线
	private TextView settingText;// 设置
	private TextView infoText;// 信息
	private ImageView shareIcon;
	private ImageView arIcon;
	private ImageView pathIcon;
	private ImageView settingIcon;
	private ImageView infoIcon;
	private MenuListener listener;

	public LeftMenuView(Context context) {
		this.context = context;
		initViews();
	}

	private void initViews() {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.left_menu_layout, null);
		shareIcon = (ImageView) rootView.findViewById(R.id.iv_share_item);
		arIcon = (ImageView) rootView.findViewById(R.id.iv_ar_item);
		pathIcon = (ImageView) rootView.findViewById(R.id.iv_path_item);
		settingIcon = (ImageView) rootView.findViewById(R.id.iv_setting_item);
		infoIcon = (ImageView) rootView
				.findViewById(R.id.iv_information_item);
		
		shareText = (TextView) rootView.findViewById(R.id.tv_share_item);
		arText = (TextView) rootView.findViewById(R.id.tv_ar_item);
		pathText = (TextView) rootView.findViewById(R.id.tv_path_item);
		settingText = (TextView) rootView.findViewById(R.id.tv_setting_item);
		infoText = (TextView) rootView
				.findViewById(R.id.tv_information_item);
		

		containerLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_left_menu_containor);
		menuLayout = (LinearLayout) rootView.findViewById(R.id.ll_left_menu);

		shareIcon.setBackgroundResource(R.drawable.left_menu_share);
		pathIcon.setBackgroundResource(R.drawable.left_menu_path);
		settingIcon.setBackgroundResource(R.drawable.left_menu_setting);
		infoIcon.setBackgroundResource(R.drawable.left_menu_information);
		arIcon.setBackgroundResource(R.drawable.left_menu_ar);
		menuLayout.setBackgroundResource(R.drawable.left_meun_bg);

		// Item taps are taken on the icons; the text labels get no listener here.
		shareIcon.setOnClickListener(this);
		arIcon.setOnClickListener(this);
		pathIcon.setOnClickListener(this);
		settingIcon.setOnClickListener(this);
		infoIcon.setOnClickListener(this);
		// A clickable root consumes touches, so taps on it don't fall through to views beneath the
		// menu.
		rootView.setClickable(true);
		// Tapping the container around the panel closes the menu.
		containerLayout.setOnClickListener(this);

	}

	/**
	 * Runs when the hide animation ends. It clears every background set in initViews, then drops
	 * context, rootView and listener.
	 */
	private void releaseViews() {
		menuLayout.setBackgroundDrawable(null);
		menuLayout.setBackgroundResource(0);
		shareIcon.setBackgroundResource(0);
		arIcon.setBackgroundResource(0);
		pathIcon.setBackgroundResource(0);
		settingIcon.setBackgroundResource(0);
		infoIcon.setBackgroundResource(0);

		context = null;
		rootView = null;
		listener = null;
	}

	/**
	 * Must be called for the labels to show any text. It can be called again to refresh them.
	 */
	public void updateTexts() {
		shareText.setText(CommonUtils.getTextUpper("fenxiang"));
		arText.setText(CommonUtils.getTextUpper("ar"));
		pathText.setText(CommonUtils.getTextUpper("luxian"));
		settingText.setText(CommonUtils.getTextUpper("shezhi"));
		infoText.setText(CommonUtils.getTextUpper("xinxigonggao"));
		
		CommonUtils.applyTypeface(shareText);
		CommonUtils.applyTypeface(arText);
		CommonUtils.applyTypeface(pathText);
		CommonUtils.applyTypeface(settingText);
		CommonUtils.applyTypeface(infoText);
	}

	public void setListener(MenuListener listener) {
		this.listener = listener;
	}

	public View getView() {
		return rootView;
	}

	public void show() {
		rootView.setVisibility(View.VISIBLE);
		// rootView is made visible first so the slide can be seen. The panel starts 87dp left of
		// its resting place and moves to 0 over 300ms.
		ObjectAnimator animator = ObjectAnimator.ofFloat(menuLayout,
				"translationX", -DensityUtil.dpToPx(87), 0);
		animator.setDuration(300);
		animator.start();
	}

	public void hide() {
		// Slides out by the panel's own measured width, not the fixed 87dp that show() uses.
		ObjectAnimator animator = ObjectAnimator.ofFloat(menuLayout,
				"translationX", 0, -menuLayout.getWidth());
		animator.setDuration(300);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Order matters: the listener runs first, rootView is hidden next, and
				// releaseViews() nulls the fields last. The null checks cover a second hide()
				// whose animation ends after the first has already released.
				if (listener != null) {
					listener.onMenuHidden();
				}
				if (rootView != null) {
					rootView.setVisibility(View.GONE);
				}
				releaseViews();
			}
		});
		animator.start();
	}

	@Override
	public void onClick(View v) {
		// Taps that the guard reports as rapid are dropped before anything else, including the
		// container tap that closes the menu.
		if (ClickGuard.isRapidTap()) {
			return;
		}

		// Without a listener every tap is ignored, so the container tap doesn't close the menu
		// either.
		if (listener != null) {
			switch (v.getId()) {
			case R.id.iv_share_item:
				listener.onShareClick();
				break;
			case R.id.iv_ar_item:
				listener.onArClick();
				break;
			case R.id.iv_path_item:
				listener.onPathClick();
				break;
			case R.id.iv_setting_item:
				listener.onSettingClick();
				break;
			case R.id.iv_information_item:
				listener.onInformationClick();
				break;
			case R.id.rl_left_menu_containor:
				hide();
				break;
			}
			// The click sound plays after the listener call, and only for the five items, not for
			// the closing tap.
			if (v.getId() != R.id.rl_left_menu_containor) {
				SoundManager.getInstance().playSound(context, R.raw.btn_sound);
			}
		}
	}
}
