/*
 * Models one entry of a cache manifest as Gson reads it, taking only fields marked with Expose
 * from the JSON, and checks whether the entry's data is present locally. Color entries always
 * pass. File and image entries resolve a local path through LocalCache and must exist on disk.
 * When a hash is given, their MD5 digest must also equal it. Each outcome is returned as a boolean
 * and, if a delegate is passed, reported to it once with a message.
 */
package com.lanmetra.util.cache;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class CacheItem {
    /**
     * The SerializedName values map the lowercase type strings in manifest JSON onto these
     * constants.
     */
    public enum CacheItemType {
        @SerializedName("color")
        Color,
        @SerializedName("file")
        File,
        @SerializedName("image")
        Image
    }

    /**
     * Read during LocalCache lookups: for a sub-app, a global entry with this key in the root
     * instance's manifest overrides the sub-app's own entry.
     */
    @Expose
    public boolean isGlobal;
    /**
     * Expected MD5 of the file contents, also used in the cache file name as key_hash. It is
     * compared case-sensitively with the lowercase hex produced by md5Hash.
     */
    @Expose
    public String hash;

    // generic properties
    @Expose @SerializedName(value = "assetKey")
    public String key;
    @Expose
    public String url;
    @Expose @SerializedName(value = "type")
    public CacheItemType itemType;

    // image properties
    @Expose @SerializedName(value = "width")
    public int imageWidth;
    @Expose
    public String color;
    /**
     * Not exposed, so Gson never fills it. CacheManifest.index builds it for image entries, and
     * image lookups that find it null return nothing.
     */
    public ImageSet imageSet;

    public boolean validate() {
        return this.validate(null);
    }
    public boolean validate(ValidateDelegate delegate) {
        if (this.itemType == CacheItemType.Color) {
            if (delegate != null) {
                delegate.onValidateComplete(true, "Found Color");
            }
            return true;

        } else if (this.itemType == CacheItemType.File ||
                   this.itemType == CacheItemType.Image) {
            // A null path means the key_hash name would resolve outside the cache directory or
            // could not be canonicalized.
            String path = LocalCache.getFilePathForCacheItem(this);
            if (path == null) {
                if (delegate != null) {
                    delegate.onValidateComplete(false, String.format("Invalid file path for: %s", this.key));
                }
                return false;
            }
            File cacheFile = new File(path);

            if (!cacheFile.exists()) {
                if (delegate != null) {
                    delegate.onValidateComplete(false, String.format("File does not exist at: %s", path));
                }
                return false;
            } else {
                // A missing or empty hash skips the content check, so presence alone counts as
                // valid.
                if (StringUtils.isNotEmpty(this.hash)) {
                    String expectedHash = this.hash;
                    String hash = null;
                    try {
                        InputStream fis = new FileInputStream(path);
                        byte[] data = new byte[fis.available()];
                        fis.read(data, 0, fis.available());
                        fis.close();

                        // md5Hash yields null if MD5 is unavailable; that, like any read error,
                        // leaves hash null and fails the check.
                        hash = LocalCache.md5Hash(data);
                    } catch (Exception e) {
                        hash = null;
                    }
                    boolean success = (hash != null && hash.equals(expectedHash));
                    if (delegate != null) {
                        String message = success
                                ? String.format("Hash matches for: %s", path)
                                : String.format("Hash mismatch for: %s. Downloaded file hash:%s != Expected hash:%s", path, hash, expectedHash);
                        delegate.onValidateComplete(success, message);
                    }
                    return success;
                } else {
                    if (delegate != null) {
                        delegate.onValidateComplete(true, String.format("Empty hash for: %s", path));
                    }
                    return true;
                }
            }
        } else {
            // All three enum values are handled above, so only a null itemType reaches this
            // branch.
            if (delegate != null) {
                delegate.onValidateComplete(false, "Unknown item type");
            }
            return false;
        }
    }

    /**
     * Called once per validate call with the outcome and a readable reason. CacheManifest.validate
     * passes one delegate to each item it checks.
     */
    public interface ValidateDelegate {
        void onValidateComplete(boolean success, String message);
    }
}
