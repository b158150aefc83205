/*
 * Binds reader feed rows through the shared TableAdapter and adds a formatted date to each row's
 * date view. It also turns on the row name, which the base adapter reads through showRowName.
 */
package com.lanmetra.thechurchapp.handlers.reader;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetra.thechurchapp.handlers.table.TableAdapter;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.AppRequestManager;

import java.util.List;

/**
 * The rows of a reader feed: title, subtitle, date and thumbnail of each post.
 */
public class ReaderCellAdapter extends TableAdapter<TableRow> {

    public ReaderCellAdapter(Context context, RecyclerView recyclerView, View.OnClickListener onClickListener, AppRequestManager requestManager, int itemLayoutResourceId, List<TableRow> rows) {
        super(context, onClickListener, requestManager, itemLayoutResourceId, rows, null);
    }

    @Override
    protected void bindItemView(int position, View itemView, TableRow row) {
        // The base binding runs first, so the date is set on an item view the base adapter has
        // already filled.
        super.bindItemView(position, itemView, row);

        ViewUtils.setText(itemView, R.id.row_date, FormatUtil.formatDate(row.getDate(), true), true);
    }

    @Override
    protected boolean showRowName() {
        return true;
    }
}
