/*
 * A table handler whose rows are carousel photos, displayed by CarouselTableFragment inside
 * FullscreenFragmentActivity. Each row's handler is turned on demand into a CarouselContentHandler
 * and stored back on the row. loadItemContent then hands the loaded content to a listener, either
 * at once or after loading.
 */
package com.lanmetra.thechurchapp.handlers.table;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.ContentHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

/**
 * Displays a carousel.
 *
 */
public class CarouselTableHandler extends TableHandler {

    private static final String TAG = "CarouselTableHandler";

    public CarouselTableHandler() {
        super();
        type = HandlerType.CarouselTable;
    }

    @Override
    public HandlerFragment getFragment() {
        // The fragment field is cached until resetFragment clears it.
        if(fragment == null) {
            fragment = new CarouselTableFragment(this);
        }

        return fragment;
    }

    /**
     * Returns null for a null row list, an index outside 0..size-1 (for example index 3 of 3
     * rows), or a row whose handler is not carousel content.
     */
    public CarouselContentHandler getItemContent(int contentRowIndex) {
        CarouselContentHandler handler = null;
        if(tableRows != null && contentRowIndex >= 0 && contentRowIndex < tableRows.size()) {
            TableRow navItem = tableRows.get(contentRowIndex);
            ActionHandler actionHandler = navItem.getHandler();
            if(actionHandler != null && actionHandler instanceof NavigationHandler && "nohandler".equals(actionHandler.toString())) {
                // A "nohandler" placeholder is replaced by a carousel content handler for the same
                // feed URI and saved on the row, so later calls reuse it and any data it has
                // loaded.
                actionHandler = ContentHandler.CreateHandler("carousel", actionHandler.getFeedUri());
                navItem.setHandler(actionHandler);
            }

            if(actionHandler != null && actionHandler instanceof CarouselContentHandler) {
                handler = (CarouselContentHandler)actionHandler;
            }
        }

        return handler;
    }

    @Override
    public Class<?> getTargetActivityClass() {
        return FullscreenFragmentActivity.class;
    }

    public void loadItemContent(int contentRowIndex, ContentHandler.OnContentLoadedListener onContentLoaded) {
        CarouselContentHandler contentHandler = getItemContent(contentRowIndex);
        // Nothing happens, not even loading, when the row has no carousel content or no listener
        // is given.
        if(contentHandler != null && onContentLoaded != null) {
            if(contentHandler.hasData()) {
                // Content that is already loaded goes to the listener synchronously; otherwise the
                // listener is registered before loading starts, so it fires when the load
                // completes.
                onContentLoaded.onContentLoaded(contentHandler);
            } else {
                contentHandler.setOnContentLoadedListener(onContentLoaded);
                contentHandler.loadData();
            }
        }
    }

    @Override
    public void resetFragment() {
        fragment = null;
    }

}
