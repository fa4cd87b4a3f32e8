/*
 * Sends a loaded ad object to the renderer that matches its concrete type and its screen and size
 * settings. showAdInGroup takes the ad out of the manager cache, clears the container and makes it
 * visible, then picks an Admob template, Admob advanced (full or big) or Facebook native (full or
 * big) renderer. showAdInGroupAtDefault fills in the display mode from the manager.
 */
package com.free.ads.view2;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.free.ads.AdManager;
import com.free.ads.bean.AdObject;
import com.free.ads.bean.AdmobAdvanceAd;
import com.free.ads.bean.AdmobNativeAd;
import com.free.ads.bean.FbNativeAd;
import com.free.ads.listener.AdClickListener;

public class AdShowHelper {
    public static void showAdInGroup(AdObject adObject, ViewGroup adParent, int displayMode, final AdClickListener listener) {
        // The cache removal and the clearing happen before any type check, so they take effect
        // even when no branch below renders anything.
        AdManager.getInstance().removeFromCache(adObject);
        adParent.removeAllViews();
        adParent.setVisibility(View.VISIBLE);
        if (adObject instanceof AdmobNativeAd) {
            //admob原生模板广告
            AdmobViewBinder.showAdmobNative((AdmobNativeAd) adObject, adParent);
        } else if (adObject instanceof AdmobAdvanceAd) {
            // Full screen needs the screen setting "full", and the place "vpn_shouye2" is always
            // excluded; that place falls through to the size check.
            if (TextUtils.equals(adObject.getAdScreen(), "full") && !TextUtils.equals(adObject.getAdPlaceId(), "vpn_shouye2")) {
                //admob 全屏
                AdmobViewBinder.showFullAdmobAdvance((AdmobAdvanceAd) adObject, displayMode, adParent, listener);
            } else {
                // Any size other than "big" leaves the container empty but visible.
                if (TextUtils.equals(adObject.getAdSize(), "big")) {
                    //admob 小屏
                    AdmobViewBinder.showAdmobAdvance((AdmobAdvanceAd) adObject, displayMode, adParent);
                }
            }
        } else if (adObject instanceof FbNativeAd) {
            // Facebook ads have no place exclusion; a full screen setting takes priority over the
            // size.
            if (TextUtils.equals(adObject.getAdScreen(), "full")) {
                //fb 全屏
                FbViewBinder.showFullFbNative((FbNativeAd) adObject, displayMode, adParent, listener);
            } else if ("big".equals(adObject.getAdSize())) {
                //fb 小屏
                FbViewBinder.showBigFbNative((FbNativeAd) adObject, displayMode, adParent, listener);
            }
        }
    }

    public static void showAdInGroupAtDefault(AdObject adObject, ViewGroup adParent, final AdClickListener listener) {
        showAdInGroup(adObject, adParent, AdManager.getInstance().getPlaceDisplayMode(), listener);
    }
}
