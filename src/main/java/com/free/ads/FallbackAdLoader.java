/*
 * Tries the ad sources of one ad place in list order as a fallback chain. start sends the source
 * at currentIndex to a path chosen by its name and format. Each path builds an AdObject wrapper
 * whose callback sends success to onAdLoaded and failure to loadNext, and loadNext advances the
 * index and calls start again. A loaded ad is added to the AdManager cache and passed to the
 * listener, which gets onFailed only after the last source fails. Requests go through each
 * wrapper's own loadAd, and no loading flag is kept on the place bean.
 */
package com.free.ads;

import android.content.Context;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.free.ads.bean.AdObject;
import com.free.ads.bean.AdmobAdvanceAd;
import com.free.ads.bean.AdmobIntAd;
import com.free.ads.bean.AdmobNativeAd;
import com.free.ads.bean.FbIntAd;
import com.free.ads.bean.FbNativeAd;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.config.AdSourcesBean;
import com.free.ads.listener.AdListener2;
import com.free.ads.view2.DisplayUtils;
import com.free.ads.view2.FacebookAppDetector;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.orhanobut.logger.Logger;

import java.util.List;

public class FallbackAdLoader {

    /**
     * Taken from the place bean once. loadSource and loadNext index into it with currentIndex,
     * which starts at 0 and is never reset.
     */
    private final List<AdSourcesBean> adSources;
    private AdListener2 listener;
    private Context context;
    private AdPlaceBean placeBean;
    private int currentIndex;
    /**
     * The latest wrapper of each kind; a later attempt of the same kind overwrites it.
     */
    private FbNativeAd fbNative;
    private FbIntAd fbInterstitial;
    private AdmobNativeAd admobNative;
    private AdmobIntAd admobInterstitial;
    private AdmobAdvanceAd admobAdvance;

    public FallbackAdLoader(Context context, AdPlaceBean bean) {
        this.context = context;
        this.placeBean = bean;
        this.adSources = bean.getAdSources();
    }

    /**
     * Status is not checked here. Among these paths, only the admob native one skips disabled
     * sources. A name and format pair that none of them handles is skipped as a failure.
     */
    private void loadSource(final AdSourcesBean bean) {
        String adFormatType = bean.getAdFormatType();
        String adSourceName = bean.getAdSourceName();
        if (adSourceName.equals("fb") && adFormatType.equals("nav"))
            loadFbNative(bean);
        else if (adSourceName.equals("admob") && adFormatType.equals("nav"))
            loadAdmobNative(bean);
        else if (adSourceName.equals("fb") && adFormatType.equals("int"))
            loadFbInterstitial(bean);
        else if (adSourceName.equals("admob") && adFormatType.equals("int"))
            loadAdmobInterstitial(bean);
        else if (adSourceName.equals("admob") && adFormatType.equals("adv_nav"))
            loadAdmobAdvance(bean);
        else
            loadNext();
    }

    /**
     * Built without a creation time; the wrapper alone carries the request, with size and screen
     * copied from the source.
     */
    private void loadAdmobAdvance(final AdSourcesBean bean) {
        admobAdvance = new AdmobAdvanceAd();
        admobAdvance.setAdPlaceId(placeBean.getAdPlaceID());
        admobAdvance.setAdPlacementId(bean.getAdPlaceID());
        admobAdvance.setWeight(bean.getAdWeight());
        admobAdvance.setAdSize(bean.getAdSize());
        admobAdvance.setAdScreen(bean.getAdScreen());
        admobAdvance.setSourceName(bean.getAdSourceName());
        admobAdvance.setAdCallback(new AdListener2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onAdLoaded(AdObject ad) {
                FallbackAdLoader.this.onAdLoaded(ad);
            }

            @Override
            public void onFailed() {
                FallbackAdLoader.this.loadNext();
            }
        });
        admobAdvance.loadAd();
    }

    private void loadFbNative(final AdSourcesBean bean) {
        // Without a detected Facebook app, the fb paths move straight to the next source,
        // synchronously, before building any ad object.
        if (!FacebookAppDetector.isFacebookInstalled()) {
            loadNext();
            return;
        }
        NativeAd nativeAd = new NativeAd(context, bean.getAdPlaceID());
        fbNative = new FbNativeAd();
        fbNative.setAdPlaceId(placeBean.getAdPlaceID());
        fbNative.setAdPlacementId(bean.getAdPlaceID());
        fbNative.setAdItem(nativeAd);
        fbNative.setAdSize(bean.getAdSize());
        fbNative.setAdScreen(bean.getAdScreen());
        fbNative.setWeight(bean.getAdWeight());
        fbNative.setSourceName(bean.getAdSourceName());
        fbNative.setAdCallback(new AdListener2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onAdLoaded(AdObject ad) {
                FallbackAdLoader.this.onAdLoaded(ad);
            }

            @Override
            public void onFailed() {
                FallbackAdLoader.this.loadNext();
            }
        });
        // The NativeAd was handed to the wrapper with setAdItem, and the request goes through the
        // wrapper rather than through the SDK object.
        fbNative.loadAd();
    }

    private void loadAdmobNative(final AdSourcesBean bean) {
        NativeExpressAdView expressAdView = new NativeExpressAdView(context);
        expressAdView.setAdUnitId(bean.getAdPlaceID());
        // The express view is created and given its unit ID before this status check, so a
        // disabled admob native source still builds a view, which is dropped when loadNext runs.
        if (bean.getAdStatus() == AdPlaceBean.AD_STATUS_OFF) {
            loadNext();//跳过
        } else {
            // Width is DisplayUtils.pxToDp(getScreenWidth()) less a margin. A value of 360 gives
            // 312x300 for "big", and 300x150 or 300x80 for "middle" or "small". Any other size
            // leaves the view unsized.
            if ("big".equals(bean.getAdSize())) {
                int width = DisplayUtils.pxToDp(DisplayUtils.getScreenWidth())-48;
                expressAdView.setAdSize(new AdSize(width,300));
            }
            if ("middle".equals(bean.getAdSize())) {
                int width = DisplayUtils.pxToDp(DisplayUtils.getScreenWidth())-60;
                expressAdView.setAdSize(new AdSize(width,150));
            }
            if ("small".equals(bean.getAdSize())) {
                int width = DisplayUtils.pxToDp(DisplayUtils.getScreenWidth())-60;
                expressAdView.setAdSize(new AdSize(width,80));
            }
            admobNative = new AdmobNativeAd();
            admobNative.setAdPlaceId(placeBean.getAdPlaceID());
            admobNative.setAdPlacementId(bean.getAdPlaceID());
            admobNative.setWeight(bean.getAdWeight());
            admobNative.setAdItem(expressAdView);
            admobNative.setAdSize(bean.getAdSize());
            admobNative.setAdScreen(bean.getAdScreen());
            admobNative.setSourceName(bean.getAdSourceName());
            admobNative.setAdCallback(new AdListener2() {
                @Override
                public void onStart() {

                }

                @Override
                public void onAdLoaded(AdObject ad) {
                    FallbackAdLoader.this.onAdLoaded(ad);
                }

                @Override
                public void onFailed() {
                    FallbackAdLoader.this.loadNext();
                }
            });
            admobNative.loadAd();
        }
    }

    private void loadFbInterstitial(final AdSourcesBean bean) {
        if (!FacebookAppDetector.isFacebookInstalled()) {
            loadNext();
            return;
        }
        InterstitialAd ad = new InterstitialAd(context, bean.getAdPlaceID());
        fbInterstitial = new FbIntAd();
        fbInterstitial.setAdPlaceId(placeBean.getAdPlaceID());
        // Only the interstitial wrappers get a creation time in this class, taken from
        // System.currentTimeMillis.
        fbInterstitial.setCreateTime(System.currentTimeMillis());
        fbInterstitial.setAdItem(ad);
        fbInterstitial.setWeight(bean.getAdWeight());
        fbInterstitial.setAdPlacementId(bean.getAdPlaceID());
        fbInterstitial.setSourceName(bean.getAdSourceName());
        fbInterstitial.setAdCallback(new AdListener2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onAdLoaded(AdObject ad) {
                FallbackAdLoader.this.onAdLoaded(ad);
            }

            @Override
            public void onFailed() {
                FallbackAdLoader.this.loadNext();
            }
        });
        fbInterstitial.loadAd();
    }

    private void loadAdmobInterstitial(final AdSourcesBean bean) {
        com.google.android.gms.ads.InterstitialAd ad = new com.google.android.gms.ads.InterstitialAd(context);
        ad.setAdUnitId(bean.getAdPlaceID());
        admobInterstitial = new AdmobIntAd();
        admobInterstitial.setCreateTime(System.currentTimeMillis());
        admobInterstitial.setAdItem(ad);
        admobInterstitial.setAdPlaceId(placeBean.getAdPlaceID());
        admobInterstitial.setAdPlacementId(bean.getAdPlaceID());
        admobInterstitial.setSourceName(bean.getAdSourceName());
        admobInterstitial.setWeight(bean.getAdWeight());
        admobInterstitial.setAdCallback(new AdListener2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onAdLoaded(AdObject ad) {
                FallbackAdLoader.this.onAdLoaded(ad);
            }

            @Override
            public void onFailed() {
                FallbackAdLoader.this.loadNext();
            }
        });
        admobInterstitial.loadAd();
    }

    /**
     * Returns this after dispatching, or null when the source list is null or empty. In that case
     * no listener callback is made, so a caller that chains must check for null. Each retry from
     * loadNext also passes through here and sends onStart again.
     */
    public FallbackAdLoader start() {
        if (adSources != null && !adSources.isEmpty()) {
            notifyStart();
            loadSource(adSources.get(currentIndex));
            return this;
        }
        return null;
    }

    public FallbackAdLoader setListener(AdListener2 listener) {
        this.listener = listener;
        return this;
    }


    /**
     * Success outlet for every wrapper; the ad is cached before the listener is told.
     */
    public void onAdLoaded(AdObject ad) {
        AdManager.getInstance().addToCache(ad);
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
    }


    /**
     * The position is logged before the increment, so it names the source that just failed. With
     * two sources, a failure at index 1 makes the index 2, which is not below 2, so onFailed goes
     * to the listener. Otherwise start retries with the next source.
     */
    public void loadNext() {
        Logger.e("加载失败，开始加载下一个广告 position = " + currentIndex);
        currentIndex++;
        if (currentIndex < adSources.size()) {
            this.start();
        } else {
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

    /**
     * 通知广告开始加载
     */
    private void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
    }
}
