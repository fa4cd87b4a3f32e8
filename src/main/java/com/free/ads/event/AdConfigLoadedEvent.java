package com.free.ads.event;

/**
 * Posted when a newer ad config has been stored.
 */
public class AdConfigLoadedEvent {
}
