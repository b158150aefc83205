/*
 * Holds the bar's three flags and its text as a data-binding model, and routes its buttons through
 * NavigationHandler using the current activity. The URLs are looked up on each call from the
 * current app instance's constants, so they follow a change of instance without any refresh. Only
 * toggleExpandedState calls notifyChange; the plain setters change fields without telling bound
 * views, so a caller must trigger a rebind itself after using them.
 */
package com.lanmetra.thechurchapp.dataObjects;

import androidx.databinding.BaseObservable;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.ApplicationInstance;

/**
 * The state of the connection bar shown over the content when the network is offline or limited
 * (set by ApplicationInstance.showConnectionBar, bound by the connection_bar layout). Expanded, the
 * bar offers the media downloads and the app's giving, website and status pages.
 */
public class ConnectionBarData extends BaseObservable {
    private static final String HANDLER_MEDIA_DOWNLOADS = "mediaDownloads";
    private static final String HANDLER_EXTERNAL_BROWSER = "externalBrowser";

    private static final String KEY_GIVING_URL = "giving_url";
    private static final String KEY_WEBSITE_URL = "website_url";
    private static final String KEY_STATUS_PAGE_URL = "status_page_url";

    private boolean visible;
    private boolean expanded;
    private boolean expandable;
    private String text;

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean getExpandable() {
        return expandable;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getGivingUrl() {
        return getConstant(KEY_GIVING_URL);
    }

    public String getWebsiteUrl() {
        return getConstant(KEY_WEBSITE_URL);
    }

    public void toggleExpandedState() {
        // A bar that is not expandable ignores taps and leaves expanded as it was.
        if (!expandable) {
            return;
        }
        expanded = !expanded;
        notifyChange();
    }

    public void dispatchMediaDownloads() {
        // The downloads screen takes no argument, so null is passed; the cast selects the String
        // overload of navigate.
        NavigationHandler.navigate(HANDLER_MEDIA_DOWNLOADS, (String) null, TheChurchApp.getCurrentActivity());
    }

    public void dispatchGiving() {
        openUrl(getGivingUrl());
    }

    public void dispatchWebsite() {
        openUrl(getWebsiteUrl());
    }

    public void dispatchStatusPage() {
        openUrl(getConstant(KEY_STATUS_PAGE_URL));
    }

    private void openUrl(String url) {
        // A missing constant, or no current instance, makes the button do nothing instead of
        // opening a browser with no address.
        if (url != null) {
            NavigationHandler.navigate(HANDLER_EXTERNAL_BROWSER, url, TheChurchApp.getCurrentActivity());
        }
    }

    private static String getConstant(String key) {
        ApplicationInstance instance = ApplicationInstance.getCurrentInstance();
        // With no current instance every URL getter returns null, which openUrl treats as nothing
        // to open.
        return instance != null ? instance.getConstant(key) : null;
    }
}
