package com.lanmetra.thechurchapp.handlers.inbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.handlers.table.TableAdapter;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.AppRequestManager;
import com.lanmetra.util.glide.GlideImageLoader;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;

/**
 * Inbox list adapter. It styles unread rows, fits the title lines to the date, and adds a
 * load-more footer when backed by an InboxHandler.
 */
public class InboxRowAdapter<T> extends TableAdapter<T> {

    // region Members - Private

    private TableHandler tableHandler;

    // endregion

    // region Constructor

    public InboxRowAdapter(Context context, View.OnClickListener clickListener, AppRequestManager glide, int itemLayoutResourceId, TableHandler tableHandler) {
        super(context, clickListener, glide, itemLayoutResourceId, (List<T>) tableHandler.tableRows, tableHandler.header);

        this.tableHandler = tableHandler;
    }

    // endregion

    // region Methods - Protected

    @Override
    protected void bindFooterView(View view) {
        final Button loadMoreButton = (Button) view.findViewById(R.id.show_more_button);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.show_more_loading);

        // The progress bar starts hidden with INVISIBLE, so it keeps its space in the footer.
        ViewUtils.setViewVisibility(progressBar, false, View.INVISIBLE, false);

        if (tableHandler instanceof InboxHandler) {
            // Weak references keep the listener from holding the context or handler alive.
            final WeakReference<Context> contextRef = new WeakReference(getContext());
            final WeakReference<InboxHandler> handlerRef = new WeakReference((InboxHandler)tableHandler);

            loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context ctx = contextRef.get();

                    InboxHandler handler = handlerRef.get();
                    // A handler that has already been collected loads nothing, but the button
                    // still switches state if the context remains.
                    if (handler != null) handler.loadMore();

                    if (ctx != null) {
                        // Disables the button and shows progress while the next page loads.
                        ViewUtils.setEnabledAnimated(loadMoreButton, false, ctx);
                        ViewUtils.setEnabledAnimated(progressBar, true, ctx);
                    }
                }
            });
        }
    }

    @Override
    protected void bindItemView(int position, View view, T dataObject) {
        super.bindItemView(position, view, dataObject);

        if (!(dataObject instanceof TableRow)) return;
        TableRow tableRow = ((TableRow) dataObject);

        // bind the thumbnail
        ImageView thumb = (ImageView) view.findViewById(R.id.title_icon);
        if (thumb != null) {
            int thumbnailSize = getContext().getResources().getDimensionPixelSize(R.dimen.favorites_icon_size_small);
            URL url = tableRow.getOptimalUrl(thumbnailSize, thumbnailSize, "title");
            String urlString = url != null ? url.toString() : null;
            if (urlString != null) {
                GlideImageLoader.load(urlString, imageLoader).into(thumb);
            }
            ViewUtils.setVisible(thumb, urlString != null);
        }

        TextView tv = ((TextView) view.findViewById(R.id.row_name));

        if (tv != null) {
            // A row without a date counts as time 0.
            long itemReadTime = tableRow.getDate() != null ? tableRow.getDate().getTime() : 0;
            long lastReadTime = InboxHandler.getLastReadTime();
            // Did we check the inbox since this item was pushed out?
            boolean read = lastReadTime > 0 && lastReadTime >= itemReadTime;

            TextViewCompat.setTextAppearance(tv, read ? R.style.InboxRowTitle : R.style.InboxRowTitle_Unread);

            // Two title lines when both the date and the alternative text are present, otherwise
            // three.
            tv.setMaxLines(tableRow.getDate() != null && tableRow.getAlternative() != null ? 2 : 3);
        }

        ViewUtils.setText(view, R.id.row_date, FormatUtil.formatDate(tableRow.getDate(), true), true);
    }

    @Override
    protected boolean showRowName() {
        return true;
    }

    @Override
    protected int getThumbnailWidth() {
        return getDimensionPixels(R.dimen.inbox_row_thumbnail_width);
    }

    @Override
    protected int getThumbnailHeight() {
        // The thumbnail is square: the height reuses the width dimension.
        return getDimensionPixels(R.dimen.inbox_row_thumbnail_width);
    }

    @Override
    protected void bindThumbnail(int position, View view, ImageView thumbnail, ImageSet.ImageSpec imageSpec, boolean success) {
        super.bindThumbnail(position, view, thumbnail, imageSpec, success);

        // The indicator shows only when the thumbnail bound successfully.
        ViewUtils.setVisible(view.findViewById(R.id.inbox_item_indicator), success);
    }

    @Override
    protected View createFooterView(ViewGroup parent) {
        return LayoutInflater.from(getContext())
                .inflate(R.layout.inbox_list_footer, parent, false);
    }

    @Override
    protected boolean footerViewEnabled() {
        // The footer appears only for an InboxHandler whose last page returned rows.
        return tableHandler instanceof InboxHandler && ((InboxHandler) tableHandler).canLoadMore;
    }

    // endregion
}
