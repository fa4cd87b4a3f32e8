/*
 * Declares a single no-argument callback, onAdEvent, for ad event notifications.
 */
package com.free.ads.listener;

public interface AdCallback {
    void onAdEvent();
}
