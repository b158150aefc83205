/*
 * Navigation handler for RSS and Atom feeds: RssParser fills its title and messages, and
 * RssFragment displays them. The fragment is created on first request and reused until
 * resetFragment clears it.
 */
package com.lanmetra.thechurchapp.handlers.rss;

import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

import java.util.ArrayList;
import java.util.List;

public class RssHandler extends NavigationHandler {

    private static final String TAG = "RssHandler";

    protected HandlerFragment fragment = null;

    public String title;
    public List<FeedItem> messages;

    public RssHandler()
    {
        super();

        this.type = HandlerType.RSSList;
        messages = new ArrayList<FeedItem>();
    }

    @Override
    public HandlerFragment getFragment()
    {
        if (fragment == null)
        {
            fragment = new RssFragment(this);
        }
        return fragment;
    }

    @Override
    public FeedParser getParser()
    {
        return new RssParser();
    }

    @Override
    public boolean loadData()
    {
        // Load "feed://" URIs over http.
        String feedUri = this.feedUri.toString().replace("feed://", "http://");
        return loadData(feedUri);
    }

    @Override
    public void resetFragment()
    {
        // The next getFragment call then builds a new RssFragment.
        fragment = null;
    }

}
