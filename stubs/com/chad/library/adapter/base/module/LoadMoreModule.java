// Small working stand-in for the list adapter library's module interfaces (com.chad.library), which no
// registry serves: as in the library, an adapter helper that supports a load-more footer (what the adapter calls).
package com.chad.library.adapter.base.module;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public interface LoadMoreModule {
    /** The adapter shows the load-more row after its items. */
    boolean isLoadMoreEnabled();

    /** The view of the load-more row. */
    View createLoadMoreView(ViewGroup parent);

    /** Shows the load-more status in its row. */
    void convertLoadMore(BaseViewHolder holder);
}
