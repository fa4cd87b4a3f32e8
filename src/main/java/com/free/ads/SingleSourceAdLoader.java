/*
 * Loads one given ad source for an ad place, with no fallback. start sends onStart and dispatches
 * the source by its name and format. The chosen path builds an AdObject wrapper whose callback
 * forwards success to onAdLoaded and failure to onFailed. Either outcome only reaches the
 * listener: unlike AdLoader2 and FallbackAdLoader, nothing here adds the ad to the AdManager cache
 * or touches the place's loading flag. Set the listener before start, because events sent while it
 * is null are dropped.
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

public class SingleSourceAdLoader {

    /**
     * The one source this loader tries, fixed at construction; the place bean supplies only its
     * own ID to the wrappers, and its source list is not read.
     */
    private AdSourcesBean source;
    private AdListener2 listener;
    private Context context;
    private AdPlaceBean placeBean;
    /**
     * Hold the wrapper built by the path that ran; each start sets at most one of them.
     */
    private FbNativeAd fbNative;
    private FbIntAd fbInterstitial;
    private AdmobNativeAd admobNative;
    private AdmobIntAd admobInterstitial;
    private AdmobAdvanceAd admobAdvance;

    public SingleSourceAdLoader(Context context, AdPlaceBean bean, AdSourcesBean source) {
        this.context = context;
        this.placeBean = bean;
        this.source = source;
    }

    /**
     * Only one branch can match. A disabled source (status 0), or a name and format pair that no
     * branch handles, reports failure after onStart has already been sent.
     */
    private void loadSource() {
        String adFormatType = source.getAdFormatType();
        String adSourceName = source.getAdSourceName();
        // Checked before dispatch, so a disabled source never builds an SDK object; it fails right
        // after the onStart that start has already sent.
        if (source.getAdStatus() == AdPlaceBean.AD_STATUS_OFF) {
            onFailed();//跳过
        } else {
            if (adSourceName.equals("fb") && adFormatType.equals("nav"))
                loadFbNative(source);
            else if (adSourceName.equals("admob") && adFormatType.equals("nav"))
                loadAdmobNative(source);
            else if (adSourceName.equals("fb") && adFormatType.equals("int"))
                loadFbInterstitial(source);
            else if (adSourceName.equals("admob") && adFormatType.equals("int"))
                loadAdmobInterstitial(source);
            else if (adSourceName.equals("admob") && adFormatType.equals("adv_nav"))
                loadAdmobAdvance(source);
            else
                onFailed();
        }
    }


    private void loadAdmobAdvance(final AdSourcesBean bean) {
        admobAdvance = new AdmobAdvanceAd();
        admobAdvance.setAdPlaceId(placeBean.getAdPlaceID());
        // Here the advanced native wrapper also gets a creation time, as the interstitial ones do;
        // the native paths do not set it.
        admobAdvance.setCreateTime(System.currentTimeMillis());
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
                SingleSourceAdLoader.this.onAdLoaded(ad);
            }

            @Override
            public void onFailed() {
                SingleSourceAdLoader.this.onFailed();
            }
        });
        admobAdvance.loadAd();
    }

    private void loadFbNative(final AdSourcesBean bean) {
        // Without a detected Facebook app, both fb paths report failure at once, synchronously
        // inside start, before any SDK object exists.
        if (!FacebookAppDetector.isFacebookInstalled()) {
            onFailed();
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
                SingleSourceAdLoader.this.onAdLoaded(ad);
            }

            @Override
            public void onFailed() {
                SingleSourceAdLoader.this.onFailed();
            }
        });
        // The request goes through the wrapper, which was handed the NativeAd via setAdItem.
        fbNative.loadAd();
    }

    private void loadAdmobNative(final AdSourcesBean bean) {
        NativeExpressAdView expressAdView = new NativeExpressAdView(context);
        expressAdView.setAdUnitId(bean.getAdPlaceID());
        // Width is DisplayUtils.pxToDp(getScreenWidth()) minus a margin. A value of 360 gives
        // 312x300 for "big", 300x150 for "middle" and 300x80 for "small". Any other size, null
        // included, leaves the view unsized because equals is called on the constant.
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
                SingleSourceAdLoader.this.onAdLoaded(ad);
            }

            @Override
            public void onFailed() {
                SingleSourceAdLoader.this.onFailed();
            }
        });
        admobNative.loadAd();
    }

    private void loadFbInterstitial(final AdSourcesBean bean) {
        if (!FacebookAppDetector.isFacebookInstalled()) {
            onFailed();
            return;
        }
        InterstitialAd ad = new InterstitialAd(context, bean.getAdPlaceID());
        fbInterstitial = new FbIntAd();
        fbInterstitial.setAdPlaceId(placeBean.getAdPlaceID());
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
                SingleSourceAdLoader.this.onAdLoaded(ad);
            }

            @Override
            public void onFailed() {
                SingleSourceAdLoader.this.onFailed();
            }
        });
        fbInterstitial.loadAd();
    }

    private void loadAdmobInterstitial(final AdSourcesBean bean) {
        // Interstitials get only a unit ID and the wrapper's IDs and weight; size and screen are
        // not copied for them.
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
                SingleSourceAdLoader.this.onAdLoaded(ad);
            }

            @Override
            public void onFailed() {
                SingleSourceAdLoader.this.onFailed();
            }
        });
        admobInterstitial.loadAd();
    }

    /**
     * With a null place or source nothing happens and no callback fires, yet this is still
     * returned, so the return value does not show whether loading began. Otherwise onStart is sent
     * before loadSource, so it comes before any synchronous failure.
     */
    public SingleSourceAdLoader start() {
        if (placeBean != null && source != null) {
            notifyStart();
            loadSource();
        }
        return this;
    }

    public SingleSourceAdLoader setListener(AdListener2 listener) {
        this.listener = listener;
        return this;
    }


    /**
     * Forwards the wrapper's loaded ad to the listener only; no caching happens here.
     */
    public void onAdLoaded(AdObject ad) {
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
    }

    /**
     * The single failure outlet. It serves a disabled source, an unhandled name and format pair, a
     * missing Facebook app, and every wrapper's failure callback.
     */
    public void onFailed() {
        if (listener != null) {
            listener.onFailed();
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
