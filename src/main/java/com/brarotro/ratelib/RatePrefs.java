/*
 * Persists the rating prompt's state in one private SharedPreferences file reached through the
 * global Utils context: a good-rating flag, a mask flag, a total show count, the count at which
 * masking began, a daily show count and the last show timestamp. Every getter returns 0 or false
 * when its key has never been written. Setters commit with apply(), which updates the in-memory
 * values at once and writes to disk in the background, so a read right after a write already sees
 * the new value.
 */
package com.brarotro.ratelib;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.utils.Utils;

public class RatePrefs {

    /**
     * Name of the preferences file; changing it leaves all previously stored values unread.
     */
    private static final String RATE_LIB_KEY = "rate_lib";

    private static final String HAS_RATE_GOOD_KEY = "has_rate_good_key";
    private static final String RATE_TRY_SHOW_TIMES_KEY = "rate_try_show_times_key";
    /**
     * Written as a long through setMaskStartTime although it holds a show count; each key must
     * keep the same put and get type or the getter throws ClassCastException.
     */
    private static final String MASK_START_TIMES_KEY = "mask_start_times_key";
    private static final String IS_MASK_KEY = "is_mask_key";
    private static final String TODAY_RATE_SHOW_TIMES_KEY = "today_rate_show_times_key";
    private static final String LAST_SHOW_TIME_KEY = "last_show_time_key";

    public static void setTodayShowTimes(int times) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(TODAY_RATE_SHOW_TIMES_KEY, times);
        editor.apply();
    }
    public static void setLastShowTime(long times) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LAST_SHOW_TIME_KEY, times);
        editor.apply();
    }

    public static void setMask(boolean flag) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_MASK_KEY, flag);
        editor.apply();
    }

    public static boolean hasRatedGood() {
        SharedPreferences prefs = getPrefs();
        return prefs.getBoolean(HAS_RATE_GOOD_KEY, false);
    }

    public static void setRatedGood() {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HAS_RATE_GOOD_KEY, true);
        editor.apply();
    }

    public static void setMaskStartTime(long times) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(MASK_START_TIMES_KEY, times);
        editor.apply();
    }

    public static int getTryShowTimes() {
        SharedPreferences prefs = getPrefs();
        return prefs.getInt(RATE_TRY_SHOW_TIMES_KEY, 0);
    }

    public static void incrementTryShowTimes() {
        // Read-then-write: the new value is the stored count plus one, so an absent key becomes 1
        // on the first call.
        int tryShowTimes = getTryShowTimes() + 1;
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(RATE_TRY_SHOW_TIMES_KEY, tryShowTimes);
        editor.apply();
    }

    public static long getLastShowTime() {
        SharedPreferences prefs = getPrefs();
        return prefs.getLong(LAST_SHOW_TIME_KEY, 0);
    }

    public static boolean isMask() {
        SharedPreferences prefs = getPrefs();
        return prefs.getBoolean(IS_MASK_KEY, false);
    }

    public static long getMaskStartTime() {
        SharedPreferences prefs = getPrefs();
        return prefs.getLong(MASK_START_TIMES_KEY, 0);
    }

    public static void incrementTodayShowTimes() {
        setTodayShowTimes(getTodayShowTimes() + 1);
    }

    public static int getTodayShowTimes() {
        SharedPreferences prefs = getPrefs();
        return prefs.getInt(TODAY_RATE_SHOW_TIMES_KEY, 0);
    }

    private static SharedPreferences getPrefs() {
        // MODE_PRIVATE limits the file to this app; Utils must have been initialised with a
        // context before any method here runs.
        return Utils.getContext().getSharedPreferences(RATE_LIB_KEY, Context.MODE_PRIVATE);
    }
}
