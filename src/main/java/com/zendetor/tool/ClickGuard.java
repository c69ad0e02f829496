/*
 * Two independent debounce checks share static timestamps across all callers: isRapidTap reports
 * taps under 300 ms apart, isRepeatTap taps under 1500 ms apart, and each stores the time only
 * when it lets a tap through.
 */
package com.zendetor.tool;

/**
 * 防快速点击,防二次点击类
 */

public class ClickGuard {

    private static long lastFastTapTime = 0;
    private static long lastRepeatTapTime = 0;

    public static boolean isRapidTap() {
        long now = System.currentTimeMillis();
        long delta = now - lastFastTapTime;
        if (0 < delta && delta < 300) {
            return true;
        }
        lastFastTapTime = now;
        return false;
    }

    public static boolean isRepeatTap() {
        long now = System.currentTimeMillis();
        if (now - lastRepeatTapTime < 1500) {
            return true;
        } else {
            lastRepeatTapTime = now;
            return false;
        }
    }
}
