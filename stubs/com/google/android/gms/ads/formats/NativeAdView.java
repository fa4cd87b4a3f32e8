// Stand-in for the AdMob SDK's formats.NativeAdView, the base of the two native ad layout roots: it remembers the
// asset views and, on setNativeAd, fills the media view with a grey placeholder, makes the assets report clicks
// and reports the impression. No ad network is contacted.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class NativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    /** The icon view (app install ads) or the advertiser view (content ads). */
    View otherView;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setNativeAd(NativeAd ad) {
        if (mediaView != null) {
            mediaView.setBackgroundColor(Color.LTGRAY);
        }
        for (View view : new View[]{mediaView, headlineView, bodyView, callToActionView, otherView}) {
            if (view != null) {
                view.setOnClickListener(v -> ad.listener.onAdClicked());
            }
        }
        // The impression is reported as soon as the ad is set; the real SDK records it when the ad
        // view becomes visible.
        ad.listener.onAdImpression();
    }
}
