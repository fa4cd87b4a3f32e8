/*
 * Root data holder of the ad-network config, carrying the AdPlaceBean list and the lastUpdated
 * marker. Both stay null until their setters run.
 */
package com.free.ads.config;

import java.util.List;

/**
 * The root of the ad-network config: every placement and the version it was updated at.
 */
public class AdsConfigBean {

    /**
     * Stored as an unparsed string.
     */
    private String lastUpdated;
    private List<AdPlaceBean> ads;

    public List<AdPlaceBean> getAds() {
        return ads;
    }

    public void setAds(List<AdPlaceBean> ads) {
        this.ads = ads;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
