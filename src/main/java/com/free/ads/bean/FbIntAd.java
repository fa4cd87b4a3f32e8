/*
 * Wraps a Facebook Audience Network interstitial. Its listener records timing, reports events and
 * notifies adCallback, and on error it also destroys the SDK item. loadAd registers a test device
 * in debug mode before requesting. isAdAvailable combines the SDK's loaded flag with the 30-minute
 * cache window. showAd removes this object from the AdManager cache before showing it.
 */
package com.free.ads.bean;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.free.ads.AdManager;
import com.free.ads.dialog.AdToastManager;

public class FbIntAd extends AdObject<InterstitialAd> {

    public FbIntAd() {
        adFormatType = "int";
    }


    @Override
    public void destroy() {
        adItem.destroy();
    }

    @Override
    public void setAdListener() {
        adItem.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The error path records the failure flag, finish time and SDK error code, then
                // destroys the item before adCallback is told of the failure.
                isLoadFailed = true;
                loadFinishTime = System.currentTimeMillis();
                reportAdLoadFailedEvent(adError.getErrorCode());
                adItem.destroy();
                if (adCallback != null) {
                    adCallback.onFailed();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                cacheTime = System.currentTimeMillis();
                loadFinishTime = System.currentTimeMillis();
                reportAdLoadSuccessEvent();
                if (adCallback != null) {
                    adCallback.onAdLoaded(FbIntAd.this);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                reportAdClickEvent();
            }

            // The show report is driven by the SDK's impression callback, not by calls to showAd.
            @Override
            public void onLoggingImpression(Ad ad) {
                reportAdShowEvent();
            }
        });
    }

    @Override
    public boolean isAdAvailable() {
        return System.currentTimeMillis() - cacheTime < EXPIRED_TIME
                && adItem.isAdLoaded();
    }

    /**
     * Reports loading while neither an error nor a loaded ad has been seen; once onError sets
     * isLoadFailed, this returns false.
     */
    @Override
    public boolean isLoading() {
        return !isLoadFailed && !adItem.isAdLoaded();
    }

    @Override
    public void loadAd() {
        startLoadTime = System.currentTimeMillis();
        if (AdManager.getInstance().isDebugMode()) {
            // In debug mode a test device id is registered globally through AdSettings before the
            // load starts.
            AdSettings.addTestDevice("85ed90483f3078ef8e27635f217b7b1a");
        }
        adItem.loadAd();
        AdToastManager.showDebugToast(this, 0);
    }


    @Override
    public boolean showAd() {
        try {
            if (isAdAvailable()) {
                AdManager.getInstance().removeFromCache(this);
                adItem.show();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
