/*
 * Shared date patterns in public static fields, a relative-time label for a gap in seconds, and a
 * calendar-day comparison.
 */
package com.zendetor.tool;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化工具类
 */

public class TimeFormatter {

    /**
     * These patterns format in the default locale and time zone, and as public non-final fields
     * any caller may replace them.
     */
    public static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    public static DateFormat chineseFullDateFormat = new SimpleDateFormat("yyyy年M月d日");
    public static DateFormat chineseMonthDayTimeFormat = new SimpleDateFormat("M月d日 HH:mm");
    public static DateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    public static DateFormat slashMonthDayFormat = new SimpleDateFormat("MM/dd");
    public static DateFormat chineseMonthDayFormat = new SimpleDateFormat("M月d日");

    /**
     * The difference is taken in seconds, and a negative one gives "刚刚". For example, 150 gives
     * 150/60 = 2 minutes, and 3599 gives 59. From 48 h up to 96 h it shows 2 or 3 days.
     */
    public static String formatRelativeTime(long later, long now) {
        // Both arguments are seconds since the epoch, as the conversion below shows; 7200 gives
        // 2小时前, and 100000 gives 昨天 because it lies between 24 and 48 hours.
        long ago = later - now;
        if (ago < 60) {
            return "刚刚";
        } else if (ago < 60 * 2) {
            return "1分钟前";
        } else if (ago < 60 * 60) {
            return ago / 60 + "分钟前";
        } else if (ago < 60 * 60 * 24) {
            return ago / 60 / 60 + "小时前";
        } else if (ago < 60 * 60 * 48) {
            return "昨天";
        } else if (ago < 60 * 60 * 24 * 4) {
            return (ago / 60 / 60 / 24) + "天前";
        } else {
            // Past four days, the label is the now argument turned into milliseconds and formatted
            // as month and day.
            return formatMonthDay(new Date(now * 1000));
        }
    }

    public static String formatMonthDay(Date date) {
        return chineseMonthDayFormat.format(date);
    }

    /**
     * 判断两个date是否是同一天
     */
    public static boolean isSameDay(Date date1, Date date2) {
        // Compares year, month and day of month in the default time zone; a null on either side
        // gives false.
        boolean isSameDay = false;
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            int year = cal1.get(Calendar.YEAR);
            int month = cal1.get(Calendar.MONTH);
            int day = cal1.get(Calendar.DAY_OF_MONTH);

            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);

            int year2 = cal2.get(Calendar.YEAR);
            int month2 = cal2.get(Calendar.MONTH);
            int day2 = cal2.get(Calendar.DAY_OF_MONTH);

            isSameDay = year == year2 && month == month2 && day == day2;
        }

        return isSameDay;
    }
}
