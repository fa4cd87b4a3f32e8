/*
 * Sends ad lifecycle events to the Facebook app events logger, building each event name from the
 * ad place id, source name, placement id and a fixed suffix. An event is dropped when any of its
 * identifying parts is empty. One static logger, created when the class loads, is shared by every
 * method.
 */
package com.free.ads.analytics;

import android.text.TextUtils;

import com.blankj.utilcode.utils.Utils;
import com.facebook.appevents.AppEventsLogger;

public class AdEventLogger {


    /**
     * Created at class load, so the utility context must already be initialized before this class
     * is first touched.
     */
    public static AppEventsLogger logger = AppEventsLogger.newLogger(Utils.getContext());

    public static void logEvent(String eventName) {
        if (!TextUtils.isEmpty(eventName)) {
            logger.logEvent(eventName);
        }
    }

    public static void logReqAdsSuccess(String adPlaceId, String sourceName, String placementId) {
        logAdEvent(adPlaceId, sourceName, placementId, "ReqAdsSuccess");
    }

    public static void logAdEvent(String adPlaceId, String sourceName, String placementId, String eventName) {
        if (!TextUtils.isEmpty(adPlaceId) && !TextUtils.isEmpty(sourceName) && !TextUtils.isEmpty(placementId)) {
            // Parts are joined with no separator, e.g. "vpn_conn" + "admob" + "123" + "ShowAds"
            // gives "vpn_connadmob123ShowAds"; eventName itself is not checked, and a null one
            // would be appended as the text null.
            logger.logEvent(adPlaceId + sourceName + placementId + eventName);
        }
    }

    public static void logCanShowAds(String adPlaceId) {
        if (!TextUtils.isEmpty(adPlaceId)) {
            logger.logEvent("CanShowAds" + adPlaceId);
        }

    }

    public static void logReqAdsFailed(String adPlaceId, String sourceName, String placementId) {
        // Repeats the check that logAdEvent performs, so the outcome is the same as calling
        // logAdEvent directly.
        if (!TextUtils.isEmpty(adPlaceId) && !TextUtils.isEmpty(sourceName) && !TextUtils.isEmpty(placementId)) {
            logAdEvent(adPlaceId, sourceName, placementId, "ReqAdsFailed");
        }

    }

    public static void logShowAds(String adPlaceId, String sourceName, String placementId) {
        logAdEvent(adPlaceId, sourceName, placementId, "ShowAds");
    }

    public static void logClickAds(String adPlaceId, String sourceName, String placementId) {
        logAdEvent(adPlaceId, sourceName, placementId, "ClickAds");
    }


}
