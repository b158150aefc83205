/*
 * Reads the subtabs XML with Android SAX listeners and rebuilds the handler's tab list from it.
 * The name and handler children of each tab are required, while url and short_url are optional.
 * Text listeners store values in one shared NavigationItem and in the parser's fields. The tab end
 * listener then builds the tab's navigation handler, appends a copy of the item, and clears
 * everything for the next tab.
 */
package com.lanmetra.thechurchapp.handlers.subtabs;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.util.StringUtils;

/**
 * Parses the metadata feed for the subtabs view.
 *
 */
public class SubtabsParser implements FeedParser {

    /**
     * These fields carry one tab's text from the child listeners to the tab end listener and are
     * reset to null after each tab.
     */
    private String handlerName = null;
    private String url = null;
    private String shortUrl = null;

    /**
     * Parses the subtabs metadata feed and adds a tab to the handler
     * for each tab entry.
     *
     * @param data The XML response from the subtabs metadata feed.
     */
    @Override
    public void parse(String data, ActionHandler actionHandler) {
        // The caller must pass a SubtabsHandler, or this cast throws ClassCastException.
        final SubtabsHandler subtabsHandler = (SubtabsHandler) actionHandler;
        // One item is reused for every tab, which is why the end listener adds a copy of it.
        final NavigationItem item = new NavigationItem(false);
        RootElement root = new RootElement("subtabs");
        Element tab = root.requireChild("tab");
        // The list is cleared first, so parsing again replaces the tabs instead of appending to
        // them.
        subtabsHandler.tabs.clear();
        tab.requireChild("name").setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                body = StringUtils.cleanText(SubtabsParser.class.getSimpleName(), body);
                item.setName(body);
            }

        });

        tab.requireChild("handler").setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                handlerName = body;
            }

        });

        tab.getChild("url").setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                url = body;
            }

        });

        tab.getChild("short_url").setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                shortUrl = body;
            }

        });

        tab.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // url is still null when the tab had no url element, and CreateHandler receives
                // that null.
                NavigationHandler h = NavigationHandler.CreateHandler(handlerName, url);
                if (shortUrl != null) {
                    h.setShortUrl(shortUrl);
                }
                item.setNavigationHandler(h);
                // The copy is added because the item is reset and refilled for the next tab;
                // adding the item itself would leave every entry pointing at one object.
                subtabsHandler.tabs.add(item.copy());
                item.reuse();
                // These are cleared so that a later tab without url or short_url does not inherit
                // the previous tab's values.
                handlerName = null;
                url = null;
                shortUrl = null;
            }

        });

        try {
            Xml.parse(data, root.getContentHandler());
            Log.i(SubtabsParser.class.getSimpleName(), "Parsed");
        } catch (Exception e) {
            // Parse failures are rethrown unchecked, and tabs may already hold the entries parsed
            // before the error.
            throw new RuntimeException(e);
        }
    }
}
