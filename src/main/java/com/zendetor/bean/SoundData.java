/*
 * Plain mutable holder for an indexed sound entry: a sound name, an integer rate, and two corner
 * points named left-up and right-down; toString prints every field.
 */
package com.zendetor.bean;

public class SoundData {
    public int index;
    public int left_up_x;
    public int left_up_y;
    public int right_down_x;
    public int right_down_y;
    public String sound_name;
    public int rate;

    @Override
    public String toString() {
        return "SoundData{" +
                "index=" + index +
                ", left_up_x=" + left_up_x +
                ", left_up_y=" + left_up_y +
                ", right_down_x=" + right_down_x +
                ", right_down_y=" + right_down_y +
                ", sound_name='" + sound_name + '\'' +
                ", rate=" + rate +
                '}';
    }
}
