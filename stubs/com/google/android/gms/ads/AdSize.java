// Stand-in for the AdMob SDK's AdSize: a width and height in dp for the placeholder NativeExpressAdView.
package com.google.android.gms.ads;

public class AdSize {
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
