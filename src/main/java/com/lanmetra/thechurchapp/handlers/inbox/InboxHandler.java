package com.lanmetra.thechurchapp.handlers.inbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.ApiManager;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.settings.SettingsHandler;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.http.FeedRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads inbox items page by page using a JSON POST body and appends later pages to the list. It
 * also keeps the time the inbox was last read, shared by all instances.
 */
public class InboxHandler extends TableHandler {

    // region Members - Public

    public static final String JSON_VALUE = "inbox";
    public boolean inboxEnabled = false;
    public boolean canLoadMore = false;

    // endregion

    protected HandlerFragment fragment = null;

    /**
     * 0 means never read; while it is 0, every row shows as unread.
     */
    private static long lastReadTime;
    private static final String INBOX_LAST_READ_TIME_KEY = "inbox_last_read_time";
    private static final String TAG = "InboxHandler";
    /**
     * Page 1 goes through the normal load and error path. Later pages only append.
     */
    private static final int INITIAL_PAGE_COUNT = 1;

    @Expose
    public String settingsUrl = null;
    private int pageCount = INITIAL_PAGE_COUNT;

    // region Constructors

    public InboxHandler() {
        super();
        handlerName = JSON_VALUE;
        type = HandlerType.Inbox;
    }

    // endregion

    // region Methods - Public

    public static void loadSavedReadTime() {
        // Defaults to 0 when nothing has been saved.
        lastReadTime = TheChurchApp.getDefaultPreferences().getLong(INBOX_LAST_READ_TIME_KEY, 0);
    }

    public static void saveReadTime() {
        lastReadTime = AppUtil.getNow().getTime();

        SharedPreferences.Editor editor = TheChurchApp.getDefaultPreferences().edit();
        editor.putLong(INBOX_LAST_READ_TIME_KEY, lastReadTime);
        // commit writes synchronously, so the value is stored before this returns.
        editor.commit();
    }

    public static long getLastReadTime() {
        return lastReadTime;
    }

    // endregion

    // region Methods - Public

    @Override
    public Intent getIntent(Context context) {
        Intent intent = super.getIntent(context);
        intent.putExtra("suppress_custom_back_navigation", true);
        return intent;
    }

    @Override
    public boolean loadData() {
        // The inbox follows the notification setting. When the setting is off, no request is sent
        // and the disabled error is shown.
        inboxEnabled = SettingsHandler.notificationsEnabled(null);

        if (!inboxEnabled) {
            getFragment().showError(ActionHandler.LoadError.DISABLED);
            return false;
        }

        // A full load restarts at page 1, so FeedLoaded and loadDataFailed take the first-page
        // path.
        pageCount = INITIAL_PAGE_COUNT;
        return super.loadData(getFeedSource());
    }

    public void loadMore() {
        // Incremented before the request so the body asks for the next page. For example, the
        // first loadMore sends {"items":{"page":2}}.
        pageCount++;
        ApiManager.getInstance().loadFeedWithRequest(getFeedSource(), getHandlerName(), this, getHttpURLConnectionOptions());
    }

    @Override
    public FeedRequest getHttpURLConnectionOptions() {
        FeedRequest options = super.getHttpURLConnectionOptions();
        options.contentType = "application/json";
        // Locale.US keeps the page number in ASCII digits.
        options.body = String.format(Locale.US, "{\"items\":{\"page\":%d}}", pageCount).getBytes();
        return options;
    }

    @Override
    public void FeedLoaded(String result, int status, Map<String, String> headers, boolean loadedFromCache) {
        // Later pages skip the base handling: they parse, append, and refresh the list if its view
        // exists.
        if (pageCount == INITIAL_PAGE_COUNT) {
            super.FeedLoaded(result, status, headers, loadedFromCache);
        } else {
            safeParseJson(result);

            InboxFragment fragment = (InboxFragment) getFragment();
            if (fragment != null && fragment.getView() != null) {
                fragment.refreshList();
            }
        }
    }

    @Override
    public void loadDataFailed(ActionHandler.LoadError loadError) {
        // Failures on later pages are dropped, so the rows already shown stay instead of an error
        // layout.
        if (pageCount == INITIAL_PAGE_COUNT) {
            super.loadDataFailed(loadError);
        }
    }

    // endregion

    @Override
    public Class<?> getTargetActivityClass() {
        return InboxActivity.class;
    }

    @Override
    public HandlerFragment getFragment() {
        if (fragment == null) {
            fragment = new InboxFragment(this);
        }
        return fragment;
    }

    @Override
    public void resetFragment() {
        fragment = null;
    }

    @Override
    protected void onParseCompleted() {
        // Zero rows after parsing shows the empty-inbox error rather than an empty list.
        if (tableRows != null && tableRows.size() > 0) {
            super.onParseCompleted();
        } else {
            getFragment().showError(ActionHandler.LoadError.EMPTY);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean parseJson(String result) {
        // Rows already held come first, and rows parsed from this result are appended after them.
        // If the parse fails, only the old rows are restored.
        List<TableRow> oldRows = new ArrayList();

        // Keep the previously loaded rows
        if (StringUtils.isNotEmpty(tableRows)) {
            oldRows.addAll(tableRows);
        }

        // Clear out previously parsed table rows, for this handler
        tableRows = null;

        boolean success = super.parseJson(result);

        if (success) {
            // More can be loaded only while the last page returned rows. An empty page hides the
            // footer.
            canLoadMore = StringUtils.isNotEmpty(tableRows);

            if (tableRows != null) {
                oldRows.addAll(tableRows);
            }
        }

        // set table rows back to the old rows, with the new ones appended
        tableRows = oldRows;

        return success;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Must stay after the base fields and in the same order as readFromParcel.
        dest.writeString(settingsUrl);
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        settingsUrl = in.readString();
    }
}
