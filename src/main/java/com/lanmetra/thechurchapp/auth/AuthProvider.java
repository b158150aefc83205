/*
 * Describes one login service read from JSON, keeps its token in shared preferences, and runs the
 * login flow. login either hands off to a provider picker or exchanges a stored sap token, and
 * requestToken posts credentials to tokenUrl and passes the parsed token to the auth manager.
 * Progress is reported as local "authProviderEvent" broadcasts. The static loginInProgress flag is
 * shared by every provider; login sets it, and broadcastFinished or a failed sendSapToken clears
 * it. The token is loaded lazily by getToken, and each change to it is written back by saveToken.
 */
package com.lanmetra.thechurchapp.auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ComponentRegistry;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.HeaderRegistry;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.http.FeedRequest;
import com.lanmetra.util.http.Header2;
import com.lanmetra.util.http.HttpCallback;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * Class that represents an authentication service
 */
public class AuthProvider {
	/**
	 * Carried in the "eventType" extra of each "authProviderEvent" broadcast.
	 */
	public enum AuthEventType {
	    NONE,
		FINISHED,
		LOADING
	}
	
	/**
	 * Shared by all providers; while true, login returns at once without starting another flow.
	 */
	public static boolean loginInProgress = false;

	@SerializedName("authproviderid")
	@Expose
	public String authProviderId;
	@SerializedName("title")
	@Expose
	public String title;
	@SerializedName("preferred")
	@Expose
	public boolean preferred;
	@SerializedName("icon")
	@Expose
	public String icon;
	@SerializedName("color")
	@Expose
	public String color;
	@SerializedName("auth_url")
	@Expose
	public String authUrl;
	@SerializedName("token_url")
	@Expose
	public String tokenUrl;
	@SerializedName("enable_login")
	@Expose
	public boolean enableLogin;
	@SerializedName("login_title")
	@Expose
	public String loginTitle;
	@SerializedName("basic_auth_host")
	@Expose
	public String basicAuthHost;
	@SerializedName("basic_auth_creds")
	@Expose
	public String basicAuthCreds;
	@SerializedName("login_cookie_host")
	@Expose
	public String loginCookieHost;
	/**
	 * When null or empty, isAllowedUri accepts every URI.
	 */
	@SerializedName("content_domain")
	@Expose
	public List<String> contentDomains;
	/**
	 * Null until getToken loads it from preferences or storeToken fills it.
	 */
	public AuthToken token = null;
	/**
	 * Set while this provider's login runs; the Google subclass uses it to decide whether a
	 * connection failure ends the login.
	 */
	protected boolean selected = false;
	
	/**
	 * Scans the header list built from the token's JSON fields, so the result is the token's
	 * authorization value, or null when there is no token or it has no authorization.
	 */
	public String getAuthorizationHeader() {
		String ret = null;
		
		if (getHeaders() != null) {
			for (Header2 header : getHeaders()) {
				if (header.getName().equals("Authorization")) {
					ret = header.getValue();
					break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * A token the server calls invalid no longer authorizes requests; a new one is stored by the next login.
	 */
	public void setTokenValid(boolean valid) {
		// Only the authorization is cleared; the access and sap tokens stay stored, so the next
		// saveToken keeps them.
		if (!valid && getToken() != null) {
			token.authorization = null;
			saveToken();
		}
	}

	/**
	 * A login of this provider starts (not completed) or ends; while it runs the provider is the selected one.
	 */
	public void setCompleted(boolean completed) {
		selected = !completed;
	}

	public void logout() {
        clearSession(true);
	}

	/**
	 * Deletes the stored token and blanks each cookie set for loginCookieHost by rewriting it as
	 * "name=''". For example, "a=1; b=2" becomes "a=''" and "b=''". The FINISHED broadcast with
	 * success false is sent only when finished is true.
	 */
	public void clearSession(boolean finished) {
        token = null;
		saveToken();

		if (loginCookieHost != null) {
			CookieManager cookieManager = CookieManager.getInstance();
			String cookieString = cookieManager.getCookie(loginCookieHost);
			if (!TextUtils.isEmpty(cookieString)) {
				String[] cookies = TextUtils.split(cookieString, ";");
				for (String cookie : cookies) {
					String[] values = TextUtils.split(cookie.trim(), "=");
					if (values.length > 0) {
						cookieManager.setCookie(loginCookieHost, values[0] + "=''");
					}
				}
			}
		}

		if (finished) {
			broadcastFinished(false);
		}
	}
	
	/**
	 * AuthProviderAdapter uses this builder to turn provider JSON into the subclass it chose.
	 */
	public GsonBuilder getGsonBuilder() {
		GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
		return builder;
	}
	
	/**
	 * Returns null rather than an empty list when no token is stored or loaded.
	 */
	public List<Header2> getHeaders() {
		AuthToken token = getToken();
		List<Header2> headers = null;
		
		if (token != null) {
			headers = token.getHeaderList();
		}
		
		return headers;
	}
	
	public AuthToken getToken() {
		if (token == null) {
			loadToken();
		}
		return token;
	}
	
	/**
	 * Matches by host alone; scheme and path are ignored.
	 */
	public boolean isAllowedUri(Uri uri) {
		boolean ret = true;
		
		if (contentDomains != null && !contentDomains.isEmpty()) {
			String host = uri.getHost();
			ret = false;
			
			for (String domain2 : contentDomains) {
				if (hostMatchesDomain(host, domain2)) {
					ret = true;
					break;
				}
			}
		}
		
		return ret;
	}

	private static boolean hostMatchesDomain(String host, String domain) {
		if (host == null) {
			return false;
		}
		if (domain.isEmpty() || domain.startsWith(".")) {
			return host.endsWith(domain);
		}
		return host.equals(domain) || host.endsWith("." + domain);
	}
	
	/**
	 * Builds form parameters such as "sap_token=t1&sapid=s9", using the user's sap token and the
	 * auth manager's pending sap id when it is set. Without a sap token nothing is sent and only
	 * the in-progress flag is cleared; no broadcast is sent.
	 */
	public void sendSapToken() {
		ApplicationInstance instance = ApplicationInstance.getCurrentInstance();
		String token = instance.getAppUser().getSapToken();
		boolean success = false;
		
		if (StringUtils.isNotEmpty(token)) {
			String params = String.format("%s=%s", "sap_token", token);
			String sapId = ComponentRegistry.INSTANCE.getSettings().getApplicationInstance().getAuthManager().pendingSapId;
			if (StringUtils.isNotEmpty(sapId)) {
				params = String.format("%s&sapid=%s", params, sapId);
			}
			
			requestToken(params);
			success = true;
		}

		if(!success){
			loginInProgress = false;
		}
	}
	
	/**
	 * Posts params as a UTF-8 form body to tokenUrl with caching off. It broadcasts LOADING first;
	 * a failed or unparsable response ends with FINISHED false. With an empty tokenUrl it returns
	 * without sending any broadcast.
	 */
	public void requestToken(String params) {
		if (StringUtils.isNotEmpty(tokenUrl)) {
			FeedRequest request = new FeedRequest();
			boolean success = false;
			
			request.useCache = false;
			request.contentType = "application/x-www-form-urlencoded";
			request.method = "POST";
			try {
				request.body = params.getBytes("UTF-8");
				success = true;
			}
			catch (UnsupportedEncodingException e) {
				success = false;
			}
			
			if (success) {
				broadcastLoading();
				ComponentRegistry.createDownloader(new HttpCallback() {
					@Override
					public void onResponse(byte[] data, int responseCode, Map<String, String> headers, boolean non200Response, boolean readFail) {
						AuthToken token = new AuthToken();
						boolean success = false;
						
						// Only a 200 response whose body parses into a token counts as success;
						// the auth manager then completes the login under the "token_exchange"
						// source.
						if (responseCode == 200 && data != null) {
							String json = new String(data);
							success = token.parseJson(json);
						}
						if (success) {
							ComponentRegistry.INSTANCE.getSettings().getApplicationInstance().getAuthManager().handleLoginResult(authProviderId, token, "token_exchange");
						}
						else {
							broadcastFinished(false);
						}
					}

					@Override
					public void onRedirect(String s) {
						// A redirect carries the token in its query string; it is stored directly,
						// and no broadcast is sent from here.
						String json = HeaderRegistry.queryParamsToJson(s);
						AuthToken token = new AuthToken();
						
						if (token.parseJson(json)) {
							storeToken(token);
						}
					}
				}).download(tokenUrl, null, request);
			}
			else {
				broadcastFinished(false);
			}
		}
	}
	
	/**
	 * Ending a login also releases the shared in-progress flag, so a new login can start
	 * afterwards.
	 */
	public void broadcastFinished(boolean success) {
		AuthProvider.loginInProgress = false;
		Intent intent = new Intent("authProviderEvent");
		Context context = TheChurchApp.getAppContext();
		
		intent.putExtra("eventType", AuthEventType.FINISHED);
		intent.putExtra("success", success);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public void broadcastLoading() {
		Intent intent = new Intent("authProviderEvent");
		Context context = TheChurchApp.getAppContext();
		
		intent.putExtra("eventType", AuthEventType.LOADING);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Returns true while a login is already running or has been started. It returns false only
	 * when no picker is wanted and no sap token exists, and in that case it also broadcasts
	 * FINISHED false.
	 */
	public boolean login(String sapId, List<String> authProviderIds, boolean showPicker, ApplicationInstance instance) {
		boolean success = true;

		if (AuthProvider.loginInProgress) {
			return true;
		}

		AuthProvider.loginInProgress = true;
		String token = instance.getAppUser().getSapToken();
		
		if (showPicker) {
			AuthLoginHandler handler = new AuthLoginHandler();
			handler.authProviderId = authProviderId;
			handler.authProviderIds = authProviderIds;
			handler.sapId = sapId;
			List<AuthProvider> providers = handler.getEnabledProviders();
			
			// none of the requested providers is enabled, so fall back to all providers
			if (providers.size() <= 0) {
				handler.authProviderIds = null;
				providers = handler.getEnabledProviders();
			}
			
			// More than one candidate opens the picker screen. It uses the current activity if
			// there is one, and falls back to the application context.
			if (providers.size() > 1) {
				Context context = TheChurchApp.getCurrentActivity();
				if (context == null) {
					context = TheChurchApp.getAppContext();
				}
				handler.navigate(context);
			}
			else if (providers.size() > 0) {
				// Exactly one candidate skips the picker; it is marked selected and its login
				// starts at once.
				providers.get(0).selected = true;
				instance.getAuthManager().startLogin(TheChurchApp.getCurrentActivity(), handler.authProviderId,
										handler.sapId, providers.get(0));
			}
		}
		else {
			if (StringUtils.isNotEmpty(token)) {
				// An existing pending provider id is kept, so only the first provider to ask is
				// recorded.
				if (StringUtils.isEmpty(instance.getAuthManager().pendingProviderId)) {
					instance.getAuthManager().pendingProviderId = authProviderId; 
				}
				sendSapToken();
			}
			else {
				broadcastFinished(false);
				success = false;
			}
		}
		
		return success;
	}

	/**
	 * The preference key is "AuthProvider_" plus the provider id, for example "AuthProvider_abc".
	 * A null token removes the key, and commit writes synchronously.
	 */
	public void saveToken() {
		String managerProviderKey = String.format("AuthProvider_%s", authProviderId);
		String json = null;
		
		if (token != null) {
			json = token.toJson();
		}
		
		SharedPreferences.Editor editor = TheChurchApp.getDefaultPreferences().edit();
		
		if (json != null) {
			editor.putString(managerProviderKey, json);
		}
		else {
			editor.remove(managerProviderKey);
		}
		editor.commit();
	}

	/**
	 * Leaves token untouched when nothing is stored. A parse failure is ignored and can leave a
	 * partly filled token.
	 */
	private void loadToken() {
		String managerProviderKey = String.format("AuthProvider_%s", authProviderId);
		SharedPreferences prefs = TheChurchApp.getDefaultPreferences();
		String result = prefs.getString(managerProviderKey, null);
		
		if (StringUtils.isNotEmpty(result)) {
			if (token == null) {
				token = new AuthToken();
			}
			token.parseJson(result);
		}
	}

	/**
	 * Merges token2 into the stored token by parsing its JSON onto the existing instance, so
	 * fields that are null in token2 keep their old values. A sap token is copied to the app user.
	 * A "Bearer" type with access token "xyz" sets authorization to "Bearer xyz", and the result
	 * is then saved. A null token2 returns the current field without loading it.
	 */
	public AuthToken storeToken(AuthToken token2) {
		if (token2 == null) {
			return token;
		}
		
		String json2 = token2.toJson();
		String sapToken = token2.sapToken;
		String accessToken = token2.accessToken;
		
		if (StringUtils.isNotEmpty(json2) && getToken() == null) {
			token = new AuthToken();
		}
		token.parseJson(json2);
		
		if (StringUtils.isNotEmpty(sapToken)) {
			ApplicationInstance.getCurrentInstance().getAppUser().setSapToken(sapToken);
		}
		if (StringUtils.isNotEmpty(accessToken)) {
			if (FormatUtil.stringsEqual(token2.tokenType, "Bearer")) {
				token.authorization = String.format("%s %s", "Bearer", accessToken);
			}
		}
		saveToken();
		
		return token;
	}

	/**
	 * The browser handler receives a null URI when authUrl is not set.
	 */
	public void openBrowser(Context context) {
		AuthBrowserHandler handler = new AuthBrowserHandler();
		handler.authProviderId = authProviderId;
		handler.contentUri = (authUrl != null ? Uri.parse(authUrl) : null);
		handler.navigate(context);
	}
}
