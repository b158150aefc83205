/*
 * Content handler for browser content that adds an action-sheet sharing payload, a content URL and
 * a value read from the sapid JSON key. Only the sapid value is carried through a Parcel, written
 * after the parent's fields.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.handlers.common.ContentHandler;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;

import java.net.URL;

public class BrowserContentHandler extends ContentHandler {

    // region Properties

    // region Public Properties

    public static final Parcelable.Creator<ContentHandler>
        CREATOR = new ContentHandlerCreator();

    /**
     * serialize = false means the value is read from JSON but left out when serializing.
     */
    @Expose(serialize = false)
    @SerializedName("actionSheet")
    public SharingData sharingData = null;

    @Expose
    public URL contentUrl = null;
    @Expose
    @SerializedName("sapid")
    public String sapId = null;

    // endregion Public Properties

    // endregion Properties

    // region Methods

    public URL getContentUrl() {
        // A URL given in JSON wins; otherwise the feed source string is parsed into a URL on every
        // call.
        if (contentUrl != null) {
            return contentUrl;
        }

        return StringUtils.parseUrl("ActionHandler", getFeedSource());
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        this.sapId = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.sapId);
    }

    // endregion Methods
}
