/*
 * Binds one FeedItem to a feed row: its title, a plain-text summary, a relative or month-day date,
 * and a viewed flag driven by the rss_history preferences that RssFragment writes on tap.
 */
package com.lanmetra.thechurchapp.handlers.rss;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.BaseArrayAdapter;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.ligonier.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RssItemAdapter extends BaseArrayAdapter<FeedItem> {
	

	public RssItemAdapter(Context context, OnClickListener clickListener, int rowLayoutResourceId, List<FeedItem> items, Header header) {
		super(context, clickListener, rowLayoutResourceId, items, header);
	}
	
	
	@Override
	protected void bindItemView(int position, View view, FeedItem item)
	{
		super.bindItemView(position, view, item);

        TextView titleTextView = (TextView) view.findViewById(R.id.item_title);
        TextView contentTextView = (TextView) view.findViewById(R.id.item_summary);
        TextView dateTextView = (TextView) view.findViewById(R.id.item_date);
        ImageView tinyCatBubble = (ImageView) view.findViewById(R.id.item_viewed_flag);

        titleTextView.setText(item.getTitle());
        // getPlainSummary also stores the chosen summary back into the item's description, and
        // cuts it to 250 characters before collapsing whitespace.
        contentTextView.setText(item.getPlainSummary());

        // Date
        Calendar calendar = Calendar.getInstance();
        // The cut-offs keep the current time of day, so they are 24 and 48 hours back rather than
        // calendar days: at 10:00 on the 5th, an item from 15:00 on the 4th is after 10:00 on the
        // 4th and shows "Today".
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        Date yesterday = calendar.getTime();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        Date twoDaysAgo = calendar.getTime();

        if (item.getDate() != null && item.getDate().compareTo(yesterday) > 0) {
            dateTextView.setText("Today");
        }
        else if (item.getDate() != null && item.getDate().compareTo(twoDaysAgo) > 0) {
            dateTextView.setText("Yesterday");
        }
        else if (item.getDate() != null) {
            // Older dates show the month name and day, such as "March 3", in the default locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM d");
            String displayedDate = simpleDateFormat.format(item.getDate());
            dateTextView.setText(displayedDate);
        }

        // Hide the viewed flag for items that were already opened
        SharedPreferences rssHistory = getContext().getSharedPreferences(TheChurchApp.getAppContext().getString(R.string.rss_history), 0);
        // The key must match the one RssFragment.onClick writes: the link as text, or the title
        // when there is no link.
        boolean hasSeenPost = rssHistory.getBoolean(item.getStableId(), false);

        if(hasSeenPost) {
            tinyCatBubble.setVisibility(View.INVISIBLE);
        }
        else {
            tinyCatBubble.setVisibility(View.VISIBLE);
        }

	}
	
}
