/*
 * Builds HTTP Basic credentials from the name and password and sends them to the verify endpoint;
 * only on a 200 answer are the name stored in the app's default preferences and the encoded
 * credentials stored in a static field shared by every instance. updateStatus reuses that static
 * token, so authenticate must have succeeded earlier in this process, and removeUser clears both.
 * Every request goes through send, which reports each outcome to the delegate under its task name.
 */
package com.lanmetra.util;

import android.content.SharedPreferences;
import android.util.Base64;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.http.FeedRequest;
import com.lanmetra.util.http.Header2;
import com.lanmetra.util.http.HttpCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * The Twitter account of the legacy tweet screens: signs a user in with name and password (Twitter's
 * basic-auth API of the time), keeps the name, and the credentials in memory only while the app runs,
 * and posts status updates. The screen hears the outcome through AsyncDelegate, with the tasks
 * "authentication_task" and "new_status_task".
 */
public class TweetTweet {

    public static final String AUTHENTICATION_TASK = "authentication_task";
    public static final String NEW_STATUS_TASK = "new_status_task";

    private static final String VERIFY_CREDENTIALS_URL = "https://api.twitter.com/1/account/verify_credentials.json";
    private static final String UPDATE_STATUS_URL = "https://api.twitter.com/1/statuses/update.json";
    private static final String USERNAME_KEY = "twitter_username";

    /**
     * Static, so a token verified through one instance serves every later instance until
     * removeUser runs or the process ends; the shown code never writes it to preferences.
     */
    private static String keptToken = null;
    private final AsyncDelegate delegate;
    private String username = null;
    private String password = null;

    public TweetTweet(AsyncDelegate delegate) {
        this.delegate = delegate;
        // Restores the name saved by the last successful authenticate, or null when none was
        // saved.
        this.username = getPreferences().getString(USERNAME_KEY, null);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public boolean hasToken() {
        return keptToken != null;
    }

    /**
     * Checks the name and password with Twitter and keeps them when they are right.
     */
    public void authenticate() {
        // Captures the name now, so the success callback saves the name that was actually checked
        // even if setUsername changes it while the request runs.
        final String name = username;
        // NO_WRAP keeps the Base64 text free of line breaks, which would otherwise end up inside
        // the Authorization header.
        final String token = Base64.encodeToString(String.format("%s:%s", username, password).getBytes(), Base64.NO_WRAP);
        send(VERIFY_CREDENTIALS_URL, "GET", null, token, AUTHENTICATION_TASK, new Runnable() {
            @Override
            public void run() {
                getPreferences().edit().putString(USERNAME_KEY, name).commit();
                keptToken = token;
            }
        });
    }

    /**
     * Posts the status with the kept credentials.
     */
    public void updateStatus(String status) {
        // Without a verified token nothing is sent and the failure is reported at once, on the
        // caller's thread.
        if (keptToken == null) {
            delegate.onTaskFailed(NEW_STATUS_TASK);
            return;
        }
        try {
            // Form-encodes the status as UTF-8, so "Hi there" becomes status=Hi+there, matching
            // the form content type that send sets whenever there is a body.
            byte[] body = ("status=" + URLEncoder.encode(status, "UTF-8")).getBytes("UTF-8");
            send(UPDATE_STATUS_URL, "POST", body, keptToken, NEW_STATUS_TASK, null);
        } catch (UnsupportedEncodingException e) {
            delegate.onTaskFailed(NEW_STATUS_TASK);
        }
    }

    /**
     * Forgets the signed-in user.
     */
    public static void removeUser() {
        // commit writes the removal before returning; the static token is cleared as well, so
        // hasToken turns false for every instance.
        getPreferences().edit().remove(USERNAME_KEY).commit();
        keptToken = null;
    }

    /**
     * Attaches the token as a Basic Authorization header and sets the form content type only when
     * a body is present. Only status 200 counts as success, and onSuccess runs before the delegate
     * hears of completion, so a freshly verified token is already kept when the screen reacts; any
     * other status, or an error, becomes onTaskFailed.
     */
    private void send(String url, String method, byte[] body, String token, final String task, final Runnable onSuccess) {
        FeedRequest request = new FeedRequest();
        request.method = method;
        request.body = body;
        if (body != null) {
            request.contentType = "application/x-www-form-urlencoded";
        }
        request.headers = new ArrayList<Header2>();
        request.headers.add(new Header2("Authorization", "Basic " + token));

        ComponentRegistry.createDownloader(new HttpCallback() {
            @Override
            public void onResponse(byte[] data, int statusCode, Map<String, String> headers, boolean fromCache, boolean fromCacheOnError) {
                if (statusCode == 200) {
                    if (onSuccess != null) {
                        onSuccess.run();
                    }
                    // The response bytes are decoded with the platform default charset; a response
                    // without data is passed on as null.
                    delegate.onTaskCompleted(task, data != null ? new String(data) : null);
                } else {
                    delegate.onTaskFailed(task);
                }
            }

            @Override
            public void onError(Exception e) {
                delegate.onTaskFailed(task);
            }
        }).load(url, null, request);
    }

    private static SharedPreferences getPreferences() {
        return TheChurchApp.getDefaultPreferences();
    }
}
