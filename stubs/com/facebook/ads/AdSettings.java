// Stand-in for the Audience Network SDK's AdSettings: test devices mean nothing to the placeholder ads, so they
// are accepted and ignored; no ad network is contacted.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceHash) {
    }
}
