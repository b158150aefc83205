package com.lanmetra.thechurchapp.host;

import com.google.firebase.FirebaseApp;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.AppShortcutManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's Application as Robolectric runs it: Robolectric makes a new Application for each test in one
 * process, so what the last one left in process-wide singletons (the Firebase apps, the loaded app shortcuts)
 * is cleared first, as a new process would.
 */
public class HostApp extends TheChurchApp {
    @Override
    public void onCreate() {
        FirebaseApp.clearInstancesForTest();
        ReflectionHelpers.setStaticField(AppShortcutManager.class, "instance", null);
        super.onCreate();
    }
}
