package com.lanmetra.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.lanmetra.thechurchapp.TheChurchApp;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class NetUtil {

    // relative paths and file or android.resource URIs are offline paths; paths starting with "/" are not
    public static boolean isOfflinePath(String path) {
        try {
            URI uri = new URI(path);
            boolean isOfflinePathSlash = path.startsWith("/");
            boolean isOfflinePathRelative = !uri.isAbsolute();
            boolean isOfflineFile = "file".equals(uri.getScheme());
            boolean isOfflineResource = "android.resource".equals(uri.getScheme());
            return !isOfflinePathSlash && (isOfflinePathRelative || isOfflineFile || isOfflineResource);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Offline paths go through resolveFileUrl and others through the URL constructor; any failure
     * is logged and yields null.
     */
    public static URL toUrlOrNull(String urlString) {
        try {
            if (NetUtil.isOfflinePath(urlString)) {
                return NetUtil.resolveFileUrl(urlString);
            } else {
                return new URL(urlString);
            }
        } catch (Exception e) {
            Log.e("NetUtil", e.toString());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * For a given path, if its an offline path makes sure it's resolving to the right place and loading the asset properly.
     */
    public static String normalizePath(String path) {
        if (NetUtil.isOfflinePath(path)) {
            URL url = NetUtil.toUrlOrNull(path);
            if (url == null) {
                return path;
            }

            // TODO - see if we should use getPath() or getFile() there...
            String assetPath = url.getPath().replaceFirst("^\\/", "");

            if (assetExists(assetPath)) {
                return assetPath;
            } else {
                return prefixPath(assetPath);
            }
        } else {
            return path;
        }
    }

    public static Uri toUri(String assetUrl) {
        assetUrl = normalizePath(assetUrl);
        URL url = toUrlOrNull(assetUrl);

        if (url != null) {
            return Uri.parse(url.toString().replaceFirst("localhost", "/android_asset"));
        } else {
            return Uri.parse(assetUrl);
        }
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) TheChurchApp.getAppContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The result looks like "WIFI CONNECTED". It is "none" with no active network and "unknown"
     * when the service is unavailable. HeaderRegistry.appendHeaders sends it as the connectivity
     * parameter.
     */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) TheChurchApp.getAppContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return "unknown";
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null ? activeNetwork.getTypeName() + " " + activeNetwork.getState().toString() : "none";
    }

    public static String urlOrDefault(URL url, String defaultUri) {
        return url != null ? url.toString() : defaultUri;
    }

    public static URL toUrl(String urlString) {
        if (urlString == null) {
            return null;
        } else {
            URL result = null;

            try {
                result = new URL(urlString);
            } catch (Exception e) {

            }

            if (result == null || !StringUtils.hasValue(result.getProtocol())) {
                try {
                    if (assetExists(normalizePath(urlString))) {
                        result = resolveFileUrl(urlString);
                    } else {
                        result = new URL(String.format("http://%s", urlString));
                    }
                } catch (Exception e) {

                }
            }

            return result;
        }
    }

    private static URL resolveFileUrl(String relativePath) throws MalformedURLException, URISyntaxException {
        return new URI("file://localhost/").resolve(relativePath).toURL();
    }

    /**
     * An asset counts as present only if it opens and reports at least one available byte, so an
     * empty asset reads as missing.
     */
    public static boolean assetExists(String assetUrl) {
        try {
            InputStream inputStream = TheChurchApp.getAppContext().getAssets().open(assetUrl);
            int bytes = inputStream.available();
            inputStream.close();

            if (bytes > 0) {
                return true;
            }
        } catch (Exception ex) {

        }

        Log.d("NetUtil", "...Attempted to open the file but couldn't so it's most likely not an offline file");

        return false;
    }

    public static Uri ensureScheme(Uri uri) {
        if (uri == null) {
            return uri;
        } else {
            if (uri.getScheme() == null || "".equals(uri.getScheme())) {
                if (assetExists(normalizePath(uri.toString()))) {
                    return uri;
                } else {
                    return Uri.parse(String.format("http://%s", uri.toString()));
                }
            } else {
                return uri;
            }
        }
    }

    private static String prefixPath(String path) {
        return (path.contains("")) ? path : String.format("%s/%s", "", path);
    }

    /**
     * Returns null for non-offline paths and when openFd fails, which AssetManager does for assets
     * stored compressed.
     */
    public static AssetFileDescriptor openOfflineFd(Context context, String offlineUrl) {
        AssetFileDescriptor afd = null;
        if (NetUtil.isOfflinePath(offlineUrl)) {
            try {
                String assetPath = normalizePath(offlineUrl);
                afd = context.getAssets().openFd(assetPath);
            } catch (Exception ex) {
                Log.d("NetUtil", "Error getting file descriptor for offline file: " + ex.toString());
            }
        }

        return afd;
    }
}
