/*
 * Extends ReaderCellAdapter's binding with one hook: after the title, date and thumbnail are set,
 * an optional ItemStateListener gets the position, view and row and can restyle the view.
 */
package com.lanmetra.thechurchapp.handlers.reader;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.util.glide.AppRequestManager;

import java.util.List;

/**
 * The post list in the drawer of a reader post: lets a listener show the state (selected, read) of each row.
 */
public class ReaderPostAdapter extends ReaderCellAdapter {

    public interface ItemStateListener {
        void setupItemState(int position, View itemView, TableRow row);
    }

    /**
     * Null until setItemStateListener is called; rows bound before then get only the base binding.
     */
    private ItemStateListener itemStateListener = null;

    public ReaderPostAdapter(Context context, RecyclerView recyclerView, View.OnClickListener onClickListener, AppRequestManager requestManager, int itemLayoutResourceId, List<TableRow> rows) {
        super(context, recyclerView, onClickListener, requestManager, itemLayoutResourceId, rows);
    }

    public void setItemStateListener(ItemStateListener itemStateListener) {
        this.itemStateListener = itemStateListener;
    }

    @Override
    protected void bindItemView(int position, View itemView, TableRow row) {
        super.bindItemView(position, itemView, row);

        // Called after the base binding, so anything the listener sets on the view is applied
        // last.
        if (itemStateListener != null) {
            itemStateListener.setupItemState(position, itemView, row);
        }
    }
}
