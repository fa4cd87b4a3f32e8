// Stand-in for the AdMob SDK's formats.NativeContentAdView: the root of the content ad layouts.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdvertiserView(View view) {
        otherView = view;
    }

    public View getAdvertiserView() {
        return otherView;
    }
}
