/*
 * Keeps app assets described by JSON manifests. A default manifest is bundled in the assets
 * folder, an active manifest's hash is stored in shared preferences, and a pending manifest is the
 * one being downloaded. initializePendingManifest starts an update: the manifest file named by its
 * hash is downloaded and MD5-checked, then each item that does not validate is downloaded. Once
 * outstanding downloads reach zero, the pending manifest is validated and promoted to active, and
 * the setup delegate is notified on success or failure. Static getters resolve a key against the
 * active manifest, then the default, then for sub-apps the root instance's manifest, and read data
 * from files, bundled assets or the cache directory.
 */
package com.lanmetra.util.cache;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.ApplicationLoadListener;
import com.lanmetra.thechurchapp.api.ApiManager;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.AssetUtil;
import com.lanmetra.util.ImageUtil;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.http.DownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LocalCache implements DownloadManager.DownloadListener {
    private static final String TAG = "LocalCache";

    private static final String DIR = "LocalCache";
    private static final String FILENAME_MANIFEST = "cache.json";
    private static final String FILE_LOCALCACHE_DEFAULT = "defaultCache.json";
    private static final String FILE_LOCALCACHE_SCHEME = "file";
    /**
     * Preference keys are scoped per app key, so app key abc gives localCacheHashActive_abc and
     * each instance tracks its own hashes.
     */
    private static final String FORMAT_KEY_LOCALCACHE_HASH_ACTIVE = "localCacheHashActive_%s";
    private static final String FORMAT_KEY_LOCALCACHE_HASH_PENDING = "localCacheHashPending_%s";

    /**
     * Of these values, only FAILED is read, by debugAppendCacheData, to add the last failure
     * message.
     */
    private enum ManifestStatus {
        NONE,
        SUCCESS,
        FAILED,
        UNKNOWN,
    }

    private ManifestStatus manifestStatus = ManifestStatus.NONE;
    private String manifestStatusMessage = null;
    private String appKey;
    private CacheManifest manifestDefault;
    private CacheManifest manifestActive;
    private CacheManifest manifestPending;
    /**
     * Counts item downloads still outstanding for the pending manifest, plus one held by
     * downloadPendingManifestItems while it starts them.
     */
    private int pendingDownloads = 0;
    private ApplicationLoadListener setupDelegate = null;

    private String getActiveHashKey() {
        String key = String.format(FORMAT_KEY_LOCALCACHE_HASH_ACTIVE, this.appKey);
        return key;
    }

    private String getPendingHashKey() {
        String key = String.format(FORMAT_KEY_LOCALCACHE_HASH_PENDING, this.appKey);
        return key;
    }

    /**
     * Adds the current instance's stored hashes, shown as none when absent, to a list of debug
     * label and value pairs.
     */
    public static void debugAppendCacheData(List<Pair<String, String>> items) {
        ApplicationInstance appInstance = ApplicationInstance.getCurrentInstance();
        LocalCache localCache = appInstance.getLocalCache();

        SharedPreferences prefs = TheChurchApp.getDefaultPreferences();

        String activeHash = prefs.getString(localCache.getActiveHashKey(), "none");
        String pendingHash = prefs.getString(localCache.getPendingHashKey(), "none");

        items.add(Pair.create("active manifest hash", activeHash));
        items.add(Pair.create("pending manifest hash", pendingHash));

        if (localCache.manifestStatus == ManifestStatus.FAILED) {
            items.add(Pair.create("manifest error", localCache.manifestStatusMessage));
        }
    }

    /**
     * Loading the default and active manifests here lets lookups work before any update runs.
     */
    public LocalCache(String key) {
        this.appKey = key;
        this.initializeCache();
    }

    /**
     * Takes a manifest URL and its MD5, both of which must be non-empty. The hash is lowercased to
     * match md5Hash output and names the manifest file cache.json_hash in the cache directory.
     * There are three cases: the hash is already active, it was downloaded and verified earlier
     * but not activated, or it is new.
     */
    public void initializePendingManifest(String url, String hash) {
        if (!StringUtils.isNotEmpty(url) || !StringUtils.isNotEmpty(hash)) {
            return;
        }

        String hashLower = hash.toLowerCase();
        SharedPreferences prefs = TheChurchApp.getDefaultPreferences();
        String localHash = prefs.getString(this.getActiveHashKey(), null);

        String localPath = LocalCache.getCacheFilePath(String.format("%s_%s", FILENAME_MANIFEST, hashLower));
        if (localPath == null) {
            return;
        }
        // Already active, so nothing is downloaded and the menu is marked current.
        if (hashLower.equals(localHash)) {
            ApplicationInstance.getCurrentInstance().appMenuCurrent = true;

            // Cleanup needs an active manifest, because the list of files to keep is built from
            // it.
            boolean shouldCleanCache = (ApplicationInstance.getInstanceCount() > 0 &&
                    !ApiManager.getDisabledFlag() &&
                    !ApplicationInstance.getCurrentInstance().getIsSubApp() &&
                    this.manifestActive != null);

            // if we have a live reference to ApplicationInstance and
            // it is not a subapp,
            // remove all files not in the active hash
            if (shouldCleanCache) {
                File cacheDir = new File(DownloadManager.getCacheDirectory(LocalCache.class));
                List<String> validFileList = this.manifestActive.createFileList();
                // The manifest file is not one of its own items, so it is added to keep it from
                // being deleted.
                validFileList.add(localPath);

                for (File file : cacheDir.listFiles()) {
                    // Paths are matched as exact strings. Any cache file not in the list, such as
                    // older manifests or files under replaced hashes, is deleted.
                    if (!validFileList.contains(file.getPath())) {
                        file.delete();
                    }
                }
            }

        } else if (hashLower.equals(prefs.getString(this.getPendingHashKey(), null))) {
            // The pending key is set only after a manifest passed its hash check, so it is
            // reloaded from disk and only its items are fetched.
            this.manifestPending = this.loadManifest(this.getPendingHashKey());
            this.downloadPendingManifestItems();

        } else {
            // The hash travels as user data so onDownloadComplete can check the manifest file
            // against it.
            DownloadManager.startDownload(url, hashLower, this, localPath);
        }
    }

    public void setDelegate(ApplicationLoadListener delegate) {
        this.setupDelegate = delegate;
    }

    /**
     * Default item urls are prefixed with DIR before indexing, so index and later path resolution
     * see the assets-relative url.
     */
    private void initializeCache() {
        this.manifestDefault = this.loadDefaultManifest();
        if (this.manifestDefault != null) {
            for (CacheItem cacheItem : this.manifestDefault.cacheItems) {
                cacheItem.url = String.format("%s/%s", DIR, cacheItem.url);
            }
            this.manifestDefault.index();
        }

        // Reads the file named by the stored active hash. A missing or unreadable file leaves
        // manifestActive null.
        this.manifestActive = this.loadManifest(this.getActiveHashKey());
        if (this.manifestActive != null) {
            this.manifestActive.index();
        }
    }

    /**
     * The pending hash moves to the active key and the pending key is removed in one commit, so a
     * restart loads the new manifest in initializeCache.
     */
    private void activatePendingManifest() {
        SharedPreferences prefs = TheChurchApp.getDefaultPreferences();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(this.getActiveHashKey(), prefs.getString(this.getPendingHashKey(), null));
        editor.remove(this.getPendingHashKey());
        editor.commit();

        ApplicationInstance appInstance = ApplicationInstance.getCurrentInstance();
        appInstance.appMenuCurrent = true;

        this.manifestStatus = ManifestStatus.SUCCESS;
        this.manifestStatusMessage = "Manifest Loaded";
        this.manifestActive = this.manifestPending;
        this.manifestPending = null;

        // Re-indexing makes lookups see the new manifest's keys.
        if (this.manifestActive != null) {
            this.manifestActive.index();
        }

        if (this.setupDelegate != null) {
            this.setupDelegate.onLoadComplete(appInstance);
        }
    }

    /**
     * Drops the pending manifest but keeps any stored pending hash. A later call with that hash
     * then reloads it from disk and retries only its items. The delegate is notified just as on
     * success.
     */
    private void pendingManifestFailed(String message) {
        this.manifestStatusMessage = message;
        this.manifestStatus = ManifestStatus.FAILED;
        this.manifestPending = null;

        ApplicationInstance appInstance = ApplicationInstance.getCurrentInstance();
        appInstance.appMenuCurrent = true;

        if (this.setupDelegate != null) {
            this.setupDelegate.onLoadComplete(appInstance);
        }
    }

    /**
     * Resets status to UNKNOWN while items are checked and fetched.
     */
    private void downloadPendingManifestItems() {
        this.manifestStatusMessage = null;
        this.manifestStatus = ManifestStatus.UNKNOWN;

        if (this.manifestPending == null) {
            this.pendingManifestFailed("Pending manifest missing");
            return;
        }

        if (this.manifestPending.cacheItems == null) {
            this.pendingManifestFailed("Pending manifest missing cache items");
            return;
        }

        // All paths are checked before any download starts, so one bad key or hash fails the
        // manifest with nothing fetched.
        for (CacheItem cacheItem : this.manifestPending.cacheItems) {
            if (cacheItem.itemType != CacheItem.CacheItemType.Color &&
                    LocalCache.getFilePathForCacheItem(cacheItem) == null) {
                this.pendingManifestFailed(String.format("Invalid file path for: %s", cacheItem.key));
                return;
            }
        }

        // Starting at 1 stops a completion during the loop from reaching zero early. With two
        // invalid items the count goes 1, 2, 3; the decrement below and the two completions bring
        // it to 0, and the last completion triggers validation.
        this.pendingDownloads = 1;
        for (CacheItem cacheItem : this.manifestPending.cacheItems) {
            boolean valid = cacheItem.validate();
            if (!valid) {
                this.pendingDownloads++;
                String localPath = LocalCache.getFilePathForCacheItem(cacheItem);
                DownloadManager.startDownload(cacheItem.url, cacheItem.hash, this, localPath);
            }
        }

        // Still 1 means every item already validated, so activation happens here with no callbacks
        // to wait for.
        if (this.pendingDownloads == 1) {
            this.activatePendingManifest();
        }

        // Releases the initial hold, leaving the count for onDownloadComplete to run down.
        this.pendingDownloads -= 1;
    }

    /**
     * An offline-path url is itself the path. Otherwise the path is key_hash in the cache
     * directory, so key logo with hash ab12 gives cacheDir/logo_ab12. The result is null when that
     * name escapes the directory.
     */
    public static String getFilePathForCacheItem(CacheItem item) {
        if (item != null) {
            if (NetUtil.isOfflinePath(item.url)) {
                return item.url;
            } else {
                return LocalCache.getCacheFilePath(String.format("%s_%s", item.key, item.hash));
            }
        }
        return null;
    }

    /**
     * Compares canonical forms so a name such as ../x that leaves the cache directory yields null.
     * On success the uncanonicalized path is returned, and an IOException also gives null.
     */
    private static String getCacheFilePath(String name) {
        String dir = DownloadManager.getCacheDirectory(LocalCache.class);
        String path = String.format("%s/%s", dir, name);
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (target.startsWith(base + File.separator)) {
                return path;
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * A missing preference is formatted as the text null in the file name.
     */
    private static String getFilePathForManifest(String key) {
        SharedPreferences prefs = TheChurchApp.getDefaultPreferences();
        String path = prefs.getString(key, null);
        path = LocalCache.getCacheFilePath(String.format("%s_%s", FILENAME_MANIFEST, path));
        return path;
    }

    public static String getFilePathForImageUrl(URL url) {
        return url.getPath().replaceFirst("^\\/", "");
    }

    /**
     * An unknown key gives TRANSPARENT. A stored string is parsed by Color.parseColor, which
     * throws on a string it cannot parse.
     */
    public static int getCachedColor(String key) {
        CacheItem cacheItem = getCachedItem(key, CacheItem.CacheItemType.Color);
        return (cacheItem != null) ? Color.parseColor(cacheItem.color) : Color.TRANSPARENT;
    }

    /**
     * Returns the whole file contents, or null when no file item exists for the key or reading
     * fails.
     */
    public static byte[] getCachedFile(String key) {
        CacheItem cacheItem = getCachedItem(key, CacheItem.CacheItemType.File);

        try {
            InputStream fis = LocalCache.getCacheItemStream(cacheItem);

            if (fis != null) {
                byte[] data = new byte[fis.available()];
                fis.read(data, 0, fis.available());
                fis.close();

                return data;
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * The decoder gets a source that opens a fresh stream from the chosen variant on each call.
     */
    public static Bitmap getCachedBitmap(String key, int minWidth) {

        final CacheItem cacheItem = getCacheImageItem(key, minWidth);

        if (cacheItem == null) {
            return null;
        }

        return ImageUtil.BitmapTasks.decodeBitmap(new ImageUtil.BitmapTasks.BitmapStreamSource() {
            @Override
            public InputStream getBitmapStream() throws IOException {
                return getCacheItemStream(cacheItem);
            }
        }, minWidth);
    }

    /**
     * Chooses a variant through ImageSet.getOptimalUrl and writes its path into url on the indexed
     * entry itself, not a copy, so that entry's url reflects the latest request.
     */
    public static CacheItem getCacheImageItem(String key, int minWidth) {

        CacheItem cacheItem = LocalCache.getCachedItem(key, CacheItem.CacheItemType.Image);

        if (cacheItem == null || cacheItem.imageSet == null) {
            return null;
        }

        URL url = cacheItem.imageSet.getOptimalUrl(minWidth, 0, null);
        if (url == null) {
            return null;
        }
        cacheItem.url = LocalCache.getFilePathForImageUrl(url);

        return cacheItem;
    }

    /**
     * A local file path is opened directly, an offline path opens from bundled assets after
     * normalizing, and anything else opens key_hash in the cache directory. A null item gives
     * null, and a name escaping the directory raises IOException. The caller must close the
     * stream.
     */
    public static InputStream getCacheItemStream(CacheItem item) throws IOException {
        if (item != null) {
            InputStream inputStream;

            if (AssetUtil.isLocalFile(item.url)) {
                inputStream = new FileInputStream(item.url);
            } else if (NetUtil.isOfflinePath(item.url)) {
                String path = NetUtil.normalizePath(item.url);
                inputStream = TheChurchApp.getAppContext().getAssets().open(path);
            } else {
                String path = LocalCache.getCacheFilePath(String.format("%s_%s", item.key, item.hash));
                if (path == null) {
                    throw new IOException(String.format("Invalid file path for: %s", item.key));
                }
                inputStream = new FileInputStream(path);
            }
            return inputStream;
        } else {
            return null;
        }
    }


    /**
     * Looks in the active manifest, then the default manifest of the same instance. Colors and
     * images use the theming instance rather than the current one.
     */
    private static CacheItem getCachedItem(String key, CacheItem.CacheItemType itemType) {
        ApplicationInstance appInstance = ApplicationInstance.getCurrentInstance();

        if (itemType == CacheItem.CacheItemType.Color || itemType == CacheItem.CacheItemType.Image) {
            appInstance = ApplicationInstance.getInstanceForTheming();
        }

        LocalCache localCache = appInstance.getLocalCache();
        CacheItem cacheItem = null;

        if (localCache.manifestActive != null) {
            cacheItem = getCachedItem(key, itemType, localCache.manifestActive.indexedItems);
        }

        if (cacheItem == null && localCache.manifestDefault != null) {
            cacheItem = getCachedItem(key, itemType, localCache.manifestDefault.indexedItems);
        }

        // For a sub-app, a match in the root's active manifest fills a gap or, when isGlobal,
        // overrides the sub-app's own entry.
        if (appInstance.getIsSubApp()) {
            appInstance = ApplicationInstance.getRootInstance();
            localCache = appInstance.getLocalCache();

            if (localCache.manifestActive != null) {

                CacheItem dependantItem = getCachedItem(key, itemType, localCache.manifestActive.indexedItems);

                if (dependantItem != null &&
                        (cacheItem == null || dependantItem.isGlobal)) {
                    cacheItem = dependantItem;
                }
            }
        }

        return cacheItem;
    }

    /**
     * A key present with a different type counts as absent, letting the caller fall through to the
     * next manifest.
     */
    private static CacheItem getCachedItem(String key, CacheItem.CacheItemType itemType, HashMap<String, CacheItem> lookup) {
        if (lookup != null && lookup.containsKey(key)) {
            CacheItem cacheItem = lookup.get(key);
            if (cacheItem.itemType != itemType) {
                return null;
            }
            return cacheItem;
        }
        return null;
    }

    /**
     * Any failure opening or parsing the bundled default leaves it null.
     */
    private CacheManifest loadDefaultManifest() {
        CacheManifest manifest = null;

        try {
            // open a stream to look in the assets folder
            InputStream manifestStream = TheChurchApp.getAppContext().getAssets().open(String.format("%s/%s", DIR, FILE_LOCALCACHE_DEFAULT));
            manifest = this.parseManifest(manifestStream);
            manifestStream.close();
        } catch (Exception e) {
        }
        return manifest;
    }

    /**
     * If the file cannot be opened or parsed, its preference key is removed, so that hash is
     * forgotten and not retried at the next start.
     */
    private CacheManifest loadManifest(String prefKey) {
        CacheManifest manifest = null;
        String path = LocalCache.getFilePathForManifest(prefKey);

        if (path != null) {
            try {
                InputStream fis = new FileInputStream(path);
                manifest = this.parseManifest(fis);
                fis.close();
            } catch (Exception e) {
                SharedPreferences.Editor editor = TheChurchApp.getDefaultPreferences().edit();
                editor.remove(prefKey);
                editor.commit();
            }
        }

        return manifest;
    }

    /**
     * Returns the 32-character lowercase hex digest, or null if MD5 is unavailable. %02x prints
     * each byte unsigned, so byte -1 gives ff.
     */
    public static String md5Hash(byte[] data) {
        byte[] digest;
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(data);
            digest = m.digest();
        } catch (Exception ex) {
            return null;
        }

        StringBuilder hash = new StringBuilder();
        for (byte aDigest : digest) {
            hash.append(String.format(Locale.US, "%02x", aDigest));
        }

        return hash.toString();
    }


    /**
     * Reads the count that available() reports into one buffer and decodes it with the platform
     * default charset.
     */
    private CacheManifest parseManifest(InputStream fis) throws IOException {
        byte[] data = new byte[fis.available()];
        fis.read(data, 0, fis.available());
        String manifestString = new String(data);
        return parseManifest(manifestString);
    }

    /**
     * Only Expose-annotated fields are read, so indexedItems and imageSet stay unset until index
     * runs.
     */
    private CacheManifest parseManifest(String manifestString) {
        CacheManifest manifest = null;
        if (manifestString != null) {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();

            manifest = gson.fromJson(manifestString, CacheManifest.class);
        }
        return manifest;
    }

    // DownloadListener
    @Override
    public boolean shouldBeginDownload(String url, String localPath, Object userData) {
        // Every requested download proceeds.
        return true;
    }

    @Override
    public void onDownloadComplete(byte[] data, String url, String localPath, Object userData) {
        // One listener serves the manifest download and item downloads, which are told apart by
        // whether the local path contains cache.json.
        boolean success = true;

        if (StringUtils.isNotEmpty(localPath) && localPath.indexOf(FILENAME_MANIFEST) >= 0) {

            String message = "";
            String hash = (String) userData;
            try {
                InputStream fis = new FileInputStream(localPath);
                byte[] downloadData = new byte[fis.available()];
                fis.read(downloadData, 0, fis.available());
                fis.close();

                // check the contents of the manifest against the hash
                success = success & hash.equals(LocalCache.md5Hash(downloadData));
                if (!success) {
                    message = String.format("Hash mismatch for cache_manifest[url]. Downloaded file hash:%s != Expected hash:%s", LocalCache.md5Hash(downloadData), hash);
                }

                if (success) {
                    String manifestString = new String(downloadData);
                    this.manifestPending = this.parseManifest(manifestString);
                    success = success & this.manifestPending != null;
                    if (!success) {
                        message = "Missing data in response for cache_manifest[url]";
                    }
                }
            } catch (Exception e) {
                success = success & false;
                message = String.format("Failed to parse response for cache_manifest[url]: %s", e.getMessage());
            }

            if (success) {
                SharedPreferences.Editor editor = TheChurchApp.getDefaultPreferences().edit();
                // Storing the pending hash only after the hash check and parse succeed is what
                // lets initializePendingManifest reuse the file later.
                editor.putString(this.getPendingHashKey(), hash);
                editor.commit();

                this.downloadPendingManifestItems();
            } else {
                this.pendingManifestFailed(message);
            }
        } else if (this.pendingDownloads > 0) {
            // Each item completion counts down. Reaching zero means every started download has
            // reported back.
            this.pendingDownloads--;

            // if no more downloads are pending, validate the pending manifest
            if (this.pendingDownloads == 0 && this.manifestPending != null) {
                final List<String> validationErrors = new ArrayList<String>();
                // Items are re-validated until the first failure, and their reasons are collected
                // for the failure message.
                success = success & this.manifestPending.validate(new CacheItem.ValidateDelegate() {
                    @Override
                    public void onValidateComplete(boolean valid, String message) {
                        if (!valid) {
                            validationErrors.add(message);
                        }
                    }
                });

                if (success) {
                    this.activatePendingManifest();
                } else {
                    String nextMessage = "Failed to validate pending manifest";
                    if (validationErrors.size() > 0) {
                        nextMessage = String.format("%s:%s", nextMessage, TextUtils.join(",", validationErrors));
                    }
                    this.pendingManifestFailed(nextMessage);
                }
            }
        }
    }

    @Override
    public void onDownloadFailed(String url, String localPath, Object userData) {
        // Any failed download, whether the manifest or an item, fails the whole pending update at
        // once.
        String message = String.format("Failed to download: %s", url);
        this.pendingManifestFailed(message);
    }

    @Override
    public void onProgressChanged(String url, Object userData, long progressPercentage, long bytesDownloaded, long totalBytes) {
        // do nothing
    }

    @Override
    public void onDownloadCancelled(String url, String localPath, Object userData) {
        // do nothing
    }
}
