/*
 * Draws the user's position on a TileView as three markers at one point: two frame-animated pulse
 * images and a tappable location icon. Taps on the icon go to a MyLocationListener. One shared
 * instance comes from getInstance(). The markers are created on the first setPosition() and moved
 * on later calls. updateAlpha() makes their alpha follow MyApplication.isDarkMap. release() stops
 * both animations and clears the shared instance, so the next getInstance() builds a new object.
 */
package com.zendetor.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendetor.MyApplication;
import com.zendetor.R;
import com.zendetor.tileview.TileView;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;
import com.zendetor.tool.FrameAnimation;
import com.zendetor.tool.ViewShadowHelper;
import com.zendetor.view.listener.MyLocationListener;

public class MyLocationView implements View.OnClickListener {

	/**
	 * Created lazily by getInstance() and cleared by release().
	 */
	private static MyLocationView instance = null;
	private ImageView pulseMarker = null;
	private ImageView haloView;
	private ImageView locationMarker;
	/**
	 * The last position given to setPosition(). addMarkers() reads these fields, so they must be
	 * set before it runs.
	 */
	private double x, y;
	private MyLocationListener listener;
	private FrameAnimation outerFrameAnimator;
	private FrameAnimation innerFrameAnimator;

	public static MyLocationView getInstance() {
		if (instance == null) {
			instance = new MyLocationView();
		}
		return instance;
	}

	private MyLocationView() {

	}

	/**
	 * Called only from setPosition() while pulseMarker is null. Both pulse images use the same
	 * 120dp LayoutParams object and are placed at the same point.
	 */
	private void addMarkers(Context context, TileView tileView) {
		pulseMarker = new ImageView(context);

		int imageWidth = DensityUtil.dpToPx(120);
		int imageHeight = DensityUtil.dpToPx(120);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				imageWidth, imageHeight);
		pulseMarker.setLayoutParams(lp);
		// x and y are truncated to int for the marker layout, so 120.9 becomes 120. moveMarker
		// uses the same truncation.
		tileView.getMarkerLayout().addMarker(pulseMarker, (int) x, (int) y, null,
				null);

		haloView = new ImageView(context);
		// same frames as the outer animation, starting from frame 15
		int[] innerImageIds = new int[29];
		final Resources resources = context.getResources();
		final String packageName = context.getPackageName();
		// The first loop maps round_15..round_29 to slots 0..14, and the second maps
		// round_1..round_14 to slots 15..28, filling all 29 slots. For example, i = 15 goes to
		// slot 0 and i = 1 goes to slot 15, so this animation runs 14 frames ahead.
		for (int i = 15; i <= 29; i++) {
			innerImageIds[i - 15] = resources.getIdentifier(
					"round_" + i, "drawable", packageName);
		}
		for (int i = 1; i <= 14; i++) {
			innerImageIds[i + 14] = resources.getIdentifier(
					"round_" + i, "drawable", packageName);
		}

		// Both pulse images exist by this point, so updateAlpha() gets past its null check and
		// sets their initial alpha.
		updateAlpha();
		outerFrameAnimator = new FrameAnimation(context, pulseMarker,
				CommonUtils.getDrawableIds(context, "round_", 29), 100,
				true, true);

		innerFrameAnimator = new FrameAnimation(context, haloView,
				innerImageIds, 100, true, true);
		haloView.setLayoutParams(lp);
		tileView.getMarkerLayout().addMarker(haloView, (int) x, (int) y, null, null);

		locationMarker = new ImageView(context);
		locationMarker.setImageResource(R.drawable.my_location_img);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				DensityUtil.dpToPx(28), DensityUtil.dpToPx(28));
		locationMarker.setLayoutParams(lp2);
		// The same -0.8f is passed to moveMarker in setPosition(), so the icon keeps the same
		// placement after each move.
		tileView.getMarkerLayout().addMarker(locationMarker, (int) x, (int) y,
				null, -0.8f);
		locationMarker.setOnClickListener(this);

		// add a shadow
		ViewShadowHelper.getInstance().expandTouchArea(locationMarker, DensityUtil.dpToPx(20),
				DensityUtil.dpToPx(20));
	}

	/**
	 * On the first call the markers are added at the new point and then moved to that same point.
	 * On later calls they are only moved, and context is not used.
	 */
	public void setPosition(Context context, TileView tileView, double x,
			double y) {
		this.x = x;
		this.y = y;
		if (pulseMarker == null) {
			addMarkers(context, tileView);
		}
		tileView.getMarkerLayout().moveMarker(pulseMarker, (int) x, (int) y, null,
				null);
		tileView.getMarkerLayout().moveMarker(haloView, (int) x, (int) y, null,
				null);
		tileView.getMarkerLayout().moveMarker(locationMarker, (int) x, (int) y,
				null, -0.8f);
	}

	public void setListener(MyLocationListener listener) {
		this.listener = listener;
	}

	public void updateAlpha() {
		// Does nothing before the first setPosition(). The markers are 0.56 opaque when
		// MyApplication.isDarkMap, otherwise 0.8.
		if (pulseMarker == null || haloView == null) {
			return;
		}
		if (MyApplication.isDarkMap) {
			pulseMarker.setAlpha(0.56f);
			haloView.setAlpha(0.56f);
		} else {
			pulseMarker.setAlpha(0.8f);
			haloView.setAlpha(0.8f);
		}
	}

	/**
	 * Returns null until the markers have been added.
	 */
	public int[] getLocationOnScreen() {
		int[] position = null;
		if (locationMarker != null) {
			position = new int[2];
			locationMarker.getLocationOnScreen(position);
		}
		return position;
	}

	/**
	 * Stops both animations and drops the shared instance, the listener and the pulse views. A
	 * setPosition() on the object from a new getInstance() then adds fresh markers.
	 */
	public void release() {
		if (outerFrameAnimator != null) {
			outerFrameAnimator.stop();
		}
		if (innerFrameAnimator != null) {
			innerFrameAnimator.stop();
		}
		haloView = null;
		pulseMarker = null;
		innerFrameAnimator = null;
		innerFrameAnimator = null;
		instance = null;
		listener = null;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onLocationClick();
		}
	}

}
