/*
 * Holds an item view for a recycler list, adding nothing to RecyclerView.ViewHolder.
 */
package com.lanmetra.widgets.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class TopMarginViewHolder extends RecyclerView.ViewHolder {
    public TopMarginViewHolder(View itemView) {
        super(itemView);
    }
}
