/*
 * Data holder for the family-product list, reusing ContentAdsBean for each entry. The list stays
 * null until setFamilyList is called.
 */
package com.free.ads.bean;

import java.util.List;

/**
 * The family products of the init response (key family_config).
 */
public class FamilyAdsConfig {

    private List<ContentAdsBean> familyList;

    public List<ContentAdsBean> getFamilyList() {
        return familyList;
    }

    public void setFamilyList(List<ContentAdsBean> familyList) {
        this.familyList = familyList;
    }
}
