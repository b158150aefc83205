/*
 * Keeps one process-wide list of HTTP headers and copies it into outgoing requests as connection
 * properties, a header map, or name/value pairs. appendHeaders and buildHeaders (and so
 * getHeaders) first call refreshDefaultHeaders, which upserts the app-key, launch-count and
 * session headers through setHeader, so each request sees current values. Every access to the
 * shared list synchronizes on the list itself. Small helpers for status codes, URL encoding, query
 * parsing, deep-link scheme checks and deferred disconnects sit alongside.
 */
package com.lanmetra.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.http.FeedRequest;
import com.lanmetra.util.http.Header2;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HeaderRegistry {
    /**
     * Copies every header in the given list onto the connection; setRequestProperty replaces any
     * value already set under the same name, so a later duplicate in the list wins. This locks the
     * list passed in, not the shared one.
     */
    public static void applyHeaders(List<Header2> headers, URLConnection connection) {
        if (connection == null || headers == null) {
            return;
        }

        synchronized (headers) {
            for (Header2 h : headers) {
                connection.setRequestProperty(h.getName(), h.getValue());
            }
        }
    }

    public static void addHeader(Header2 header) {
        synchronized (headers) {
            headers.add(header);
        }
    }

    /**
     * Returns fresh Header2 objects, so callers can edit the copies without touching the shared
     * list; the result is empty when nothing is registered. Defaults are not refreshed first.
     */
    public static List<Header2> copyHeaders() {
        List<Header2> results = new ArrayList<>();

        synchronized (headers) {
            if (headers != null && headers.size() > 0) {
                for (Header2 h : headers) {
                    results.add(new Header2(h.getName(), h.getValue()));
                }
            }
        }

        return results;
    }

    /**
     * Appends to the caller's list without replacing names already present, so the list can end up
     * with two entries of the same name.
     */
    public static void appendHeaders(List<Pair<String, String>> parms) {
        refreshDefaultHeaders();

        synchronized (headers) {
            for (Header2 h : headers) {
                parms.add(Pair.create(h.getName(), h.getValue()));
            }
        }

        // Always add the user's connection type.
        parms.add(Pair.create("connectivity", NetUtil.getNetworkType()));
    }

    /**
     * Form-style UTF-8 encoding: "a b&c" becomes "a+b%26c". If the encoding is reported
     * unsupported, the input is returned unchanged.
     */
    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("NetworkUtil", e.toString());
            return value;
        }
    }

    public static Map<String, String> getHeaders() {
        return buildHeaders(null);
    }

    /**
     * Shared headers go in first and request headers second, so a request header with the same
     * name replaces the shared value in the map.
     */
    public static Map<String, String> buildHeaders(FeedRequest request) {
        refreshDefaultHeaders();
        Map<String, String> headerMap = null;

        synchronized (headers) {
            if (headers != null && headers.size() > 0) {
                headerMap = new HashMap<>();
                for (Header2 h : headers) {
                    headerMap.put(h.getName(), h.getValue());
                }
            }
        }

        // Request-specific headers are added on top of the shared ones
        if (request != null) {
            List<Header2> h2 = request.headers;
            if (h2 != null && h2.size() > 0) {
                if (headerMap == null) {
                    headerMap = new HashMap<>();
                }

                for (Header2 h : request.headers) {
                    headerMap.put(h.getName(), h.getValue());
                }
            }
        }

        return headerMap;
    }

    public static boolean isAuthError(int responseCode) {
        return responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_FORBIDDEN;
    }

    public static boolean isErrorCode(int responseCode) {
        // Any 4xx or 5xx code counts: 404 and 503 are errors, 304 is not.
        return responseCode >= 400;
    }

    public static boolean isAuthErrorStatus(int statusCode) {
        return isAuthError(statusCode);
    }

    public static boolean isErrorStatus(int statusCode) {
        return isErrorCode(statusCode);
    }

    public static boolean isSapUri(Uri uri) {
        // Scheme and host are compared case-sensitively against fixed strings.
        return uri != null && "sapjf2q5k".equals(uri.getScheme()) && "sap".equals(uri.getHost());
    }

    public static boolean isLanmetraUri(Uri uri) {
        return uri != null && "lanmetra".equals(uri.getScheme()) && "sap".equals(uri.getHost());
    }

    // The platform-wide deep link form (lanmetra://sap/...) next to the app's own scheme (isSapUri)
    public static boolean isSapDeepLinkUri(Uri uri) {
        return isLanmetraUri(uri);
    }

    /**
     * Unparseable URLs yield an empty map. For "?a=1&a=2" only the first value, "1", is kept.
     */
    public static HashMap<String, String> parseQueryParams(String url) {
        Uri uri = StringUtils.parseUri("NetworkUtil", url);
        Set<String> names = null;

        if (uri != null) {
            try {
                // getQueryParameterNames throws for opaque URIs such as "mailto:x"; that is
                // swallowed and the map stays empty.
                names = uri.getQueryParameterNames();
            } catch (Exception e) {

            }
        }

        HashMap<String, String> parms = new HashMap<>();
        if (names != null) {
            for (String name : names) {
                parms.put(name, uri.getQueryParameter(name));
            }
        }

        return parms;
    }

    public static String queryParamsToJson(String url) {
        HashMap<String, String> parms = parseQueryParams(url);
        Gson gson = new GsonBuilder().create();
        return gson.toJson(parms);
    }

    /**
     * When the calling thread has no Looper, this prepares one, posts the disconnect and runs
     * Looper.loop() until the posted task quits it, so the call blocks until the disconnect is
     * done. On a thread that already has a Looper, the disconnect is only queued and runs after
     * the current message.
     */
    public static void disconnectLater(HttpURLConnection connection) {
        if (connection == null) {
            return;
        }

        final boolean ownLooper = Looper.myLooper() == null;
        if (ownLooper) {
            Looper.prepare();
        }

        Handler handler = new Handler();
        boolean posted = handler.post(new Runnable() {
            @Override
            public void run() {
                if (connection != null) {
                    connection.disconnect();
                }

                if (ownLooper && Looper.myLooper() != null) {
                    Looper.myLooper().quit();
                }
            }
        });

        // If posting fails, the connection is closed on the spot, and the loop is not started
        // because nothing would quit it.
        if (!posted) {
            connection.disconnect();
        } else if (ownLooper) {
            Looper.loop();
        }
    }

    public static String getDecodedPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        return AssetUtil.decodePath(uri.getPath());
    }

    /**
     * Called before each header build so these four values track the current app instance and
     * session; setHeader replaces the old entries rather than adding copies.
     */
    public static void refreshDefaultHeaders() {
        // Ensure that the appKeys, launch count and session id are present.
        // Pluck the appKey of the app we're currently looking at.
        setHeader(new Header2("sap-active-appkey", ApplicationInstance.getCurrentInstance().getAppKey()));

        // Pluck the appKey of the root app.
        setHeader(new Header2("sap-root-appkey", ApplicationInstance.getRootInstance().getAppKey()));

        // Locale.US keeps the count in ASCII digits whatever the device locale.
        setHeader(new Header2("sap-launch-count", String.format(Locale.US, "%d", TheChurchApp.getLaunchCount())));
        setHeader(new Header2("sap-session-id", ApplicationInstance.getCurrentInstance().getSessionId()));
    }

    /**
     * Replaces the first header whose name matches exactly (case-sensitive), then appends the new
     * one at the end. Breaking right after remove keeps the for-each iterator from stepping over
     * the changed list. addHeader locks the same monitor again, which Java allows for the thread
     * already holding it.
     */
    public static void setHeader(Header2 header) {
        if (headers != null && header != null) {
            synchronized (headers) {
                for (Header2 h : headers) {
                    if (h.getName().equals(header.getName())) {
                        headers.remove(h);
                        break;
                    }
                }

                addHeader(header);
            }
        }
    }

    /**
     * Shared header list; every read and write locks on this object.
     */
    private static List<Header2> headers = new LinkedList<>();
}
