// Stand-in for the AdMob SDK's formats.NativeContentAd: a placeholder content ad; no ad network is contacted.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeContentAd extends NativeAd {
    public NativeContentAd(String adUnitId, AdListener listener) {
        super(adUnitId, listener);
    }

    public String getAdvertiser() {
        // Made from the ad unit id, not from a served ad.
        return "Advertiser " + adUnitId;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
