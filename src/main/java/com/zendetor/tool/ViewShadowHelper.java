/*
 * Singleton whose one method widens a view's touch area through a TouchDelegate on its parent.
 */
package com.zendetor.tool;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class ViewShadowHelper {

	private static volatile ViewShadowHelper instance;

	private ViewShadowHelper() {
	}

	public static ViewShadowHelper getInstance() {
		if (instance == null) {
			synchronized (ViewShadowHelper.class) {
				if (instance == null) {
					instance = new ViewShadowHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * Posted so the hit rect is read after layout; a 100×40 view with expands of 20 and 10 takes
	 * touches over 140×60. A parent holds one delegate, so expanding a second child replaces the
	 * first.
	 */
	public void expandTouchArea(final View view, final int expandWidth, final int expandHeight) {
		final View parent = (View) view.getParent();
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				bounds.left -= expandWidth;
				bounds.top -= expandHeight;
				bounds.right += expandWidth;
				bounds.bottom += expandHeight;
				TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
				parent.setTouchDelegate(touchDelegate);
			}
		});
	}

}
