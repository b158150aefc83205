/*
 * Builds a navigation entry from parsed field data (title, subtitle, handler name, link and string
 * parameters) and carries it across Android parcels. The navigation handler is built lazily from
 * the handler name and link, with each parameter copied in as an extra. writeToParcel and the
 * Parcel constructor must keep the same order: four strings, a key list, a value list, a presence
 * byte, then the handler.
 */
package com.lanmetra.thechurchapp.dataObjects;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldItem extends NavigationItem implements Parcelable
{
    /**
     * Android calls this creator to rebuild FieldItem objects from a Parcel through the private
     * constructor.
     */
    public static final Parcelable.Creator<FieldItem> CREATOR = new Parcelable.Creator<FieldItem>()
    {
        public FieldItem createFromParcel(Parcel in)
        {
            return new FieldItem(in);
        }

        public FieldItem[] newArray(int size)
        {
            return new FieldItem[size];
        }
    };


    /**
     * Parameters handed to the navigation handler as extras; putting an existing key replaces its
     * value.
     */
    protected HashMap<String, String> params;

    public FieldItem()
    {
        super();

        params = new HashMap<>();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    private FieldItem(Parcel in)
    {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.handlerName = in.readString();
        // An empty string means no link, because writeToParcel writes "" when uri is null; in that
        // case uri is left unset.
        String uriString = in.readString();
        if (StringUtils.isNotEmpty(uriString))
            this.uri = Uri.parse(uriString);

        List<String> paramKeys = in.createStringArrayList();
        List<String> paramValues = in.createStringArrayList();

        // Keys and values pair up by index, which holds because writeToParcel fills both lists in
        // one pass over the same entries.
        params = new HashMap<>();
        for (int i = 0; i < paramKeys.size(); i++)
            this.params.put(paramKeys.get(i), paramValues.get(i));

        boolean hasNavigationHandler = (in.readByte() > 0);
        if (hasNavigationHandler)
            this.setNavigationHandler((NavigationHandler) in.readParcelable(NavigationHandler.class.getClassLoader()));
    }

    @Override
    public NavigationHandler getNavigationHandler()
    {
        // A handler is built only while the inherited actions field is null and a handler name is
        // set; otherwise the superclass result is returned as is.
        if (super.actions == null && this.handlerName != null)
        {
            NavigationHandler handler = NavigationHandler.CreateHandler(this.handlerName, this.uri);
            if (handler != null && !params.isEmpty())
            {
                for (Map.Entry<String, String> param : params.entrySet())
                {
                    handler.setExtra(param.getKey().toString(), param.getValue().toString());
                }
            }

            this.setNavigationHandler(handler);
        }
        return super.getNavigationHandler();
    }

    public void putParam(String key, String value)
    {
        this.params.put(key, value);
    }

    /**
     * Writes this FieldItem to a Parcel object.
     *
     * @param output parcel to write to
     * @param flags  Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel output, int flags)
    {
        output.writeString(this.title);
        output.writeString(this.subtitle);
        output.writeString(this.handlerName);
        output.writeString(this.uri != null ? this.uri.toString() : "");

        List<String> paramKeys = new ArrayList<>();
        List<String> paramValues = new ArrayList<>();
        if (this.params != null)
        {
            for (Map.Entry<String, String> param : this.params.entrySet())
            {
                paramKeys.add(param.getKey().toString());
                paramValues.add(param.getValue().toString());
            }
        }
        output.writeStringList(paramKeys);
        output.writeStringList(paramValues);

        // This call may create the handler just before writing, so an item whose handler was never
        // requested still parcels one.
        NavigationHandler handler = getNavigationHandler();
        boolean hasNavigationHandler = (handler != null);
        output.writeByte((byte) (hasNavigationHandler ? 1 : 0));

        if (hasNavigationHandler)
            output.writeParcelable(handler, 0);
    }
}
