/*
 * Bare RecyclerView view holder wrapping the given view, with no added state.
 */
package com.lanmetra.widgets.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
    public HeaderViewHolder(View headerView) {
        super(headerView);
    }
}
