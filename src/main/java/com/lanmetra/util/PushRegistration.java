/*
 * Keeps, for each appKey, whether the user opted into push, stored as a JSON map in no-backup
 * preferences, and delivers the device's messaging token to each app's server. registerIfNeeded
 * reads that state: opted-in apps go to registerForPush, and never-asked apps are marked false and
 * prompted. registerForPush fetches the instance ID on a background task, stores the token in
 * default preferences and calls sendToken. sendToken posts the token to the app's token URL and,
 * in a container app, to the root app's URL too. Every registry read or write reloads the map from
 * preferences first, and server errors go to analytics through reportError.
 */
package com.lanmetra.util;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.reflect.TypeToken;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.app.AppHandler;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.util.http.HttpCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Convenience class for push registration for a given appKey.
 * <p>
 * This will store the appKeys that the user has registered for on the device.
 */
public class PushRegistration {

    /**
     * Skipped while the root instance has an active showcase handler. There are three stored
     * states: true re-registers to refresh the token, null records false and prompts, and false
     * does nothing. Recording false first means the prompt is shown once per appKey until
     * unregister clears the entry.
     */
    public static void registerIfNeeded(AppHandler app) {
        if (ApplicationInstance.getRootInstance().activeShowcaseHandler == null && app != null && app.supportsPushNotifications()) {
            if (isRegistered(app)) {
                registerForPush(app);
            } else if (getRegistration(app) == null) {
                setRegistration(app, false);
                app.dispatchPromptForPushNotification();
            }
        }
    }

    private static void sendTokenToServer(AppHandler app, String token) {
        if (app != null && app.getPushTokenUrl() != null) {
            // The request looks like "<pushTokenUrl>?token=T&suiid=U".
            final String url = String.format("%s?token=%s&suiid=%s", app.getPushTokenUrl(), token, AppUtil.getUserInstallId());

            ComponentRegistry.createDownloader(new HttpCallback() {
                @Override
                public void onComplete(byte[] response, int responseCode, Map<String, String> headers, boolean isChanged, boolean wasCached) {
                    // Codes of 400 and above are reported as errors.
                    if (HeaderRegistry.isErrorCode(responseCode)) {
                        reportError(url, response, responseCode, null);
                    } else {
                        TableHandler table = new TableHandler();

                        // Only a 200 whose body parses as table JSON dispatches navigation items;
                        // other success codes, such as 204, are ignored.
                        if (responseCode == 200 && response != null && table.safeParseJson(new String(response))) {
                            table.dispatchNavigationItems();
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    reportError(url, null, 0, e);
                }
            }).download(url);
        }
    }

    /**
     * Null until registerForPush has fetched and stored a token.
     */
    public static String getDeviceToken() {
        SharedPreferences preferences = TheChurchApp.getDefaultPreferences();
        return preferences.getString("PushDeviceToken", null);
    }

    /**
     * Null means no choice was ever recorded for the appKey, or the app has no appKey.
     */
    public static Boolean getRegistration(AppHandler app) {
        if (app != null && app.appKey != null) {
            loadRegistry();
            return registry.get(app.appKey);
        } else {
            return null;
        }
    }

    /**
     * Registers an instance creator for the registry's HashMap<String, Boolean> type.
     */
    private static GsonBuilder createGson() {
        // Gives Gson an instance creator for the registry's HashMap type.
        return new GsonBuilder().registerTypeAdapter(getRegistryType(), new InstanceCreator<HashMap<String, Boolean>>() {
            @Override
            public HashMap<String, Boolean> createInstance(Type type) {
                return new HashMap<String, Boolean>();
            }
        });
    }

    private static Type getRegistryType() {
        return new TypeToken<HashMap<String, Boolean>>() {
        }.getType();
    }

    /**
     * The description falls back from the exception message, to the response body, to the status
     * code as text: a 500 with no body and no exception is logged as "500". onError passes code 0.
     */
    public static void reportError(String url, byte[] response, int responseCode, Exception e) {
        String errorDescription = e != null ? e.getLocalizedMessage() : null;

        if (errorDescription == null) {
            errorDescription = (response != null) ? new String(response) : null;
        }

        final String description = errorDescription != null ? errorDescription :
                String.format(Locale.US, "%d", responseCode);

        final int errorCode = responseCode;

        AnalyticsTracker.INSTANCE.logEvent("platform_endpoints_error", new HashMap<String, Object>() {{
            put("error_code", errorCode);
            put("error_description", description);
            put("url", url);
        }});
    }

    public static boolean isRegistered(AppHandler app) {
        Boolean value = getRegistration(app);
        return value != null ? value.booleanValue() : false;
    }

    /**
     * Reads from no-backup preferences and replaces the in-memory map; if nothing is stored, the
     * current in-memory map is kept.
     */
    private static void loadRegistry() {
        SharedPreferences preferences = TheChurchApp.getNoBackupPreferences();
        SharedPreferences defaultPreferences = TheChurchApp.getDefaultPreferences();

        // Move a registry stored in the default preferences over to the no-backup preferences
        if (defaultPreferences.contains("pushNotificationAppKeyRegistry")) {
            String token = defaultPreferences.getString("pushNotificationAppKeyRegistry", null);
            preferences.edit().putString("pushNotificationAppKeyRegistry", token).commit();
            defaultPreferences.edit().remove("pushNotificationAppKeyRegistry").commit();
        }

        String storedRegistry = preferences.getString("pushNotificationAppKeyRegistry", null);
        if (storedRegistry == null) {
            return;
        }

        registry = (HashMap<String, Boolean>) createGson().create().fromJson(storedRegistry, getRegistryType());
    }

    public static void registerForPush(final AppHandler app) {
        if (app != null && app.supportsPushNotifications()) {
            // The app is marked true before the token fetch, so a failed fetch still leaves it
            // registered and registerIfNeeded retries it on a later call.
            setRegistration(app, true);

            AsyncTask<Void, Void, Void> registerAsyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Log.d("PushUtil", "Trying to register for push notifications");
                        FirebaseApp firebaseApp = TheChurchApp.getSapFirebaseApp();
                        if (firebaseApp != null) {
                            Task<InstanceIdResult> t =
                                    FirebaseInstanceId.getInstance(firebaseApp).getInstanceId();
                            // Listeners added without an executor run on the main thread, after
                            // doInBackground has returned.
                            t.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                                @Override
                                public void onSuccess(InstanceIdResult result) {
                                    // Get new Instance ID token
                                    String token = result.getToken();
                                    if (token != null) {
                                        Log.d("PushUtil", "Got token=" + token);

                                        SharedPreferences.Editor editor = TheChurchApp.getDefaultPreferences().edit();
                                        editor.putString("PushDeviceToken", token);
                                        editor.commit();

                                        // The token is stored before sending, so getDeviceToken
                                        // has it even if delivery fails.
                                        PushRegistration.sendToken(app, token);
                                    } else {
                                        Log.e("PushUtil", "Unable to register for push notifications yet: Device token unavailable");
                                    }
                                }
                            });
                            t.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Log.e("PushUtil", "Unable to register for push notifications: " + e.getLocalizedMessage());
                                }
                            });
                        } else {
                            Log.e("PushUtil", "Failed to register for push notifications: Unable to initialize FCM");
                        }
                    } catch (Exception e) {
                        Log.e("PushUtil", "Failed to register for push notifications: " + e.getMessage());
                    }
                    return null;
                }
            };
            registerAsyncTask.execute();
        }
    }

    /**
     * Send a push token to the server.
     * In a container app the token is also sent for the root app.
     */
    public static void sendToken(AppHandler app, String token) {
        sendTokenToServer(app, token);
        // The root is compared by reference, so the token is not sent twice to the root app.
        if (ApplicationInstance.getRootInstance().isContainerApp()) {
            if (app != ApplicationInstance.getRootInstance()) {
                sendTokenToServer(ApplicationInstance.getRootInstance(), token);
            }
        }

    }

    /**
     * Removing the entry returns the app to the never-asked state, so registerIfNeeded prompts
     * again.
     */
    public static void unregister(AppHandler app) {
        if (app != null && app.appKey != null) {
            loadRegistry();
            registry.remove(app.appKey);
            saveRegistry();
        }
    }

    private static void saveRegistry() {
        String s = createGson().create().toJson(registry, getRegistryType());
        SharedPreferences.Editor editor = TheChurchApp.getNoBackupPreferences().edit();
        editor.putString("pushNotificationAppKeyRegistry", s);
        // commit writes synchronously before returning.
        editor.commit();
    }

    private static void setRegistration(AppHandler app, boolean value) {
        if (app != null && app.appKey != null) {
            // Reloads first so the write merges with whatever is stored.
            loadRegistry();
            registry.put(app.appKey, new Boolean(value));
            saveRegistry();
        }
    }

    /**
     * In-memory copy of the registry, keyed by appKey.
     */
    private static HashMap<String, Boolean> registry = new HashMap<>();
}
