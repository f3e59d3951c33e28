package com.android.vpn.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's single-type lists. It keeps the items and the RecyclerView it serves; a
 * subclass only creates and binds the rows.
 *
 * Written in Java so that Kotlin callers can both call setData(list) and assign adapter.data.
 *
 * @param <T> the item type; items may be null.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @NonNull
    protected final Context context;

    @NonNull
    protected final RecyclerView recyclerView;

    private final List<T> data = new ArrayList<>();

    public BaseListAdapter(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
    }

    /**
     * Returns a copy of the items, so changing it leaves the list as shown.
     */
    @NonNull
    public List<T> getData() {
        return new ArrayList<>(data);
    }

    /**
     * Replaces every item and redraws the list. The list passed in is copied, so it may be
     * read-only.
     */
    public void setData(@NonNull List<? extends T> items) {
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends the items at the end of the list.
     */
    public void addData(@NonNull List<? extends T> items) {
        if (items.isEmpty()) {
            return;
        }
        int start = data.size();
        data.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /**
     * Removes the first item equal to item (which may be null). Nothing happens when there is none.
     */
    public void remove(T item) {
        int position = data.indexOf(item);
        if (position >= 0) {
            data.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * The item at position, or null when position is outside the list.
     */
    public T getItem(int position) {
        if (position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    /**
     * The position of the first item equal to item, or -1 when it is not in the list.
     */
    public int getItemPosition(T item) {
        return data.indexOf(item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
