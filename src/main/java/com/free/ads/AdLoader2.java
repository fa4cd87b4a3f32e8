/*
 * Walks the ad sources configured for one ad place, in list order, until one of them loads. start
 * sends the source at currentIndex to a path chosen by its name and format. That path builds an
 * AdObject wrapper whose callback routes success to onAdLoaded and failure to loadNext. loadNext
 * advances the index and re-enters start, so the listener gets onStart once per attempted source
 * and gets onFailed only when the list runs out. The place's loading flag stays set during the
 * walk. Set the listener before start, because events sent while it is null are dropped.
 */
package com.free.ads;

import android.content.Context;

import com.facebook.ads.AdSettings;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.orhanobut.logger.Logger;

import java.util.EnumSet;
import java.util.List;

public class AdLoader2 {

    /**
     * Read once from the place bean in the constructor; start, loadSource and loadNext all index
     * into this same list.
     */
    private final List<AdSourcesBean> adSources;
    private AdListener2 listener;
    private Context context;
    private AdPlaceBean placeBean;
    /**
     * Index of the source now being tried. It starts at 0, only loadNext moves it and nothing
     * resets it, so one instance walks the list once.
     */
    private int currentIndex;
    /**
     * Each of these holds the wrapper built by the latest load of its kind; a later attempt of the
     * same kind replaces it.
     */
    private FbNativeAd fbNative;
    private FbIntAd fbInterstitial;
    private AdmobNativeAd admobNative;
    private AdmobIntAd admobInterstitial;
    private AdmobAdvanceAd admobAdvance;

    public AdLoader2(Context context, AdPlaceBean bean) {
        this.context = context;
        this.placeBean = bean;
        this.adSources = bean.getAdSources();
    }

    /**
     * The name and format pairs are distinct, so one branch runs for a source. A pair that none
     * of them handles counts as a failure.
     */
    private void loadSource(final AdSourcesBean bean) {
        String adFormatType = bean.getAdFormatType();
        String adSourceName = bean.getAdSourceName();
        // A source whose status equals AD_STATUS_OFF is passed over without building anything, and
        // it counts like a failed one.
        if (bean.getAdStatus() == AdPlaceBean.AD_STATUS_OFF) {
            loadNext();//跳过
        } else {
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
    }

    /**
     * No SDK object is built in this method; the wrapper gets the place and source IDs, size and
     * screen, and its own loadAd sends the request.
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
                AdLoader2.this.onAdLoaded(ad);
            }

            @Override
            public void onFailed() {
                AdLoader2.this.loadNext();
            }
        });
        admobAdvance.loadAd();
    }

    private void loadFbNative(final AdSourcesBean bean) {
        // Both fb paths move on to the next source when FacebookAppDetector reports no Facebook
        // app, before any SDK object exists, so the fallback runs synchronously inside this call.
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
                AdLoader2.this.onAdLoaded(ad);
            }

            @Override
            public void onFailed() {
                AdLoader2.this.loadNext();
            }
        });
        if(AdManager.getInstance().isDebugMode()){
            AdSettings.addTestDevice("f4bc2c35701c881ca545e7e2693b4d31");
        }
        // The request is sent on the SDK NativeAd itself, asking it to cache the icon and image
        // media; the wrapper's callback is attached before this.
        nativeAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON, NativeAd.MediaCacheFlag.IMAGE));
    }

    private void loadAdmobNative(final AdSourcesBean bean) {
        NativeExpressAdView expressAdView = new NativeExpressAdView(context);
        expressAdView.setAdUnitId(bean.getAdPlaceID());
        // Width is DisplayUtils.pxToDp(getScreenWidth()) less a margin. If that returns 360, "big"
        // gives 312x300, and "middle" or "small" give 300x150 or 300x80. Any other size string,
        // null included, leaves the view unsized because equals is called on the constant.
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
               AdLoader2.this.onAdLoaded(ad);
            }

            @Override
            public void onFailed() {
                AdLoader2.this.loadNext();
            }
        });
        // In debug mode the request registers a test device; the built request goes to the express
        // view directly, not through the wrapper.
        AdRequest.Builder builder = new AdRequest.Builder();
        if (AdManager.getInstance().isDebugMode()) {
            builder.addTestDevice("05A7E332E205E464D0475AE12A4C8380");
        }
        expressAdView.loadAd(builder.build());
    }

    private void loadFbInterstitial(final AdSourcesBean bean) {
        if (!FacebookAppDetector.isFacebookInstalled()) {
            loadNext();
            return;
        }
        InterstitialAd ad = new InterstitialAd(context, bean.getAdPlaceID());
        fbInterstitial = new FbIntAd();
        fbInterstitial.setAdPlaceId(placeBean.getAdPlaceID());
        fbInterstitial.setAdPlacementId(bean.getAdPlaceID());
        // The interstitial paths stamp the wrapper with its creation time in milliseconds; the
        // native and advanced paths in this class do not.
        fbInterstitial.setCreateTime(System.currentTimeMillis());
        fbInterstitial.setAdItem(ad);
        fbInterstitial.setWeight(bean.getAdWeight());
        fbInterstitial.setSourceName(bean.getAdSourceName());
        fbInterstitial.setAdCallback(new AdListener2() {
            @Override
            public void onStart() {

            }

            @Override
            public void onAdLoaded(AdObject ad) {
                AdLoader2.this.onAdLoaded(ad);
            }

            @Override
            public void onFailed() {
                AdLoader2.this.loadNext();
            }
        });
        if (AdManager.getInstance().isDebugMode()) {
            AdSettings.addTestDevice("f4bc2c35701c881ca545e7e2693b4d31");
        }
        ad.loadAd();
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
                AdLoader2.this.onAdLoaded(ad);
            }

            @Override
            public void onFailed() {
                AdLoader2.this.loadNext();
            }
        });
        AdRequest.Builder builder = new AdRequest.Builder();
        if (AdManager.getInstance().isDebugMode()) {
            builder.addTestDevice("05A7E332E205E464D0475AE12A4C8380");
        }
        ad.loadAd(builder.build());
    }


    public AdLoader2 setListener(AdListener2 listener) {
        this.listener = listener;
        return this;
    }

    /**
     * With a null or empty source list this does nothing, and the listener hears nothing. Every
     * call, including the retries from loadNext, sends onStart, sets the loading flag and
     * dispatches the source at currentIndex.
     */
    public void start() {
        if (adSources != null && !adSources.isEmpty()) {
            notifyStart();
            placeBean.setLoading(true);
            loadSource(adSources.get(currentIndex));
        }
    }

    /**
     * Success outlet for every wrapper callback. The loading flag is cleared and the ad is cached
     * before the listener is told.
     */
    public void onAdLoaded(AdObject ad) {
        placeBean.setLoading(false);
        AdManager.getInstance().addToCache(ad);
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
    }

    public void notifyStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * The index moves before the log line, so the logged position is that of the next source. With
     * three sources, a failure at index 2 makes the index 3, which is not below 3, so the flag is
     * cleared and onFailed is sent once. Otherwise start retries with the next source.
     */
    public void loadNext() {
        currentIndex++;
        Logger.e(placeBean.getAdPlaceID() + "加载失败，开始加载下一个广告 position = " + currentIndex);
        if (currentIndex < adSources.size()) {
            this.start();
        } else {
            placeBean.setLoading(false);
            if (listener != null) {
                listener.onFailed();
            }
        }
    }
}
