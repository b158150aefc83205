/*
 * Plain RecyclerView view holder wrapping the passed view, with no extra fields.
 */
package com.lanmetra.widgets.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RowViewHolder extends RecyclerView.ViewHolder {
    public RowViewHolder(View itemView) {
        super(itemView);
    }
}
