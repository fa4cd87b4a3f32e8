// Stand-in for the AdMob SDK's formats.NativeAppInstallAdView: the root of the app-install ad layouts.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
        otherView = view;
    }

    public View getIconView() {
        return otherView;
    }
}
