/*
 * Reference point with per-lookup distance and weight, package-private for LocationPicPosByGis.
 */
package com.zendetor.bean;

import android.graphics.Point;

public class PicGisPoint {
    Point pic_pos;
    GBPoint gis_pos;
    double fDistance;
    double fWeight;
}
