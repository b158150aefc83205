/*
 * A NavigationHandler for a list page. Gson fills the title, rows and display options from JSON,
 * TableParser parses the feed data, and onParseCompleted validates the display options before the
 * base class completes. getFragment lazily creates one GridFragment bound to this handler and
 * reuses it until resetFragment clears it. Parcel writing and reading add the selected index and
 * the display options, as JSON, after the base class's data. Both methods must keep the same
 * order.
 */
package com.lanmetra.thechurchapp.handlers.table;

import android.os.Parcel;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.HeaderItem;
import com.lanmetra.thechurchapp.dataObjects.ListDisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.grid.GridFragment;
import com.lanmetra.util.StringUtils;

import java.util.List;

/**
 * A NavigationHandler holding a list of TableRows, shown in a GridFragment.
 */
public class TableHandler extends NavigationHandler {
    private static final String TAG = "TableHandler";

    // CONSTANTS
    public static final String JSON_VALUE = "list";

    // non-persisted data (found in the header)
    public String headerTitle;

    @Expose @SerializedName("title") public String tableTitle;

    @Expose @SerializedName("items") public List<TableRow> tableRows;

    @Expose public ListDisplayOptions displayOptions = new ListDisplayOptions();

    public static final String JSON_KEY_STYLE = "style";

    /**
     * -1 until set. This value is written to and read from the parcel.
     */
    @Expose public int selectedIndex = -1;

    /**
     * An explicitly set headerTitle wins over the header's title. Null is returned when neither
     * exists.
     */
    public String getHeaderTitle() {
        if (headerTitle != null) {
            return headerTitle;
        } else if (header != null) {
            return header.title;
        } else {
            return null;
        }
    }

    /**
     * Falls back to the "list" style when the JSON has no style text, then builds the handler from
     * that style and the object's url.
     */
    public static NavigationHandler CreateHandler(JsonObject object) {
        NavigationHandler handler;

        String style = StringUtils.getString(object, JSON_KEY_STYLE);

        if (!StringUtils.hasText(style)) {
            style = JSON_VALUE;
        }

        String url = StringUtils.getString(object, "url");

        handler = CreateHandler(style, url);
        return handler;
    }

    protected HandlerFragment fragment = null;

    /**
     * Create a blank TableHandler
     */
    public TableHandler() {
        type = HandlerType.Table;
    }

    public TableHandler(DisplayOptions.Style viewStyle) {
        displayOptions.style = viewStyle;
    }

    public HeaderItem getHeaderItem(int position) {
        if (header != null) {
            return (HeaderItem) header.getItem(position);
        } else {
            return null;
        }
    }

    @Override
    public void clearData() {
        super.clearData();
        // Replaced with a fresh instance, so the display options return to their defaults rather
        // than keeping parsed values.
        displayOptions = new ListDisplayOptions();
        headerTitle = null;
        tableTitle = null;
        tableRows = null;
    }

    /**
     * Navigates every navigation handler found in the actions of the rows.
     *
     * Return true if we dispatched a navigation message
     */
    public boolean dispatchNavigationItems() {
        // Every NavigationHandler in every row's actions is navigated with the application
        // context, not just the first. Returns true if at least one was found.
        boolean dispatched = false;

        if (StringUtils.hasItems(tableRows)) {
            // Look for a navigation handler to launch
            for (TableRow row : tableRows) {
                if (StringUtils.hasItems(row.actions)) {
                    for (ActionHandler action : row.actions) {
                        if (action instanceof NavigationHandler) {
                            ((NavigationHandler)action).navigate(TheChurchApp.getAppContext());
                            dispatched = true;
                        }
                    }
                }
            }
        }

        return dispatched;
    }

    /**
     * Every page handler has one fragment that it knows how to create.
     *
     *
     * @return a fragment for the given NavigationHandler
     */
    @Override
    public HandlerFragment getFragment() {
        // Created once and cached, so repeated calls return the same fragment until resetFragment
        // sets it back to null.
        if (fragment == null) {
            fragment = new GridFragment(this);
        }
        return fragment;
    }

    /**
     * @return a FeedParser for this handlers data
     */
    @Override public FeedParser getParser() {
        return new TableParser();
    }

    public ColorPalette getThemePalette() {
        return displayOptions.getPalette("theme");
    }

    /**
     * Called at the end of the parse sequence.
     */
    @Override
    protected void onParseCompleted() {
        // Fix up display styles
        displayOptions.validate();
        super.onParseCompleted();
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // Base data is read first, then selectedIndex, then the options, in the same order
        // writeToParcel writes them.
        super.readFromParcel(parcel);

        // other info
        selectedIndex = parcel.readInt();

        // display options
        ListDisplayOptions options = new ListDisplayOptions();
        // Rebuilt from the JSON string that writeToParcel stored.
        options.parseJson(parcel.readString());
        displayOptions = options;
    }

    @Override
    public void resetFragment() {
        fragment = null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeInt(selectedIndex);
        // Options are written as a JSON string, which readFromParcel parses back into a new
        // ListDisplayOptions.
        parcel.writeString(displayOptions.toJson());
    }
}
