/*
 * Content for one carousel photo: body text, an image set, a list of navigation items, and sharing
 * data read from "actionSheet". Gson reads the sharing data but leaves it out when serializing.
 * The content is parsed by a new CarouselContentParser.
 */
package com.lanmetra.thechurchapp.handlers.table;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.handlers.common.ContentHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.util.SharingData;

import java.util.List;

public class CarouselContentHandler extends ContentHandler {

    @Expose
    public String body;
    @Expose
    public ImageSet images;
    @Expose(serialize = false)
    @SerializedName("actionSheet")
    public SharingData sharingData = null;
    @Expose
    public List<NavigationItem> items;

    @Override
    public FeedParser getParser() {
        return new CarouselContentParser();
    }

}
