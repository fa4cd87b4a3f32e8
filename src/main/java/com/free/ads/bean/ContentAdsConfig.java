/*
 * Data holder for the house-ad section, filled through its setters: the status flag and the list
 * of ContentAdsBean entries.
 */
package com.free.ads.bean;

import java.util.List;

/**
 * The house ads of the init response (key ads_config). appStatus 1 enables ads; 0 also shows the
 * close button on a house ad.
 */
public class ContentAdsConfig {

    private int appStatus;
    /**
     * Null until setAdsList runs.
     */
    private List<ContentAdsBean> adsList;

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public List<ContentAdsBean> getAdsList() {
        return adsList;
    }

    public void setAdsList(List<ContentAdsBean> adsList) {
        this.adsList = adsList;
    }
}
