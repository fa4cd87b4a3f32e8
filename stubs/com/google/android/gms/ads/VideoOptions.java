// Stand-in for the AdMob SDK's VideoOptions: the placeholder ads play no video, so the options are accepted and ignored.
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
