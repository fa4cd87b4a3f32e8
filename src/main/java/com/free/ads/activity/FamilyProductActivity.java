/*
 * Shows a "family" of other apps taken from the ad manager's family config. The first entry fills
 * a highlighted primary card, and the rest go into a horizontal list. initViews drops entries
 * whose package matches this app, and it closes the screen if the config is missing or nothing is
 * left. Tapping the primary card or a list item launches the app if it is installed, and otherwise
 * opens its store page through ContentIntAd.jumpPlayStore. onResume refreshes the list so each
 * item's call-to-action text follows the current install state.
 */
package com.free.ads.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.free.ads.AdManager;
import com.free.ads.R;
import com.free.ads.adapter.FamilyAdapter;
import com.free.ads.bean.ContentAdsBean;
import com.free.ads.bean.FamilyAdsConfig;
import com.free.ads.content.ContentIntAd;
import com.free.base.BaseActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FamilyProductActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private FamilyAdapter familyAdapter;
    /**
     * Entries after the first one; this same list is handed to FamilyAdapter, so positions
     * reported by the adapter index into it directly.
     */
    private List<ContentAdsBean> familyList = new ArrayList<>();
    /**
     * First entry of the filtered config list; it stays null when initViews exits early, and then
     * no card listeners are set, so onClick cannot be reached with it null.
     */
    private ContentAdsBean primaryProduct;

    public FamilyProductActivity() {
        super(R.layout.activity_product_family);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Removes from the given list each entry whose package name equals this app's own, so the app
     * never lists itself; null entries are skipped and kept. Removing through the iterator avoids
     * a ConcurrentModificationException during the loop.
     */
    private void removeSelf(List<ContentAdsBean> adsBeans) {
        Iterator<ContentAdsBean> iterator = adsBeans.iterator();
        while (iterator.hasNext()) {
            ContentAdsBean adsBean = iterator.next();
            if (adsBean == null) continue;
            if (TextUtils.equals(Utils.getContext().getPackageName(), adsBean.getPackageName())) {
                iterator.remove();
            }
        }
    }

    /**
     * Unlike the ad screens' show methods, this adds no FLAG_ACTIVITY_NEW_TASK, so callers should
     * pass an Activity context.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, FamilyProductActivity.class));
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // There are three early exits: no config, a null or empty list, or a list emptied by
        // removeSelf. Each finishes before any view beyond the toolbar is set up.
        FamilyAdsConfig adsConfig = AdManager.getInstance().getFamilyAdsConfig();
        if (adsConfig == null) {
            //家族导流没有配置
            finish();
            return;
        }
        List<ContentAdsBean> adsBeans = adsConfig.getFamilyList();
        if (adsBeans == null || adsBeans.isEmpty()) {
            finish();
            return;
        }
        removeSelf(adsBeans);
        if (adsBeans.isEmpty()) {
            finish();
            return;
        }
        // Example: the filtered list [A, B, C] makes A the primary card and [B, C] the list; with
        // only [A], subList(1, 1) is empty and the list shows nothing.
        primaryProduct = adsBeans.get(0);
        setPrimaryProductInfo();
        try {
            familyList.addAll(adsBeans.subList(1, adsBeans.size()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        recyclerView = findViewById(R.id.recycler_view);
        // Horizontal scrolling, not reversed.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        familyAdapter = new FamilyAdapter(familyList);
        familyAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    ContentAdsBean product = familyList.get(position);
                    // Installed apps are opened directly. Others open their store page by package
                    // name.
                    if (AppUtils.isInstallApp(Utils.getContext(), product.getPackageName())) {
                        //已安装，启动应用
                        AppUtils.launchApp(product.getPackageName());
                    } else {
                        ContentIntAd.jumpPlayStore(Utils.getContext(), product.getPackageName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView.setAdapter(familyAdapter);
    }

    private void setPrimaryProductInfo() {
        if (primaryProduct != null) {
            ImageView ivPrimaryIcon = findViewById(R.id.iv_primary_icon);
            Picasso.with(this).load(primaryProduct.getIcon()).into(ivPrimaryIcon);

            TextView tvPrimaryTitle = findViewById(R.id.tv_primary_title);
            tvPrimaryTitle.setText(primaryProduct.getTitle());

            TextView tvPrimaryDesc = findViewById(R.id.tv_primary_desc);
            tvPrimaryDesc.setText(primaryProduct.getDesc());

            TextView callToAction = findViewById(R.id.primary_call_to_action);
            // The label is chosen once here, unlike list rows, which rebind on resume.
            if (AppUtils.isInstallApp(this, primaryProduct.getPackageName())) {
                callToAction.setText(R.string.call_to_action_text_use);
            } else {
                callToAction.setText(R.string.call_to_action_text);
            }

            // All six views route to onClick below, which treats them as one button.
            ivPrimaryIcon.setOnClickListener(this);
            tvPrimaryTitle.setOnClickListener(this);
            tvPrimaryDesc.setOnClickListener(this);
            callToAction.setOnClickListener(this);
            findViewById(R.id.app_install_info_layout).setOnClickListener(this);
            findViewById(R.id.iv_primary_image).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Install state is checked at tap time, so the right action is taken even if the card's
        // label has gone stale.
        if (viewId == R.id.primary_call_to_action
                || viewId == R.id.app_install_info_layout
                || viewId == R.id.iv_primary_icon
                || viewId == R.id.iv_primary_image
                || viewId == R.id.tv_primary_desc
                || viewId == R.id.tv_primary_title) {
            if (AppUtils.isInstallApp(this, primaryProduct.getPackageName())) {
                //已安装，启动应用
                AppUtils.launchApp(primaryProduct.getPackageName());
            } else {
                ContentIntAd.jumpPlayStore(this, primaryProduct.getPackageName());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // familyAdapter is null when initViews finished early. Rebinding reruns
        // FamilyAdapter.convert, which rechecks whether each package is installed.
        if (familyAdapter != null) {
            familyAdapter.notifyDataSetChanged();
        }
    }
}
