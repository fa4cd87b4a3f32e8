package com.free.ads.event;

/**
 * Asks the application to finish every open activity.
 */
public class FinishActivityEvent {
}
