package com.lanmetra.thechurchapp.api;

import android.os.Build;
import android.util.Log;

import com.lanmetra.thechurchapp.Analytics;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.http.AsyncHttpDownloader;
import com.lanmetra.util.http.AsyncHttpDownloaderCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton responsible for executing API calls.
 */
public class Lanmetra {
// ======= Constants
    /**
     * Task string for Setup.
     */
    private static final String SETUP_TASK = "lanmetra_setup";

    /**
     * Setup URL call format.
     */
    private static final String setupCallFormat = "https://%s.appplatform.example/apps/%s/setup?device=%s&v=android_tca_%s&uid=%s&launches=%d&appkey=%s&key=%s_%s&os_v=%s";
    /**
     * Nine placeholders, filled by getStructureUrl in this order: wrapper URL, encoded
     * destination, device, version, uid, app key, developer key, app key again, OS version.
     */
    private static final String structureCallFormat = "%s?destination=%s&device=%s&v=android_tca_%s&uid=%s&appkey=%s&key=%s_%s&os_v=%s";

// ======= Singleton Accessors
    private static Lanmetra instance = null;

    /**
     * Gets global singleton instance of the Lanmetra class.
     *
     * @return global singleton instance of the Lanmetra class.
     */
    public static Lanmetra getInstance() {
        // Created on first use. The constructor reads TheChurchApp's context and analytics, so
        // both must exist before this is first called.
        if (instance == null) {
            instance = new Lanmetra();
        }

        return instance;
    }

// ======= Instance Variables
    /**
     * Used for knowing which api server to get data from.
     */
    private static final String[] apiServers = { "api", "api1", "api2" };
    /**
     * Index into apiServers. apiCallFailed advances it, and any success or reset returns it to 0.
     */
    private int apiServerIndex = 0;
    private Analytics analytics = null;

    /**
     * Keep a counter of how many consecutive API failures.
     * Each time it tries to call API and fails, increase count. Otherwise, reset.
     * If failure count reaches the number of servers, go offline.
     */
    private int failureCount = 0;

    /**
     * HashMap of constants returned from the API call.
     */
    private HashMap<String, String> constants;

    /**
     * Whether all API servers have failed, so calls are no longer retried.
     */
    private Boolean isOffline;

// ======= Initialization
    /**
     * Constructor used to generate singleton.
     */
    private Lanmetra() {
        // Also sets isOffline to false. Without this the Boolean stays null, and the first failure
        // check would unbox null.
        resetFailureCount();
        analytics = ((TheChurchApp) TheChurchApp.getContext()).getAnalytics();
        constants = new HashMap<String, String>();

        Log.d("Lanmetra", "android.os.Build.DEVICE: " + android.os.Build.DEVICE);
        Log.d("Lanmetra", "android.os.Build.MANUFACTURER: " + android.os.Build.MANUFACTURER);
        Log.d("Lanmetra", "android.os.Build.MODEL: " + android.os.Build.MODEL);
        Log.d("Lanmetra", "android.os.Build.PRODUCT: " + android.os.Build.PRODUCT);
        Log.d("Lanmetra", "android.os.Build.BRAND: " + android.os.Build.BRAND);
        Log.d("Lanmetra", "android.os.Build.DISPLAY: " + android.os.Build.DISPLAY);
        Log.d("Lanmetra", "android.os.Build.VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE);
    }

// ============================================
//             ***API Calls***                                !
// ============================================

    /**
     * Reset the state of Lanmetra.
     */
    public void reset() {
        // Returns to the first server and leaves offline mode. Constants from earlier setups are
        // kept.
        resetFailureCount();
    }

    /**
     * Starts the setup call asynchronously. The delegate gets SetupLoaded with structure_url, or
     * SetupLoadError once every server has failed or the response cannot be parsed.
     */
    public void setup(SetupDelegate delegate) {
        String setupUrl = getSetupUrl();

        // Debug statement
        Log.d("Lanmetra", "Making API setup call");

        AsyncHttpDownloader downloader = new AsyncHttpDownloader(new AsyncHttpDownloaderCallback() {
            @Override
            public void Handle(byte[] data) {
                // The body is decoded with the platform default charset.
                String result = new String(data);
                HandleSetup(result, delegate);
            }

            @Override
            public void HandleException(Exception ex) {
                HandleSetupException(ex, delegate);
            }
        });
        downloader.executeWithRedirectResolution(TheChurchApp.getContext(), setupUrl);
    }

    /**
     * Downloads the structure, through wrapper_url when setup supplied one. After a failure it
     * retries with the same URL on the next server.
     */
    public void loadStructure(final String url, final StructureDelegate delegate) {
        // An empty URL goes through the same failure path, so it is retried synchronously until
        // all three servers count as failed, and then StructureLoadError is called.
        if ((url == null) || url.equals("")) {
            HandleStructureException(new Exception("Structure URL cannot be empty!"), url, delegate);
        }
        else {
            final String structureUrl = getStructureUrl(url);
            Log.d("Lanmetra", "Making API structure call");

            AsyncHttpDownloader downloader = new AsyncHttpDownloader(new AsyncHttpDownloaderCallback() {
                @Override
                public void Handle(byte[] data) {
                    String result = new String(data);
                    HandleStructure(result, delegate);
                }

                @Override
                public void HandleException(Exception ex) {
                    HandleStructureException(ex, url, delegate);
                }
            });
            downloader.executeWithRedirectResolution(TheChurchApp.getContext(), structureUrl);
        }
    }

    /**
     * Uses the setup endpoint with the given key. Unlike setup and structure calls, a failure goes
     * straight to the delegate, with no retry and no change to the failure count.
     */
    public void resolveAppKey(final String appKey, final AppKeyResolutionDelegate delegate) {
        // Make the App Key call
        String url = getSetupUrl(appKey);

        AsyncHttpDownloader downloader = new AsyncHttpDownloader(new AsyncHttpDownloaderCallback() {
            @Override
            public void Handle(byte[] data) {
                String result = new String(data);
                handleAppKeyResolved(result, appKey, delegate);
            }

            @Override
            public void HandleException(Exception ex) {
                delegate.AppKeyResolutionError(ex);
            }
        });
        downloader.executeWithRedirectResolution(TheChurchApp.getContext(), url);
    }

// ============================================
//             ***Event Handlers***                           !
// ============================================

    /**
     * Parses JSON data downloaded from Setup.
     * <p/>
     * Calls a handler in the <code>SetupDelegate</code> on completion of Setup.
     *
     * @param jsonData JSON Form of the data downloaded from Setup.
     * @param delegate <code>SetupDelegate</code> class with handler which is called when parsing is complete.
     */
    private void HandleSetup(String jsonData, SetupDelegate delegate) {
        try {
            // A completed download resets failure state before parsing, so a parse error is
            // reported without any retry.
            resetFailureCount();
            ParseJSONResponse(jsonData);
            delegate.SetupLoaded(constants.get("structure_url"));
        }
        catch (JSONException e) {
            delegate.SetupLoadError(e);
        }
    }

    /**
     * Handle an exception from an attempt to call Setup.
     *
     * @param ex Exception.
     * @param delegate Callback delegate.
     */
    private void HandleSetupException(Exception ex, SetupDelegate delegate) {
        // Increase failure count, and make the setup call again if under the limits
        apiCallFailed();
        // The retry goes through setup, which rebuilds the URL with the server apiCallFailed just
        // selected.
        if (!isOffline) {
            setup(delegate);
        }
        else {
            delegate.SetupLoadError(ex);
        }
    }

    /**
     * Handles a Structure download.
     *
     * @param structure XML structure format.
     * @param delegate Callback delegate.
     */
    private void HandleStructure(String structure, StructureDelegate delegate) {
        Log.d("LanmeTra", "Structure downloaded: \n" + structure);

        // A delivered structure counts as success for both setup and structure failure tracking.
        resetFailureCount();
        delegate.StructureLoaded(structure);
    }

    /**
     * Handle an exception from an attempt to download the Structure.
     *
     * @param ex Exception.
     * @param structureUrl Structure URL.
     * @param delegate Callback delegate.
     */
    private void HandleStructureException(Exception ex, String structureUrl, StructureDelegate delegate) {
        Log.d("LanmeTra", "Structure failed to download. ERROR: " + ex.toString());

        // Increase failure count, and make the structure call again if under the limits
        apiCallFailed();
        if (!isOffline) {
            loadStructure(structureUrl, delegate);
        }
        else {
            delegate.StructureLoadError(ex);
        }
    }

// ======= Internal Helpers

    /**
     * Parses the JSON response from an API call.
     * <p/>
     * Updates the <code>constants</code> property.<br/>
     *
     * @param jsonString JSON data downloaded from an API call.
     */
    private void ParseJSONResponse(String jsonString) throws JSONException {
        // Malformed JSON or a missing constants object throws here, before constants is modified.
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONObject constantsJSONObject = jsonObject.getJSONObject("constants");
        if (constants != null) {
            ParseConstants(constantsJSONObject);
        }
    }

    /**
     * Helper method for the parser.
     * This strips the constants object in the JSONObject and converts it into a HashMap
     * which is stored in the <code>constants</code> property.
     *
     * @param constantsJSONObject the part of the response JSON that contains the parsed constants needed.
     * @throws JSONException if the constants do not contain structure_url.
     */
    private void ParseConstants(JSONObject constantsJSONObject) throws JSONException {
        // Keys are merged into constants and never cleared, so a key absent from a later response
        // keeps its earlier value. getString turns numbers and booleans into strings.
        Iterator<String> keysIterator = constantsJSONObject.keys();
        while (keysIterator.hasNext()) {
            String key   = keysIterator.next();
            String value = constantsJSONObject.getString(key);
            constants.put(key, value);
        }

        // Try to look for structure_url
        if (!constants.containsKey("structure_url")) {
            throw new JSONException("Setup result does not contain structure_url");
        }
    }

// ======= Failure Management
    /**
     * Increase failure count for setup and structure calls.
     */
    private void apiCallFailed() {
        // With three servers, the first failure moves to api1, the second to api2 and the third
        // sets offline, so a call is tried at most three times. The count is shared by setup and
        // structure calls.
        int serverCount = apiServers.length;
        failureCount++;

        if (serverCount <= failureCount) {
            isOffline = true;
        }
        else {
            // Move on to the next api server
            apiServerIndex = (apiServerIndex + 1) % serverCount;
        }
    }

    /**
     * Reset the failure count for setup and structure calls.
     */
    private void resetFailureCount() {
        failureCount = 0;
        apiServerIndex = 0;
        isOffline = false;
    }

// ======= URL
    /**
     * Gets the Setup URL for the API.
     * <p/>
     * Does the following:
     * - adds appkey=<appKey>
     * - adds key=<developerKey>_<appKey>
     * - adds uid=<uid>
     *
     * @return Full setup URL for getting entity details.
     */
    private String getSetupUrl() {
        return getSetupUrl("YOUR_APP_KEY");
    }

    /**
     * Gets the Setup URL for the API.
     * <p/>
     *
     * @param appKey app key to use in call.
     * @return Full setup URL for getting entity details.
     */
    private String getSetupUrl(String appKey) {
        // A stored legacySetupUrlFormat preference replaces the built-in format. It must accept
        // the same ten arguments in this order, with launches as an integer for %d.
        String url = String.format(TheChurchApp.getDefaultPreferences().getString("legacySetupUrlFormat", setupCallFormat),
                apiServers[apiServerIndex],
                appKey,
                android.os.Build.PRODUCT,
                "1.10.1",
                AppUtil.getOrCreateUID(),
                analytics.getAppLaunches(),
                appKey,
                "YOUR_DEVELOPER_KEY",
                appKey,
                Build.VERSION.RELEASE
        );

        return addReferrerKeyToUrlIfNecessary(url);
    }

    private String encodeUrl(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so returning the raw value is
            // not expected to happen.
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Gets the Structure URL for downloading app structure.
     * <p/>
     * The URL is only wrapped once a setup call has returned a wrapper_url.
     *
     * @param structureUrl URL of structure returned in a setup call.
     * @return structure URL for downloading TCA structure.
     */
    private String getStructureUrl(String structureUrl) {
        // Without a wrapper_url from setup, the URL is returned unchanged and no referrer key is
        // added. Otherwise the destination is encoded, because its own query string would merge
        // with the wrapper's.
        if (constants.get("wrapper_url") != null) {
            // Build structure URL with the wrapper URL returned from Setup call.
            String url = String.format(structureCallFormat,
                    constants.get("wrapper_url"),
                    encodeUrl(structureUrl),
                    Build.PRODUCT,
                    "1.10.1",
                    AppUtil.getOrCreateUID(),
                    "YOUR_APP_KEY",
                    "YOUR_DEVELOPER_KEY",
                    "YOUR_APP_KEY",
                    Build.VERSION.RELEASE
            );

            structureUrl = addReferrerKeyToUrlIfNecessary(url);
        }
        return structureUrl;
    }

// ======= App Key Resolution
    /**
     * Parse App Info for structure URL.
     *
     * @param json JSON data containing App Info.
     * @return structure URL for app information.
     */
    private String parseAppInfoForStructureUrl(String json) {
        String structureUrl = null;
        AppInfoParser parser = new AppInfoParser();
        AppInfo appInfo = parser.parse(json);
        // Returns null when parsing fails or structure_url is absent. The caller also rejects an
        // empty string.
        if ((appInfo != null) && (appInfo.structureUrl != null)) {
            structureUrl = appInfo.structureUrl;
        }
        return structureUrl;
    }

    /**
     * Handle an app key resolution download.
     *
     * @param jsonData Data downloaded for app key resolution.
     * @param appKey app key to be resolved.
     * @param delegate Callback delegate.
     */
    private void handleAppKeyResolved(String jsonData, String appKey, AppKeyResolutionDelegate delegate) {
        String structureUrl = parseAppInfoForStructureUrl(jsonData);
        if ((structureUrl != null) && !structureUrl.equals("")) {
            delegate.AppKeyResolved(structureUrl, appKey);
        } else {
            delegate.AppKeyResolutionError(new Exception("Failed to parse App Info for App Key: " + appKey));
        }
    }

// ============================================
//                  ***Referrer Key***                        *
// ============================================
    /**
     * Swaps the launching app key for the current instance's key and appends the launching
     * key as referrerkey, when the current instance uses a different app key.
     */
    private String addReferrerKeyToUrlIfNecessary(String url) {
        // This applies only when a current instance exists with a different key. Every occurrence
        // of the launching key is replaced, then the launching key is appended as referrerkey.
        // Example: appkey=A&key=D_A becomes appkey=B&key=D_B&referrerkey=A.
        ApplicationInstance instance = ApplicationInstance.getCurrentInstance();
        String launchingAppKey = "YOUR_APP_KEY";

        if ((instance != null) && !instance.getAppKey().equals(launchingAppKey)) {
            String appKey = instance.getAppKey();
            url = url.replace(launchingAppKey, appKey);
            // Chooses the separator so the parameter is valid even on a URL with no query string.
            String method = url.contains("?") ? "&" : "?";

            launchingAppKey = String.format("%s%sreferrerkey=%s", url, method, "YOUR_APP_KEY");
            url = launchingAppKey;
        }

        return url;
    }
}
