/*
 * Base adapter that binds each row through a typed onBindContentViewHolder and reports positions
 * as item ids.
 */
package com.calterio.component.common.ptr.ui;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public abstract class MRefreshAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected int spanCount;

    public MRefreshAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Unchecked cast: subclasses must create holders of type T, or binding fails once the
        // holder reaches their method.
        onBindContentViewHolder((T) holder, position);
    }

    public abstract void onBindContentViewHolder(T holder, int position);

    /**
     * Every position spans spanCount, which stays 0 until a subclass sets it.
     */
    public int getSpanSize(int position) {
        return spanCount;
    }

    /**
     * Final and position-based, so an item's id changes whenever it moves.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }
}
