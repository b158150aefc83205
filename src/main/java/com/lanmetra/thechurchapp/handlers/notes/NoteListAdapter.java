/*
 * Turns a list of note rows into a selectable list: a long press on a row toggles its selection
 * flag, and the first selection opens a contextual action bar that shows the count and offers
 * delete. Selection is held in the inherited per-position `selectedItems` list and the inherited
 * `actionMode`, so `SelectionCallback`, `toggleSelection` and `bindSelectionBackground` all read
 * the same state by row position. Deleting queues one DELETE per selected row with
 * `AsyncDataUploader`, removes the rows, broadcasts a note event for each, transmits the queue
 * once and shows a toast. `setItems` resets the selection whenever the list length changes, so
 * flags never point past the end.
 */
package com.lanmetra.thechurchapp.handlers.notes;

import android.content.Context;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;

import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.api.AsyncDataUploader;
import com.lanmetra.thechurchapp.handlers.inbox.InboxRowAdapter;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.AppRequestManager;
import com.lanmetra.util.StringUtils;
import com.lanmetra.widgets.FadingTextView;

import java.util.ArrayList;
import java.util.List;

public class NoteListAdapter<T> extends InboxRowAdapter<T> implements View.OnLongClickListener
{

    /**
     * Drives the action bar that is open while rows are selected; ending the mode by any route
     * clears the adapter's selection.
     */
    private class SelectionCallback implements ActionMode.Callback
    {

        private NoteListAdapter adapter;

        public SelectionCallback(NoteListAdapter adapter)
        {
            this.adapter = adapter;
        }

        /**
         * The custom view is only set in onCreateActionMode, so the null check covers calls that
         * arrive before it exists; with 3 rows selected the title reads "3 Selected".
         */
        private void updateTitle(ActionMode callback)
        {
            FadingTextView ftv = (FadingTextView) callback.getCustomView();
            if (ftv != null)
            {
                ftv.setText(String.format("%d Selected", adapter.getSelectedCount()));
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode callback)
        {
            adapter.clearSelection();
        }

        // sets up the title view and the edit menu
        @Override
        public boolean onCreateActionMode(ActionMode callback, Menu menu)
        {
            FadingTextView ftv = (FadingTextView) ViewUtils.inflate(R.layout.actionbar_fading_title, null, getContext());
            callback.setCustomView(ftv);
            MenuInflater inflater = callback.getMenuInflater();
            inflater.inflate(R.menu.note_list_editmode, menu);
            updateTitle(callback);

            return true;
        }

        // refreshes the selection count in the title
        @Override
        public boolean onPrepareActionMode(ActionMode callback, Menu menu)
        {
            updateTitle(callback);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode callback, MenuItem item)
        {
            int itemId = item.getItemId();
            // Only the delete item is handled here; returning false for anything else leaves that
            // click to other handlers.
            if (itemId == R.id.menuitem_delete)
            {
                adapter.deleteSelected();

                return true;
            }
            else
            {
                return false;
            }
        }

    }

    public NoteListAdapter(Context context, View.OnClickListener onDismissListener, AppRequestManager requestManager, int layoutId, TableHandler handler)
    {
        super(context, onDismissListener, requestManager, layoutId, handler);

        // Selection storage starts sized to the handler's rows at construction; setItems resizes
        // it later when the list length changes.
        int count = handler.tableRows.size();
        setItemCount(count);
    }

    /**
     * Looks up the row's current position, so a row that is no longer in the list gets no
     * highlight; resource id 0 removes the background.
     */
    private void bindSelectionBackground(View view, TableRow row)
    {
        View container = view.findViewById(R.id.row_container);
        int position = getPosition((T) row);
        boolean isSelected = position >= 0 ? selectedItems.get(position) : false;

        if (container != null)
        {
            int backgroundResourceId = isSelected ? R.color.note_list_item_background_selected : 0;
            container.setBackgroundResource(backgroundResourceId);
        }
    }

    public void deleteSelected()
    {
        // Rows are collected before any removal because removeItem shifts positions, which would
        // make later indexes in selectedItems point at the wrong rows.
        ArrayList<TableRow> rowsToDelete = new ArrayList<TableRow>();

        // get the rows we're going to delete
        for (int i = selectedItems.size() - 1; i >= 0; i--)
        {
            if (selectedItems.get(i))
            {
                TableRow row = (TableRow) getItem(i);
                rowsToDelete.add(row);
            }
        }

        // now delete the rows from the API
        for (TableRow row : rowsToDelete)
        {
            AsyncDataUploader.QueueItem queueItem = new AsyncDataUploader.QueueItem();
            queueItem.authId = row.getHandler().authProviderId;
            queueItem.url = row.getHandler().getFeedSource();
            queueItem.method = "DELETE";

            // notes are identified by their sapId, other rows by their url
            queueItem.queueId = row.getHandler() instanceof NoteHandler ? ((NoteHandler) row.getHandler()).sapId : queueItem.url;
            queueItem.retryable = true;

            AsyncDataUploader.getInstance().queueItem(queueItem);
            removeItem((T) row);

            // notify that a note has been deleted
            NoteEventSender ns = new NoteEventSender((NoteHandler) row.getHandler(), queueItem);
            ns.broadcast();
        }

        // Requests are only queued inside the loop; one transmit call then sends them all
        // together.
        AsyncDataUploader.transmitQueuedItems();

        // display a message to the user about notes being deleted
        Resources res = getContext().getResources();
        String message = null;
        int numDeleted = rowsToDelete.size();

        // No toast is shown when nothing was deleted; 1 uses the singular string, and 4 is
        // formatted into the plural string.
        if (numDeleted == 1)
        {
            message = res.getString(R.string.notes_delete_one);
        }
        else if (numDeleted > 1)
        {
            message = String.format(res.getString(R.string.notes_delete_multiple), numDeleted);
        }

        if (message != null)
        {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The row is read from the view's tag, so a view without a tag, or a row that is not found in
     * the list, is ignored.
     */
    public void toggleSelection(View v)
    {
        if (v == null) return;

        Object o = v.getTag();
        if (o == null) return;

        TableRow row = (TableRow) o;
        int position = getPosition((T) row);
        if (position >= 0 && position < selectedItems.size())
        {
            selectedItems.set(position, !selectedItems.get(position));

            bindSelectionBackground(v, row);

            if (getSelectedCount() > 0)
            {
                // The mode can only be started when the context is a FragmentHostActivity; while
                // it is open, later toggles only call invalidate, which re-runs
                // onPrepareActionMode and updates the count.
                if (actionMode == null && getContext() instanceof FragmentHostActivity)
                {
                    FragmentHostActivity activity = (FragmentHostActivity) getContext();
                    actionMode = activity.startSupportActionMode(new SelectionCallback(this));
                }
                else if (actionMode != null)
                {
                    actionMode.invalidate();
                }
            }
            else
            {
                // Deselecting the last row ends selection through clearSelection instead of
                // leaving an empty action bar open.
                clearSelection();
            }
        }
    }

    @Override
    protected void bindItemView(int position, View v, T item)
    {
        super.bindItemView(position, v, item);

        // Every bound view gets the listener, so a long press on any row can start or change the
        // selection.
        v.setOnLongClickListener(this);

        // Items that are not TableRows keep only the base binding, with no selection highlight or
        // note styling.
        if (!(item instanceof TableRow)) return;

        TableRow row = (TableRow) item;
        bindSelectionBackground(v, row);

        // keep the title to a single line
        TextView title = (TextView) v.findViewById(R.id.row_name);
        if (title != null)
        {
            ViewUtils.applyStyle(title, R.style.NoteListRowTitle);
            title.setSingleLine();
        }

        // the blurb gets an extra line when the name or the date is missing
        TextView alt = (TextView) v.findViewById(R.id.row_alt);
        if (alt != null)
        {
            ViewUtils.applyStyle(alt, R.style.NoteListRowAlt);
            // A row with the name "Sermon" and a date gets 2 lines of blurb; a blank name or a
            // missing date frees a line, giving 3.
            int numRows = StringUtils.isNotEmpty(row.getName()) && row.getDate() != null ? 2 : 3;
            alt.setSingleLine(false);
            alt.setMaxLines(numRows);
        }

        // style the date
        ViewUtils.applyStyle(v.findViewById(R.id.row_date), R.style.NoteListRowDate);
    }

    @Override
    public boolean onLongClick(View v)
    {
        toggleSelection(v);

        return true;
    }

    @Override
    protected int getThumbnailHeight()
    {
        // Height and width read the same dimension, so the thumbnails are square.
        return getDimensionPixels(R.dimen.notes_row_thumbnail_width);
    }

    @Override
    protected int getThumbnailWidth()
    {
        return getDimensionPixels(R.dimen.notes_row_thumbnail_width);
    }

    @Override
    public void setItems(List<? extends T> items, boolean doAnimate)
    {
        // Selection flags are kept by position when the new list has the same length; a null list
        // leaves the selection untouched.
        if (items != null)
        {
            if (selectedItems.size() != items.size())
            {
                setItemCount(items.size());
                clearSelection();
            }
        }

        super.setItems(items, doAnimate);
    }

}
