/*
 * Full-screen activity that displays an AdMob advanced native ad already cached by AdManager. show
 * puts the placement id in the intent, and onCreate uses it to look up the cached ad and remove it
 * from the cache. It then finds the ad's place config and picks the toolbar icon from that place's
 * id. The ad is inflated into the placeholder with a layout matching its type, app-install or
 * content, and bound by AdmobViewBinder. The toolbar button destroys the ad and finishes.
 */
package com.free.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.free.ads.AdManager;
import com.free.ads.R;
import com.free.ads.base.BaseAdActivity;
import com.free.ads.bean.AdmobAdvanceAd;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.view2.AdmobViewBinder;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.orhanobut.logger.Logger;

public class AdmobAdvanceNativeIntAd extends BaseAdActivity {
    private ImageView nativeToolbarBack;

    private AdmobAdvanceAd admobAdvanceAd;

    /**
     * Releases the ad before finishing; only the toolbar button calls this.
     */
    private void closeNativeAd() {

        if (admobAdvanceAd != null) {
            admobAdvanceAd.destroy();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_native_container_layout);
        if (getIntent() == null) {
            finish();
            return;
        }

        // The key must match the one show writes; a missing or empty id ends the activity.
        String adPlaceId = getIntent().getStringExtra("ad_placement_id");

        if (TextUtils.isEmpty(adPlaceId)) {
            finish();
            return;
        }

        //根据放置id取得缓存中的广告
        admobAdvanceAd = (AdmobAdvanceAd) AdManager.getInstance().findCachedAdByPlacement(adPlaceId);
        // The ad leaves the cache as soon as it is looked up, and admobAdvanceAd holds it until
        // closeNativeAd destroys it.
        AdManager.getInstance().removeFromCache(admobAdvanceAd);
        if (admobAdvanceAd == null) {
            Logger.i("高级原生广告对象为空");
            finish();
            return;
        }

        AdPlaceBean adPlaceBean = AdManager.getInstance().getAdPlace(admobAdvanceAd.getAdPlaceId());
        if (adPlaceBean == null) {
            finish();
            return;
        }

        //设置返回按钮图标
        nativeToolbarBack = findViewById(R.id.ad_native_toolbar_back);
        // Placement "vpn_conn" gets a back arrow and every other placement gets a close icon; both
        // run closeNativeAd.
        if ("vpn_conn".equals(adPlaceBean.getAdPlaceID())) {
            //用于VPN
            nativeToolbarBack.setImageResource(R.drawable.ad_ic_arrow_left);
        } else {
            nativeToolbarBack.setImageResource(R.drawable.ad_ic_fb_ad_close);
        }
        findViewById(R.id.ad_native_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNativeAd();
            }
        });

        FrameLayout fl = findViewById(R.id.ad_fl_placeholder);
        NativeAd adItem = admobAdvanceAd.getAdItem();
        View adView;
        // The placeholder is cleared first. If the ad is neither an app-install nor a content ad,
        // it stays empty.
        fl.removeAllViews();
        if (adItem instanceof NativeAppInstallAd) {
            // Inflated with a null parent and added afterwards; the root of each layout must be
            // the matching native ad view type for the cast to succeed.
            adView = getLayoutInflater().inflate(R.layout.ad_admob_adv_app_full_layout, null);
            AdmobViewBinder.populateAppInstallView(((NativeAppInstallAd) adItem), (NativeAppInstallAdView) adView, 0);
            fl.addView(adView);
        } else if (adItem instanceof NativeContentAd) {
            adView = getLayoutInflater().inflate(R.layout.ad_admob_adv_content_full_layout, null);
            AdmobViewBinder.populateContentView(((NativeContentAd) adItem), (NativeContentAdView) adView, 0);
            fl.addView(adView);
        }
    }

    /**
     * show advance ad
     */
    public static void show(final Context context, final String adPlaceId) {
        try {
            Intent intent = new Intent(context, AdmobAdvanceNativeIntAd.class);
            intent.putExtra("ad_placement_id", adPlaceId);
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-Activity context such as an application or service. Launch failures are printed
            // and otherwise ignored.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
