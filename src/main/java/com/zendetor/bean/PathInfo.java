/*
 * Two MarkPoint endpoints, an index, and a list of Android Views that starts empty.
 */
package com.zendetor.bean;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PathInfo {

	public MarkPoint point0;
	public MarkPoint point1;
	public int index;
	public List<View> pointList = new ArrayList<View>();
	
	
	/**
	 * pointList prints through each View's own toString.
	 */
	@Override
	public String toString() {
		return "PathInfo{" +
				"point0=" + point0 +
				", point1=" + point1 +
				", index=" + index +
				", pointList=" + pointList +
				'}';
	}
}
