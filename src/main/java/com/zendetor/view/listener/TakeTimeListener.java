package com.zendetor.view.listener;

/**
 * Walking time of a path shown by PathOverlay.setPointList.
 */
public interface TakeTimeListener {
    void onTakeTime(double minutes);
}
