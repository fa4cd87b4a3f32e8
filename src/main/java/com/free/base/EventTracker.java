/*
 * Sends each non-empty event name to the Facebook App Events logger. When eventBusEnabled is set,
 * it also posts the name on EventBus as a TextHolder for in-app subscribers.
 */
package com.free.base;

import android.text.TextUtils;

import com.blankj.utilcode.utils.Utils;
import com.facebook.appevents.AppEventsLogger;
import com.free.base.model.TextHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * facebook 数据统计
 */

public class EventTracker {
    public static boolean eventBusEnabled = false;

    /**
     * Created when the class loads, so Utils must already hold a context before EventTracker is
     * first used.
     */
    public static AppEventsLogger facebookLogger = AppEventsLogger.newLogger(Utils.getContext());

    public static void logEvent(String event) {
        if (!TextUtils.isEmpty(event)) {
            facebookLogger.logEvent(event);
            if (eventBusEnabled) {
                EventBus.getDefault().post(new TextHolder(event));
            }
        }
    }
}
