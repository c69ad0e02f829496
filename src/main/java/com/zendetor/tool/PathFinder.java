/*
 * Singleton holding segments between two mark points, which callers fill through getPaths.
 * findNearestPath scans every segment for the one closest to a picture coordinate. It records
 * whether the closest spot was the start, the end or a point between them, and getSegmentPart
 * returns that choice.
 */
package com.zendetor.tool;

import com.zendetor.bean.MarkPoint;
import com.zendetor.bean.PathInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 索引本地路段管理的单例类
 */

public class PathFinder {

    private static volatile PathFinder instance = null;
    /**
     * Values stored in lastSegmentPart and returned by getSegmentPart after a search.
     */
    public final int nearestStart = 1;
    public final int nearestEnd = 2;
    public final int nearestPerpendicular = 3;
    private int lastSegmentPart = 0;
    private List<PathInfo> paths = new ArrayList<>();

    private PathFinder() {
    }

    /**
     * Angle in radians, 0 to π, from the arccosine of the dot product over the lengths; a
     * zero-length vector yields NaN, so a point on an endpoint fails both acute tests and takes
     * the endpoint branch.
     */
    private double angleBetween(float x1, float y1, float x2, float y2) {
        return Math.acos((x1 * x2 + y1 * y2) / (Math.sqrt(Math.pow(x1, 2) + Math.pow(y1, 2)) * Math.sqrt(Math.pow(x2, 2) + Math.pow(y2, 2))));
    }

    public static PathFinder getInstance() {
        if (instance == null) {
            synchronized (PathFinder.class) {
                if (instance == null) {
                    instance = new PathFinder();
                }
            }
        }
        return instance;
    }

    public PathInfo findNearestPath(float x, float y) {
        PathInfo path = null;
        if (paths != null && paths.size() >= 1) {
            double distanceShortest = 0;
            for (int i = 0; i < paths.size(); i++) {
                MarkPoint point_0 = paths.get(i).point0;
                MarkPoint point_1 = paths.get(i).point1;
                float v = point_1.getPic_x() - point_0.getPic_x();
                float y_0 = point_1.getPic_y() - point_0.getPic_y();
                double distance;
                int part;
                double angle_0 = angleBetween(v, y_0, x - point_0.getPic_x(), y -
                        point_0.getPic_y());
                double angle_1 = angleBetween(-v, -y_0, x -
                        point_1.getPic_x(), y - point_1.getPic_y());
                // Both angles acute means the point projects inside the segment: for (0,0)-(10,0)
                // and point (5,3), t is 0.5, the foot is (5,0) and the distance is 3. For (12,1)
                // the angle at the end is obtuse, so the end's √5 wins as nearestEnd.
                if (angle_0 < Math.PI / 2 && angle_1 < Math.PI / 2) {
                    // 点到直线距离
                    float t = ((x - point_0.getPic_x()) * v + (y - point_0.getPic_y()) * y_0) / (v * v + y_0 * y_0);
                    float foot_x = point_0.getPic_x() + t * v;
                    float foot_y = point_0.getPic_y() + t * y_0;
                    double a = Math.pow(y - foot_y, 2) + Math.pow(x - foot_x, 2);
                    distance = Math.sqrt(a);
                    part = nearestPerpendicular;
                } else {
                    // 点到端点距离
                    double distanceToPoint1 = Math.sqrt(Math.pow(x - point_1.getPic_x(), 2) +
                            Math.pow(y - point_1.getPic_y(), 2));

                    double distanceToPoint0 = Math.sqrt(Math.pow(x - point_0.getPic_x(), 2) +
                            Math.pow(y - point_0.getPic_y(), 2));
                    if (distanceToPoint1 < distanceToPoint0) {
                        distance = distanceToPoint1;
                        point_1.getPic_x();
                        point_1.getPic_y();
                        part = nearestEnd;
                    } else {
                        distance = distanceToPoint0;
                        point_0.getPic_x();
                        point_0.getPic_y();
                        part = nearestStart;
                    }
                }
                // The strict comparison keeps the earliest segment on ties; an empty list returns
                // null and leaves lastSegmentPart unchanged.
                if (i == 0 || distanceShortest > distance) {
                    distanceShortest = distance;
                    lastSegmentPart = part;
                    path = paths.get(i);
                }
            }
        }
        return path;
    }

    public List<PathInfo> getPaths() {
        return paths;
    }

    /**
     * Drops the singleton, so the next getInstance builds a fresh, empty finder, while references
     * already held still point at this one.
     */
    public void clear() {
        paths.clear();
        instance = null;
    }

    public int getSegmentPart() {
        return lastSegmentPart;
    }
}
