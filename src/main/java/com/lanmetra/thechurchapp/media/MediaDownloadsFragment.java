/*
 * Lists the PlaylistLibrary's items in a row-style MediaDownloadsAdapter, which is created on the
 * first initializeContent call and reused after that. While started, the fragment listens to
 * PlaylistLibrary and asks the adapter to resync its selection with the items on every library
 * change or item update. A tap toggles selection while the adapter's action mode is on. Otherwise
 * it builds an "audio" PlaylistHandler over a copy of the library and navigates to it.
 */
package com.lanmetra.thechurchapp.media;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.view.View;

import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.ListDisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.HandlerListFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistHandler;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistLibrary;
import com.lanmetra.util.glide.GlideProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded and downloading media of the PlaylistLibrary, in rows (MediaDownloadsAdapter): a tap plays the
 * downloads from that item on; a long press selects items to delete or share; the rows reorder by dragging.
 */
public class MediaDownloadsFragment extends HandlerListFragment implements PlaylistLibrary.Listener {

    private MediaDownloadsAdapter adapter = null;

    public MediaDownloadsFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public MediaDownloadsFragment(MediaDownloadsHandler handler) {
        super(handler);
    }

    @Override
    public void initializeContent() {
        // Without the RecyclerView there is nothing to bind yet, so the call does nothing.
        if (recyclerView == null) {
            return;
        }

        if (adapter == null) {
            ListDisplayOptions listOptions = new ListDisplayOptions();
            listOptions.style = DisplayOptions.Style.Rows;
            listOptions.validate();
            adapter = new MediaDownloadsAdapter(getActivity(), recyclerView, this, listOptions, GlideProvider.withFragment(this), PlaylistLibrary.getItems());
        } else {
            // Later calls keep the existing adapter and only bring its selection in line with the
            // current items.
            adapter.syncSelectionWithItems();
        }

        updateBackground();
        showContent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a stopped fragment gets no library
        // callbacks.
        PlaylistLibrary.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PlaylistLibrary.removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the adapter makes the next initializeContent build a new one.
        adapter = null;
    }

    @Override
    public void onClick(View v) {
        if (adapter != null && adapter.isActionModeActive()) {
            adapter.toggleSelection(v);
            return;
        }
        if (!canClickItem(v)) {
            return;
        }

        // play the downloads, starting with the tapped one
        List<PlaylistItem> items = PlaylistLibrary.getItems();
        PlaylistHandler playlistHandler = (PlaylistHandler) NavigationHandler.CreateHandler("audio", (Uri) null);
        if (playlistHandler != null) {
            // The copy keeps the playlist fixed if the library changes later. The tapped row's tag
            // is its PlaylistItem, so with items [A, B, C] a tap on B starts at position 1.
            playlistHandler.playlist = new ArrayList<>(items);
            playlistHandler.playlistPosition = items.indexOf((PlaylistItem) v.getTag());
            playlistHandler.navigate(getActivity());
        }
    }

    @Override
    public void onLibraryChanged() {
        if (adapter != null) {
            adapter.syncSelectionWithItems();
        }
    }

    @Override
    public void onItemUpdated(PlaylistItem playlistItem) {
        if (adapter != null) {
            adapter.syncSelectionWithItems();
        }
    }
}
