package com.lanmetra.thechurchapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanmetra.feeds.FeedItem;
import com.lanmetra.feeds.FeedParserFactory;
import com.lanmetra.feeds.ParserType;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.AsyncDelegate;

import java.util.List;

/**
 * Shows the RSS feed named by the intent data as a list. Parsing runs in a ParseTask, and the
 * result comes back through onTaskCompleted.
 */
public class RssListActivity extends StatefulListActivity implements AsyncDelegate  
{
	private static final String TAG = "RssListActivity";
	
	private static final int LAYOUT = R.layout.rss;
	
	//**************************************
    // Activity Lifecycle Methods
    //**************************************	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
						
		// STEP 1: Get the content for the URL passed to the Activity by the Navigator. 

		setContentView(LAYOUT);
		// A null title falls back to the "altTitle" or "title" intent extras (see
		// StatefulListActivity.setTitle).
		setTitle(null);
		
		// This activity should be invoked with a URL in the intent data.
		Intent sender = getIntent();
		if (sender.getData() != null)
		{
			// STEP 2: Load feed from URL
			String url = sender.getData().toString();	

			url = normalizeFeedUrl(url);
			
			Log.i(TAG, url);

			loadFeed(ParserType.ANDROID_SAX, url);
		}
		else
		{
			// The activity cannot run without a feed URL, so a missing one is a caller error.
			throw new RuntimeException("RssListActivity received no data.");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);

		if (!isChildOfSubtabs())
		{
			// Allow base class to auto-populate the menu with standard items.
			ApplicationStructure.populateMenu(menu);
		}
		
		return true;
	}

	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		super.onMenuItemSelected(featureId, item);
		
		// Allow base class to auto-handle the menu item selected events.
		ApplicationStructure.menuItemSelected(item, this);
		
		return true;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		
		// Store viewed RSS item in shared preferences so that "unread" is no longer displayed next to it.
		SharedPreferences settings = getSharedPreferences(getString(R.string.rss_history), 0);
		SharedPreferences.Editor editor = settings.edit();
		// Keyed by the item's UID with the value true. The adapter reads this to drop the "unread"
		// mark. commit() writes synchronously before the list repaints.
		editor.putBoolean(this.messages.get(position).getUID(), true);
		editor.commit();
		
		// Repaint the list to show the completion next to the item.
        adapter.notifyDataSetChanged();
        
		FeedItem message = this.messages.get(position);
		
        // The item link opens in the internal browser, with the title and item HTML passed along
        // as extras.
        NavigationHandler inBrowser = new NavigationHandler("internalBrowser", message.getLink());
        
        try 
        {
            Intent rssIntent = inBrowser.getIntent(RssListActivity.this);
            rssIntent.putExtra("title", message.getTitle());
            rssIntent.putExtra("content", message.getItemHtml());
            startActivity(rssIntent);
        }
        catch (HandlerException e) 
        {
            Log.e(TAG, "Could not create intent for rss item");
            AppUtil.showToast(this, getString(R.string.error_generic));
        }
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if (isFinishing())
		{
			// Only a real finish is reported, not a destroy caused by a configuration change.
			TheChurchApp.applicationMightClose();		
		}
	}

	private String normalizeFeedUrl(String url) 
	{
		// replace() rewrites every occurrence in the string, not just a leading scheme.
		url = url.replace("feed://", "http://");
		return url;
	}
	
	//**************************************
    // ParseTask Methods
    //************************************** 
	private void loadFeed(ParserType parserType, String url)
    {
        Parser parser;
        
        try
        {
            // step 1 - create the parser
            parser = FeedParserFactory.getParser(parserType, url);
            
            // step 2 - parse the feed
            ParseTask task = new ParseTask();
            // This activity is passed as the AsyncDelegate that receives the parsed items.
            task.execute(parser, this);
        }
        catch (Throwable t)
        {
            // A failure here is only logged, so the view stays on child 0, the loading view.
            Log.e(TAG, t.getMessage(), t);
        }
    }

    public void onTaskFailed(String reason) 
    {
    }

    public void onTaskCompleted(String requestType, Object result) 
    {
        // The result is cast unchecked, so the parser must deliver a List<FeedItem>.
        messages = (List<FeedItem>)result;
        
        // Switch to the content view first, then attach a new adapter over the fresh items.
        showContent();
        configureContentForDisplay();
        
        adapter = new RssItemAdapter(this, R.layout.rss_row, messages);
        this.setListAdapter(adapter);
    }
    
    private RssItemAdapter adapter;
    private List<FeedItem> messages;
}
