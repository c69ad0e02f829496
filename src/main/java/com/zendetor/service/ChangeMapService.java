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
        MapStyleManager.getInstance().applyStyle(getApplicationContext(),18,0,"dark_map", 2); //加载夜间地图样式文件。
        MapStyleManager.getInstance().applyStyle(getApplicationContext(),6,0,"day_map", 1); //加载白天地图样式文件。
        return super.onStartCommand(intent, flags, startId);
    }
}
