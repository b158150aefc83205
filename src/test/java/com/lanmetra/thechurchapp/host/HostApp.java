package com.lanmetra.thechurchapp.host;

import com.google.firebase.FirebaseApp;
import com.lanmetra.thechurchapp.TheChurchApp;

/**
 * The app's Application as Robolectric runs it: Robolectric makes a new Application for each test in one
 * process, so the Firebase apps that the last one registered are cleared first, as a new process would.
 */
public class HostApp extends TheChurchApp {
    @Override
    public void onCreate() {
        FirebaseApp.clearInstancesForTest();
        super.onCreate();
    }
}
