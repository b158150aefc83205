/*
 * Drives a grid or list of downloaded playlist items: each row shows album art, title lines,
 * download and listen progress, a playing marker and a selection highlight. Each row's button
 * opens a per-item bottom sheet with cancel, delete or share; a long press starts a multi-select
 * action mode with bulk delete and share. In that mode the row button turns into a drag handle
 * that reorders the shared PlaylistLibrary. Selection flags in selectedItems follow library order,
 * so every move or delete must update the library and those flags together.
 */
package com.lanmetra.thechurchapp.media;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.dataObjects.ListDisplayOptions;
import com.lanmetra.thechurchapp.handlers.grid.GridCellAdapter;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistLibrary;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AnalyticsTracker;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.LogoLoader;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.AppRequestManager;
import com.lanmetra.util.glide.GlideImageLoader;
import com.lanmetra.util.glide.transform.ResizeTransformation;
import com.lanmetra.widgets.BottomSheetDialog;
import com.lanmetra.widgets.FadingTextView;
import com.lanmetra.widgets.SheetItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MediaDownloadsAdapter extends GridCellAdapter<PlaylistItem> implements BottomSheetDialog.OnSheetItemSelectedListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * True from a finger-down on a row until its finger-up, or until a long press or
     * clearSelection resets it; syncSelectionWithItems skips its refresh while this is set, so a
     * selection is not reset in the middle of a gesture.
     */
    private boolean editMode = false;
    /**
     * The item whose bottom sheet is open; set by the row button's click listener and read by
     * showActionMenu and onSheetItemSelected.
     */
    private PlaylistItem selectedItem = null;
    /**
     * Built lazily and reused for every row; showActionMenu rebuilds its entries each time.
     */
    private BottomSheetDialog actionMenu;
    private ItemTouchHelper itemTouchHelper = null;
    /**
     * The drag flags passed here are replaced by updateDragDirections in the constructor; the
     * swipe flags are 0, so rows never swipe.
     */
    ItemTouchHelper.SimpleCallback touchCallback = new ItemTouchHelper.SimpleCallback(3, 0) {

        @Override
        public boolean isLongPressDragEnabled() {
            // Dragging starts only from the row button's touch listener while action mode is
            // active, never from a long press, which is kept for selection.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            //not implemented
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            // Only lifts the row while the user is actively dragging it; clearView drops the
            // elevation back to 0 afterwards.
            if (isCurrentlyActive) {
                ViewGroup rowLayout = (ViewGroup) viewHolder.itemView;
                // The elevation goes on the first child rather than the item view itself, so the
                // row's layout must keep its content as child 0.
                View rowContent = rowLayout.getChildAt(0);
                ViewCompat.setElevation(rowContent, ViewUtils.dpToPx(16.0));
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            // undo the lift applied to the row content while it was dragged
            ViewGroup rowLayout = (ViewGroup) viewHolder.itemView;
            View rowContent = rowLayout.getChildAt(0);
            ViewCompat.setElevation(rowContent, 0f);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Adapter positions below the offset belong to leading rows that are not playlist
            // items and can't be moved or used as drop targets.
            int indexOffset = MediaDownloadsAdapter.this.itemIndexOffset();
            int fromPos = source.getAdapterPosition();
            int targetPos = target.getAdapterPosition();

            if (fromPos < indexOffset || targetPos < indexOffset) {
                return false;
            }

            // Converts to library indices, e.g. with offset 1, dragging adapter row 3 onto row 2
            // moves library item 2 to index 1.
            fromPos -= indexOffset;
            targetPos -= indexOffset;

            PlaylistLibrary.moveItem(fromPos, targetPos);
            // The library order just changed, so the playing item's index is resynced to its
            // identifier before anything reads it.
            MediaItem.syncIndexToIdentifier();

            // The selection flag travels with its item so selectedItems keeps matching library
            // order.
            Boolean sourceIsSelected = MediaDownloadsAdapter.this.selectedItems.remove(fromPos);
            MediaDownloadsAdapter.this.selectedItems.add(targetPos, sourceIsSelected);
            recyclerView.getAdapter().notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }
    };

    public MediaDownloadsAdapter(Context context, RecyclerView recyclerView, View.OnClickListener onCellClick, ListDisplayOptions listOptions, AppRequestManager requestManager, List<PlaylistItem> items) {
        super(context, recyclerView, onCellClick, listOptions, requestManager, items, null);

        setItemCount(items.size());

        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        updateDragDirections();
    }

    /**
     * Glide listener for the blurred background: on failure it paints the view with the indicator
     * background color, and on success it removes that background. Both methods return false so
     * Glide still updates the target as usual.
     */
    private RequestListener<Drawable> createBackgroundRequestListener() {
        return new RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (target instanceof ViewTarget) {
                    ((ViewTarget) target).getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.media_downloads_item_indicator_background));
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (target instanceof ViewTarget) {
                    ((ViewTarget) target).getView().setBackgroundResource(0);
                }
                return false;
            }
        };
    }

    /**
     * Glide listener for the foreground art: on failure it hides the image and shows the logo
     * loader in the image's parent, and on success it hides the loader.
     */
    private RequestListener<Drawable> createAlbumArtRequestListener() {
        return new RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (target instanceof ViewTarget) {
                    View imageView = ((ViewTarget) target).getView();
                    imageView.setVisibility(View.INVISIBLE);
                    LogoLoader.setLogoLoaderVisibility((View) imageView.getParent(), View.VISIBLE);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (target instanceof ViewTarget) {
                    View imageView = ((ViewTarget) target).getView();
                    LogoLoader.setLogoLoaderVisibility((View) imageView.getParent(), View.GONE);
                }
                return false;
            }
        };
    }

    /**
     * Returns the library item at the first true flag in selectedItems, or null when nothing is
     * selected. This relies on selectedItems being indexed like PlaylistLibrary.getItems().
     */
    private PlaylistItem getFirstSelectedItem() {
        int i, len;
        for (i = 0, len = selectedItems.size(); i < len; i++) {
            if (selectedItems.get(i)) {
                break;
            }
        }

        if (i == len) {
            return null;
        }

        return PlaylistLibrary.getItems().get(i);
    }

    /**
     * Loads url into the ImageView with the given id in row. A url naming an existing local file
     * is loaded as a File, anything else as a remote string. The background variant adds a resize
     * transformation. A null url clears the view and leaves it visible.
     */
    private void loadImage(int imageId, View row, String url, RequestListener<Drawable> requestListener, boolean isBackground) {
        ImageView imageView = (ImageView) row.findViewById(imageId);
        if (imageView == null) {
            return;
        }

        if (url != null) {
            Object imageData = (new File(url)).exists() ? new File(url) : url;

            RequestOptions thumbRequestOptions = new RequestOptions();
            if (isBackground) {
                thumbRequestOptions = GlideImageLoader.defaultRequestOptions().transform(new ResizeTransformation(getContext(), 8, 15));
            }

            GlideImageLoader.loadImageWithOptions(imageData, imageLoader, thumbRequestOptions, null).listener(requestListener).into(imageView);
        } else {
            imageLoader.clear(imageView);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private void bindActionMenuButton(RecyclerView.ViewHolder viewHolder, final PlaylistItem item) {
        // Sets the row's action button: in action mode it shows a gripper icon and a touch on it
        // starts a drag; outside action mode a click opens the item's bottom sheet.
        final View row = viewHolder != null ? viewHolder.itemView : null;
        if (row == null || item == null) {
            return;
        }

        ImageButton view = row.findViewById(R.id.item_action_menu_button);
        if (view == null) {
            return;
        }

        int drawableIcon = isActionModeActive() ? R.drawable.button_gripper : R.drawable.button_actionmenu;
        int padding = ViewUtils.dpToPx(0.0);
        view.setPadding(padding, 0, padding, 0);
        view.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), drawableIcon));

        // The listeners hold the adapter only weakly, so a row view does not keep the adapter
        // reachable; each listener returns early once the adapter is gone.
        final WeakReference<MediaDownloadsAdapter> adapterRef = new WeakReference<>(this);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MediaDownloadsAdapter adapter = adapterRef.get();
                if (adapter == null || adapter.isActionModeActive()) {
                    return;
                }
                adapter.selectedItem = item;
                // showActionMenu only rebuilds the entries, so show() must follow it here.
                adapter.showActionMenu();
                if (adapter.actionMenu != null) {
                    adapter.actionMenu.show();
                }
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MediaDownloadsAdapter adapter = adapterRef.get();

                if (adapter != null && adapter.isActionModeActive() && viewHolder != null) {
                    AnalyticsTracker.INSTANCE.logEvent("media_download_drag_drop_started", null);
                    adapter.itemTouchHelper.startDrag(viewHolder);
                }
                // Returning false lets the click listener still receive the event.
                return false;
            }
        });
    }

    /**
     * Share action for action mode: shares only the first selected item, and does nothing when
     * nothing is selected or its saved sharing data can't be shared.
     */
    private void shareFirstSelectedItem() {
        PlaylistItem item = getFirstSelectedItem();
        if (item == null) {
            return;
        }

        String key = PlaylistLibrary.getSharingDataKey(item);
        SharingData sharingData = PlaylistLibrary.getSavedSharingData(key);
        if (sharingData == null || !sharingData.canShare()) {
            return;
        }
        Intent shareIntent = Intent.createChooser(sharingData.getShareIntent(), "Share via");
        getContext().startActivity(shareIntent);
    }

    /**
     * Rebuilds the reused bottom sheet for selectedItem: an unfinished download gets Cancel only,
     * a finished one gets Delete, plus Share when its saved sharing data can be shared. It is
     * dismissed and cleared first, so old entries never carry over.
     */
    private void showActionMenu() {
        if (this.actionMenu != null) {
            this.actionMenu.dismiss();
            this.actionMenu.clearItems();
        } else {
            this.actionMenu = new BottomSheetDialog(this.getContext());
            this.actionMenu.setOnSheetItemSelectedListener(this);
        }

        PlaylistItem currentItem = this.selectedItem;
        // With no item the sheet is left empty; the click listener sets selectedItem before
        // calling this.
        if (currentItem == null) {
            return;
        }

        boolean isDownloadComplete = this.selectedItem.downloadState == PlaylistItem.DownloadState.DOWNLOAD_COMPLETE;

        if (!isDownloadComplete) {
            this.actionMenu.addItem(new SheetItem(R.id.menuitem_cancel, R.string.nowplaying_download_cancel, R.drawable.icon_actionmenu_cancel, true));
        } else {
            this.actionMenu.addItem(new SheetItem(R.id.menuitem_delete, R.string.button_delete, R.drawable.icon_actionmenu_delete, true));

            String key = PlaylistLibrary.getSharingDataKey(this.selectedItem);
            SharingData sharingData = PlaylistLibrary.getSavedSharingData(key);
            if (sharingData != null && sharingData.canShare()) {
                this.actionMenu.addItem(new SheetItem(R.id.menuitem_share, R.string.button_share, R.drawable.icon_actionmenu_share, true));
            }
        }
    }

    /**
     * Shows the logo placeholder first, and keeps the loader visible for downloads still in
     * progress. The art URL is used only when already cached; otherwise the item's album art
     * source is passed to loadImage. The same image feeds both the blurred background and the
     * foreground.
     */
    private void bindAlbumArt(View row, PlaylistItem item, boolean isDownloading) {
        LogoLoader.showLogo(imageLoader, row, super.getThumbnailWidth(), super.getThumbnailHeight());

        if (isDownloading) {
            LogoLoader.setLogoLoaderVisibility(row, View.VISIBLE);
        }
        String imageUrl = NetUtil.urlOrDefault(item.getAlbumArtUrl(), null);

        if (!ImageLoader.isCached(imageUrl)) {
            imageUrl = item.getAlbumArtSource();
        }

        loadImage(R.id.item_albumart_background, row, imageUrl, createBackgroundRequestListener(), true);
        loadImage(R.id.item_albumart, row, imageUrl, createAlbumArtRequestListener(), false);

        boolean visibleIfNew = item.isNew();
        View newSign = row.findViewById(R.id.item_newitem_indicator);
        ViewUtils.setVisibleIf(newSign, visibleIfNew);
    }

    /**
     * Runs from the constructor and after every refresh, so the drag directions match the current
     * column count.
     */
    private void updateDragDirections() {
        if (touchCallback != null) {
            // grids drag up, down, start and end; lists only up and down
            int dragDirection = columnCount > 1 ? 51 : 3;
            touchCallback.setDefaultDragDirs(dragDirection);
        }
    }

    /**
     * The playing marker always gets the fixed gray; it is shown only for the item MediaItem
     * reports as playing and removed from layout otherwise.
     */
    private void bindPlayingIndicator(View row, PlaylistItem item) {
        View playingIndicator = row.findViewById(R.id.item_playing_indicator);
        String playingIndicatorColorRaw = "#7E7F82";
        ViewUtils.setBackgroundColor(playingIndicator, ColorUtils.parseColor(playingIndicatorColorRaw));

        boolean visibleIfPlaying = MediaItem.getInstance().isItemPlaying(item);
        playingIndicator.setVisibility(visibleIfPlaying ? View.VISIBLE : View.GONE);
    }

    private void bindProgress(View row, PlaylistItem item, boolean isDownloading) {
        ProgressBar listenProgress = row.findViewById(R.id.item_listen_progress);
        ProgressBar loadedProgress = row.findViewById(R.id.item_loaded_progress);

        // The listen bar shows only once playback has reached a positive position; the download
        // bar shows only while the download is unfinished.
        boolean visibleIfTimeIndex = item.lastPlayedPosition > 0;
        ViewUtils.setVisibleIf(listenProgress, visibleIfTimeIndex);
        ViewUtils.setVisibleIf(loadedProgress, isDownloading);

        //these are lengths in seconds
        double itemDuration = 0.;
        if (item.getActiveMediaItem() != null) {
            itemDuration = item.getActiveMediaItem().duration;
        }

        // Converts the duration to the same units as lastPlayedPosition, e.g. 90.5 s becomes a max
        // of 90500. A missing active media item or a negative duration gives 0.
        itemDuration *= 1000;
        int maxPositionIndex = Math.max((int) itemDuration, 0);

        listenProgress.setMax(maxPositionIndex);
        listenProgress.setProgress(Math.max(item.lastPlayedPosition, 0));

        // Download progress uses raw byte counts as max and value.
        loadedProgress.setMax((int) item.downloadTotalBytes);
        loadedProgress.setProgress((int) item.downloadBytesComplete);
    }

    private void updateRowBackground(View row, PlaylistItem item) {
        View container = row.findViewById(R.id.row_container);
        int index = PlaylistLibrary.getItems().indexOf(item);
        boolean isSelected = index >= 0 && selectedItems.get(index);

        if (container != null) {
            int backgroundColor = isSelected ? getPrimaryAccentColor() : Color.TRANSPARENT;
            container.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Fills title, subtitle and alternative in order from the item's text lines; lines that run
     * out get null and are hidden. With two lines, title and subtitle are set and alternative is
     * hidden.
     */
    private void bindText(View row, PlaylistItem item) {
        boolean isDownloading = item.downloadState != PlaylistItem.DownloadState.DOWNLOAD_COMPLETE;
        ArrayList<String> textLines = item.getTextArrayForCurrentState();

        int[] lines = new int[]{R.id.item_title, R.id.item_subtitle, R.id.item_alternative};
        for (int i = 0; i < lines.length; i++) {
            String text = textLines.size() > 0 ? textLines.remove(0) : null;
            ViewUtils.setTextOrHide(row, lines[i], text, true);
        }

        String progressText = item.getDurationTextForCurrentState();
        ViewUtils.setTextOrHide(row, R.id.item_duration, progressText, true);

        // Titles of unfinished downloads use the dimmer subtitle color.
        int titleColor = isDownloading ? R.color.media_downloads_item_subtitle : R.color.media_downloads_item_title;
        TextView title = row.findViewById(R.id.item_title);
        title.setTextColor(ContextCompat.getColor(getContext(), titleColor));
    }

    /**
     * Selection highlight: the brand palette's primary color tinted by 20% (0.2), unless it parses
     * as transparent or is not distinct from wallpaperColor, in which case the fixed light gray is
     * used.
     */
    @Override
    protected int getPrimaryAccentColor() {
        int tintAmount = 20;
        int wallpaperColor = -1;

        String primaryRaw = "#EDEEF0";
        int primaryAccent = ColorUtils.parseColor(listOptions != null ? listOptions.getPalette("brand").primary : null);
        if (primaryAccent != Color.TRANSPARENT && ColorUtils.isDistinctFrom(primaryAccent, wallpaperColor)) {
            return ColorUtils.tint(primaryAccent, tintAmount / 100f);
        } else {
            return ColorUtils.parseColor(primaryRaw);
        }
    }

    @Override
    protected int computeCellHeight() {
        return getDimensionPixels(R.dimen.nowplaying_downloads_rows_cell_height);
    }

    @Override
    protected int getCellLayoutId() {
        return R.layout.media_downloads_item;
    }

    /**
     * Sizes both the foreground and the background album art views to the thumbnail size, so the
     * blurred background sits exactly under the art.
     */
    @Override
    protected View createCellView() {
        View cell = super.createCellView();
        int thumbHeight = getThumbnailHeight();
        int thumbWidth = getThumbnailWidth();
        setViewSize(cell, R.id.item_albumart, thumbWidth, thumbHeight);
        setViewSize(cell, R.id.item_albumart_background, thumbWidth, thumbHeight);
        return cell;
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        updateDragDirections();
    }

    @Override
    public boolean onSheetItemSelected(BottomSheetDialog sheet, SheetItem item) {
        // Sheet actions need the item whose menu was opened; without one nothing happens.
        if (this.selectedItem == null) {
            return false;
        }

        int action = item.getItemId();
        switch (action) {
            // Cancel and delete both remove the item from the library, passing false as the second
            // argument, whereas deleteSelectedItems passes true and then notifies and saves the
            // library itself.
            case R.id.menuitem_cancel:
            case R.id.menuitem_delete:
                PlaylistLibrary.deleteItem(this.selectedItem, false);
                break;
            case R.id.menuitem_share:
                String key = PlaylistLibrary.getSharingDataKey(this.selectedItem);
                SharingData sharingData = PlaylistLibrary.getSavedSharingData(key);
                if (sharingData != null && sharingData.canShare()) {
                    Intent shareIntent = Intent.createChooser(sharingData.getShareIntent(), "Share via");
                    getContext().startActivity(shareIntent);
                }
                break;
        }
        return false;
    }

    /**
     * A null item hides the row content and removes the long-press and touch listeners, so an
     * empty recycled row ignores gestures.
     */
    @Override
    protected void bindItemView(int position, RecyclerView.ViewHolder viewHolder, PlaylistItem item) {
        View row = viewHolder.itemView;
        View rowContent = row.findViewById(R.id.row_container);
        ViewUtils.setVisibleIf(rowContent, item != null);

        if (item != null) {
            // The tag carries the item for toggleSelection and the click listener, which read it
            // back from the view.
            row.setTag(item);
            row.setOnClickListener(getOnItemClickListener());

            boolean isDownloading = item.downloadState != PlaylistItem.DownloadState.DOWNLOAD_COMPLETE;
            row.setOnLongClickListener(this);
            row.setOnTouchListener(this);
            row.setContentDescription(item.title);
            bindActionMenuButton(viewHolder, item);
            bindAlbumArt(row, item, isDownloading);
            bindProgress(row, item, isDownloading);
            bindText(row, item);
            updateRowBackground(row, item);
            bindPlayingIndicator(row, item);
        } else {
            row.setOnLongClickListener(null);
            row.setOnTouchListener(null);
        }
    }

    /**
     * Deletes every selected item. The adapter is told about each removed row first, then playback
     * is stopped if the playing item is among them, then the items are removed from the library,
     * which is notified, saved and re-indexed once. A toast follows, and the selection is cleared
     * only if something was deleted.
     */
    public void deleteSelectedItems() {
        List<PlaylistItem> allItems = PlaylistLibrary.getItems();
        ArrayList<PlaylistItem> selectedList = new ArrayList<>();
        PlaylistItem lastItem = null;
        int selectedCount = 0;

        for (int i = 0; i < allItems.size(); i++) {
            if (selectedItems.get(i)) {
                lastItem = allItems.get(i);
                selectedList.add(lastItem);
                // Each earlier removal shifts later rows up by one: with offset 0 and indices 1
                // and 3 selected, rows 1 and then 2 (3 − 1) are reported removed.
                notifyItemRemoved(itemIndexOffset() + i - selectedCount);
                selectedCount++;
            }
        }

        for (PlaylistItem item : selectedList) {
            MediaItem currentMediaItem = MediaItem.getInstance();
            if (currentMediaItem.getCurrentItem() != null) {
                String currentId = currentMediaItem.getCurrentItem().getIdentifier();
                if (FormatUtil.stringsEqual(item.getIdentifier(), currentId)) {
                    currentMediaItem.stopAndClear();
                }
            }
            PlaylistLibrary.deleteItem(item, true);
        }
        PlaylistLibrary.notifyLibraryChanged();
        PlaylistLibrary.saveState();
        MediaItem.syncIndexToIdentifier();

        Resources resources = getContext().getResources();
        String deleteMessage = null;
        // selectedCount is 1 only when exactly one item was collected, so lastItem is that item.
        if (selectedCount == 1) {
            deleteMessage = String.format(resources.getString(R.string.nowplaying_downloads_delete_one), lastItem.title);
        } else if (selectedCount > 1) {
            deleteMessage = String.format(resources.getString(R.string.nowplaying_downloads_delete_multiple), selectedCount);
        }

        if (deleteMessage != null) {
            Toast.makeText(getContext(), deleteMessage, Toast.LENGTH_SHORT).show();
            this.clearSelection();
        }
    }

    @Override
    public void clearSelection() {
        this.editMode = false;
        super.clearSelection();
    }

    /**
     * Called when the library changes. While a finger is down it does nothing; when the item count
     * no longer matches the selection flags, the count is reset and the selection cleared before
     * the rows rebind.
     */
    public void syncSelectionWithItems() {
        if (editMode) {
            return;
        }
        if (selectedItems.size() != getItemCount()) {
            setItemCount(getItemCount());
            clearSelection();
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press ends the gesture state and toggles the row's selection; returning true
        // stops the click from firing as well.
        editMode = false;
        this.toggleSelection(v);
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Tracks only the start and end of a touch on a row; returning false leaves click and
        // long-press handling to the other listeners.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            editMode = true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            editMode = false;
        }
        return false;
    }

    @Override
    protected int getThumbnailHeight() {
        // Thumbnail fills the cell minus the content margin at top and bottom, e.g. an 80 px cell
        // with an 8 px margin gives 64 px.
        return computeCellHeight() - getDimensionPixels(R.dimen.nowplaying_downloads_rows_cell_content_margin) * 2;
    }

    /**
     * Flips the selection flag of the item tagged on v. The first selection starts action mode and
     * rebinds every row so the buttons turn into grippers. Later toggles invalidate the mode so
     * its title and share item update, and deselecting the last item clears the selection.
     */
    public void toggleSelection(View v) {
        if (v == null || v.getTag() == null) {
            return;
        }

        PlaylistItem item = (PlaylistItem) v.getTag();
        int index = PlaylistLibrary.getItems().indexOf(item);
        // Views whose item is no longer in the library, or lies past the flag list, are ignored.
        if (index < 0 || index >= this.selectedItems.size()) {
            return;
        }

        this.selectedItems.set(index, !this.selectedItems.get(index));
        this.updateRowBackground(v, item);

        if (getSelectedCount() > 0) {
            if ((actionMode == null) && (getContext() instanceof FragmentHostActivity)) {
                AnalyticsTracker.INSTANCE.logEvent("media_download_edit_mode_started", null);
                this.actionMode = ((FragmentHostActivity) getContext()).startSupportActionMode(new EditModeCallback(this));
                this.notifyDataSetChanged();
            } else if (actionMode != null) {
                actionMode.invalidate();
            }
        } else {
            this.clearSelection();
        }
    }

    /**
     * Action mode callback: it shows a fading custom title with the selection count and the edit
     * menu, and routes share and delete to the adapter. Closing the mode clears the selection.
     */
    private class EditModeCallback implements androidx.appcompat.view.ActionMode.Callback {

        private MediaDownloadsAdapter adapter;

        public EditModeCallback(MediaDownloadsAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
            this.adapter.clearSelection();
        }

        @Override
        public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            FadingTextView titleView = (FadingTextView) ViewUtils.inflateLayout(R.layout.actionbar_fading_title, null, getContext());
            mode.setCustomView(titleView);
            mode.getMenuInflater().inflate(R.menu.nowplaying_downloads_editmode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            MenuItem share = menu.findItem(R.id.menuitem_share);
            // Share is shown only when exactly one item is selected and that item's saved sharing
            // data can be shared.
            int selectionCount = this.adapter.getSelectedCount();
            boolean visibleIfSingleSelection = false;

            if (selectionCount == 1) {
                PlaylistItem singleItem = this.adapter.getFirstSelectedItem();
                if (singleItem != null) {
                    String key = PlaylistLibrary.getSharingDataKey(singleItem);
                    SharingData sharingData = PlaylistLibrary.getSavedSharingData(key);
                    visibleIfSingleSelection = sharingData != null && sharingData.canShare();
                }
            }
            share.setVisible(visibleIfSingleSelection);

            // The count title is set only when the custom view is the fading title inflated in
            // onCreateActionMode.
            if (mode.getCustomView() instanceof FadingTextView) {
                String title = String.format("%d Selected", selectionCount);
                ((FadingTextView) mode.getCustomView()).setText(title);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
            // Share and delete are consumed here; any other item returns false and is left to the
            // default handling.
            switch (item.getItemId()) {
                case R.id.menuitem_share:
                    this.adapter.shareFirstSelectedItem();
                    return true;
                case R.id.menuitem_delete:
                    this.adapter.deleteSelectedItems();
                    return true;
                default:
                    break;
            }
            return false;
        }
    }
}
