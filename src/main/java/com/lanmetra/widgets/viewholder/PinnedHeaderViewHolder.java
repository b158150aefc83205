/*
 * Bare RecyclerView view holder that wraps the given view and holds nothing else.
 */
package com.lanmetra.widgets.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PinnedHeaderViewHolder extends RecyclerView.ViewHolder {
    public PinnedHeaderViewHolder(View headerView) {
        super(headerView);
    }
}
