/*
 * Activity that shows an in-house content ad full screen. show() puts a ContentAdsBean and an app
 * status into an Intent, marks AdManager as showing a content ad and starts the activity. onCreate
 * reads both extras back, and initViews binds the images, texts and the host app's name and icon.
 * Tapping the ad layout opens the advertised package in the Play Store, and tapping close finishes
 * the activity. onDestroy clears the flag that show() set, so the flag covers the activity's
 * lifetime.
 */
package com.free.ads.content;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.Utils;
import com.free.ads.AdManager;
import com.free.ads.R;
import com.free.ads.bean.ContentAdsBean;
import com.free.ads.config.AdPlaceBean;
import com.squareup.picasso.Picasso;

public class ContentIntAd extends AppCompatActivity implements View.OnClickListener {


    /**
     * Extra keys shared by show() and onCreate, which must use the same names.
     */
    public static final String CONTENT_ADS_KEY = "content_ads_key";
    public static final String CONTENT_APP_STATUS_KEY = "content_app_status_key";

    ImageView audienceNativeAdIcon;

    TextView audienceNativeAdTitle;

    TextView audienceNativeAdBody;

    ImageView audienceNativeAdMedia;

    RelativeLayout audienceNativeAdLayout;

    /**
     * A value of 0 makes the close button visible; any other value keeps the visibility from the
     * layout.
     */
    private int appStatus;

    private ContentAdsBean contentAdsBean;


    /**
     * Needs contentAdsBean, which onCreate sets first. Any exception from the view lookups, the
     * drawable cast or color parsing finishes the activity instead of crashing it.
     */
    private void initViews() {

        try {

            View closeBtn = findViewById(R.id.ad_native_close);
            closeBtn.setOnClickListener(this);

            if (appStatus == 0) {
                closeBtn.setVisibility(View.VISIBLE);
            }

            // A null place or an empty color leaves the close button's background as the layout
            // defines it.
            AdPlaceBean adPlaceBean = AdManager.getInstance().getAdPlace(AdPlaceBean.TYPE_VPN_QIDONG);

            // The cast assumes the close button's background is a GradientDrawable. Without a
            // color the layout's stays; a malformed color string throws and falls into the catch
            // below.
            if (adPlaceBean != null && !TextUtils.isEmpty(adPlaceBean.getBackGroundColor())) {
                GradientDrawable drawable = (GradientDrawable) closeBtn.getBackground().mutate();
                drawable.setColor(Color.parseColor(adPlaceBean.getBackGroundColor()));
            }



            audienceNativeAdMedia =

                    findViewById(R.id.ad_native_media_view);

            audienceNativeAdIcon = findViewById(R.id.ad_native_icon);


            // Picasso fills these views asynchronously, so the images may appear after the texts.
            Picasso.with(this).load(contentAdsBean.getBigImage()).into(audienceNativeAdMedia);

            Picasso.with(this).load(contentAdsBean.getIcon()).into(audienceNativeAdIcon);


            audienceNativeAdTitle = findViewById(R.id.ad_native_title);
            audienceNativeAdBody = findViewById(R.id.ad_native_body);

            audienceNativeAdTitle.setText(contentAdsBean.getTitle());
            audienceNativeAdBody.setText(contentAdsBean.getDesc());

            audienceNativeAdLayout = findViewById(R.id.ad_native_layout);
            audienceNativeAdLayout.setOnClickListener(this);


            // Shows the host app's own name and icon, read through the utility context.
            TextView textView = findViewById(R.id.ad_native_app_name);

            textView.setText(AppUtils.getAppName(Utils.getContext()));


            ImageView imageView = findViewById(R.id.ad_native_app_icon);

            imageView.setImageDrawable(AppUtils.getAppIcon(Utils.getContext()));

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }


    public static void jumpPlayStore(Context context, String packageName) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }


    /**
     * A null bean does nothing, and the showing flag is not set. Otherwise the flag is set before
     * the start, and onDestroy clears it again.
     */
    public static void show(Context context, ContentAdsBean contentAdsBean, int appStatus) {
        if (contentAdsBean != null) {
            AdManager.getInstance().setShowingContentAd(true);
            Intent intent = new Intent(context, ContentIntAd.class);
            // Starting an activity from a non-Activity context requires NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra(CONTENT_ADS_KEY, contentAdsBean);
            intent.putExtra(CONTENT_APP_STATUS_KEY, appStatus);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {


        // The only other view with this listener is the ad layout, so any click that is not on
        // close goes to the store.
        if (v.getId() == R.id.ad_native_close) {
            finish();
        } else {
            jumpPlayStore(Utils.getContext(), contentAdsBean.getPackageName());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ad_self_content_native_layout);

        Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }


        // A missing status defaults to 0, which shows the close button.
        appStatus = intent.getIntExtra(CONTENT_APP_STATUS_KEY, 0);
        contentAdsBean = intent.getParcelableExtra(CONTENT_ADS_KEY);

        // Returning here keeps initViews from running with a null bean.
        if (contentAdsBean == null) {
            finish();
            return;
        }

        //初始化view
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Also runs after the early finish() paths in onCreate, so the flag set by show() is
        // cleared there too.
        AdManager.getInstance().setShowingContentAd(false);
        super.onDestroy();
    }


}
