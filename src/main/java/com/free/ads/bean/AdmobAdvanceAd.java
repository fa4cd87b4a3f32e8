/*
 * Loads an AdMob native advanced ad through an AdLoader that accepts either an app-install ad or a
 * content ad, stores whichever one arrives as the item, and notifies adCallback. Unlike the other
 * subclasses, it builds its own loader inside loadAd, so isLoading stays false until loadAd has
 * run, and setAdListener has nothing to wire. Click, failure and impression events all come
 * through one AdListener attached to the builder. Showing hands off to NativeIntAd by placement id
 * instead of rendering the item here.
 */
package com.free.ads.bean;

import com.blankj.utilcode.utils.Utils;
import com.free.ads.AdManager;
import com.free.ads.mix.NativeIntAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.orhanobut.logger.Logger;

public class AdmobAdvanceAd extends AdObject<NativeAd> {

    /**
     * Set by either format's loaded callback; isAdAvailable requires it in addition to the cache
     * time window.
     */
    private boolean isLoaded = false;

    @Override
    protected void setAdListener() {

    }

    public AdmobAdvanceAd() {
        adFormatType = "adv_nav";
    }

    private AdLoader adLoader;

    @Override
    public void destroy() {
        // Destroys only the two native formats requested in loadAd; a null item, which is the
        // state before any load completes, is skipped.
        if (adItem != null) {
            if (adItem instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) adItem).destroy();
            } else if (adItem instanceof NativeContentAd) {
                ((NativeContentAd) adItem).destroy();
            }
        }
    }

    @Override
    public boolean isAdAvailable() {
        return System.currentTimeMillis() - cacheTime < EXPIRED_TIME
                && isLoaded;
    }

    @Override
    public boolean isLoading() {
        return adLoader != null && adLoader.isLoading();
    }

    @Override
    public void loadAd() {
        // Uses the application context from Utils and adPlacementId as the ad unit, so
        // adPlacementId must be set before this call.
        AdLoader.Builder builder = new AdLoader.Builder(Utils.getContext(), adPlacementId);

        // Both format callbacks run the same steps: mark the ad loaded, store it through
        // setAdItem, report success, then notify adCallback if one is set.
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                AdmobAdvanceAd.this.isLoaded = true;
                AdmobAdvanceAd.this.setAdItem(ad);
                reportAdLoadSuccessEvent();
                if (adCallback != null) {
                    adCallback.onAdLoaded(AdmobAdvanceAd.this);
                }
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                AdmobAdvanceAd.this.isLoaded = true;
                AdmobAdvanceAd.this.setAdItem(ad);
                reportAdLoadSuccessEvent();
                if (adCallback != null) {
                    adCallback.onAdLoaded(AdmobAdvanceAd.this);
                }
            }
        });

        // Video in the native ad starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Logger.i("onAdClicked");
                reportAdClickEvent();
            }

            // A failure sets isLoadFailed and passes the SDK error code to the failure report
            // before adCallback is told.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                isLoadFailed = true;
                Logger.i("onAdFailedToLoad errorCode = " + errorCode);
                reportAdLoadFailedEvent(errorCode);
                if (adCallback != null) {
                    adCallback.onFailed();
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                reportAdShowEvent();
            }
        });

        adLoader = builder.build();
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        if (AdManager.getInstance().isDebugMode()){
            requestBuilder.addTestDevice("71FAA22C06EF7509EFE3940B9B552781");
        }
        adLoader.loadAd(requestBuilder.build());
    }

    @Override
    public boolean showAd() {

        boolean isAdShown = false;
        // The method returns true as soon as NativeIntAd.show has been called; it does not wait
        // for the ad to appear.
        if (isAdAvailable()) {
            NativeIntAd.show(Utils.getContext(), adPlacementId);
            isAdShown = true;
        }
        return isAdShown;
    }
}
