package com.lanmetra.widgets.showcase;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.handlers.common.ContentHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;

import java.util.ArrayList;

/**
 * The content of a showcase prompt: a title, a body, an image and the items offered as its buttons.
 */
public class ShowcaseContentHandler extends ContentHandler {

    @Expose
    public String body;

    @Expose
    public ArrayList<NavigationItem> items;

    @Expose
    public ImageSet images;

    @Expose
    public DisplayOptions displayOptions;
}
