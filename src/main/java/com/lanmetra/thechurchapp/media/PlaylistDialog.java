/*
 * Shows the MediaItem playlist in a bottom sheet, one numbered row per item, with a tinted
 * indicator on the row at the current index. Tapping a row toggles play and pause if it is the
 * current item, and otherwise switches playback to that index. refreshPlaylist redraws the rows
 * after the playlist or the current index changes.
 */
package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.widgets.AppBottomSheetDialog;

import java.util.List;

public class PlaylistDialog extends AppBottomSheetDialog implements AdapterView.OnItemClickListener
{
    final private static class PlaylistAdapter extends ArrayAdapter<PlaylistItem>
    {
        public PlaylistAdapter(Context context, List<PlaylistItem> items) { super(context, R.layout.now_playing_playlist_row, items); }

        @Override public View getView(int position, View convertView, ViewGroup parent)
        {
            if (position >= getCount())
                return null;

            View rowView = convertView;
            if (rowView == null)
                rowView = ViewUtils.inflate(R.layout.now_playing_playlist_row, null, getContext());

            PlaylistItem rowItem = getItem(position);
            // The current index is read on every row bind, so notifyDataSetChanged is enough to
            // move the indicator.
            int currentIndex = MediaItem.getInstance().getCurrentIndex();

            // Track numbers are 1-based: position 0 shows 1.
            ViewUtils.setChildText(rowView, R.id.row_track_number, Integer.toString(position + 1), false);
            ViewUtils.setChildText(rowView, R.id.row_track_title, rowItem.title, false);

            boolean isCurrentItem = position == currentIndex;
            // The tint uses the app's tint colour adjusted for contrast and is applied only to the
            // playing row.
            if (isCurrentItem)
                ViewUtils.setTint(rowView.findViewById(R.id.row_playing_indicator), ColorUtils.ensureContrast(ApplicationInstance.getCurrentInstance().getTintColor()));
            ViewUtils.setVisible(rowView.findViewById(R.id.row_playing_indicator), isCurrentItem);

            return rowView;
        }
    }

    private PlaylistAdapter adapter;

    public PlaylistDialog(Context context)
    {
        super(context);
        setContentView(R.layout.bottom_sheet);

        ListView listView = findViewById(android.R.id.list);
        if (listView != null)
        {
            listView.setAdapter(ensureAdapter());
            listView.setOnItemClickListener(this);
        }
    }

    private PlaylistAdapter ensureAdapter()
    {
        // The adapter wraps the playlist MediaItem returns at creation time; after clearAdapter,
        // the next call builds one from the playlist returned then.
        if (adapter == null)
            adapter = new PlaylistAdapter(getContext(), MediaItem.getInstance().getPlaylist());
        return adapter;
    }

    public void clearAdapter()
    {
        adapter = null;
    }

    /*
     * OnItemClickListener
     */

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // A position outside the adapter's rows only closes the sheet.
        if (position < 0 || position >= ensureAdapter().getCount())
        {
            dismiss();
            return;
        }

        List<PlaylistItem> items = MediaItem.getInstance().getPlaylist();
        PlaylistItem currentItem = MediaItem.getInstance().getCurrentItem();
        // Checked again against the playlist fetched now; a position past its end does nothing.
        if (items.size() > position)
        {
            if (items.get(position).matches(currentItem))
                MediaItem.getInstance().togglePlayPause();
            else
                MediaItem.getInstance().setCurrentIndex(position);
        }
    }

    public void refreshPlaylist()
    {
        ensureAdapter().notifyDataSetChanged();
    }
}
