/*
 * Parses a structure XML feed with Android SAX listeners and turns each tab element into a
 * navigation item. Text listeners store the current tab's name, icon, handler and link in fields.
 * When the tab closes, those fields build an item and are then reset. When the tabs element
 * closes, the collected list is assigned to the ApplicationStructure passed in as the handler.
 */
package com.lanmetra.thechurchapp;

import android.net.Uri;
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

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class StructureParser implements FeedParser {
    /**
     * Per-tab state filled by the text listeners; it stays valid only between a tab's children and
     * that tab's end listener.
     */
    private String tabName;
    private String handlerName;
    private String iconName;
    private String linkUrl;

    public StructureParser() {
        handlerName = null;
        tabName = null;
        iconName = null;
        linkUrl = null;
    }

    @Override
    public void parse(String xml, ActionHandler handler) throws SAXException {
        // The handler must be an ApplicationStructure, or the cast throws ClassCastException
        // before any parsing starts.
        final ApplicationStructure structure = (ApplicationStructure) handler;
        final List<NavigationItem> items = new ArrayList<>();

        RootElement root = new RootElement("structure");
        // requireChild makes the parse fail with an exception when the element is missing, unlike
        // getChild for the optional tab children.
        Element tabs = root.requireChild("tabs");
        Element tab = tabs.requireChild("tab");

        Element tabNameElement = tab.getChild("name");
        tabNameElement.setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                tabName = StringUtils.normalize("Structure", body);
            }
        });

        tab.getChild("icon").setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                iconName = StringUtils.normalize("Structure", body);
            }
        });

        // The platform-specific handler is set unconditionally, so it wins over the generic one
        // whichever comes first.
        tab.getChild("handlerandroid").setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                handlerName = body;
            }
        });

        tab.getChild("handler").setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                // The generic handler is used only when no platform-specific handler was seen in
                // this tab.
                if (handlerName == null) {
                    handlerName = body;
                }
            }
        });

        tab.getChild("linkandroid").setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                linkUrl = body;
            }
        });

        tab.getChild("url").setEndTextElementListener(new EndTextElementListener() {

            @Override
            public void end(String body) {
                if (linkUrl == null) {
                    linkUrl = body;
                }
            }
        });

        tab.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // A tab without both a handler and a link, or whose handler name CreateHandler
                // rejects with null, adds no item.
                if (handlerName != null && linkUrl != null) {
                    Uri actionUri = Uri.parse(linkUrl);
                    NavigationHandler tabHandler = NavigationHandler.CreateHandler(handlerName, actionUri);
                    if (tabHandler != null) {
                        NavigationItem item = new NavigationItem(tabHandler);
                        item.icon = iconName;
                        item.setName(tabName);
                        items.add(item);
                        Log.i("Structure", "Nav item found: " + tabName);
                    }
                }
                // Reset so one tab's values cannot leak into the next tab, which may omit some
                // children.
                handlerName = null;
                tabName = null;
                iconName = null;
                linkUrl = null;
            }
        });

        tabs.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // The items are assigned only when tabs closes, so a parse that fails earlier
                // leaves navigationItems unchanged.
                structure.navigationItems = items;
            }
        });

        Xml.parse(xml, root.getContentHandler());
    }
}
