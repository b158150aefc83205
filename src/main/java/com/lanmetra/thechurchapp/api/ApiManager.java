/*
 * Central entry point for loading app configuration and feeds, building wrapper, setup and
 * feedback URLs, and collecting diagnostics. A single lazily created instance runs feed downloads
 * through a downloader from ComponentRegistry, whose callback sends each outcome through private
 * hooks to the caller's FeedListener. Many static helpers read or write the default app key in
 * shared preferences or read constants from the current ApplicationInstance. Diagnostics are
 * gathered as key/value pairs from several registries and then flattened into a string or a
 * prefilled form URL.
 */
package com.lanmetra.thechurchapp.api;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.app.AppHandler;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesHandler;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesHandlerRegistry;
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesType;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ComponentRegistry;
import com.lanmetra.util.HeaderRegistry;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.cache.LocalCache;
import com.lanmetra.util.http.FeedRequest;
import com.lanmetra.util.http.HttpCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ApiManager
{	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ApiManager instance;	
	/**
	 * Shared by all callers; the constructor sets it to the device's default time zone.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	private static final String kApplicationKeyKey = "YOUR_APP_KEY";
	
	/**
	 * Private so that getInstance is the only way to create it; it logs device details once when
	 * the singleton is built.
	 */
	private ApiManager() {
		dateFormat.setTimeZone(TimeZone.getDefault());
		
		Log.d("AppCore", "android.os.Build.DEVICE: " + Build.DEVICE);
		Log.d("AppCore", "android.os.Build.MANUFACTURER: " + Build.MANUFACTURER);
		Log.d("AppCore", "android.os.Build.MODEL: " + Build.MODEL);
		Log.d("AppCore", "android.os.Build.PRODUCT: " + getProductName());
		Log.d("AppCore", "android.os.Build.BRAND: " + Build.BRAND);
		Log.d("AppCore", "android.os.Build.DISPLAY: " + Build.DISPLAY);
		Log.d("AppCore", "android.os.Build.VERSION.RELEASE: " + Build.VERSION.RELEASE);
		
	}

	/**
	 * Stores the app's key as the default, or null if app is null. When the key is present, it
	 * also adds the app to the APPS favorites unless the current home handler already has the same
	 * key, compared ignoring case, so the home favorite is not added twice.
	 */
	public static void setDefaultAndFavorite(AppHandler app) {
		setDefaultAppKey(app != null ? app.appKey : null);
		if(app != null && app.appKey != null) {
			FavoritesHandler home = FavoritesHandlerRegistry.getInstance().getHandler(FavoritesType.APPS);
			AppHandler favApp = home.getHomeHandler();
			boolean homeExists = favApp != null && favApp.appKey.equalsIgnoreCase(app.appKey);
			if(!homeExists) {
				home.add(app);
			}
		}
	}
	
	/**
	 * commit writes synchronously, so a getDefaultAppKey call right after this sees the new value.
	 */
	public static void setDefaultAppKey(String key) {
		SharedPreferences.Editor editor = TheChurchApp.getDefaultPreferences().edit();
		editor.putString("defaultAppKey", key);
		editor.commit();
	}
	
	public static String getDefaultAppKey() {
		return TheChurchApp.getDefaultPreferences().getString("defaultAppKey", "");
	}

	public static String getRootAppKey() {
		return ApplicationInstance.getRootInstance().getAppKey();
	}
	
	/**
	 * offlineMode carries the downloader's cachedHit flag, so listeners can tell a cached response
	 * from a network one.
	 */
	private void onFeedLoaded(String rawResponse, int statusCode, Map<String, String> headers, FeedListener listener, boolean offlineMode) {
		Log.d("AppCore", "Downloaded feed: \n" + rawResponse);	
		
		listener.FeedLoaded(rawResponse, statusCode, headers, offlineMode);
	}
	
	private void onFeedError(Exception e, String url, String cacheKey, FeedListener listener) {		
		Log.d("AppCore", "Failed to download feed: " + url + " ERROR: " + e.toString());
		
		listener.FeedLoadError(e);
	}
	
	private void onFeedNotModified(String cachedResponse, Map<String, String> headers, FeedListener listener) {
		listener.FeedNotModified(cachedResponse, headers);
	}
	
	/**
	 * The loaded app's key is added only when it differs from the configured key, so a normal
	 * launch does not list the same key twice. push_token_url is listed only when the current
	 * app's constants define it.
	 */
	public static void addDiagnosticInfo(List<Pair<String, String>> list) {
		ApplicationInstance appInstance = ApplicationInstance.getCurrentInstance();
		String currentAppKey = appInstance.getAppKey();
		list.add(Pair.create("app build version", Build.VERSION.RELEASE));
		list.add(Pair.create("app release version", "5.11.0"));
		list.add(Pair.create("app key", kApplicationKeyKey));
		if(!currentAppKey.equals(kApplicationKeyKey)) {
			// Log actual app in case a different app is loaded
			list.add(Pair.create("current app key", currentAppKey));
		}
		list.add(Pair.create("omni deployment description", TheChurchApp.getCodePushDescription()));
		HashMap<String, String> properties = ApplicationInstance.getCurrentInstance().getConstants();
		if(properties.containsKey("push_token_url")) {
			list.add(Pair.create("push_token_url", properties.get("push_token_url")));
		}
	}
	
	/**
	 * If encoding throws, the raw parameter is returned unchanged rather than failing.
	 */
	private String encodeParam(String param) {
		String ret = param;
		try {
			ret = URLEncoder.encode(param, "UTF-8");
		}
		catch(UnsupportedEncodingException e) {}
		return ret;
	}
	
	/**
	 * Gathers server headers as well as platform/app info and returns it as a combined list of key/value pairs.  Can
	 * be used for diagnostics.
	 */
	public static ArrayList<Pair<String, String>> getDiagnosticsList() {
		ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		HeaderRegistry.appendHeaders(list);
		ApiManager.addDiagnosticInfo(list);
		TheChurchApp.addAnalyticsPairs(list);
				
		LocalCache.debugAppendCacheData(list);
		
		return list;
	}

	/**
	 * Generates the same information as {@link #getDiagnosticsList()} as a single, string buffer where each line is a
	 * comma-separated list of "key,value\r"
	 */
	public static String getDiagnosticsString() {
		List<Pair<String, String>> pairs = getDiagnosticsList();
		StringBuilder sb = new StringBuilder();		
		for(Pair<String, String> pair : pairs) {
			sb.append(pair.first);
			sb.append(',');
			sb.append(pair.second);
			sb.append('\r');
		}
		return sb.toString();
	}
	
	public static String getFeedbackUrl() {
		// Strip slashes and turn line breaks into commas for the feedback form
		String debugData = getDiagnosticsString().replaceAll("/", "");
		debugData = debugData.replaceAll("\r", ",");

		String encodedParam = HeaderRegistry.urlEncode(debugData);
		
		// Feedback form url with the diagnostics pre-populated in field139
		return String.format("https://forms.example/forms/feedback/def/field139=%s",encodedParam);
	}
	
	/**
	 * Lazy creation with no locking; the first call also runs the constructor's device logging.
	 */
	public static ApiManager getInstance() {
		if(instance == null) {
			instance = new ApiManager();
		}
		return instance;
	}
	
	/**
	 * Returns null when no bundled asset exists at the built path, so getSetupUrl falls back to
	 * the network template.
	 */
	private String getOfflineSetupPath() {
		String ret = String.format("%s/%s", "", "");
		Log.d("AppCore", "Checking to see if offline setup file exists: " + ret);
		
		if(!NetUtil.assetExists(ret)) {
			ret = null;
		}
		
		return ret;
	}
	
	/**
	 * Returns null unless the property names an existing bundled asset; buildWrapperUrl uses that
	 * null to choose the remote wrapper.
	 */
	private String getOfflineFilePath(String property) {
		String path = String.format("%s/%s", "", property);
		
		if(!NetUtil.assetExists(path)) {
			path = null;
		}
		
		return path;
	}
	
	private String getProductName() {
        return Build.PRODUCT.replaceAll(" ", "_");
    }
	
	/**
	 * The uid part is left out when the install uid is null: this gives "uid=A&suiid=B" or just
	 * "suiid=B". The values are inserted without URL encoding.
	 */
	private String buildIdentifierQuery() {
		String ret = null;
		String appInstallUid = AppUtil.getAppInstallUid();
		String userInstallId = AppUtil.getUserInstallId();
		if(appInstallUid != null) {
			ret = String.format("uid=%s&suiid=%s", appInstallUid, userInstallId);
		}
		else {
			ret = String.format("suiid=%s", userInstallId);
		}
		
		return ret;
	}
	
	public static Boolean getDisabledFlag() {
		Boolean ret = false;
		return ret;
	}
	
	/**
	 * Returns false if the handler or its key is null or no default key is stored; otherwise it
	 * compares the keys ignoring case.
	 */
	public static boolean isDefaultApp(AppHandler handler) {
		boolean ret = false;
		
		final String defaultKey = getDefaultAppKey();
		if(handler != null && handler.appKey != null && StringUtils.isNotEmpty(defaultKey)) {
			ret = handler.appKey.equalsIgnoreCase(defaultKey);
		}
		
		return ret;
	}
	
	/**
	 * Turns the cache on and uses loadFeedWithRequest for everything else.
	 */
	public void loadFeed(String url, final String cacheKey, final FeedListener listener) {

		FeedRequest feedRequest = new FeedRequest();
		feedRequest.useCache = true;
		this.loadFeedWithRequest(url, cacheKey, listener, feedRequest);
	}
	
	public void loadFeedWithRequest(final String url, final String cacheKey, final FeedListener listener, FeedRequest feedRequest) {
		// A null or empty URL is reported to the listener right away, and no download starts.
		if (url == null || url.equals("")) {
			onFeedError(new Exception("Feed URL cannot be empty!"), url, cacheKey, listener);
			return;
		}

		feedRequest.cacheKey = cacheKey;
		Log.d("AppCore", "Making API feed call: " + url);

		String appKey = ApplicationInstance.getCurrentInstance().appKey;

		HttpCallback callback = new HttpCallback() {

			@Override
			public void onLoaded(byte[] rawBytes, int statusCode, Map<String, String> responseHeaders, boolean cachedHit, boolean calledBecauseOfError) {
				// Bytes are decoded with the platform default charset; null bytes give a null
				// string.
				String rawResponse = rawBytes != null ? new String(rawBytes) : null;
				onFeedLoaded(rawResponse, statusCode, responseHeaders, listener, cachedHit);
			}

			@Override
			public void onNotModified(byte[] rawBytes, Map<String, String> responseHeaders) {
				String rawResponse = rawBytes != null ? new String(rawBytes) : null;
				onFeedNotModified(rawResponse, responseHeaders, listener);
			}

			@Override
			public void onFailed(Exception e) {
				onFeedError(e, url, cacheKey, listener);
			}
		};

		// The download runs asynchronously; the listener hears about it only through the callback
		// above.
		ComponentRegistry.createDownloader(callback).download(url, null, feedRequest);
	}
	
	public String getCallbackUrl() {
		String ret = null;
		HashMap<String, String> properties = ApplicationInstance.getCurrentInstance().getConstants();
		ret = properties.containsKey("callback_url") ? properties.get("callback_url") : null;
		return ret;
	}
	
	/**
	 * A bundled offline file for the destination wins. Without one, the destination is returned
	 * unchanged when the app has no wrapper_url constant. Otherwise the destination goes into the
	 * wrapper URL's query with device and identifier details; only the destination and jsKey are
	 * URL-encoded.
	 */
	public String buildWrapperUrl(String destinationUrl, String jsKey) {
		String ret = getOfflineFilePath(destinationUrl);
		
		if(ret == null) {
			HashMap<String, String> properties = ApplicationInstance.getCurrentInstance().getConstants();
			String parameterizedUrl = properties.containsKey("wrapper_url") ? properties.get("wrapper_url") : null;
			if(parameterizedUrl == null) {
			    ret = destinationUrl;
			}
			else {
			    ret = String.format("%s?destination=%s&device=%s&v=android_tca_%s&%s&appkey=%s&key=%s_%s&os_v=%s&handler=%s", parameterizedUrl, encodeParam(destinationUrl), getProductName(), "5.11.0", 
					buildIdentifierQuery(), kApplicationKeyKey, "YOUR_API_KEY", kApplicationKeyKey, Build.VERSION.RELEASE, encodeParam(jsKey));
			}
		}
		
		return ret;
	}
	
	public String getSettingsUrl() {
		String ret = null;
		HashMap<String, String> properties = ApplicationInstance.getCurrentInstance().getConstants();
		ret = properties.containsKey("settings_url") ? properties.get("settings_url") : null;
		return ret;
	}
	
	public String getServiceKey() {
		// Decodes the Base64 constant into a string, and the next line reverses its characters to
		// give the returned value.
		String subKey = new String(Base64.decode("TTdRU0t2TU5kUVZ3ZHBkUVZ6UzlTMnR5OUFFQmtHVXBfMW1FRVJsYzM3Ni45MVhmZEpTWjJZV09qRkdPMEVUWXdFV0x6UVdZNTBDTWtaR050SVdObGhUTGtWbVkzVVRaMFVqSWJwakl6VkdidkpuSTdwaklMVlRVeVlrU2lzbk9pTUhjd0ZtSXNJRE4wRXpONVF6TjJFak9pQUhlbEp5ZS45SkNWWHBrSTZJQ2M1Um5Jc0lpTjFJelVJSmlPaWNHYmhKeWU=", Base64.DEFAULT));
		String sub2 = new StringBuilder(subKey).reverse().toString();
		return sub2;
	}

	/**
	 * A bundled setup file is used if present. Otherwise the stored template, or the built-in
	 * default, has {{app_key}} replaced: with key "abc" the default becomes ".../v2/setup/abc".
	 */
	public String getSetupUrl(String appKey) {
		String path = getOfflineSetupPath();
		if(path == null) {
			String urlTemplate = TheChurchApp.getDefaultPreferences().getString("setupUrlTemplate", "https://feeds.example/v2/setup/{{app_key}}");
		    path = urlTemplate.replace("{{app_key}}", appKey);
		}
		return path;
	}
	
	public void loadApp(String appKey, ApplicationLoadListener loadListener) {
		
		// A missing key only logs; the load listener is never called in that case.
		if (StringUtils.isEmpty(appKey)) {
			Log.d("AppCore", "App Key Missing");
			return;
		}
		
		ApplicationInstance appInstance = ApplicationInstance.getInstance(appKey);
		// Made current before loading, so code that reads the current instance during load sees
		// this app.
		ApplicationInstance.setCurrentInstance(appInstance);
		appInstance.load(loadListener);
		
	}
	
	/**
	 * Serves a feed from the local cache only. A hit reaches the listener with status -1, null
	 * headers and offlineMode false. A miss reports an error that names "key" when cacheKey was
	 * null and "file" when the cache held nothing.
	 */
	public void loadCachedFeed(final String cacheKey, final String filePath, final FeedListener listener) {
		byte[] raw = null;
		if(cacheKey != null) {
			raw = LocalCache.getCachedFile(cacheKey);
		}
		if(raw != null) {
			onFeedLoaded(new String(raw), -1, null, listener, false);
		}
		else {
			String msg = String.format("Feed cache %s should not be empty!", cacheKey == null ? "key" : "file");
			listener.FeedLoadError(new Exception(msg));
		}
	}
}
