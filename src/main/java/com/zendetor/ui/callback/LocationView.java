/*
 * Receives each location update as an AMap location object.
 */
package com.zendetor.ui.callback;

public interface LocationView {
    void onLocationChanged(com.amap.api.location.AMapLocation location);
}
