/*
 * Stand-in for GSYVideoPlayer's player option (com.shuyu.gsyvideoplayer.model.VideoOptionModel):
 * a category, a name and a value. Of the options the player on Android's MediaPlayer knows
 * "enable-accurate-seek" (seeks land on the exact time instead of the previous key frame).
 */
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {

    private final int category;
    private final String name;
    private final int value;

    public VideoOptionModel(int category, String name, int value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValueInt() {
        return value;
    }
}
