/*
 * An area given as a list of PointF points plus an id and a label id, all set and read through
 * plain accessors.
 */
package com.zendetor.bean;

import android.graphics.PointF;

import java.util.ArrayList;

public class HotPointArea {
	private ArrayList<PointF> numPoints;
	private int labelId;
	private int id;

	public HotPointArea() {
	}



    public int getId() {
		return id;
	}

	public int getLabelId() {
		return labelId;
	}

	public ArrayList<PointF> getPoints() {
		return numPoints;
	}

	public void setId(int id) {
		this.id = id;

	}

	public void setLabelId(int labelId) {
		this.labelId = labelId;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to it show through getPoints;
	 * until this is called getPoints returns null.
	 */
	public void setPoints(ArrayList<PointF> point) {
		this.numPoints = point;

	}

}
