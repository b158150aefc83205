package com.lanmetra.thechurchapp.handlers.common;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.handlers.browser.BrowserContentHandler;
import com.lanmetra.thechurchapp.handlers.notes.NoteContentHandler;
import com.lanmetra.thechurchapp.handlers.table.CarouselContentHandler;
import com.lanmetra.util.StringUtils;
import com.lanmetra.widgets.showcase.ShowcaseContentHandler;

/**
 * A parcel for this type starts with the handler name and the URL string, then carries whatever
 * readFromParcel reads.
 */
public class ContentHandler extends ActionHandler implements Parcelable {

    /**
     * Valid types
     */
    public static final String NOTE = "note";
    public static final String CAROUSEL = "carousel";
    public static final String BROWSER = "browser";
    public static final String SHOWCASE = "showcase";
    public static final String ITEM = "item";

    /**
     * Optional listener for completing events.
     *
     */
    public interface OnContentLoadedListener {

        // Called when this handler has finished loading its data
        void onContentLoaded(ContentHandler handler);
    }

    /**
     * Holds the content handler listener.
     */
    private OnContentLoadedListener contentListener = null;

    /**
     * Defines the title for the view that corresponds to this handler.
     */
    @Expose
    public String title;

    /**
     * Creates a ContentHandler instance given the handler type.
     *
     * @return the matching handler type or null if there isn't one
     */
    public static ContentHandler CreateHandler(JsonObject jObj) {

        final String handlerType = StringUtils.getString(jObj, "handler");
        final String urlStr = StringUtils.getString(jObj, "url");
        // A missing "url" gives a null Uri, which makes the next call return null.
        Uri url = (urlStr != null) ? Uri.parse(urlStr) : null;

        return CreateHandler(handlerType, url);
    }

    /**
     * Creates a ContentHandler instance given the handler type.
     *
     * @param handlerStr   handler name
     * @param contentUri URI for the handler content
     * @return the matching handler type or null if there isn't one
     */
    public static ContentHandler CreateHandler(String handlerStr, Uri contentUri) {
        // Both a name and a content URI are required; without either, no handler is made.
        if (handlerStr == null || contentUri == null) {
            return null;
        }

        ContentHandler handler = null;

        // Matching uses contains and the first match wins, so order matters: a name containing
        // both "browser" and "note" yields a BrowserContentHandler.
        if (handlerStr.contains(BROWSER))
            handler = new BrowserContentHandler();
        else if (handlerStr.contains(CAROUSEL))
            handler = new CarouselContentHandler();
        else if (handlerStr.contains(ITEM))
            handler = new ItemContentHandler();
        else if (handlerStr.contains(NOTE))
            handler = new NoteContentHandler();
        else if (handlerStr.contains(SHOWCASE))
            handler = new ShowcaseContentHandler();

        if (handler == null)
            return null;

        // Matching used the untrimmed string, but the stored name is trimmed.
        handler.handlerName = handlerStr.trim();
        handler.feedUri = contentUri;


        return handler;
    }

    /**
     * Creates a ContentHandler instance given the handler type and sets it up with the parcel's essentials.
     */
    public static ContentHandler createParceledHandler(Parcel in) {

        // The two strings must be read first and in this order, before the handler's own fields.
        String handlerStr = in.readString();
        final String urlStr = in.readString();
        Uri url = (urlStr != null) ? Uri.parse(urlStr) : null;
        ContentHandler handler = CreateHandler(handlerStr, url);

        handler.readFromParcel(in);

        return handler;
    }

    public static final Creator<ContentHandler> CREATOR = new ContentHandlerCreator();

    @Override
    protected void onParseCompleted() {
        // The listener is told only after the base class has finished its own parse handling.
        super.onParseCompleted();

        // Tell the listener that this object has finished loading
        if (contentListener != null) {
            contentListener.onContentLoaded(this);
        }
    }

    public void setOnContentLoadedListener(OnContentLoadedListener listener) {
        contentListener = listener;
    }

    /**
     * Creator for this class.
     *
     */
    public static class ContentHandlerCreator implements Creator<ContentHandler> {

        public ContentHandler createFromParcel(Parcel in) {
            return createParceledHandler(in);
        }

        public ContentHandler[] newArray(int size) {
            return new ContentHandler[size];
        }
    }
}
