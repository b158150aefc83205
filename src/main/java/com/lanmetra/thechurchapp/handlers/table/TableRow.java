/*
 * Holds one list row: title, subtitle, image set, position, date, time zone and actions, filled by
 * Gson from @Expose fields. createGsonBuilder registers an InstanceCreator that returns this row,
 * so parsing fills an existing instance instead of a new one. When there is no ImageSet, the image
 * accessors fall back to thumbnailUrl. Rows have two orderings: compareTo by numeric position, and
 * TIMESTAMP_ORDER by date. The first action serves as the row's handler, and the first
 * ShareHandler among the actions supplies its sharing data.
 */
package com.lanmetra.thechurchapp.handlers.table;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.ActionTypeAdapter;
import com.lanmetra.thechurchapp.handlers.common.BooleanTypeAdapter;
import com.lanmetra.thechurchapp.handlers.common.DateTypeAdapter;
import com.lanmetra.thechurchapp.handlers.common.UriTypeAdapter;
import com.lanmetra.thechurchapp.handlers.common.UrlTypeAdapter;
import com.lanmetra.thechurchapp.handlers.sharing.ShareHandler;
import com.lanmetra.util.LangUtil;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.actionsheet.ShareActionTypeAdapter;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TableRow implements Comparable<TableRow> {
    @Expose @SerializedName("title") private String name = null;

    @Expose @SerializedName("subtitle") private String alternative = null;

    @Expose private ImageSet images;

    /**
     * Kept as a string; intPosition parses it for comparisons. CarouselTableAdapter sets it to the
     * 1-based page number.
     */
    @Expose private String position = null;
    @Expose @SerializedName("sapid") public String sapId;
    @Expose private Date date;
    @Expose private boolean allDay = false;
    @Expose private String timeZone;

    /**
     * Not exposed, so Gson never fills it. It is only set through setThumbnailUrl or copy.
     */
    private URL thumbnailUrl;

    @Expose public List<ActionHandler> actions;

    private static final int HASH_CODE_EMPTY = 0;
    private int hashCode = HASH_CODE_EMPTY;

    // Used to compare Table Rows by timestamp.
    static final Comparator<TableRow> TIMESTAMP_ORDER = new Comparator<TableRow>() {
        @Override
        public int compare(TableRow e1, TableRow e2) {

            if(e1 == null || e2 == null) {
                Log.e("TableRow","Timestamp Comparator found null TableRow");
            }

            long e1Time = 0;
            long e2Time = 0;

            // handle nulls.
            if(e1 != null && e1.getDate() != null) {
                e1Time = e1.getDate().getTime();
            }

            if(e2 != null && e2.getDate() != null) {
                e2Time = e2.getDate().getTime();
            }

            // Explicit comparison avoids the overflow that casting a long difference to an int
            // result could cause.
            if (e1Time < e2Time) {
                return -1;
            } else if (e1Time == e2Time) {
                return 0;
            } else {
                return 1;
            }

        }
    };

    /**
     * Sort by the position in the list, higher positions first.
     * If either row has no position (zero), this row compares as greater.
     */
    @Override public int compareTo(TableRow another) {
        // Example: positions "3" and "5" give 1, so 3 sorts after 5. When either position is 0,
        // this row compares as greater whichever side it is on.
        if (another == null
                || intPosition() == 0 || another.intPosition() == 0) { return 1; }
        if (intPosition() > another.intPosition()) { return -1; }
        if (intPosition() == another.intPosition()) { return 0; }

        return 1;
    }

    /**
     * Create a new TableRow object with references to the same Strings as this one
     *
     * @return a new object pointing at the same strings as this one
     */
    public TableRow copy() {
        // The copy shares the same actions list and Date object, so changes to either show in both
        // rows. images and sapId are left unset in the copy.
        TableRow row = new TableRow();
        row.name = name;
        row.alternative = alternative;
        row.actions = actions;
        row.position = position;
        row.date = date;
        row.allDay = allDay;
        row.timeZone = timeZone;
        row.thumbnailUrl = thumbnailUrl;

        return row;
    }

    /**
     * @return GSonBuilder with base TypeAdapters registered
     */
    public GsonBuilder createBaseGsonBuilder() {
        // Only @Expose fields are read or written. The adapters cover booleans, dates, actions,
        // URIs, URLs and share actions.
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(BooleanTypeAdapter.factory)
                .registerTypeAdapterFactory(DateTypeAdapter.FACTORY)
                .registerTypeAdapterFactory(ActionTypeAdapter.FACTORY)
                .registerTypeAdapterFactory(UriTypeAdapter.FACTORY)
                .registerTypeAdapterFactory(UrlTypeAdapter.FACTORY)
                .registerTypeAdapterFactory(ShareActionTypeAdapter.FACTORY);
    }

    /**
     * Create a GsonBuilder whose InstanceCreator for this row's class returns this row,
     * so that parsed data is filled into this instance.
     *
     * @return a GsonBuilder that has a custom InstanceCreator for TableRow has been configured
     */
    public GsonBuilder createGsonBuilder() {
        final TableRow self = this;

        // Gson asks this creator for an instance of this row's class and gets this very row back,
        // so fromJson writes into this object. The builder is therefore tied to one row.
        return createBaseGsonBuilder()
                .registerTypeAdapter(getClass(), new InstanceCreator<TableRow>() {
                    @Override public TableRow createInstance(Type type) {
                        return self;
                    }
                });
    }

    public List<ActionHandler> getActions() {
        return actions;
    }

    /**
     * @return the subtitle string or null
     */
    public String getAlternative() {
        return alternative;
    }

    /**
     * @return the date or null
     */
    public Date getDate() {
        return date;
    }

    /**
     * Returns the first action, or null when the list is null or empty.
     */
    public ActionHandler getHandler() {
        return ((actions != null && actions.size() > 0)
                ? actions.get(0) : null);
    }

    /**
     * @return the title of this item or null
     */
    public String getName() {
        return name;
    }

    public ImageSet.ImageSpec getOptimalImageSpec(int desiredWidth, int desiredHeight, String crop) {
        ImageSet.ImageSpec spec;

        if(images != null) {
            spec = images.getOptimalImageSpec(desiredWidth, desiredHeight, crop);
        } else {
            // Without an ImageSet, the spec carries only thumbnailUrl, which may be null.
            spec = new ImageSet.ImageSpec();
            spec.url = thumbnailUrl;
        }

        return spec;
    }

    public String getOptimalKey(int desiredWidth, int desiredHeight, String crop) {
        if(images != null) {
            return images.getOptimalKey(desiredWidth, desiredHeight, crop);
        } else {
            return null;
        }
    }

    public URL getOptimalUrl(int desiredWidth, int desiredHeight, String crop) {
        if(images != null) {
            return images.getOptimalUrl(desiredWidth, desiredHeight, crop);
        } else {
            return thumbnailUrl;
        }
    }

    /**
     * @return an order string relative to other rows
     */
    public String getPosition() {
        return position;
    }

    public SharingData getSharingData() {
        List<ActionHandler> actions = getActions();

        if(actions != null && actions.size() > 0) {
            // Only the first ShareHandler is used. Null is returned when the row has none.
            for(ActionHandler action : actions) {
                if(action instanceof ShareHandler) {
                    SharingData sharingData = new SharingData();
                    sharingData.setFromHandler((ShareHandler)action);
                    return sharingData;
                }
            }
        }

        return null;
    }

    public URL getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * @return the position converted to an integer
     */
    public int intPosition() {
        return LangUtil.parseInt(position);
    }

    public boolean isAllDay() {
        return allDay;
    }

    /**
     * Clear out references to objects to help avoid memory leaks
     */
    public void reuse() {
        name = null;
        alternative = null;
        actions = null;
        // Position becomes an empty string rather than null, while images and sapId are kept.
        position = "";
        date = null;
        timeZone = null;
        allDay = false;
        thumbnailUrl = null;
    }

    public void setAlternative(String alternative) {
        this.alternative = alternative;
    }

    public void setAssetKey(String assetKey) {
        // Null or empty keys are ignored. The ImageSet is created on first use. Example: calling
        // twice with the same key adds just one spec.
        if(!StringUtils.hasText(assetKey)) { return; }

        if(images == null) {
            images = new ImageSet();
        }

        boolean alreadyHasKey = false;

        for(ImageSet.ImageSpec spec : images) {
            if(assetKey.equals(spec.imageCacheKey)) {
                alreadyHasKey = true;
                break;
            }
        }

        if(!alreadyHasKey) {
            ImageSet.ImageSpec spec = new ImageSet.ImageSpec();
            spec.imageCacheKey = assetKey;
            images.add(spec);
        }
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Sets the first handler in the actions list
     *
     * @param handler the handler to use
     */
    public void setHandler(ActionHandler handler) {
        // In a non-empty list the first entry is replaced; otherwise the handler is inserted at
        // index 0. Later actions are kept either way.
        if(actions == null) {
            actions = new ArrayList<ActionHandler>();
        } else if(actions.size() > 0) {
            actions.remove(0);
        }

        actions.add(0, handler);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setThumbnailUrl(URL thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override public String toString() {
        // Returns the title, which may be null.
        return name;
    }


}
