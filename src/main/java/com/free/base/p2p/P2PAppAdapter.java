/*
 * Binds each detected app's name and icon into a row inflated from the p2p_app_item layout for a
 * RecyclerView list.
 */
package com.free.base.p2p;

import com.blankj.utilcode.utils.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.free.base.R;

import java.util.List;

public class P2PAppAdapter extends BaseQuickAdapter<AppUtils.AppInfo, BaseViewHolder> {

    public P2PAppAdapter(List<AppUtils.AppInfo> data) {
        super(R.layout.p2p_app_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppUtils.AppInfo item) {
        helper.setText(R.id.tv_app_name, item.getName());
        helper.setImageDrawable(R.id.iv_app_icon, item.getIcon());
    }
}
