/*
 * Defines the shared state and lifecycle of one cached ad from one ad network. Subclasses wrap a
 * network-specific item of type T, load it, report success or failure to an AdListener2, and show
 * it. The item arrives through setAdItem, which immediately calls setAdListener so the item's
 * network callbacks are wired before loadAd runs. Timing fields record load start, load finish and
 * cache time, and the subclasses check availability by comparing cache time against a fixed
 * 30-minute window. Load, show and click events go to analytics only for a single placement id,
 * while debug toasts fire on every load outcome.
 */
package com.free.ads.bean;

import com.free.ads.analytics.AdEventLogger;
import com.free.ads.dialog.AdToastManager;
import com.free.ads.listener.AdCallback;
import com.free.ads.listener.AdListener2;

/**
 * Base class for a cached ad of one ad source.
 */
public abstract class AdObject<T> {

    protected String adSize;
    protected String adPlaceId;
    public String adFormatType;
    protected String adScreen;

    // time the ad was cached, used for expiry
    protected long cacheTime;
    // creation time of the ad object
    protected long createTime;
    protected long startLoadTime;
    protected long loadFinishTime;

    /**
     * Set by the subclasses' failure callbacks; the Facebook subclasses read it in isLoading so
     * that an ad stops counting as loading after an error.
     */
    public boolean isLoadFailed;

    /**
     * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000. Subclasses treat an ad cached at
     * time t as expired once currentTimeMillis minus t reaches this value.
     */
    protected static final int EXPIRED_TIME = 30 * 60 * 1000;

    protected int weight;

    /**
     * Whether the ad is loaded and its cache has not expired.
     */
    public abstract boolean isAdAvailable();

    public abstract boolean isLoading();


    public abstract void loadAd();


    public abstract void destroy();

    /**
     * The Admob interstitial, Admob native and both Facebook subclasses dereference this without a
     * null check, so for them setAdItem must run before loadAd, isLoading or destroy.
     */
    protected T adItem;

    protected String sourceName;

    /**
     * FbNativeAd calls this when its ad is clicked; it is separate from adCallback, which carries
     * load results.
     */
    public AdCallback adClickCallback;

    public AdListener2 adCallback;
    public String adPlacementId;

    /**
     * Returns this so the call can be chained. Subclasses call onAdLoaded or onFailed on this
     * listener.
     */
    public AdObject setAdCallback(AdListener2 adCallback) {
        this.adCallback = adCallback;
        return this;
    }


    public void setAdClickCallback(AdCallback adClickCallback) {
        this.adClickCallback = adClickCallback;
    }


    public abstract boolean showAd();

    @Override
    public String toString() {
        return "AdObject{" +
                "isLoadFailed=" + isLoadFailed +
                ", cacheTime=" + cacheTime +
                ", createTime=" + createTime +
                ", startLoadTime=" + startLoadTime +
                ", loadFinishTime=" + loadFinishTime +
                ", weight=" + weight +
                ", adItem=" + adItem +
                ", adPlaceId='" + adPlaceId + '\'' +
                ", adSize='" + adSize + '\'' +
                ", adPlacementId='" + adPlacementId + '\'' +
                ", sourceName='" + sourceName + '\'' +
                ", adFormatType='" + adFormatType + '\'' +
                '}';
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public T getAdItem() {
        return adItem;
    }

    /**
     * The item is stored before setAdListener runs because subclasses attach their listener to
     * adItem; setting a new item wires listeners onto that new item.
     */
    public void setAdItem(T adContent) {
        this.adItem = adContent;
        setAdListener();
    }

    protected abstract void setAdListener();

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public long getStartLoadTime() {
        return startLoadTime;
    }

    public void setStartLoadTime(long startLoadTime) {
        this.startLoadTime = startLoadTime;
    }

    public long getLoadFinishTime() {
        return loadFinishTime;
    }

    public void setLoadFinishTime(long loadFinishTime) {
        this.loadFinishTime = loadFinishTime;
    }

    public String getAdSize() {
        return adSize;
    }

    public void setAdSize(String adSize) {
        this.adSize = adSize;
    }

    public String getAdPlacementId() {
        return adPlacementId;
    }

    public void setAdPlacementId(String adPlacementId) {
        this.adPlacementId = adPlacementId;
    }


    public String getAdFormatType() {
        return adFormatType;
    }

    public void setAdFormatType(String adFormatType) {
        this.adFormatType = adFormatType;
    }


    public String getAdPlaceId() {
        return adPlaceId;
    }

    public void setAdPlaceId(String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public String getAdScreen() {
        return adScreen;
    }

    public void setAdScreen(String adScreen) {
        this.adScreen = adScreen;
    }

    /**
     * Analytics logging happens only when adPlaceId equals "vpn_unlock2", and the literal-first
     * comparison also handles a null adPlaceId without throwing; the debug toast with code 1 is
     * shown for every placement.
     */
    public void reportAdLoadSuccessEvent() {
        if ("vpn_unlock2".equals(adPlaceId)) {
            AdEventLogger.logReqAdsSuccess(adPlaceId, sourceName, adFormatType);
        }
        AdToastManager.showDebugToast(this, 1);
    }

    public void reportAdLoadFailedEvent(int errorCode) {
        if ("vpn_unlock2".equals(adPlaceId)) {
            AdEventLogger.logReqAdsFailed(adPlaceId, sourceName, adFormatType);
        }
        // The numeric error code is passed to the debug toast as text together with code 2; for
        // example, error 3 becomes "3".
        AdToastManager.showDebugToastWithMessage(this, 2, String.valueOf(errorCode));
    }

    /**
     * Show and click reports use the same single-placement filter and show no toast.
     */
    public void reportAdShowEvent() {
        if ("vpn_unlock2".equals(adPlaceId)) {
            AdEventLogger.logShowAds(adPlaceId, sourceName, adFormatType);
        }
    }

    public void reportAdClickEvent() {
        if ("vpn_unlock2".equals(adPlaceId)) {
            AdEventLogger.logClickAds(adPlaceId, sourceName, adFormatType);
        }
    }


}
