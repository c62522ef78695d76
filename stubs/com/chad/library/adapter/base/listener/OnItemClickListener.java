// Small working stand-in for the list adapter library's item-click listener (com.chad.library), which
// no registry serves.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemClickListener {
    /** position is the item's index in the adapter's data (header rows not counted). */
    void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
