/*
 * Shows a small confirm popup for an AnnotationTemplate near an anchor view, with cancel and
 * confirm buttons. The caller adds getView() to a RelativeLayout and passes that same layout to
 * show(). dismiss() later removes rootView from it. Confirm, cancel and a tap on the background
 * all dismiss the popup. Only confirm also hands the template to the listener's onGoThere, and
 * that happens after onDismissed has fired.
 */
package com.zendetor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendetor.R;
import com.zendetor.bean.AnnotationTemplate;
import com.zendetor.tool.CommonUtils;
import com.zendetor.tool.DensityUtil;
import com.zendetor.ui.callback.AnnotationView;

public class GoToThereView implements View.OnClickListener {

	private Context context;
	private View rootView;
	private RelativeLayout backgroundLayout;
	private RelativeLayout contentLayout;
	private TextView titleView;
	private TextView cancelView;
	private TextView sureView;
	/**
	 * Kept from the latest show() so that a confirm tap can pass it to onGoThere.
	 */
	private AnnotationTemplate template;
	private AnnotationView listener;
	private String TAG = "GoToThereView";
	/**
	 * Set by show(). dismiss() skips the removal while it is still null.
	 */
	private RelativeLayout parentLayout;

	public GoToThereView(Context context) {
		this.context = context;
		initViews();
	}

	private void initViews() {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.go_to_there_layout, null);
		backgroundLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_goto_there_rootview);
		contentLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_goto_there_content);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		cancelView = (TextView) rootView.findViewById(R.id.tv_cancle);
		sureView = (TextView) rootView.findViewById(R.id.tv_sure);
		contentLayout.setBackgroundResource(R.drawable.go_to_there_view);

		// A tap on the background counts as a tap outside the popup and dismisses it, the same as
		// cancel.
		backgroundLayout.setOnClickListener(this);
		sureView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	/**
	 * Only hides the content box. rootView stays attached and no listener is told.
	 */
	public void hide() {
		contentLayout.setVisibility(View.GONE);
	}

	public void show(RelativeLayout parent, View anchorView,
			AnnotationTemplate template) {
		titleView.setText(CommonUtils.getTextUpper("go_to_there_title"));
		sureView.setText(CommonUtils.getTextUpper("queding"));
		cancelView.setText(CommonUtils.getTextUpper("quxiao"));

		int bgWidth = DensityUtil.dpToPx(171);
		int bgHeight = DensityUtil.dpToPx(101);

		this.parentLayout = parent;
		this.template = template;

		int[] pos = new int[2];
		anchorView.getLocationOnScreen(pos);
		int left = pos[0];
		int top = pos[1];
		// top of the popup when it is placed above the anchor
		int aboveTop = top - bgHeight - (int) (anchorView.getHeight() * 0.25);
		int gap = DensityUtil.dpToPx(8);
		// Centers the popup on three quarters of the anchor width. Example at 1px per dp, with a
		// 40x40 anchor at (100, 300) on a screen 360 wide: left = 100 - (171 - 30) / 2 = 30, right
		// = 201, aboveTop = 300 - 101 - 10 = 189.
		left -= (bgWidth - (int) (anchorView.getWidth() * 0.75)) / 2;
		int toLeft = 0;
		int toTop = 0;
		int right = left + bgWidth;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout
				.getLayoutParams();
		// In the example, 189 > 8, so toTop = 181. Since 30 > 0 and 201 <= 360, toLeft = 30. Both
		// branches choose toLeft the same way; only toTop differs.
		if (aboveTop > gap) {
			// if there is enough space to displaying above
			toTop = aboveTop - gap;
			if (left > 0) {
				if (right <= DensityUtil.screenWidth) {
					toLeft = left;
				} else {
					// A popup that would overflow on the right is pinned 8dp inside the right
					// screen edge.
					toLeft = DensityUtil.screenWidth - bgWidth - gap;
				}
			} else {
				// A popup that would start at or past the left edge is pinned 8dp in from it.
				toLeft = gap;
			}
		} else {
			// there is no enough space to display above, so place it at the anchor's top
			toTop = top + gap;
			if (left > 0) {
				if (right <= DensityUtil.screenWidth) {
					toLeft = left;
				} else {
					toLeft = DensityUtil.screenWidth - bgWidth - gap;
				}
			} else {
				toLeft = gap;
			}
		}
		lp.width = bgWidth;
		lp.height = bgHeight;
		// Screen coordinates are used unchanged as margins within the content box's parent.
		lp.topMargin = toTop;
		lp.leftMargin = toLeft;
		contentLayout.setLayoutParams(lp);
		contentLayout.setVisibility(View.VISIBLE);
	}

	public void setListener(AnnotationView listener) {
		this.listener = listener;
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Before show(), parentLayout is null, so nothing is removed, but onDismissed still fires.
	 */
	public void dismiss() {
		if (parentLayout != null) {
			parentLayout.removeView(rootView);
		}
		if (listener != null) {
			listener.onDismissed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			dismiss();
			break;
		case R.id.tv_sure:
			// Dismisses before onGoThere, so the listener sees the popup already gone. template
			// is null if show() was never called.
			dismiss();
			if (listener != null) {
				listener.onGoThere(template);
			}
			break;
		case R.id.rl_goto_there_rootview:
			dismiss();
			break;
		}
	}

}
