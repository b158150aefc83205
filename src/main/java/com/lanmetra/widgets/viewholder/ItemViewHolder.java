/*
 * Plain RecyclerView view holder around the passed view, adding no behavior.
 */
package com.lanmetra.widgets.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
