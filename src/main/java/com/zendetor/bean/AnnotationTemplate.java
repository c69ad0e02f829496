/*
 * Mutable record for one annotation template: id, key, name and name_en, icon name, intro text,
 * integer picture coordinates x and y, type, subtype, level, double gis_x and gis_y, scene and
 * prior, all public with no checks.
 */
package com.zendetor.bean;

public class AnnotationTemplate {

	public AnnotationTemplate() {}

	public int id;
	public String key;
	public String name_en;
	public String name;
	public String icon_name;
	public String intro;
	public int x;
	public int y;
	public int type;
	public int subtype;
	public int level;
    public double gis_x;
    public double gis_y;
	public int scene;
	public int prior;
	
	/**
	 * Prints every field except scene and prior, so two templates that differ only in those two
	 * print the same.
	 */
	@Override
	public String toString()
	{
	    return "AnnotationTemplate{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", name_en='" + name_en + '\'' +
                ", name='" + name + '\'' +
                ", icon_name='" + icon_name + '\'' +
                ", intro='" + intro + '\'' +
                ", x=" + x +
                ", y=" + y +
                ", type=" + type +
                ", subtype=" + subtype +
                ", level=" + level +
                ", gis_x='" + gis_x + '\'' +
                ", gis_y='" + gis_y + '\'' +
                '}';
	}
	
}
