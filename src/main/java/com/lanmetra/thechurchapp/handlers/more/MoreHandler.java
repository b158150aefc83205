/*
 * Holds a More page's data. The title, the description (read from body) and the item groups are
 * Gson fields marked @Expose, while the URL fields and banner URLs are not exposed. It creates one
 * MoreFragment and reuses it until resetFragment clears it, and it returns a MoreParser as its
 * feed parser. The button helpers treat a null itemGroups as no buttons and create it on the first
 * add.
 */
package com.lanmetra.thechurchapp.handlers.more;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.dataObjects.ItemGroupList;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.util.StringUtils;

import java.net.URL;
import java.util.List;

public class MoreHandler extends NavigationHandler
{
	@Expose
	public String title;
	
	@SerializedName("body")
	@Expose
	public String description;
	
	@Expose
	public ItemGroupList itemGroups;

	public URL mapUrl;
	public URL giveUrl;
	public URL facebookUrl;
	public URL twitterUrl;
	/**
	 * When set, this list takes priority over the header's images in getBannerUrls.
	 */
	public List<URL> bannerURLs = null;

	protected MoreFragment fragment;

	public MoreHandler()
	{
		super();

		this.type = HandlerType.MoreInfo;
	}

	@Override
	public void clearData()
	{
		super.clearData();

		title = null;
		description = null;
		itemGroups = null;
		mapUrl = null;
		giveUrl = null;
		bannerURLs = null;
		twitterUrl = null;
		facebookUrl = null;
	}

	@Override
	public void resetFragment()
	{
		this.fragment = null;
	}

	@Override
	public HandlerFragment getFragment()
	{
		// Created on first request and reused until resetFragment clears it.
		if(fragment == null)
			this.fragment = new MoreFragment(this);

		return fragment;
	}

	public boolean hasDescription()
	{
		return StringUtils.isNotEmpty(description);
	}

	/**
	 * Explicit bannerURLs come first. Otherwise only a header with BANNER style supplies images,
	 * through getImageUrls(-1), and in any other case the result is null.
	 */
	public List<URL> getBannerUrls()
	{
		if (bannerURLs != null)
		{
			return bannerURLs;
		}

		if (header != null && header.getStyle() == Header.HeaderStyle.BANNER)
		{
			return header.getImageUrls(-1);
		}

		return null;
	}

	public boolean hasButtons(int index)
	{
		return itemGroups != null && itemGroups.hasItems(index);
	}

	public boolean hasButtons()
	{
		return itemGroups != null && itemGroups.hasItems();
	}

	public List<NavigationItem> getButtons(int index)
	{
		// Returns null when itemGroups is null instead of an empty list.
		return itemGroups != null ? itemGroups.getItems(index) : null;
	}

	public void addButtonItem(int index, NavigationItem item)
	{
		// The group list is created on the first add, so callers need not set it up.
		if (itemGroups == null)
			itemGroups = new ItemGroupList();

		itemGroups.addItem(index, item);
	}

	public void addButtonItem(int groupIndex, int itemIndex,  NavigationItem item)
	{
		if (itemGroups == null)
			itemGroups = new ItemGroupList();

		itemGroups.addItem(groupIndex, itemIndex, item);
	}

	@Override
	public FeedParser getParser()
	{
		return new MoreParser();
	}
}
