/*
 * Full-screen activity that shows an AdMob native express ad cached by AdManager under a placement
 * id passed in the intent. onCreate fills the header with this app's icon and name. It then takes
 * the ad view from the cache, moves it into the ad layout, slides it up and reports a show event.
 * Back presses are ignored, so only the close button finishes, and onDestroy destroys the ad.
 */
package com.free.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.Utils;
import com.free.ads.AdManager;
import com.free.ads.R;
import com.free.ads.base.BaseAdActivity;
import com.free.ads.bean.AdmobNativeAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdmobNativeIntAd extends BaseAdActivity implements View.OnClickListener {

    private NativeExpressAdView nativeExpressAdView;

    private AdmobNativeAd admobNativeAd;

    /**
     * Container the ad view is added to; initViews sets it, so it must run before showNativeAds.
     */
    FrameLayout audienceNativeAdLayout;

    private void initViews() {
        ((ImageView) findViewById(R.id.ad_native_app_icon)).setImageDrawable(AppUtils.getAppIcon(Utils.getContext()));
        ((TextView) findViewById(R.id.ad_native_app_name)).setText(AppUtils.getAppName(Utils.getContext()));
        audienceNativeAdLayout = findViewById(R.id.ad_native_layout);
        findViewById(R.id.ad_native_close).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_admob_native_full_layout);
        initViews();
        showNativeAds();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
    }

    private void showNativeAds() {
        String adPlaceId = getIntent().getStringExtra("ad_placement_id");
        // A missing cache entry ends the activity. Otherwise the ad is removed from the cache and
        // kept here until onDestroy releases it.
        admobNativeAd = (AdmobNativeAd) AdManager.getInstance().findCachedAdByPlacement(adPlaceId);
        if (admobNativeAd == null) {
            finish();
            return;
        } else {
            AdManager.getInstance().removeFromCache(admobNativeAd);
        }
        nativeExpressAdView = admobNativeAd.getAdItem();
        // A view can have only one parent, and addView throws if it already has one, so the ad is
        // detached from wherever it was last placed.
        ViewGroup adParent = (ViewGroup) nativeExpressAdView.getParent();
        if (adParent != null) {
            adParent.removeView(nativeExpressAdView);
        }
        // The ad fills the layout in both dimensions.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        audienceNativeAdLayout.addView(nativeExpressAdView, layoutParams);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.ad_view_slide_up);
        nativeExpressAdView.startAnimation(animation);
        // Reported only after the view is attached and its animation has started.
        admobNativeAd.reportAdShowEvent();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ad_native_close) {
            finish();
        }
    }

    /**
     * show admob native express ad
     */
    public static void show(Context context, String adPlaceId) {
        try {
            Intent intent = new Intent(context, AdmobNativeIntAd.class);
            intent.putExtra("ad_placement_id", adPlaceId);
            // Adds the new-task flag for non-Activity contexts, as Android requires; launch
            // failures are printed and ignored.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
