/*
 * Lazily created singleton that schedules a one-shot broadcast alarm at a given hour and minute;
 * setDailyAlarm builds today's time and setAlarm moves it to the next day when that moment has
 * already passed.
 */
package com.zendetor.tool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.TimeZone;

public class MapStyleManager {

    private static volatile MapStyleManager instance = null;

    private MapStyleManager() {
    }

    public static MapStyleManager getInstance() {
        if (instance == null) {
            synchronized (MapStyleManager.class) {
                if (instance == null) {
                    instance = new MapStyleManager();
                }
            }
        }
        return instance;
    }


    private void setAlarm(Context context, long mills, String action, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(action);
        // The action and requestCode identify the PendingIntent, so a second call with the same
        // pair replaces the earlier alarm's intent instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A time already past moves ahead by 86,400,000 ms, one day: asking for 08:00 at 09:30
        // schedules tomorrow at 08:00. setExact is used from API 19 on, where plain set may be
        // deferred.
        if (mills < System.currentTimeMillis()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC, mills + 24 * 60 * 60 * 1000, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC, mills + 24 * 60 * 60 * 1000, pendingIntent);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC, mills, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC, mills, pendingIntent);
            }
        }
    }

    public void setDailyAlarm(Context context, int hour, int minute, String action,int requestCode) {
        Calendar calendar = (Calendar) Calendar.getInstance().clone();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so the alarm falls exactly on the minute rather than
        // at the current second.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        setAlarm(context, calendar.getTimeInMillis(), action, requestCode);
    }

}
