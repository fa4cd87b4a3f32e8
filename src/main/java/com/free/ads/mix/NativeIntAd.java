/*
 * Shows a cached native ad full screen for a placement passed in the launch intent. show() starts
 * the activity with that placement; onCreate looks up the cached ad and its place settings from
 * AdManager and finishes at once if either is missing, otherwise initViews fills the toolbar and
 * puts the ad in place. The page closes through the toolbar button or a click on the ad, back is
 * honoured for only one place setting, and the ad object is destroyed along with the activity.
 */
package com.free.ads.mix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.Utils;
import com.free.ads.AdManager;
import com.free.ads.R;
import com.free.ads.base.BaseAdActivity;
import com.free.ads.bean.AdObject;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.listener.AdClickListener;
import com.free.ads.view2.AdShowHelper;

public class NativeIntAd extends BaseAdActivity {
    /**
     * Any exception from building or starting the intent is printed and dropped, so a failed
     * launch simply shows nothing.
     */
    public static void show(Context context, String placement) {
        try {
            Intent intent = new Intent(context, NativeIntAd.class);
            intent.putExtra("ad_placement_id", placement);
            // A context that is not an Activity has no task to start into, so the new-task flag is
            // needed there.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdObject adObject;
    private AdPlaceBean adPlaceBean;

    private ImageView nativeToolbarBack;
    private TextView nativeToolbarTitle;
    private RelativeLayout nativeToolbar;
    private FrameLayout adFlPlaceholder;

    @Override
    public void onBackPressed() {
        // For any other back setting the key press is swallowed, which leaves the toolbar button
        // or an ad click as the only ways out.
        if (adPlaceBean.getIsBack() == AdPlaceBean.BACK_NOT_MASK)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_native_int_container_layout);
        // Each missing step (intent, placement, cached ad, place settings) ends the page before
        // initViews runs, so initViews can rely on adObject and adPlaceBean being set.
        if (getIntent() == null) {
            finish();
        } else {
            String adPlacement = getIntent().getStringExtra("ad_placement_id");
            if (TextUtils.isEmpty(adPlacement)) {
                finish();
            } else {
                adObject = AdManager.getInstance().findCachedAdByPlacement(adPlacement);
                if (adObject == null) {
                    finish();
                } else {
                    adPlaceBean = AdManager.getInstance().getAdPlace(adObject.getAdPlaceId());
                    if (adPlaceBean == null) {
                        finish();
                    } else {
                        initViews();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adObject != null) {
            // The ad taken from the cache is released when the page goes away, whether it was
            // closed by the button, an ad click or back.
            adObject.destroy();
        }
    }


    private void initViews() {
        setRandomColorBackground(findViewById(R.id.ad_native_container));
        nativeToolbar = findViewById(R.id.ad_native_toolbar);
        nativeToolbarBack = findViewById(R.id.ad_native_toolbar_back);
        nativeToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNativeAd();
            }
        });
        nativeToolbarTitle = findViewById(R.id.ad_native_toolbar_title);
        // vpn conn 使用箭头关闭广告页面
        if ("vpn_conn".equals(adPlaceBean.getAdPlaceID())) {
            nativeToolbarBack.setImageResource(R.drawable.ad_ic_arrow_left);
        } else {
            nativeToolbarBack.setImageResource(R.drawable.ad_ic_fb_ad_close);
        }
        // vpn conn 广告类型显示应用名称
        if ("vpn_conn".equals(adPlaceBean.getAdPlaceID())) {
            nativeToolbarTitle.setText(AppUtils.getAppName(Utils.getContext()));
        }
        if (adPlaceBean.getAdStyle() == AdPlaceBean.AD_STYLE_CLOSE_ON_BIG_IMAGE) {
            // 样式1下顶部title栏隐藏
            nativeToolbar.setVisibility(View.GONE);
        }
        adFlPlaceholder = findViewById(R.id.ad_fl_placeholder);
        // AdShowHelper renders the ad into the placeholder frame and reports clicks through this
        // listener, which sends them down the same close path as the toolbar button.
        AdShowHelper.showAdInGroupAtDefault(adObject, adFlPlaceholder, new AdClickListener() {
            @Override
            public void onClick(View v) {
                // 广告点击后也要关闭页面
                closeNativeAd();
            }
        });
    }

    /**
     * The single close path only finishes the activity; onDestroy then releases the ad.
     */
    private void closeNativeAd() {
        finish();
    }
}
