/*
 * Holds an arbitrary caller-set tag next to the item view; the tag is null until set.
 */
package com.calterio.component.common.ptr.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PullToRefreshViewHolder extends RecyclerView.ViewHolder {

    private Object tag;

    public PullToRefreshViewHolder(View itemView) {
        super(itemView);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
