/*
 * Wraps an AdMob native express view. loadAd sends a request into the view, and the view's
 * listener either marks isLoaded and stamps cacheTime on success or sets isLoadFailed on error;
 * both outcomes report events and notify adCallback. Availability requires the local flag and a
 * cache younger than 30 minutes. Showing does not attach the view here; it starts AdmobNativeIntAd
 * with the placement id.
 */
package com.free.ads.bean;

import com.blankj.utilcode.utils.Utils;
import com.free.ads.AdManager;
import com.free.ads.admob.AdmobNativeIntAd;
import com.free.ads.dialog.AdToastManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.orhanobut.logger.Logger;

public class AdmobNativeAd extends AdObject<NativeExpressAdView> {

    /**
     * Set only by onAdLoaded and never reset, so an expired ad stays marked loaded but fails the
     * time check in isAdAvailable.
     */
    private boolean isLoaded = false;

    @Override
    public void setAdListener() {
        adItem.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Logger.d("onAdClosed adPlaceId = " + adPlaceId);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                isLoadFailed = true;
                reportAdLoadFailedEvent(errorCode);
                if (adCallback != null) {
                    adCallback.onFailed();
                }
            }

            // Leaving the application is reported as a click.
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                reportAdClickEvent();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isLoaded = true;
                // This stamp starts the 30-minute availability window that isAdAvailable checks.
                cacheTime = System.currentTimeMillis();
                reportAdLoadSuccessEvent();
                if (adCallback != null) {
                    adCallback.onAdLoaded(AdmobNativeAd.this);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    public AdmobNativeAd() {
        adFormatType = "nav";
    }

    @Override
    public void destroy() {
        adItem.destroy();
    }

    @Override
    public boolean isAdAvailable() {
        return System.currentTimeMillis() - cacheTime < EXPIRED_TIME
                && isLoaded;
    }

    @Override
    public boolean isLoading() {
        return adItem.isLoading();
    }

    @Override
    public void loadAd() {
        startLoadTime = System.currentTimeMillis();
        AdRequest.Builder builder = new AdRequest.Builder();
        if (AdManager.getInstance().isDebugMode()) {
            builder.addTestDevice("71FAA22C06EF7509EFE3940B9B552781");
        }
        adItem.loadAd(builder.build());
        AdToastManager.showDebugToast(this, 0);
    }

    @Override
    public boolean showAd() {
        boolean isAdShown = false;
        // A true result means AdmobNativeIntAd.show was invoked with the application context, not
        // that the ad was rendered.
        if (isAdAvailable()) {
            AdmobNativeIntAd.show(Utils.getContext(), adPlacementId);
            isAdShown = true;
        }
        return isAdShown;
    }


}
