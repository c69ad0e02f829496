/*
 * Builds a panel that lets the user pick one of three tour routes and read a description of the
 * chosen route. initViews inflates the layout and wires the three route labels, the arrow and the
 * scroll view to this class. display resets the labels, slides them in one after another and
 * slides the info panel up from below. Route taps go through onClick, which tells the SwitchView
 * listener and then calls selectPath to restyle the labels and swap the title and text. The info
 * panel is expanded or collapsed by the arrow or by scroll direction. expandState and animating
 * are shared so those two paths do not start competing height animations.
 */
package com.zendetor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.tool.AnimationUtils;
import com.zendetor.tool.ClickGuard;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.Logger;
import com.zendetor.tool.SoundManager;
import com.zendetor.tool.ViewShadowHelper;
import com.zendetor.tool.ui.UiHandler;
import com.zendetor.ui.callback.SwitchView;
import com.zendetor.view.widget.ObservableScrollView;

public class BoutiqueRouteView implements View.OnClickListener {

	private Context           context;
	private View              rootView;

	// 括号
	private ImageView         leftBracket;
	private ImageView         rightBracket;
	private ImageView         arrowIcon;

	// 导航路线列表
	private TextView          firstPathView;
	private TextView          secondPathView;
	private TextView          thirdPathView;

	// title
	private TextView          pathTitle;
	private TextView          pathInfo;

	// bottom container
	private LinearLayout      bottomPathInfo;

	// parent
	private RelativeLayout    rootLayout;

	// selected path
	private TextView          selectedPathView;

	// ScrollView
	private ObservableScrollView pathInfoScrollView;

	// PathState
	private boolean           firstPathFlag     = true;
	/**
	 * Together with firstPathFlag above, each flag becomes true once its route has been selected
	 * through selectPath and is never reset. onClick passes the flag to onRouteChosen before
	 * calling selectPath. So the listener gets false the first time the second or third route is
	 * picked and true afterwards. The first route starts as true.
	 */
	private boolean           secondPathFlag  = false;
	private boolean           thirdPathFlag   = false;

	// PathListener
	private SwitchView        pathListener;

	// scroll listner
	private int               expandState       = 1;
	/**
	 * animating stays true while a height animation of bottomPathInfo runs, and animateHeight
	 * clears it when the animation ends. expandState above is 1 when the panel is collapsed to 153
	 * dp and 0 when it is expanded to fit all of pathInfo.
	 */
	private boolean           animating         = false;
	/**
	 * Reacts to scroll direction only when it differs from expandState and no height animation is
	 * running. This keeps repeated scroll events from restarting the animation.
	 */
	private ObservableScrollView.ScrollOrientationListener scrollListener = new ObservableScrollView.ScrollOrientationListener() {
													@Override public void onOrientationChanged(int orientation) {
														Logger.debug("mScrollListener  oritention = " + orientation + "  tv_path_info.getHeight()= " + pathInfo.getHeight() + 
																"  path_info_scrollview.getHeight()= " +pathInfoScrollView.getHeight());
														if (expandState != orientation && !animating) {
															if (orientation == 0) {
																// Expands by the part of the text the scroll view
																// cannot show. For example, with a panel of 400 px,
																// text of 900 px and a scroll view of 300 px, the
																// target is 400 + 900 - 300 = 1000 px.
																animateHeight(bottomPathInfo.getHeight(), bottomPathInfo.getHeight() + pathInfo.getHeight()- pathInfoScrollView.getHeight());
																arrowIcon.setRotation(0);
															} else {
																animateHeight(bottomPathInfo.getHeight(), DensityUtil.dpToPx(153));
																arrowIcon.setRotation(180);
															}

															expandState = orientation;
															// Set right after starting the animation so later
															// scroll events are ignored until animateHeight's
															// end listener clears it.
															animating = true;
														}
													}
												};

	public BoutiqueRouteView(Context context, SwitchView listener) {
		this.context = context;
		initViews();

		// 事件监听器
		pathListener = listener;
	}

	private void initViews() {

		// Inflated without a parent, so nothing is attached here; getView hands the root out.
		rootView = LayoutInflater.from(context).inflate(R.layout.boutique_route_view_layout, null);
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_boutique_path_parent_view);

		leftBracket = (ImageView) rootView.findViewById(R.id.iv_left_kuohao);
		rightBracket = (ImageView) rootView.findViewById(R.id.iv_right_kuohao);
		arrowIcon = (ImageView) rootView.findViewById(R.id.iv_jiantou_icon);
		arrowIcon.setBackgroundResource(R.drawable.jiantou_icon);
		arrowIcon.setRotation(180);
		
		arrowIcon.setOnClickListener(this);
		// Widens the arrow's touch area by 20 dp in each of the two given directions so the small
		// icon is easier to hit.
		ViewShadowHelper.getInstance().expandTouchArea(arrowIcon, DensityUtil.dpToPx(20), DensityUtil.dpToPx(20));

		firstPathView = (TextView) rootView.findViewById(R.id.tv_first_path);
		secondPathView = (TextView) rootView.findViewById(R.id.tv_second_path);
		thirdPathView = (TextView) rootView.findViewById(R.id.tv_third_path);

		pathTitle = (TextView) rootView.findViewById(R.id.tv_path_title);
		bottomPathInfo = (LinearLayout) rootView.findViewById(R.id.ll_bottom_path_info);

		leftBracket.setBackgroundResource(R.drawable.path_title_right);
		rightBracket.setBackgroundResource(R.drawable.path_tile_left);
		bottomPathInfo.setBackgroundResource(R.drawable.path_gradientbg);

		pathInfo = (TextView) rootView.findViewById(R.id.tv_path_info);
		pathInfoScrollView = (ObservableScrollView) rootView.findViewById(R.id.path_info_scrollview);
		pathInfoScrollView.setScrollListener(scrollListener);

		firstPathView.setOnClickListener(this);
		secondPathView.setOnClickListener(this);
		thirdPathView.setOnClickListener(this);

		// These tags are the route numbers 1 to 3 that onClick casts back to Integer and passes to
		// onRouteChosen.
		firstPathView.setTag(Integer.valueOf(1));
		secondPathView.setTag(Integer.valueOf(2));
		thirdPathView.setTag(Integer.valueOf(3));

		// The first route starts selected, matching firstPathFlag being true. selectPath returns
		// early while this is still the first label.
		selectedPathView = firstPathView;
	}

	/**
	 * Animates bottomPathInfo's height over 300 ms through AnimationUtils. The end listener clears
	 * animating, which re-enables the scroll listener and lets the next toggle start.
	 */
	private void animateHeight(int from, int to) {
		ValueAnimator animator = AnimationUtils.animateHeight(bottomPathInfo, from, to, 300);
		animator.start();
		animator.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationEnd(Animator animation) {
				if (bottomPathInfo != null)
					bottomPathInfo.invalidate();
				animating = false;
			}
		});
	}


	/**
	 * Does nothing when the view is already selected. Otherwise it recolours the old and new
	 * labels, sets the new route's flag, and loads that route's title and description. Finally it
	 * refits the panel height to the current expand state.
	 */
	private void selectPath(TextView selectView) {

		// 选择改变
		if (selectView == selectedPathView || selectedPathView == null) {
			return;
		}

		// 反选上一个
		selectedPathView.setTextColor(Color.parseColor("#c89633"));
		selectedPathView.setBackgroundResource(R.drawable.path_cata_nor);

		// 选择新的
		selectView.setTextColor(Color.parseColor("#db6a2b"));
		selectView.setBackgroundResource(R.drawable.path_cata_sel);
		selectedPathView = selectView;
        
		if (selectView == firstPathView) {
			firstPathFlag = true;
			pathTitle.setText(CommonUtils.getTextUpper("minsufengqingyouwanluxian"));
			pathInfo.setText(CommonUtils.translateFallback("minsuluxiang_xiangqing"));
		} else if (selectView == secondPathView) {
			secondPathFlag = true;
			pathTitle.setText(CommonUtils.getTextUpper("hebianmanbuyouwanluxian"));
			pathInfo.setText(CommonUtils.translateFallback("hebianluxian_xiangqing"));
		} else { 
			thirdPathFlag = true;
			pathTitle.setText(CommonUtils.getTextUpper("pashangtubuyouwanluxian"));
			pathInfo.setText(CommonUtils.translateFallback("pashanluxian_xiangqing"));
		}

		////////// 更新高度 //////////////
		if (expandState == 0) {
			// Posted so the new pathInfo text has been laid out before its height is read. The
			// expanded height is 46 dp plus the text height. It is applied only when it differs
			// from the current height by more than 10 px, to avoid a relayout for small changes.
			UiHandler.getInstance().post(new Runnable() {
				@Override public void run() {
					if (bottomPathInfo != null) {
						RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) bottomPathInfo.getLayoutParams();
						int height = DensityUtil.dpToPx(23.0f * 2.0f) + pathInfo.getHeight();
						if (Math.abs(bottomPathInfo.getHeight() - height) > 10) {
							rp.height = height;
							bottomPathInfo.setLayoutParams(rp);
						}

					}
				}
			});
		} else {
			// When collapsed, the panel is animated back to the fixed 153 dp height in case it was
			// not already there.
			animateHeight(
					bottomPathInfo.getHeight(),
					 DensityUtil.dpToPx(153));
		}
	}

	/**
	 * Slides the three route labels in from the left. Each starts 250 ms after the previous one,
	 * so the three run at 0, 250 and 500 ms, each for 500 ms.
	 */
	private void showPathViews() {

		// 从左侧滑入的距离
	    float travelVture = DensityUtil.dpToPx(142.0f) + DensityUtil.dpToPx(5* 2.0f);

		// The slide distance is 142 dp plus 2 × 5 dp, which is 152 dp to the left of the resting
		// position.
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(firstPathView, "translationX", -travelVture,0);
		final ObjectAnimator animator2 = ObjectAnimator.ofFloat(secondPathView, "translationX", -travelVture, 0);
		final ObjectAnimator animator3 = ObjectAnimator.ofFloat(thirdPathView, "translationX", -travelVture, 0);

		// Each label becomes visible only when its own slide starts, so the later ones do not show
		// at rest before moving.
		firstPathView.setVisibility(View.VISIBLE);

		animator1.setDuration(500);
		animator2.setDuration(500);
		animator3.setDuration(500);

		animator1.start();

		// The delayed runnables capture the final animators. The null checks never fail because
		// the animators are assigned just above.
		UiHandler.getInstance().postDelayed(250, new Runnable() {
			@Override public void run() {
				secondPathView.setVisibility(View.VISIBLE);
				if (animator2 != null)
					animator2.start();
			}
		});
		UiHandler.getInstance().postDelayed(500, new Runnable() {
			@Override
			public void run() {
				thirdPathView.setVisibility(View.VISIBLE);
				if (animator3 != null)
					animator3.start();
			}
		});
	}

	// 显示底部介绍view
	private void slideInBottomInfo() {
		// Starts 153 dp down, the same as the collapsed panel height, so the panel rises from just
		// off its own height to its resting place in 650 ms.
		int translation = DensityUtil.dpToPx(153);
		ObjectAnimator animator = ObjectAnimator.ofFloat(bottomPathInfo, "translationY", translation, 0);
		animator.setDuration(650);
		animator.start();
	}

	///////////////////////////////////////////// public method ///////////////////////////////////////////////////

	public void display() {
		// 默认第一个被选中
		selectPath(firstPathView);
		// The selectPath call above only restyles labels when another route was selected before.
		// The hidden labels are revealed one at a time by showPathViews, and the backgrounds below
		// are set explicitly for the first-route default.
		firstPathView.setVisibility(View.GONE);
		secondPathView.setVisibility(View.GONE);
		thirdPathView.setVisibility(View.GONE);

		// 刷新  三个导航路线
		firstPathView.setText(CommonUtils.getTextUpper("minsufengqingyouwanluxian"));
		secondPathView.setText(CommonUtils.getTextUpper("hebianmanbuyouwanluxian"));
		thirdPathView.setText(CommonUtils.getTextUpper("pashangtubuyouwanluxian"));

		// 默认选中第一个路线
		firstPathView.setBackgroundResource(R.drawable.path_cata_sel);
		secondPathView.setBackgroundResource(R.drawable.path_cata_nor);
		thirdPathView.setBackgroundResource(R.drawable.path_cata_nor);
		
		pathTitle.setText(CommonUtils.getTextUpper("minsufengqingyouwanluxian"));
	    pathInfo.setText(CommonUtils.translateFallback("minsuluxiang_xiangqing"));

		CommonUtils.applyTypeface(firstPathView);
		CommonUtils.applyTypeface(secondPathView);
		CommonUtils.applyTypeface(thirdPathView);
		
		CommonUtils.applyTypeface(pathTitle);
		CommonUtils.applyTypeface(pathInfo);

		// Both entrance animations start together; the bottom panel's slide overlaps the staggered
		// label slides.
		showPathViews();
		slideInBottomInfo();
	}

	public View getView() {
		return rootView;
	}
	
	/**
	 * Drops the route listener, so later route taps only restyle the labels. It also clears the
	 * background drawables set in initViews and display.
	 */
	public void release() {
		
		pathListener = null;
		
		leftBracket.setBackgroundResource(0);
		rightBracket.setBackgroundResource(0);
		bottomPathInfo.setBackgroundResource(0);
		
		firstPathView.setBackgroundResource(0);
		secondPathView.setBackgroundResource(0);
		thirdPathView.setBackgroundResource(0);
		
	}

	///////////////////////////////////////////// override method ////////////////////////////////////////////////
	@Override
	public void onClick(View v) {
		//////////// 不在重复点击//////////////////
		if (v == selectedPathView || ClickGuard.isRapidTap()) {
			return;
		} 

		// Taps on the selected label or rapid repeats stop before this switch. The route cases
		// notify the listener with the flag value from before selectPath sets it.
		switch (v.getId()) {
		case R.id.tv_first_path:
			if (pathListener != null) {
				pathListener.onRouteChosen((Integer) v.getTag(), firstPathFlag);
			}
			selectPath(firstPathView);
			break;

		case R.id.tv_second_path:
			if (pathListener != null) {
				pathListener.onRouteChosen((Integer) v.getTag(), secondPathFlag);
			}
			selectPath(secondPathView);
			break;

		case R.id.tv_third_path:
			if (pathListener != null) {
				pathListener.onRouteChosen((Integer) v.getTag(), thirdPathFlag);
			}
			selectPath(thirdPathView);
			break;

		// Toggles expandState and animates toward the matching height: the fixed 153 dp when
		// collapsing, or the full text height when expanding. The arrow is rotated to show the new
		// state.
		case R.id.iv_jiantou_icon: //更新箭头图标
			if (expandState == 0) { // collapse
				expandState = 1;
				animateHeight(bottomPathInfo.getHeight(), DensityUtil.dpToPx(153));
				arrowIcon.setRotation(180);
			} else { // expand
				expandState = 0;
				animateHeight(bottomPathInfo.getHeight(), bottomPathInfo.getHeight()+ pathInfo.getHeight()- pathInfoScrollView.getHeight());
				arrowIcon.setRotation(0);
			}

			// Blocks the scroll listener until the animation ends, and returns before the click
			// sound, so the arrow never plays it.
			animating = true; // 忽略scrollview滚动事件
			return;
		}
		// Reached only after one of the three route cases, so only route changes play the button
		// sound.
		SoundManager.getInstance().playSound(context, R.raw.btn_sound);

	}

}
