/*
 * One reference pair that LocationPicPosByGis.setPicGisMap reads from JSON: a picture position and
 * a GIS position, both as doubles.
 */
package com.zendetor.bean;

public class PicAndGisInfo {
    public int id;
    public double pic_x;
    public double pic_y;
    public double gis_x;
    public double gis_y;

    @Override
    public String toString() {
        return "PicAndGisInfo{" +
                "id=" + id +
                ", pic_x=" + pic_x +
                ", pic_y=" + pic_y +
                ", gis_x=" + gis_x +
                ", gis_y=" + gis_y +
                '}';
    }
}
