package com.lanmetra.thechurchapp.host;

import com.google.firebase.FirebaseApp;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.AppShortcutManager;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ComponentRegistry;

import java.util.List;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's Application as Robolectric runs it: Robolectric makes a new Application for each test in one
 * process, so what the last one left in process-wide singletons (the Firebase apps, the loaded app shortcuts,
 * a sub-app still open above the root app) is cleared first, as a new process would.
 */
public class HostApp extends TheChurchApp {
    @Override
    public void onCreate() {
        // FirebaseApp keeps its apps in static state. Clearing it lets this Application initialize
        // them anew.
        FirebaseApp.clearInstancesForTest();
        // Cleared by field name before super.onCreate, so the start loads the shortcuts afresh.
        // Renaming that field breaks this line.
        ReflectionHelpers.setStaticField(AppShortcutManager.class, "instance", null);
        super.onCreate();
        // More than one instance means the last test left a sub-app above the root; it is popped
        // back to the root.
        List<?> apps = ReflectionHelpers.getField(ComponentRegistry.INSTANCE.getSettings(), "instances");
        if (apps.size() > 1) ApplicationInstance.popTo(ApplicationInstance.getRootInstance());
    }
}
