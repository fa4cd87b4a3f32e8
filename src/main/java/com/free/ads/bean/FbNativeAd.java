/*
 * Wraps a Facebook Audience Network native ad. The listener stamps cacheTime on load, sets
 * isLoadFailed on error, reports each event, and forwards clicks to adClickCallback as well as to
 * analytics. Availability combines the SDK's loaded flag with the 30-minute cache window. Showing
 * starts NativeIntAd with the placement id instead of rendering the item here.
 */
package com.free.ads.bean;

import com.blankj.utilcode.utils.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.free.ads.AdManager;
import com.free.ads.dialog.AdToastManager;
import com.free.ads.mix.NativeIntAd;

public class FbNativeAd extends AdObject<NativeAd> {

    public FbNativeAd() {
        adFormatType = "nav";
    }

    @Override
    public void destroy() {
        adItem.destroy();
    }

    @Override
    public void setAdListener() {
        adItem.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                isLoadFailed = true;
                reportAdLoadFailedEvent(adError.getErrorCode());
                if (adCallback != null) {
                    adCallback.onFailed();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                cacheTime = System.currentTimeMillis();
                reportAdLoadSuccessEvent();
                if (adCallback != null) {
                    adCallback.onAdLoaded(FbNativeAd.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click is reported to analytics first, then passed to adClickCallback if one is
                // set.
                reportAdClickEvent();
                if (adClickCallback != null) {
                    adClickCallback.onAdEvent();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                reportAdShowEvent();
            }
        });
    }

    @Override
    public boolean isAdAvailable() {
        return System.currentTimeMillis() - cacheTime < EXPIRED_TIME && adItem.isAdLoaded();
    }

    @Override
    public boolean isLoading() {
        // Stays true from construction until either an error sets isLoadFailed or the SDK reports
        // the ad loaded.
        return !isLoadFailed && !adItem.isAdLoaded();
    }

    @Override
    public void loadAd() {
        startLoadTime = System.currentTimeMillis();
        if (AdManager.getInstance().isDebugMode()) {
            AdSettings.addTestDevice("85ed90483f3078ef8e27635f217b7b1a");
        }
        // MediaCacheFlag.ALL asks the SDK to cache all of the ad's media assets as part of the
        // load.
        adItem.loadAd(NativeAd.MediaCacheFlag.ALL);
        AdToastManager.showDebugToast(this, 0);
    }

    @Override
    public boolean showAd() {
        boolean isAdShown = false;
        // A true result means NativeIntAd.show was started with the application context, not that
        // the ad was rendered.
        if (isAdAvailable()) {
            NativeIntAd.show(Utils.getContext(), adPlacementId);
            isAdShown = true;
        }
        return isAdShown;
    }

}
