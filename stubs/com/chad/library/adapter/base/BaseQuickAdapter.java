// Small working stand-in for the list adapter library's BaseQuickAdapter (com.chad.library), which no
// registry serves: one row layout bound by convert, item clicks, the grid span lookup, drag hooks, and the
// load-more row and drag by touch of the helpers the app attaches (loadMoreModule, draggableModule).
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import d.d.a.a.a.FixedRowSpanSizeLookup;
import d.d.a.a.a.RowClickListener;

public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    /** Item view types of the special rows (an item row is type 0), as the span lookup FixedRowSpanSizeLookup uses them. */
    public static final int HEADER_VIEW = 268435729;
    public static final int LOAD_MORE_VIEW = 268436002;
    public static final int FOOTER_VIEW = 268436275;
    public static final int EMPTY_VIEW = 268436821;

    private final int layoutResId;
    /** The items shown, one row each. */
    public List<T> data;
    /** Show the header together with the empty view. */
    public boolean headerWithEmptyEnable;
    /** In a grid, the header / footer takes one span instead of the full row. */
    public boolean headerViewAsFlow;
    public boolean footerViewAsFlow;
    private OnItemClickListener onItemClickListener;
    private int dragStartPosition = RecyclerView.NO_POSITION;
    /** The app's helpers attached to this adapter: its load-more row after the items, and dragging rows. */
    public LoadMoreModule loadMoreModule;
    public DraggableModule draggableModule;
    private RecyclerView recyclerView;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    /** Binds one item to its row. */
    protected abstract void convert(VH holder, T item);

    /** Shows a new list in place of the current one. */
    public void setNewInstance(List<T> list) {
        this.data = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    // The app adds no header, footer or empty view to its lists, so an adapter has none of them.
    public boolean hasHeaderLayout() {
        // Always false in this stub, unlike the library, where it reports whether a header view
        // has been added.
        return false;
    }

    public boolean hasFooterLayout() {
        return false;
    }

    public boolean hasEmptyView() {
        return false;
    }

    /** Rows above the first item: 1 with a header, else 0. */
    public int getHeaderLayoutCount() {
        return hasHeaderLayout() ? 1 : 0;
    }

    /** Header, footer, empty and load-more rows span the whole grid row. */
    public boolean isFixedViewType(int type) {
        return type == HEADER_VIEW || type == FOOTER_VIEW || type == EMPTY_VIEW || type == LOAD_MORE_VIEW;
    }

    /** A row of the item at data position is picked up for dragging. */
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int position) {
        dragStartPosition = position;
    }

    /** The dragged row was dropped at position: its item moves there in data. */
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int position) {
        int from = dragStartPosition;
        dragStartPosition = RecyclerView.NO_POSITION;
        if (from >= 0 && from < data.size() && position >= 0 && position < data.size() && from != position) {
            data.add(position, data.remove(from));
        }
    }

    /** The RecyclerView this adapter is on, or null. */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private boolean hasLoadMoreRow() {
        return loadMoreModule != null && loadMoreModule.isLoadMoreEnabled();
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + data.size() + (hasLoadMoreRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the load-more row gets a special type here, while the library also returns the
        // header, footer and empty types for those rows.
        return position - getHeaderLayoutCount() == data.size() ? LOAD_MORE_VIEW : 0;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOAD_MORE_VIEW) {
            @SuppressWarnings("unchecked")
            VH holder = (VH) new BaseViewHolder(loadMoreModule.createLoadMoreView(parent));
            return holder;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        @SuppressWarnings("unchecked")
        VH holder = (VH) new BaseViewHolder(view);
        view.setOnClickListener(new RowClickListener(this, holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (holder.getItemViewType() == LOAD_MORE_VIEW) {
            loadMoreModule.convertLoadMore(holder);
            return;
        }
        convert(holder, data.get(position - getHeaderLayoutCount()));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        if (draggableModule != null) {
            draggableModule.attachToRecyclerView(recyclerView);
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new FixedRowSpanSizeLookup(this, grid, grid.getSpanSizeLookup()));
        }
    }
}
