// Replacement for BaseRecyclerViewAdapterHelper 2.x's AbstractExpandableItem: holds the expanded
// flag and the sub-item list.
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableItem<T> implements IExpandable<T> {
    private boolean expanded;
    private List<T> subItems;

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public List<T> getSubItems() {
        return subItems;
    }

    /** Null when there is no sub-item at that index. */
    public T getSubItem(int index) {
        return subItems != null && index >= 0 && index < subItems.size() ? subItems.get(index) : null;
    }

    public void addSubItem(T subItem) {
        if (subItems == null) {
            subItems = new ArrayList<>();
        }
        subItems.add(subItem);
    }
}
