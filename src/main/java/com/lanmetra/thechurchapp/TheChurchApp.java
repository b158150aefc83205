package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.media.MediaItem;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.CacheManager;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.NetworkStatusMonitor;
import com.lanmetra.util.http.Header2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Application: holds the app context, the preferences, the current activity, the launch count and
 * session timestamp, the handlers waiting for MainActivity (deep links, notifications, cast), the Firebase
 * analytics and the React Native host.
 */
public class TheChurchApp extends Application implements ReactApplication {
    private static final String TAG = "TheChurchApp";

    /** Marker the analytics receiver puts in its response when the app is locked. */
    public static final String APP_LOCK_SYMBOL = "APP_LOCKED";

    private static final String NO_BACKUP_PREFERENCES = "no_backup_preferences";
    private static final String PLAYLIST_PREFERENCES = "playlist_preferences";
    private static final String LAUNCH_COUNT_KEY = "sap_launch_count";
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final int PERMISSION_REQUEST_CODE = 1;

    /** Handlers to run once MainActivity has its content: deep links, notification actions, cast. */
    public static List<ActionHandler> sapHandlerQueue = new CopyOnWriteArrayList<>();

    public static FirebaseAnalytics firebaseAnalytics;

    private static TheChurchApp instance;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static int activityCount = 0;
    private static boolean foreground = true;
    private static String sessionTimestamp;
    private static boolean appLocked = false;
    private static FirebaseApp sapFirebaseApp;

    private Analytics analytics;

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            List<ReactPackage> packages = new ArrayList<>();
            packages.add(new ReactPlatformPackage());
            return packages;
        }
    };

    private final ActivityLifecycleCallbacks activityTracker = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityCount++;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityCount--;
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(activityTracker);
        refreshSessionTimestamp();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sapFirebaseApp = FirebaseApp.initializeApp(this, FirebaseOptions.fromResource(this), "sap");
        CacheManager.INSTANCE.initAsync();
        NetworkStatusMonitor.INSTANCE.startMonitoring();
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    // region Context

    public static TheChurchApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public Analytics getAnalytics() {
        if (analytics == null) {
            analytics = new Analytics();
        }
        return analytics;
    }

    public static Analytics getSharedAnalytics() {
        return instance.getAnalytics();
    }

    // endregion

    // region Preferences

    /** The main preferences, backed up with the app. */
    public static SharedPreferences getDefaultPreferences() {
        return getPreferencesFor(instance);
    }

    /** The main preferences of the given context (the backup agent runs without the app's onCreate). */
    public static SharedPreferences getPreferencesFor(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** Preferences that belong to this install only and are not backed up. */
    public static SharedPreferences getNoBackupPreferences() {
        return instance.getSharedPreferences(NO_BACKUP_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences() {
        return getDefaultPreferences();
    }

    public static SharedPreferences getPreferences() {
        return getDefaultPreferences();
    }

    /** The saved states of playlist items. */
    public static SharedPreferences getPlaylistPreferences() {
        return instance.getSharedPreferences(PLAYLIST_PREFERENCES, Context.MODE_PRIVATE);
    }

    // endregion

    // region Activities

    /** The activity last resumed, while it exists. */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static void onActivityForeground(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static void registerResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /** Notes when a legacy screen paused: the session's end if the app is left. */
    public static void registerPause() {
        getSharedAnalytics().storeLatestPause();
    }

    /** Closes the analytics session when a legacy screen that may be the last one finishes. */
    public static void applicationMightClose() {
        getSharedAnalytics().stopSessionAt(System.currentTimeMillis());
    }

    /** Writes the HTTP cache and the redirects while the app may be leaving. */
    public static void onAppPaused() {
        CacheManager.INSTANCE.flushCache();
    }

    /** Releases the media player once the last activity is gone (it keeps playing if in use). */
    public static void refreshMediaState() {
        if (activityCount <= 0) {
            MediaItem.release();
        }
    }

    /** Starts the app again from its launcher activity, in a new task. */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            Log.e(TAG, "No launcher activity to restart");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(instance, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permission through the current activity. */
    public static void requestLocationPermission(String permission) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
    }

    // endregion

    // region Launches and session

    /** Whether a launch is still to be counted: true from start until MainActivity counts it. */
    public static boolean isForeground() {
        return foreground;
    }

    public static void markForeground() {
        foreground = true;
    }

    public static void markBackground() {
        foreground = false;
    }

    public static void incrementLaunchCount() {
        getDefaultPreferences().edit().putInt(LAUNCH_COUNT_KEY, getLaunchCount() + 1).apply();
    }

    public static int getLaunchCount() {
        return getDefaultPreferences().getInt(LAUNCH_COUNT_KEY, 0);
    }

    /** Starts a new session value; image cache keys change with it. */
    public static void refreshSessionTimestamp() {
        sessionTimestamp = String.valueOf(System.currentTimeMillis());
    }

    public static String getSessionTimestamp() {
        return sessionTimestamp;
    }

    // endregion

    // region Authorization

    /**
     * Returns the headers with an Authorization header added, bearing the guest token of the root app,
     * when they have none and a guest token is known.
     */
    public static List<Header2> addAuthHeader(List<Header2> headers) {
        if (hasAuthHeader(headers)) {
            return headers;
        }
        ApplicationInstance root = ApplicationInstance.getRootInstance();
        String guestToken = root != null ? root.getGuestToken() : null;
        if (guestToken == null || guestToken.isEmpty()) {
            return headers;
        }
        List<Header2> result = headers != null ? new ArrayList<>(headers) : new ArrayList<Header2>();
        result.add(new Header2(AUTHORIZATION_HEADER, String.format("Bearer %s", guestToken)));
        return result;
    }

    public static boolean hasAuthHeader(List<Header2> headers) {
        if (headers != null) {
            for (Header2 header : headers) {
                if (AUTHORIZATION_HEADER.equalsIgnoreCase(header.getName()) && header.getValue() != null && !header.getValue().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    // endregion

    // region Analytics

    public static FirebaseApp getSapFirebaseApp() {
        return sapFirebaseApp;
    }

    public static boolean appIsLocked() {
        return appLocked;
    }

    public static void setAppIsLocked(boolean locked) {
        appLocked = locked;
    }

    /** The React Native code ships in the app; there is no over-the-air deployment. */
    public static String getCodePushDescription() {
        return "embedded bundle";
    }

    /** Adds the launch and session values to the diagnostics list. */
    public static void addAnalyticsPairs(List<Pair<String, String>> list) {
        list.add(Pair.create("launch count", String.valueOf(getLaunchCount())));
        list.add(Pair.create("session timestamp", getSessionTimestamp()));
        list.add(Pair.create("firebase app", sapFirebaseApp != null ? sapFirebaseApp.getName() : "none"));
    }

    // endregion
}
