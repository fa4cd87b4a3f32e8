// Stand-in for the AdMob SDK's AdRequest: an empty request; test devices are accepted and ignored, no ad network is contacted.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
