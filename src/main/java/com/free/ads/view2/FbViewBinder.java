/*
 * Renders a Facebook native ad into a container, either full screen or in the big layout. Both
 * methods inflate a layout, color the title and body by display mode, fill in the text, icon and
 * cover, add an AdChoices view, register clickable views with the ad and then add it to the
 * container. Full screen hands its close or skip control to AdSkipCloseBinder; the big layout
 * styles its own close button from the place settings. Exceptions are caught and printed.
 */
package com.free.ads.view2;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ConvertUtils;
import com.blankj.utilcode.utils.Utils;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.free.ads.AdManager;
import com.free.ads.R;
import com.free.ads.bean.FbNativeAd;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.listener.AdClickListener;

import java.util.ArrayList;

/**
 * facebook广告渲染器
 */
public class FbViewBinder {

    /***
     * 全屏显示大图
     * @param fbNativeAd 广告
     * @param displayMode 显示模式
     * @param adParent 容器
     * @param listener 关闭监听
     */
    public static void showFullFbNative(FbNativeAd fbNativeAd, int displayMode, ViewGroup adParent, final AdClickListener listener) {
        try {
            // The container is cleared first, so a failure later leaves it empty.
            adParent.removeAllViews();
            NativeAd nativeAd = fbNativeAd.getAdItem();
            // Because a throwaway FrameLayout is passed as root, inflate attaches the layout to it
            // and returns that FrameLayout. adView is therefore the wrapper, and the lookups
            // search its children.
            View adView = LayoutInflater.from(Utils.getContext()).inflate(R.layout.ad_fb_native_full_layout, new FrameLayout(Utils.getContext()));
            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_native_choice_container);
            MediaView adCover = adView.findViewById(R.id.ad_native_media_view);
            ImageView adIcon = adView.findViewById(R.id.ad_native_icon);
            TextView adTitle = adView.findViewById(R.id.ad_native_title);
            TextView adBody = adView.findViewById(R.id.ad_native_body);
            // A display mode of 0 uses the light palette; any other value uses the dark palette.
            if (displayMode == 0) {
                adTitle.setTextColor(Utils.getContext().getResources().getColor(R.color.ad_color_title));
                adBody.setTextColor(Utils.getContext().getResources().getColor(R.color.ad_color_subtitle));
            } else {
                adTitle.setTextColor(Utils.getContext().getResources().getColor(R.color.ad_dark_color_title));
                adBody.setTextColor(Utils.getContext().getResources().getColor(R.color.ad_dark_color_subtitle));
            }
            TextView callToAction = adView.findViewById(R.id.ad_native_call_to_action);
            RelativeLayout adLayout = adView.findViewById(R.id.ad_native_layout);
            // The ad is taken out of the cache before its controls and content are bound.
            AdManager.getInstance().removeFromCache(fbNativeAd);
            //跳过、关闭
            AdSkipCloseBinder.bindSkipAndClose(AdManager.getInstance().getAdPlace(fbNativeAd.getAdPlaceId()), adView, listener);
            // A failure while filling the content skips addView, so the container stays empty even
            // though skip and close were already bound.
            try {
                adTitle.setText(nativeAd.getAdTitle());
                adBody.setText(nativeAd.getAdBody());
                //Download and display the ad icon.
                NativeAd.Image adIconImage = nativeAd.getAdIcon();
                // The icon is only downloaded when the ad has an icon and the layout has a view
                // for it.
                if (adIconImage != null) {
                    if (adIcon != null) {
                        NativeAd.downloadAndDisplayImage(adIconImage, adIcon);
                    }
                }
                //Display the cover image.
                if (adCover != null) {
                    adCover.setNativeAd(nativeAd);
                }

                callToAction.setText(nativeAd.getAdCallToAction());

                // The AdChoices container is made visible and given the AdChoices view for this
                // ad.
                adChoicesContainer.setVisibility(View.VISIBLE);
                AdChoicesView adChoicesView = new AdChoicesView(Utils.getContext(), nativeAd, true);
                adChoicesContainer.addView(adChoicesView);
                ArrayList<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adBody);
                clickableViews.add(adIcon);
                clickableViews.add(adCover);
                clickableViews.add(callToAction);
                // Clicks are registered on the inner ad layout, with the title, body, icon, cover
                // and call-to-action as the clickable views.
                nativeAd.registerViewForInteraction(adLayout, clickableViews);
                // The view is attached only after registration succeeds.
                adParent.addView(adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Big模式
     *
     * @param fbNativeAd  广告
     * @param displayMode 显示模式
     * @param adParent    容器
     * @param listener    关闭监听
     */
    public static void showBigFbNative(FbNativeAd fbNativeAd, int displayMode, ViewGroup adParent, AdClickListener listener) {
        try {
            adParent.removeAllViews();
            NativeAd nativeAd = fbNativeAd.getAdItem();
            View adView = LayoutInflater.from(Utils.getContext()).inflate(R.layout.ad_fb_native_big_layout, new FrameLayout(Utils.getContext()));
            MediaView adCover = adView.findViewById(R.id.ad_native_media_view);
            ImageView adIcon = adView.findViewById(R.id.ad_native_icon);
            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_native_choice_container);
            TextView adTitle = adView.findViewById(R.id.ad_native_title);
            TextView adBody = adView.findViewById(R.id.ad_native_body);
            if (displayMode == 0) {
                adTitle.setTextColor(Utils.getContext().getResources().getColor(R.color.ad_color_title));
                adBody.setTextColor(Utils.getContext().getResources().getColor(R.color.ad_color_subtitle));
            } else {
                adTitle.setTextColor(Utils.getContext().getResources().getColor(R.color.ad_dark_color_title));
                adBody.setTextColor(Utils.getContext().getResources().getColor(R.color.ad_dark_color_subtitle));
            }
            TextView callToAction = adView.findViewById(R.id.ad_native_call_to_action);
            ImageView adClose = adView.findViewById(R.id.ad_native_close);
            // Here the close button gets the listener right away, with no countdown as in the
            // full-screen path.
            adClose.setOnClickListener(listener);
            //Display the cover image.
            if (nativeAd.getAdCoverImage() != null) {
                // The cover is only bound when the ad has a cover image.
                adCover.setNativeAd(nativeAd);
            }
            if (nativeAd.getAdIcon() != null) {
                if (adIcon != null) {
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
                }
            }

            AdChoicesView adChoicesView = new AdChoicesView(Utils.getContext(), nativeAd, true);
            adChoicesContainer.addView(adChoicesView);

            final AdPlaceBean adPlace = AdManager.getInstance().getAdPlace(fbNativeAd.getAdPlaceId());
            // With a null place, the close button keeps the size and background from its layout.
            if (adPlace != null) {
                int size = ConvertUtils.dp2px(adPlace.getShowCloseSize());
                GradientDrawable gradientDrawable = (GradientDrawable) adClose.getBackground().mutate();
                if (!TextUtils.isEmpty(adPlace.getBackGroundColor())) {
                    gradientDrawable.setColor(Color.parseColor(adPlace.getBackGroundColor()));
                }
                // The new params replace those from the XML: a square of the set size, aligned
                // right (and to the end from API 17 for right-to-left layouts), with a 2dp bottom
                // margin. The close button must sit directly inside a RelativeLayout.
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(size, size);
                rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    rp.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
                rp.setMargins(0, 0, 0, ConvertUtils.dp2px(2));
                adClose.setLayoutParams(rp);
            }

            adTitle.setText(nativeAd.getAdTitle());
            adBody.setText(nativeAd.getAdBody());
            callToAction.setText(nativeAd.getAdCallToAction());

            ArrayList<View> clickableViews = new ArrayList<>();
            clickableViews.add(adCover);
            clickableViews.add(adIcon);
            clickableViews.add(adTitle);
            clickableViews.add(adBody);
            clickableViews.add(callToAction);
            // Clicks are registered on the container itself rather than on an inner layout as in
            // the full-screen path.
            nativeAd.registerViewForInteraction(adParent, clickableViews);
            // The view is attached last, after the content and click registration are done.
            adParent.addView(adView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
