/*
 * Shows the feed items already parsed into an RssHandler as a list and opens a tapped item in the
 * internal browser. initializeContent binds the handler's messages, header and title through an
 * RssItemAdapter, which is reused on phones and rebuilt on tablets. A tap marks the item as read
 * in the rss_history preferences under its stable id, and RssItemAdapter reads that same key to
 * hide the row's viewed flag.
 */
package com.lanmetra.thechurchapp.handlers.rss;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.table.TableFragment;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.StringUtils;

import java.util.List;

public class RssFragment extends TableFragment {

    private static final String TAG = "RssFragment";
    private RssItemAdapter adapter;

    public RssFragment()
    {
        super();
    }

    @SuppressLint("ValidFragment")
    public RssFragment(RssHandler handler)
    {
        super(handler);
    }

    @Override
    public int getRowLayoutResourceId()
    {
        return R.layout.rss_row;
    }

    @Override
    public void initializeContent()
    {
        // if no items, show error state
        RssHandler handler = (RssHandler)super.handler;
        List<FeedItem> items = handler.messages;
        // With no items the error state is shown and no adapter or title is set.
        if (items.size() == 0)
        {
            showError();
            return;
        }

        if (DeviceUtil.isTablet(getActivity()))
        {
            // on tablet, create a new adapter each time
            adapter = null;
        }
        // A reused adapter only swaps in the new header and items, so the RecyclerView keeps the
        // same adapter instance.
        if (adapter != null)
        {
            adapter.setHeader(handler.header);
            adapter.setItems(items);
        }
        else
        {
            adapter = new RssItemAdapter(getActivity(), this, getRowLayoutResourceId(), items, handler.header);
        }
        setRecyclerViewAdapter(adapter);

        // set title
        setTitle(StringUtils.isNotEmpty(handler.title) ? handler.title : "");

        // show content
        showContent();
    }

    @Override
    public void onClick(View v)
    {
        // The row's tag is read as the FeedItem it shows.
        FeedItem item = (FeedItem)v.getTag();

        SharedPreferences rssHistory = getActivity().getSharedPreferences(getString(R.string.rss_history), 0);
        SharedPreferences.Editor editor = rssHistory.edit();
        editor.putBoolean(item.getStableId(), true);
        // commit writes synchronously, so the rebinding triggered next already sees the item as
        // read and hides its flag.
        editor.commit();
        adapter.notifyDataSetChanged();

        Intent intent = NavigationHandler.CreateHandler("internalBrowser", item.getLink()).getIntent(getActivity());
        if (intent != null)
        {
            intent.putExtra("title", item.getTitle());
            // The page body comes from FeedItem.buildHtmlPage, which fills the rss_item.html
            // template or falls back to the bare body.
            intent.putExtra("content", item.buildHtmlPage());
            startActivity(intent);
        }
        else
        {
            Log.e(TAG, "Could not create intent for rss item");
            AppUtil.showToast(getActivity(), getString(R.string.error_generic));
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Dropping the adapter makes the next initializeContent build a fresh one.
        adapter = null;
    }

}
