/*
 * Backs the settings screen: parses a JSON list of setting rows, puts a master notifications
 * switch at the top when any row is a notifications channel, and snapshots all row states as JSON.
 * parseJson must run before uploadSettings, which sends the current states only when their JSON
 * differs from that snapshot and then moves the snapshot forward. If the upload fails, its
 * listener restores the earlier snapshot so those changes are sent again next time. On success the
 * response is parsed as a table handler whose navigation items are dispatched, and the user
 * profile is refreshed when an APP_USER row exists.
 */
package com.lanmetra.thechurchapp.handlers.settings;

import android.app.Activity;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.BaseActivity;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.ApiManager;
import com.lanmetra.thechurchapp.api.AsyncDataUploader;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.handlers.app.AppHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.StringUtils;

import java.util.List;

public class SettingsHandler extends NavigationHandler {

    @Expose
    @SerializedName("items")
    public List<SettingsRow> tableRows;

    @Expose
    public String updateUrl;

    @Expose
    @SerializedName("appkey")
    public String appKey;

    @Expose
    @SerializedName("push_token_url")
    public String pushTokenUrl;

    public boolean hasNotificationSettings = false;

    /**
     * Set from the master switch's value during parseJson, so the rows start disabled when
     * notifications are off.
     */
    public boolean itemsEnabled = true;
    /**
     * Created lazily by getFragment and cleared by resetFragment, so the next call builds a new
     * fragment.
     */
    protected SettingsFragment fragment = null;
    /**
     * JSON of the row states as last parsed or last uploaded; uploadSettings compares against it
     * to decide whether anything changed.
     */
    private String initialSettingStatesJson;

    /**
     * Each call builds a new MASTER setting for the given key and loads its stored value, so
     * notificationsEnabled reads the saved state without needing a parsed handler.
     */
    public static BooleanSetting getMasterSetting(String appKey) {
        BooleanSetting setting = new BooleanSetting(true);
        setting.featureType = Setting.FeatureType.MASTER;
        setting.appKey = appKey;
        setting.applySavedValue();
        return setting;
    }

    public SettingsHandler() {
        super();
        type = HandlerType.Settings;
    }

    /**
     * Returns null when no rows were parsed, which uploadSettings counts as hash 0.
     */
    private String getSettingStatesJson() {
        if (this.tableRows == null) {
            return null;
        }

        SettingStates settingStates = new SettingStates(this.tableRows, appKey);
        return settingStates.toJson();
    }

    public static boolean notificationsEnabled(String appKey) {
        BooleanSetting setting = getMasterSetting(appKey);
        return setting.getBooleanValue();
    }

    @Override
    public GsonBuilder createBaseGsonBuilder() {
        return super.createBaseGsonBuilder().registerTypeAdapterFactory(SettingsRowTypeAdapter.FACTORY);
    }

    public AppHandler getAssociatedAppHandler() { return null; }

    @Override
    public HandlerFragment getFragment() {
        if (fragment == null) {
            fragment = new SettingsFragment(this);
        }
        return fragment;
    }

    @Override
    public Class<?> getTargetActivityClass() {
        return SettingsActivity.class;
    }

    @Override
    public String getTitle() {
        // With an ICON header, the title is the name of the header's first item.
        if(getHeaderStyle() == Header.HeaderStyle.ICON) {
            return header.getItem(0).getName();
        } else {
            return super.getTitle();
        }
    }

    @Override
    public boolean parseJson(String json) {
        boolean success = super.parseJson(json);

        if (success) {
            // If any row has a notifications channel setting, insert the master switch at the top of the list.
            if (tableRows != null) {
                for (SettingsRow row : tableRows) {
                    Setting setting = row.setting;
                    if (setting == null) {
                        continue;
                    }
                    if (setting.featureType == Setting.FeatureType.NOTIFICATIONS_CHANNEL) {
                        hasNotificationSettings = true;
                        break;
                    }
                }
            }
            // Only the loop above sets this flag, and it runs only when tableRows is non-null, so
            // the insert below has a list to insert into.
            if (hasNotificationSettings) {
                if (StringUtils.isEmpty(updateUrl)) {
                    updateUrl = ApiManager.getInstance().getSettingsUrl();
                }
                BooleanSetting masterSetting = getMasterSetting(appKey);
                tableRows.add(0, new SettingsRow(masterSetting));
                // Disable the list items if the notifications switch is off.
                itemsEnabled = masterSetting.getBooleanValue();
            }
            // Taken only once, so a later parse does not overwrite a snapshot that uploadSettings
            // has already moved forward.
            if (tableRows != null && initialSettingStatesJson == null) {
                initialSettingStatesJson = getSettingStatesJson();
            }
        }
        return success;
    }

    @Override
    public void resetFragment() {
        fragment = null;
    }

    public void uploadSettings() {
        String assembledJson = this.getSettingStatesJson();
        // Null maps to 0 on both sides, so no rows and no snapshot count as unchanged; equal hash
        // codes also count as unchanged.
        if ((assembledJson != null ? assembledJson.hashCode() : 0) == (initialSettingStatesJson != null ? initialSettingStatesJson.hashCode() : 0)) {
            // No changes; skip upload
            return;
        }
        // Keeps the pre-upload states for the failure listener, while the snapshot advances now so
        // the same states are not queued twice.
        final String serverStatesJson = initialSettingStatesJson;
        initialSettingStatesJson = assembledJson;
        // The snapshot has already moved, so without a URL these states are treated as sent.
        if (updateUrl == null) {
            return; // can't upload
        }
        AsyncDataUploader.QueueItem queueItem = new AsyncDataUploader.QueueItem();
        queueItem.authId = authProviderId;
        queueItem.body = assembledJson;
        // Not retried by the queue; instead the failure listener rolls back the snapshot so the
        // next uploadSettings sends the changes again.
        queueItem.retryable = false;
        queueItem.url = updateUrl;
        boolean userProfileChanged = false;
        // A row of type APP_USER means the upload can change the user profile, so a profile
        // refresh follows success.
        for (SettingsRow row : tableRows) {
            Setting setting = row.setting;
            if (setting == null) {
                continue;
            }
            if (setting.featureType == Setting.FeatureType.APP_USER) {
                userProfileChanged = true;
                break;
            }
        }
        final boolean finalUserProfileChanged = userProfileChanged;
        queueItem.listener = new AsyncDataUploader.QueueItem.QueueItemListener() {
            @Override
            public void onQueueItemFailed(AsyncDataUploader.QueueItem queueItem, byte[] bytes) {
                // the server still holds the states before this upload: a later upload sends these changes again
                initialSettingStatesJson = serverStatesJson;
                String message = TheChurchApp.getAppContext().getResources().getString(R.string.error_something_went_wrong);
                AppUtil.showAppToast(message);
            }

            @Override
            public void onQueueItemComplete(AsyncDataUploader.QueueItem queueItem, byte[] bytes) {
                TableHandler settingsUpdateResultingHandler = new TableHandler();
                // The response is dispatched only when there are bytes and they parse as a table
                // handler; otherwise success does nothing beyond the profile refresh.
                if (null != bytes && settingsUpdateResultingHandler.safeParseJson(new String(bytes))) {
                    settingsUpdateResultingHandler.dispatchNavigationItems();
                }
                if (finalUserProfileChanged) {
                    // update profile in case something changed.
                    Activity activity = TheChurchApp.getCurrentActivity();
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity)activity).refreshUserProfile();
                    }
                }
            }
        };
        // POST when notification rows were found during parsing, otherwise PUT.
        queueItem.method = this.hasNotificationSettings ? "POST" : "PUT";

        queueItem.send();
    }
}
