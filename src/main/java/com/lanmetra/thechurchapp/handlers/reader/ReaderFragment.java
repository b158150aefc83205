/*
 * Shows a reader feed as a list of rows and opens the tapped row as a post. A tap marks the row
 * read on the shared ReaderHandler. It then navigates with a copy of that handler whose
 * selectedIndex is the row's position, and that index decides which screen the copy picks. Read
 * state is written to preferences from onPause, and only when the activity is finishing.
 */
package com.lanmetra.thechurchapp.handlers.reader;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lanmetra.thechurchapp.dataObjects.BaseArrayAdapter;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.table.TableFragment;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.glide.GlideProvider;

public class ReaderFragment extends TableFragment implements View.OnClickListener {
    public static final String TAG = "ReaderFragment";
    private ReaderCellAdapter adapter = null;
    private ReaderHandler readerHandler = null;

    public ReaderFragment() {
    }

    @SuppressLint({"ValidFragment"})
    public ReaderFragment(NavigationHandler navigationHandler) {
        super(navigationHandler);
        // The handler stored by the superclass constructor is cast here, so this fragment must be
        // built from a ReaderHandler.
        this.readerHandler = (ReaderHandler) this.handler;
    }

    public int getBackgroundResourceId() {
        return R.color.reader_feed_background;
    }

    public int getLayoutResourceId() {
        return R.layout.reader_table;
    }

    public void onClick(View view) {
        if (canClickItem(view)) {
            TableRow tableRow = (TableRow) view.getTag();
            FragmentActivity activity = getActivity();
            this.readerHandler.setItemRead(tableRow);
            // Navigating a copy leaves this handler's selectedIndex as it is; if the row is not in
            // tableRows, indexOf gives -1 and the copy picks the list screen instead of a post.
            ReaderHandler targetHandler = (ReaderHandler) this.readerHandler.copy();
            targetHandler.selectedIndex = this.readerHandler.tableRows.indexOf(tableRow);
            NavigationHandler.navigate(targetHandler, activity);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        this.adapter = null;
    }

    public void onPause() {
        super.onPause();
        // Read flags are persisted only when the activity is finishing, not on every pause.
        if (getActivity().isFinishing()) {
            ReaderHandler readerHandler = this.readerHandler;
            if (readerHandler != null) {
                readerHandler.saveReadState();
            }
        }
    }

    protected void setupTableRowAdapter() {
        if (this.readerHandler.tableRows != null) {
            // A new adapter is always built on tablets
            if (DeviceUtil.isTablet(getActivity())) {
                this.adapter = null;
            }
            // On other devices an existing adapter is reused and given the current rows; without
            // one, a ReaderCellAdapter is built with this fragment as its click listener.
            BaseArrayAdapter baseArrayAdapter = this.adapter;
            if (baseArrayAdapter != null) {
                baseArrayAdapter.setItems(this.readerHandler.tableRows);
            } else {
                this.adapter = new ReaderCellAdapter(getActivity(), getRecyclerView(), this, GlideProvider.withFragment(this), getRowLayoutResourceId(), this.readerHandler.tableRows);
            }
            setRecyclerViewAdapter(this.adapter);
        }
    }
}
