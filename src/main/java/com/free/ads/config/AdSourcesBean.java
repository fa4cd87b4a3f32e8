/*
 * Plain data holder for one network source, set field by field through setters and read back by
 * getters. No field is validated here, so a status, weight or id comes back exactly as it was
 * stored.
 */
package com.free.ads.config;

/**
 * One ad network source of a placement. adPlaceID is the network's unit or placement id, not the
 * app's placement name. adStatus 0 disables the source.
 */
public class AdSourcesBean {

    /**
     * An int that defaults to 0 when never set, so a source whose status is missing counts as
     * disabled under the rule above.
     */
    private int adStatus;
    /**
     * Format, source name, size and screen are kept as strings and never parsed in this class.
     */
    private String adFormatType;
    private String adSourceName;
    private String adPlaceID;
    /**
     * Defaults to 0 when unset; nothing here checks its range.
     */
    private int adWeight;
    private String adSize;
    private String adScreen;

    public int getAdStatus() {
        return adStatus;
    }

    public void setAdStatus(int adStatus) {
        this.adStatus = adStatus;
    }

    public String getAdFormatType() {
        return adFormatType;
    }

    public void setAdFormatType(String adFormatType) {
        this.adFormatType = adFormatType;
    }

    public String getAdSourceName() {
        return adSourceName;
    }

    public void setAdSourceName(String adSourceName) {
        this.adSourceName = adSourceName;
    }

    public String getAdPlaceID() {
        return adPlaceID;
    }

    public void setAdPlaceID(String adPlaceID) {
        this.adPlaceID = adPlaceID;
    }

    public int getAdWeight() {
        return adWeight;
    }

    public void setAdWeight(int adWeight) {
        this.adWeight = adWeight;
    }

    public String getAdSize() {
        return adSize;
    }

    public void setAdSize(String adSize) {
        this.adSize = adSize;
    }

    public String getAdScreen() {
        return adScreen;
    }

    public void setAdScreen(String adScreen) {
        this.adScreen = adScreen;
    }
}
