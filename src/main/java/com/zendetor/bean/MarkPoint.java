/*
 * Private-field record of a point with plain accessors: id, name, level, type, float picture and
 * GIS coordinates, creation and update timestamps kept as strings, and a keyword list.
 */
package com.zendetor.bean;

import java.util.List;

public class MarkPoint {
	private int id;
	private String name;
	private int level;
	private int type;
	private float pic_x;
	private float pic_y;
	/**
	 * GIS coordinates are float here while PicAndGisInfo holds doubles, so converting between the
	 * two loses precision.
	 */
	private float gis_x;
	private float gis_y;
	/**
	 * Timestamps are stored exactly as given, with no parsing or format check.
	 */
	private String created_at;
	private String updated_at;
	private List<String> keywords;
	public String getCreated_at() {
		return created_at;
	}
	public float getGis_x() {
		return gis_x;
	}
	public float getGis_y() {
		return gis_y;
	}
	public int getId() {
		return id;
	}
	public List<String> getKeywords() {
		return keywords;
	}
	public int getLevel() {
		return level;
	}
	public String getName() {
		return name;
	}
	public float getPic_x() {
		return pic_x;
	}
	public float getPic_y() {
		return pic_y;
	}
	public int getType() {
		return type;
	}
	public String getUpdated_at() {
		return updated_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public void setGis_x(float gis_x) {
		this.gis_x = gis_x;
	}
	public void setGis_y(float gis_y) {
		this.gis_y = gis_y;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show through
	 * getKeywords; null is accepted.
	 */
	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPic_x(float pic_x) {
		this.pic_x = pic_x;
	}
	public void setPic_y(float pic_y) {
		this.pic_y = pic_y;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	/**
	 * Prints every field, with keywords shown through the list's own toString.
	 */
	@Override
	public String toString() {
		return "MarkPoint{" +
				"id=" + id +
				", name='" + name + '\'' +
				", level=" + level +
				", type=" + type +
				", created_at='" + created_at + '\'' +
				", pic_x=" + pic_x +
				", pic_y=" + pic_y +
				", gis_x=" + gis_x +
				", gis_y=" + gis_y +
				", updated_at='" + updated_at + '\'' +
				", keywords=" + keywords +
				'}';
	}
}
