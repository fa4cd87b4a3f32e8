/*
 * Wraps an AdMob interstitial whose SDK listener records load timing, reports outcomes and
 * notifies adCallback. loadAd stamps the start time and sends a request, adding a test device in
 * debug mode. On success, onAdLoaded stamps cacheTime, and isAdAvailable checks that time against
 * the 30-minute window together with the SDK's own loaded flag. showAd removes this object from
 * the AdManager cache before showing, so a shown interstitial is not handed out again.
 */
package com.free.ads.bean;

import com.free.ads.AdManager;
import com.free.ads.dialog.AdToastManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobIntAd extends AdObject<InterstitialAd> {

    @Override
    public void setAdListener() {
        adItem.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                loadFinishTime = System.currentTimeMillis();
                reportAdLoadFailedEvent(errorCode);
                if (adCallback != null) {
                    adCallback.onFailed();
                }
            }

            // Leaving the application is counted as a click.
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                reportAdClickEvent();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Both stamps are taken here; together with startLoadTime from loadAd they give
                // the load duration, for example a start of 1000 and a finish of 1800 means 800
                // ms.
                cacheTime = System.currentTimeMillis();
                loadFinishTime = System.currentTimeMillis();
                reportAdLoadSuccessEvent();
                if (adCallback != null) {
                    adCallback.onAdLoaded(AdmobIntAd.this);
                }

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    public AdmobIntAd() {
        adFormatType = "int";
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isAdAvailable() {
        return System.currentTimeMillis() - cacheTime < EXPIRED_TIME
                && adItem.isLoaded();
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
        // The debug toast uses code 0 for a load request, as distinct from 1 for success and 2 for
        // failure.
        AdToastManager.showDebugToast(this, 0);
    }

    @Override
    public boolean showAd() {
        // Any exception from the availability check or from show is caught and printed, and the
        // method then returns false.
        try {
            if (isAdAvailable()) {
                reportAdShowEvent();
                // Because removal happens before show, this object is dropped from the cache even
                // if show then throws.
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
