package com.zendetor.view.refreshview.recyclerview;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * An adapter with an optional header row (first) and load-more footer row (last) around the
 * subclass's data rows. Subclasses count, create and bind the data rows by data position; the
 * footer is what XRefreshView drives while loading more.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = -3;
    private static final int VIEW_TYPE_FOOTER = -2;

    /** The header view, or null for none. */
    protected View customView;
    private View loadMoreFooter;

    /** Number of data rows. */
    public abstract int getDataCount();

    /** A holder for the header or footer view. */
    public abstract RecyclerView.ViewHolder createHolder(View view);

    /** A holder for a data row of viewType; isItem is true for data rows. */
    public abstract RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType, boolean isItem);

    /** Binds the data row at position (a data position, the header not counted). */
    public abstract void bindHolder(RecyclerView.ViewHolder holder, int position, boolean isItem);

    public int getAdapterItemViewType(int position) {
        return 0;
    }

    /**
     * Inflates layoutId as the header row (laid out as a child of a FrameLayout, not attached).
     */
    public View inflateHeader(@LayoutRes int layoutId, RecyclerView parent) {
        customView = LayoutInflater.from(parent.getContext()).inflate(layoutId, new FrameLayout(parent.getContext()), false);
        notifyDataSetChanged();
        return customView;
    }

    public void setLoadMoreFooter(View footer) {
        loadMoreFooter = footer;
        notifyDataSetChanged();
    }

    public View getLoadMoreFooter() {
        return loadMoreFooter;
    }

    private int getStart() {
        return customView != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return getStart() + getDataCount() + (loadMoreFooter != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (customView != null && position == 0) {
            return VIEW_TYPE_HEADER;
        }
        if (loadMoreFooter != null && position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        }
        return getAdapterItemViewType(position - getStart());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return createHolder(customView);
        }
        if (viewType == VIEW_TYPE_FOOTER) {
            return createHolder(loadMoreFooter);
        }
        return createHolder(parent, viewType, true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType != VIEW_TYPE_HEADER && viewType != VIEW_TYPE_FOOTER) {
            bindHolder(holder, position - getStart(), true);
        }
    }

    /** Adds item to list at position and shows it. */
    protected <T> void insert(List<T> list, T item, int position) {
        list.add(position, item);
        notifyItemInserted(position + getStart());
    }

    /** Takes the item at position out of list and its row away. */
    protected void remove(List<?> list, int position) {
        list.remove(position);
        notifyItemRemoved(position + getStart());
    }

    /** Takes the row away for an item the caller has already taken out of list. */
    protected void removeAt(List<?> list, int position) {
        notifyItemRemoved(position + getStart());
    }

    /** Empties list and takes its rows away. */
    protected void clear(List<?> list) {
        int count = list.size();
        list.clear();
        notifyItemRangeRemoved(getStart(), count);
    }
}
