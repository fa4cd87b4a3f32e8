/*
 * Renders Google Mobile Ads native formats into a container. An advanced ad wraps either an
 * app-install ad or a content ad. Each is inflated into its big or full layout and filled by the
 * matching populate method; the full layout also gets skip or close controls, and then the view is
 * added. A template ad's express view is added directly. Errors while rendering advanced ads are
 * caught and printed.
 */
package com.free.ads.view2;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.Utils;
import com.free.ads.AdManager;
import com.free.ads.R;
import com.free.ads.bean.AdmobAdvanceAd;
import com.free.ads.bean.AdmobNativeAd;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.listener.AdClickListener;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

/**
 * admob广告渲染器
 */
public class AdmobViewBinder {
    /**
     * 展示大图
     *
     * @param advanceAd   广告
     * @param displayMode 显示模式
     * @param adParent    容器
     */
    public static void showAdmobAdvance(AdmobAdvanceAd advanceAd, int displayMode, ViewGroup adParent) {
        // The container is cleared first, so an early return or a caught exception leaves it empty
        // instead of showing an older ad.
        adParent.removeAllViews();
        if (advanceAd == null) {
            return;
        }
        try {
            if (advanceAd.getAdItem() == null) {
                return;
            }
            NativeAd nativeAd = advanceAd.getAdItem();
            // A native ad of any other subtype renders nothing.
            if (nativeAd instanceof NativeAppInstallAd) {
                NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAd;
                // The layout is inflated without a parent, so the layout attributes on its XML
                // root are ignored and addView gives it the container's default params.
                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(Utils.getContext())
                        .inflate(R.layout.ad_admob_adv_app_big_layout, null);
                // The view is filled in before it is added to the container.
                populateAppInstallView(appInstallAd, adView, displayMode);
                adParent.addView(adView);
            } else if (nativeAd instanceof NativeContentAd) {
                NativeContentAd contentAd = (NativeContentAd) nativeAd;
                NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(Utils.getContext())
                        .inflate(R.layout.ad_admob_adv_content_big_layout, null);
                populateContentView(contentAd, adView, displayMode);
                adParent.addView(adView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示全屏大图
     *
     * @param advanceAd   广告
     * @param displayMode 显示模式
     * @param adParent    容器
     */
    public static void showFullAdmobAdvance(AdmobAdvanceAd advanceAd, int displayMode, ViewGroup adParent, final AdClickListener listener) {
        adParent.removeAllViews();
        if (advanceAd == null) {
            return;
        }
        try {
            if (advanceAd.getAdItem() == null) {
                return;
            }
            NativeAd nativeAd = advanceAd.getAdItem();
            // The place settings are looked up by the ad's place id. If the result is null,
            // bindSkipAndClose throws, and the catch below leaves the container empty.
            AdPlaceBean adPlace = AdManager.getInstance().getAdPlace(advanceAd.getAdPlaceId());
            if (nativeAd instanceof NativeAppInstallAd) {
                NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAd;
                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(Utils.getContext())
                        .inflate(R.layout.ad_admob_adv_app_full_layout, null);
                populateAppInstallView(appInstallAd, adView, displayMode);
                // Skip and close are bound after the content is filled in and before the view is
                // attached.
                AdSkipCloseBinder.bindSkipAndClose(adPlace, adView, listener);
                adParent.addView(adView);
            } else if (nativeAd instanceof NativeContentAd) {
                NativeContentAd contentAd = (NativeContentAd) nativeAd;
                NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(Utils.getContext())
                        .inflate(R.layout.ad_admob_adv_content_full_layout, null);
                populateContentView(contentAd, adView, displayMode);
                AdSkipCloseBinder.bindSkipAndClose(adPlace, adView, listener);
                adParent.addView(adView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 展示admob原生模板广告
     * @param nativeAd 广告
     * @param adParent 容器
     */
    public static void showAdmobNative(AdmobNativeAd nativeAd, ViewGroup adParent) {
        adParent.removeAllViews();
        // Takes the ad out of the manager cache itself, so callers that reach this method directly
        // also remove it.
        AdManager.getInstance().removeFromCache(nativeAd);
        // The ad item is cast to NativeExpressAdView without a null check. A view can only have
        // one parent, so addView throws IllegalStateException if this view is already attached
        // somewhere else.
        NativeExpressAdView adView = (NativeExpressAdView) nativeAd.getAdItem();
        adParent.addView(adView);
    }

    /**
     * The layout must contain the looked-up ids, with the title, body and call-to-action as
     * TextViews and the icon as an ImageView, because the casts below depend on those types.
     */
    public static void populateAppInstallView(NativeAppInstallAd nativeAd, NativeAppInstallAdView adView, int displayMode) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_native_media_view));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_native_title));
        adView.setBodyView(adView.findViewById(R.id.ad_native_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_native_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_native_icon));

        // A display mode of 0 uses the light palette; any other value uses the dark palette.
        if (displayMode == 0) {
            ((TextView) adView.getHeadlineView()).setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.ad_color_title));
            ((TextView) adView.getBodyView()).setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.ad_color_subtitle));
        } else {
            ((TextView) adView.getHeadlineView()).setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.ad_dark_color_title));
            ((TextView) adView.getBodyView()).setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.ad_dark_color_subtitle));
        }
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Same as the app-install version, except that the view with the icon id is registered as the
     * advertiser view. It gets the advertiser text, so it must be a TextView.
     */
    public static void populateContentView(NativeContentAd nativeAd, NativeContentAdView adView, int displayMode) {
        adView.setMediaView(adView.findViewById(R.id.ad_native_media_view));
        adView.setHeadlineView(adView.findViewById(R.id.ad_native_title));
        adView.setBodyView(adView.findViewById(R.id.ad_native_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_native_call_to_action));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_native_icon));
        // A display mode of 0 uses the light palette; any other value uses the dark palette.
        if (displayMode == 0) {
            ((TextView) adView.getHeadlineView()).setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.ad_color_title));
            ((TextView) adView.getBodyView()).setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.ad_color_subtitle));
        } else {
            ((TextView) adView.getHeadlineView()).setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.ad_dark_color_title));
            ((TextView) adView.getBodyView()).setTextColor(ContextCompat.getColor(Utils.getContext(), R.color.ad_dark_color_subtitle));
        }
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }
}
