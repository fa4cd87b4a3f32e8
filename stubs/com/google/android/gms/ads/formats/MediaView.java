// Stand-in for the AdMob SDK's formats.MediaView: a plain view in the ad layouts that shows a grey placeholder
// once NativeAdView.setNativeAd runs.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
