/*
 * An image name with its integer x and y position and its w and h size.
 */
package com.zendetor.bean;

public class ImageOnMapInfo {
    public String image_name;
    public int x;
    public int y;
    public int w;
    public int h;

    public ImageOnMapInfo() {
        super();
    }

}
