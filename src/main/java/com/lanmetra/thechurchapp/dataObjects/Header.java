/*
 * Holds the header items shown above content, along with a tint colour, title and display style.
 * loadItemContent saves the first two items, then starts the first item's ItemContentHandler; its
 * callback overwrites item 0, or restores the saved items on error. onParseComplete starts that
 * load and subscribes to local auth broadcasts, and destroy must be called to unsubscribe.
 */
package com.lanmetra.thechurchapp.dataObjects;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.ContentHandler;
import com.lanmetra.thechurchapp.handlers.common.ItemContentHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Header extends ItemList<HeaderItem>
{
	public enum HeaderStyle
	{
		NONE, @SerializedName("banner") BANNER, @SerializedName("featured") FEATURED, @SerializedName("icon") ICON
	}

	@Expose
	@SerializedName("color")
	public String tintColorHex;

	@Expose
	public String title = null;
	
	@Expose
	private HeaderStyle style = HeaderStyle.BANNER;

	/**
	 * The first one or two items saved before content loading so they can be restored; null when
	 * nothing is saved.
	 */
	private ArrayList<HeaderItem> defaultItems = null;

	public List<URL> getImageUrls(int size)
	{
		// Returns null when there are no items, but may return an empty list when no item has an
		// image for the size.
		if (items == null || items.isEmpty())
			return null;
		
		List<URL> urls = new ArrayList<>();
		for (HeaderItem item : items)
		{
			URL imageUrl = item.getImageUrl(size);
			if (imageUrl != null)
				urls.add(imageUrl);
		}
		
		return urls;
	}
	
	public HeaderStyle getStyle()
	{
		if (items == null || items.isEmpty())
			return HeaderStyle.NONE;
		
		return style;
	}
	
	public void setStyle(HeaderStyle style)
	{
		this.style = style;
	}

	public void addItem(HeaderItem item, int index)
	{
		init();
		
		// An index past the end appends: with three items, index 10 inserts at position 3. A
		// negative index is not clamped, so List.add throws.
		index = Math.min(items.size(), index);
		items.add(index, item);
	}

	private void resetItemContent()
	{
		if (defaultItems == null)
			return;

		// Afterwards items holds only the saved entries, at most two. The saved list is then
		// dropped, so the next load takes a new snapshot.
		items.clear();
		items.addAll(defaultItems);

		// Release usage of the default items
		defaultItems.clear();
		defaultItems = null;
	}

	public void loadItemContent()
	{
		if (items == null || items.isEmpty())
			return;

		if (defaultItems == null)
		{
			defaultItems = new ArrayList<>();
			// The snapshot is taken only while defaultItems is null, so later reloads keep the
			// first saved values rather than overwritten ones.
			if (items.size() > 0) defaultItems.add(items.get(0).copy());
			if (items.size() > 1) defaultItems.add(items.get(1).copy());
		}

		// If we have items, load content for the first one
		if (items.get(0) == null)
			return;

        NavigationItem navItem = items.get(0);
        ContentHandler handler = navItem != null ? navItem.getFirstContentHandler() : null;
        if (handler == null || !ItemContentHandler.class.isAssignableFrom(handler.getClass()))
            return;

        // Get a weak reference to outer class
        final WeakReference<Header> weakHeader = new WeakReference<>(this);

        // Get handler with overwrite for on load delegate
        ItemContentHandler itemHandler = (ItemContentHandler) handler;
        itemHandler.setOnContentLoadedListener(handler1 -> {

            Header header = weakHeader != null ? weakHeader.get() : null;
            if (header == null) return;

            if (handler1.errors != null)
            {
                // Error, reset items back to default
                header.resetItemContent();
            }
            else if (handler1 instanceof ItemContentHandler && header.items.get(0) != null)
            {
                // Item 0 is removed, overwritten by the handler's loaded content, and the same
                // object is put back at index 0.
                HeaderItem item = header.items.remove(0);
                ((ItemContentHandler) handler1).overwrite(item);
                header.items.add(0, item);
            }
        });

        // Tell the handler to load its (item) content
        itemHandler.dataState = ActionHandler.DataState.NOT_LOADED;
        itemHandler.loadData();
	}

    public void onParseComplete()
    {
        // Load any content now that parsing has finished
        loadItemContent();

        // Listen for auth provider events
        registerAuthReceiver();
    }

    private BroadcastReceiver AUTH_PROVIDER_RECEIVER = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

            onReceiveAuthEvent(intent);
		}
	};
	
	protected AuthProvider.AuthEventType onReceiveAuthEvent(Intent intent)
	{
		// This is null when the intent has no eventType extra; then nothing changes and null is
		// returned.
		AuthProvider.AuthEventType eventType = (AuthProvider.AuthEventType) intent.getSerializableExtra("eventType");

		if (eventType == AuthProvider.AuthEventType.FINISHED)
		{
			boolean success = intent.getBooleanExtra("success", false);

			if (success)
			{
				// Reload the item content
				loadItemContent();
			}
			else 
			{
				// Set back to defaults only if we've changed the defaults
				if (defaultItems != null && !defaultItems.equals(items))
				{
					resetItemContent();
				}
			}
		}

		return eventType;
	}
	
	protected void registerAuthReceiver()
	{
		// Listens for the "authProviderEvent" action and stays registered until destroy runs.
		LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).registerReceiver(
                AUTH_PROVIDER_RECEIVER,
                new IntentFilter("authProviderEvent"));
	}
	
	protected void unregisterAuthReceiver()
	{
		LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).unregisterReceiver(AUTH_PROVIDER_RECEIVER);
	}

    public void destroy()
    {
        unregisterAuthReceiver();
    }
}
