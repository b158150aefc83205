package com.lanmetra.thechurchapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetra.feeds.FeedItem;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adapts data from RSS feeds to a ListView row.
 */
public class RssItemAdapter extends ArrayAdapter<FeedItem>
	{
	/** Fields in the View */
	private List<FeedItem> items;

	/** Rowview to be displayed */
	private int rowView;

	/** The context. */
	private Context context;

	/**
	 * Instantiates a new rss item adapter.
	 * 
	 * @param context
	 *            the context
	 * @param rowViewResourceId
	 *            the row view resource id
	 * @param objects
	 *            the objects
	 */
	public RssItemAdapter(Context context, int rowViewResourceId, List<FeedItem> objects)
		{
		super(context, rowViewResourceId, objects);
		this.context = context;
		this.rowView = rowViewResourceId;
		this.items = objects;
		}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup) */
	public View getView(int position, View convertView, ViewGroup parent)
		{
		View v = convertView;
		if (v == null)
			{
			v = ViewUtil.inflate(rowView, null, getContext());
			}

		// A null item leaves the row's views as they are.
		FeedItem item = items.get(position);
		if (item != null)
			{
			try
				{
				setupReusableView(position, v, item);
				}
			catch (Resources.NotFoundException e)
				{
				Log.e("RssItemAdapter", e.toString());
				}
			}
		return v;
		}

	/**
	 * Fills the row view with the data of a feed item.
	 * 
	 * @param position
	 *            The list position.
	 * @param v
	 *            The row view object
	 * @param item
	 *            The RSS feed item to display in this ListView item
	 */
	private void setupReusableView(int position, View v, FeedItem item)
		{
		TextView titleTV = (TextView) v.findViewById(R.id.item_title);
		TextView summaryTV = (TextView) v.findViewById(R.id.item_summary);
		TextView pubDateTV = (TextView) v.findViewById(R.id.item_date);
		ImageView unreadIV = (ImageView) v.findViewById(R.id.item_viewed_flag);
		titleTV.setText(item.getTitle());
		summaryTV.setText(item.getSummary());

		// Both cutoffs are relative to the current time, not to midnight. At 10:00 on the 5th,
		// items after 10:00 on the 4th show "Today", items after 10:00 on the 3rd show
		// "Yesterday", and older ones show a date such as "March 3".
		Date pastDate = getPastDate();
		Date twoDayDate = getOldDate();
		// pub date showing, shows "Today" or "Yesterday" or Month + day of month
		if (item.getPubDate() == null)
			{
			pubDateTV.setText("");
			}
		else if (item.getPubDate().compareTo(pastDate) > 0)
			{
			pubDateTV.setText("Today");
			}
		else
			{
			if (item.getPubDate().compareTo(twoDayDate) > 0)
				{
				pubDateTV.setText("Yesterday");
				}
			else
				{
				SimpleDateFormat sdf = new SimpleDateFormat("MMMM d");
				pubDateTV.setText(sdf.format(item.getPubDate()));
				}
			}

		// check for unread RSS item
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.rss_history),
				Context.MODE_PRIVATE);
		// A true value under the item's UID marks it as read. Both branches set the visibility, so
		// recycled rows are reset.
		if (prefs.getBoolean(item.getUID(), false))
			{
			unreadIV.setVisibility(View.INVISIBLE);// read items
			}
		else
			{
			unreadIV.setVisibility(View.VISIBLE);// unread items
			}
		}

	/**
	 * Gets the past date.
	 * 
	 * @return the past date
	 */
	private Date getPastDate()
		{
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		return calendar.getTime();
		}

	/**
	 * Gets the old date.
	 * 
	 * @return the old date
	 */
	private Date getOldDate()
		{
		// Two days are subtracted from the current time.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		return calendar.getTime();
		}

	}
