/*
 * Binds a fixed position to a view's click handler, so that one shared callback learns which item
 * was tapped and receives both that position and the clicked view.
 */
package com.lanmetra.thechurchapp.listeners;

import android.view.View;

/**
 * Simple listener that takes a callback and position parameter
 */
public final class PositionClickListener implements View.OnClickListener {
    final ItemClickCallback callback;
    final int position;

    public interface ItemClickCallback {
        void onItemClicked(int index, View view);
    }

    public PositionClickListener(ItemClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The position is fixed when the listener is constructed, so a reused view needs a new
        // listener to report a different index.
        callback.onItemClicked(position, view);
    }
}
