package com.zendetor.view.listener;

/**
 * A tap on the my-location marker of MyLocationView.
 */
public interface MyLocationListener {
    void onLocationClick();
}
