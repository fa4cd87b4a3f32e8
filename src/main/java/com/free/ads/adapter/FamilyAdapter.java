/*
 * Binds each family app entry to a list row: its title, its icon loaded through Picasso, and a
 * call-to-action label chosen by whether the package is installed. Six child views are registered
 * as clickable, so taps on any of them reach the item-child click listener the activity sets.
 * Binding errors are caught and printed, so one bad entry does not stop the rest of the list
 * binding.
 */
package com.free.ads.adapter;

import android.widget.ImageView;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.free.ads.R;
import com.free.ads.bean.ContentAdsBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FamilyAdapter extends BaseQuickAdapter<ContentAdsBean, BaseViewHolder> {
    public FamilyAdapter(List<ContentAdsBean> data) {
        super(R.layout.item_product_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ContentAdsBean bean) {
        try {
            holder.setText(R.id.tv_app_name, bean.getTitle());
            ImageView backgroundImg = holder.getView(R.id.iv_app_icon);
            Picasso.with(Utils.getContext()).load(bean.getIcon()).into(backgroundImg);

            // Rechecked on every bind, which is why a data-set refresh updates the label after an
            // install.
            if (AppUtils.isInstallApp(Utils.getContext(), bean.getPackageName())) {
                holder.setText(R.id.call_to_action, R.string.call_to_action_text_use);
            } else {
                holder.setText(R.id.call_to_action, R.string.call_to_action_text);
            }

            holder.addOnClickListener(R.id.tv_app_name);
            holder.addOnClickListener(R.id.iv_app_icon);
            holder.addOnClickListener(R.id.call_to_action);
            holder.addOnClickListener(R.id.tv_free_marker);
            holder.addOnClickListener(R.id.stars_layout);
            holder.addOnClickListener(R.id.tv_store_marker);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
