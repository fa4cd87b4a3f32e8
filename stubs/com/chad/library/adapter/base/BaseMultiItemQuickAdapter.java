// Replacement for BaseRecyclerViewAdapterHelper 2.x's BaseMultiItemQuickAdapter: picks each
// row's layout by its item's getItemType().
package com.chad.library.adapter.base;

import android.support.annotation.LayoutRes;
import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, @LayoutRes int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    int itemType(int dataPosition) {
        return data.get(dataPosition).getItemType();
    }

    @Override
    int layoutFor(int viewType) {
        // An unregistered type yields layout 0 here; the library returns its TYPE_NOT_FOUND value,
        // -404.
        return layouts.get(viewType);
    }
}
