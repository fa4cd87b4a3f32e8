/*
 * Holds the configuration of one ad place: its on/off status, how its sources are prioritized,
 * caching, timing intervals, close-button size, background color and style, and its list of ad
 * sources. The integer constants give the values these fields take, and the string constants name
 * the ad place ids that are looked up elsewhere. Apart from toString, the class has only getters
 * and setters. The only derived value is the close-button size, which falls back to 30 when it is
 * not set. The isLoading flag is kept on the same object as the configuration values.
 */
package com.free.ads.config;

import java.util.List;

public class AdPlaceBean {

    /**
     * Values for adStatus; a new instance starts OFF until a configuration sets it.
     */
    public static final int AD_STATUS_OFF = 0;
    public static final int AD_STATUS_ON = 1;


    /**
     * Values for priorMode; the field defaults to 0, which equals PRIOR_MODE_COMPLEMENT.
     */
    public static final int PRIOR_MODE_COMPLEMENT = 0;
    public static final int PRIOR_MODE_WEIGHT = 1;

    /**
     * 不缓存广告
     */
    public static final int CACHE_MODE_NO_CACHE = 0;
    /**
     * 缓存广告
     */
    public static final int CACHE_MODE_CACHE = 1;

    /**
     * Ad place ids; ContentIntAd looks up TYPE_VPN_QIDONG to read the close-button color,
     * whichever place the ad was shown for.
     */
    public static final String TYPE_VPN_QIDONG = "vpn_qidong";

    public static final String TYPE_VPN_SHOUYE = "vpn_shouye";

    public static final String TYPE_VPN_SHOUYE2 = "vpn_shouye2";

    public static final String TYPE_VPN_CONN = "vpn_conn";

    public static final String TYPE_VPN_CLOSE = "vpn_close";

    public static final String TYPE_VPN_IP_INFO = "vpn_ipinfo";

    public static final String TYPE_VPN_CAIDAN = "vpn_caidan";

    public static final String TYPE_VPN_START_PAGE = "vpn_startpage";

    public static final String TYPE_VPN_PROXY_APP = "vpn_proxyapp";

    public static final String TYPE_VPN_UNLOCK = "vpn_unlock";

    public static final String TYPE_VPN_UNLOCK2 = "vpn_unlock2";

    /**
     * Values for isBack; the field defaults to 1, which is the value of BACK_NOT_MASK.
     */
    public static final int BACK_MASK = 0;
    public static final int BACK_NOT_MASK = 1;

    /**
     * Values for adStyle. The field defaults to AD_STYLE_NORMAL.
     */
    public static final int AD_STYLE_NORMAL = 0;

    public static final int AD_STYLE_CLOSE_ON_BIG_IMAGE = 1;

    private String adPlaceID;
    /**
     * Defaults apply when a configuration leaves a field out: interval 30, showInterval 3, isBack
     * 1.
     */
    private int adStatus = AD_STATUS_OFF;
    private int priorMode;
    private int cacheMode;
    private int cacheCount;
    private int interval = 30;
    private int showInterval = 3;
    /**
     * Stored as given; getShowCloseSize turns 0 or negative values into 30.
     */
    private int showCloseSize;
    /**
     * Passed to Color.parseColor by ContentIntAd, so it must be in a form that method accepts,
     * such as "#RRGGBB".
     */
    private String backGroundColor;
    private int isBack = 1;
    /**
     * Null until set; the getter returns this same list reference.
     */
    private List<AdSourcesBean> adSources;
    /**
     * A runtime flag, changed through setLoading, that sits next to the configuration values.
     */
    private boolean isLoading;
    private int showTime;
    private int adStyle = AD_STYLE_NORMAL;


    public int getAdStyle() {
        return adStyle;
    }

    public void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public int getIsBack() {
        return isBack;
    }

    public void setIsBack(int isBack) {
        this.isBack = isBack;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public List<AdSourcesBean> getAdSources() {
        return adSources;
    }

    public void setAdSources(List<AdSourcesBean> adSources) {
        this.adSources = adSources;
    }

    public int getShowCloseSize() {
        // Non-positive means unset: 0 gives 30, -5 gives 30, 24 stays 24.
        return showCloseSize <= 0 ? 30 : showCloseSize;
    }

    public void setShowCloseSize(int showCloseSize) {
        this.showCloseSize = showCloseSize;
    }

    public String getBackGroundColor() {
        return backGroundColor;
    }

    public void setBackGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public int getPriorMode() {
        return priorMode;
    }

    public void setPriorMode(int priorMode) {
        this.priorMode = priorMode;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public void setShowInterval(int showInterval) {
        this.showInterval = showInterval;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    public int getCacheCount() {
        return cacheCount;
    }

    public void setCacheCount(int cacheCount) {
        this.cacheCount = cacheCount;
    }

    public String getAdPlaceID() {
        return adPlaceID;
    }

    public void setAdPlaceID(String adPlaceID) {
        this.adPlaceID = adPlaceID;
    }

    public int getAdStatus() {
        return adStatus;
    }

    public void setAdStatus(int adStatus) {
        this.adStatus = adStatus;
    }

    @Override
    public String toString() {
        // Prints showCloseSize as stored rather than through the getter, and leaves out adStyle.
        return "AdPlaceBean{" +
                "adPlaceID='" + adPlaceID + '\'' +
                ", adStatus=" + adStatus +
                ", priorMode=" + priorMode +
                ", cacheMode=" + cacheMode +
                ", cacheCount=" + cacheCount +
                ", interval=" + interval +
                ", showInterval=" + showInterval +
                ", showCloseSize=" + showCloseSize +
                ", backGroundColor='" + backGroundColor + '\'' +
                ", isBack=" + isBack +
                ", adSources=" + adSources +
                ", isLoading=" + isLoading +
                ", showTime=" + showTime +
                '}';
    }
}
