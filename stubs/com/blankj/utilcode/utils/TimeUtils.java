// Replacement for AndroidUtilCode 1.x's TimeUtils: time spans in a unit and date formatting.
package com.blankj.utilcode.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static long getTimeSpan(long millis0, long millis1, ConstUtils.TimeUnit unit) {
        return Math.abs(millis0 - millis1) / unit.millis;
    }

    public static long getTimeSpanByNow(long millis, ConstUtils.TimeUnit unit) {
        return getTimeSpan(System.currentTimeMillis(), millis, unit);
    }

    public static Date millis2Date(long millis) {
        return new Date(millis);
    }

    public static String millis2String(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }
}
