/*
 * Runs as a started, not bound, service, since onBind returns null. Each start asks
 * MapStyleManager to schedule the two daily map-style switches, then returns the default start
 * result.
 */
package com.zendetor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zendetor.tool.MapStyleManager;

public class ChangeMapService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MapStyleManager.getInstance().setDailyAlarm(getApplicationContext(),18,0,"dark_map", 2); //每天18点切换到夜间地图。
        MapStyleManager.getInstance().setDailyAlarm(getApplicationContext(),6,0,"day_map", 1); //每天6点切换到白天地图。
        return super.onStartCommand(intent, flags, startId);
    }
}
