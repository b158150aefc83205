/*
 * Seeds the app's preferences with an install id, a push registration record and one other key,
 * runs TCABackupAgent's restore hook, and checks that only the first two are gone.
 */
package com.lanmetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanmetra.thechurchapp.TheChurchApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** A restore of the app's backup drops what belongs to the old install and keeps the rest. */
@RunWith(RobolectricTestRunner.class)
public class TCABackupAgentTest {

    @Test
    public void restoreForgetsTheInstallIdAndPushRegistrationsOnly() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = TheChurchApp.getPreferencesFor(app);
        // commit() writes synchronously, so the values are stored before the agent reads them.
        prefs.edit().putString("user_install_id", "old-install").putString("pushNotificationAppKeyRegistry", "{\"JF2Q5K\":true}")
                .putString("setupUrlTemplate", "restored").commit();
        TCABackupAgent agent = new TCABackupAgent();
        // The agent is created directly rather than by the system, so its context is attached
        // through reflection with the application, letting it reach the same preferences.
        ReflectionHelpers.callInstanceMethod(agent, "attach", ClassParameter.from(Context.class, app));

        agent.onRestoreFinished();

        assertFalse(prefs.contains("user_install_id"));
        assertFalse(prefs.contains("pushNotificationAppKeyRegistry"));
        assertEquals("restored", prefs.getString("setupUrlTemplate", null));
    }
}
