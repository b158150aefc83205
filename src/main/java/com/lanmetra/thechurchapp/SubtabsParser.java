/*
 * Turns subtabs XML, a subtabs root holding tab elements, into a list of NavigationItems using
 * android.sax listeners. One mutable item collects each tab's name, handler type, url and short
 * url as their end tags fire. At the end of each tab a copy is appended and the item is reused for
 * the next. Any parse failure, including a missing required child, is rethrown as a
 * RuntimeException.
 */
package com.lanmetra.thechurchapp;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.util.ParseUtil;

import java.util.ArrayList;
import java.util.List;

public class SubtabsParser {
	public String getIdentity() {
		return TAG;
	}
	
	private static final String TAG = "SubtabsParser";
	
    private static final String TAB = "tab";
    private static final String SUBTABS = "subtabs";
    private static final String NAME = "name";
    private static final String HANDLER = "handler";
    private static final String URL = "url";
    private static final String SHORT_URL = "short_url";
    private static final String HEADER = "header";
    private static final String TITLE = "title";
	
	public List<NavigationItem> parse(String xml) {
		final List<NavigationItem> tabs = new ArrayList<NavigationItem>();
		final NavigationItem currentTab = new NavigationItem(false);
		
        RootElement root = new RootElement(SUBTABS);
        // requireChild marks tab, name and handler as required, so a tab lacking a name or handler
        // fails the whole parse; url and short_url use getChild and are optional.
        Element table = root.requireChild(TAB);

        Element name = table.requireChild(NAME);
        name.setEndTextElementListener(new EndTextElementListener() {
        	public void end(String body) {
        		currentTab.setName(ParseUtil.requiredString(TAG, body));
        	}
        });
        
        Element handle = table.requireChild(HANDLER);
        handle.setEndTextElementListener(new EndTextElementListener() {
        	public void end(String body) {
        		// The handler body selects the handler type, and the handler is flagged as
        		// belonging to a subtab.
        		currentTab.getDefaultHandler().resolveType(body);
        		currentTab.getDefaultHandler().setSubtabHandler(true);        		
        	}
        });
        
        Element url = table.getChild(URL);
        url.setEndTextElementListener(new EndTextElementListener() {
        	public void end(String body) {
        		currentTab.getDefaultHandler().setFeedUri(body);
        	}
        });

        Element shortUrl = table.getChild(SHORT_URL);
        shortUrl.setEndTextElementListener(new EndTextElementListener() {
        	public void end(String body) {
        		currentTab.getDefaultHandler().setShortUrl(body);
        	}
        });
        
        // Fires after all of the tab's child end tags, so the copy holds every field parsed for
        // it. A copy is stored because currentTab is refilled for each tab.
        table.setEndElementListener(new EndElementListener() {
        	public void end() {
        		tabs.add(currentTab.copy());
        		currentTab.reuse();
        	}
        });
                
        try {
			Xml.parse(xml, root.getContentHandler());
			Log.i(TAG, "Parsed");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return tabs;
	}
}
