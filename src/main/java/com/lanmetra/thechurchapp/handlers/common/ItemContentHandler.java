package com.lanmetra.thechurchapp.handlers.common;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;

import java.util.ArrayList;

/**
 * Handler for the content of a single item.
 */
public class ItemContentHandler extends ContentHandler {
    @Expose
    public ArrayList<ActionHandler> actions;

    @Expose
    public ImageSet images;

    @Expose
    public String subtitle;

    @Override
    public boolean authLoginPromptAllowed() {
        return false;
    }

    /**
     * Overwrite the properties of a NavigationItem object with
     * properties of this handler.
     *
     * @param item
     */
    public void overwrite(NavigationItem item) {
        // A null item is ignored.
        if (item == null) {
            return;
        }

        // Every field is copied even when null, so missing values clear the item's own. The
        // actions list and the image set are shared by reference, not copied.
        item.title = this.title;
        item.subtitle = this.subtitle;
        item.actions = this.actions;

        item.images = this.images;
    }
}
