/*
 * Holds a reader feed's rows and remembers which of them were opened, keyed by the sapId of each
 * row's BrowserContentHandler. Read flags live in an LruCache capped at 100 entries, so the least
 * recently used ids drop out as new ones are marked. The cache is stored as JSON in default
 * preferences under a key built from the feed source. parseJson loads that state after the rows
 * are parsed, and saveReadState writes it back. selectedIndex chooses the screen: -1 or less gives
 * the list, 0 or more gives the post fragment and ReaderPostActivity.
 */
package com.lanmetra.thechurchapp.handlers.reader;

import android.content.SharedPreferences;

import androidx.collection.LruCache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.reflect.TypeToken;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.browser.BrowserContentHandler;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.util.StringUtils;

import java.lang.reflect.Type;

public class ReaderHandler extends TableHandler {
    /**
     * Formatted with the feed source, so a source X gives READER_READ_ITEMS_X and each feed keeps
     * its own read set.
     */
    private static final String READ_ITEMS_KEY = "READER_READ_ITEMS_%s";
    /**
     * Capacity in entries; marking a 101st distinct id evicts the least recently used one.
     */
    private static final int READ_ITEMS_MAX = 100;
    private static final String TAG = "ReaderHandler";
    protected HandlerFragment fragment = null;
    private LruCache<String, Boolean> readItems = null;
    private Type lruCacheType = null;
    private Gson gson = null;

    public ReaderHandler() {
        this.type = HandlerType.Reader;
        this.readItems = new LruCache<>(READ_ITEMS_MAX);
        // The TypeToken keeps the generic key and value types for Gson, which a plain class
        // literal would lose.
        this.lruCacheType = new TypeToken<LruCache<String, Boolean>>() {
        }.getType();
        // The cache has no no-arg constructor, so Gson gets one with the size limit
        this.gson = new GsonBuilder().registerTypeAdapter(this.lruCacheType, new InstanceCreator<LruCache<String, Boolean>>() {
            public LruCache<String, Boolean> createInstance(Type type) {
                return new LruCache<>(READ_ITEMS_MAX);
            }
        }).create();
    }

    /**
     * With no feed source or nothing stored, the current cache stays; stored JSON replaces the
     * whole cache rather than merging into it.
     */
    private void loadReadState() {
        if (StringUtils.isNotEmpty(getFeedSource())) {
            String string = TheChurchApp.getDefaultPreferences().getString(String.format(READ_ITEMS_KEY, getFeedSource()), null);
            if (string != null) {
                this.readItems = (LruCache) this.gson.fromJson(string, this.lruCacheType);
            }
        }
    }

    public HandlerFragment getFragment() {
        if (this.fragment == null) {
            // Built once and cached; resetFragment clears it so the next call chooses again from
            // the current selectedIndex.
            this.fragment = this.selectedIndex <= -1 ? new ReaderFragment(this) : new ReaderPostFragment(this);
        }
        return this.fragment;
    }

    public Class<?> getTargetActivityClass() {
        return this.selectedIndex >= 0 ? ReaderPostActivity.class : super.getTargetActivityClass();
    }

    /**
     * Rows whose handler is not a BrowserContentHandler, or whose sapId is empty, always count as
     * unread and setItemRead ignores them too.
     */
    public boolean isItemRead(TableRow tableRow) {
        ActionHandler handler = tableRow.getHandler();
        if (!(handler instanceof BrowserContentHandler)) {
            return false;
        }
        String sapId = ((BrowserContentHandler) handler).sapId;
        if (StringUtils.isEmpty(sapId)) {
            return false;
        }
        // LruCache.get also marks the id as recently used, so checking a row delays its eviction.
        Boolean isRead = this.readItems.get(sapId);
        return isRead != null ? isRead.booleanValue() : false;
    }

    public boolean parseJson(String json) {
        // Rows are parsed first and the stored read state is loaded afterwards; the superclass
        // result is passed back unchanged.
        boolean parseJson = super.parseJson(json);
        loadReadState();
        return parseJson;
    }

    public void resetFragment() {
        this.fragment = null;
    }

    public void saveReadState() {
        if (StringUtils.isNotEmpty(getFeedSource())) {
            String json = this.gson.toJson(this.readItems);
            SharedPreferences.Editor edit = TheChurchApp.getDefaultPreferences().edit();
            edit.putString(String.format(READ_ITEMS_KEY, getFeedSource()), json);
            // commit writes the preferences synchronously before returning.
            edit.commit();
        }
    }

    public void setItemRead(TableRow tableRow) {
        ActionHandler handler = tableRow.getHandler();
        if (handler instanceof BrowserContentHandler) {
            String sapId = ((BrowserContentHandler) handler).sapId;
            if (StringUtils.isNotEmpty(sapId)) {
                this.readItems.put(sapId, Boolean.TRUE);
            }
        }
    }
}
