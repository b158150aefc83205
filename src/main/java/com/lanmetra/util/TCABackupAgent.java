package com.lanmetra.util;

import android.app.backup.BackupAgentHelper;
import android.util.Log;

import com.lanmetra.thechurchapp.TheChurchApp;

/**
 * Backup agent for the app's preferences. After a restore it removes the install-specific preference entries.
 */
public final class TCABackupAgent extends BackupAgentHelper {
    private final String TAG = "TCABackupAgent";

    public TCABackupAgent() {
        super();
    }

    public final String getTAG() {
        return TAG;
    }

    @Override
    public void onRestoreFinished() {
        super.onRestoreFinished();
        Log.i(TAG, "Restore Finished");
        // The restored install id and push registry belong to the source install, so they are
        // dropped. commit() writes synchronously.
        TheChurchApp.getPreferencesFor(getApplicationContext()).edit().remove("user_install_id").remove("pushNotificationAppKeyRegistry").commit();
    }

}
