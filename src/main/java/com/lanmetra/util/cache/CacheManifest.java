/*
 * Holds the list of cache entries parsed from manifest JSON and derives from it a key-indexed map
 * and the local file paths the manifest owns. index must run before lookups through indexedItems,
 * since Gson fills only the exposed items list. index also merges image entries that share a key
 * into one entry carrying an ImageSet of width variants. createFileList relies on those ImageSets,
 * so it lists image files only after index has run. validate checks entries in list order and
 * stops at the first failure.
 */
package com.lanmetra.util.cache;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CacheManifest {
    private static final String TAG = "CacheManifest";

    @Expose
    @SerializedName(value = "items")
    public List<CacheItem> cacheItems;
    /**
     * Not exposed, so it is null after parsing until index builds it. A later non-image entry with
     * an existing key replaces the earlier one.
     */
    public HashMap<String, CacheItem> indexedItems;

    /**
     * Used by LocalCache to decide which cache files to keep.
     */
    public List<String> createFileList() {
        List<String> fileList = new ArrayList<String>();

        for (CacheItem cacheItem : this.cacheItems) {
            if (cacheItem.itemType == CacheItem.CacheItemType.File) {
                fileList.add(LocalCache.getFilePathForCacheItem(cacheItem));

            } else if (cacheItem.itemType == CacheItem.CacheItemType.Image) {
                if (cacheItem.imageSet != null) {
                    for (ImageSet.ImageSpec imageSpec : cacheItem.imageSet) {
                        fileList.add(LocalCache.getFilePathForImageUrl(imageSpec.url));
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * A null list leaves indexedItems as it was.
     */
    public void index() {
        if (this.cacheItems == null) {
            return;
        }

        this.indexedItems = new HashMap<String, CacheItem>();
        for (CacheItem cacheItem : this.cacheItems) {

            // The first image entry for a key becomes the parent and gets a fresh ImageSet. Each
            // later one with that key only adds its url, width and color as another spec. For
            // example, three entries keyed logo with widths 100, 200 and 400 become one map entry
            // with three specs.
            if (cacheItem.itemType == CacheItem.CacheItemType.Image) {
                CacheItem parentItem = null;
                if (this.indexedItems.containsKey(cacheItem.key)) {
                    parentItem = this.indexedItems.get(cacheItem.key);
                } else {
                    parentItem = cacheItem;
                    parentItem.imageSet = new ImageSet();
                }
                URL fileUrl = null;
                try {
                    // If the URL cannot be built, the spec is still added with a null url.
                    fileUrl = new URL(String.format("file://localhost/%s", LocalCache.getFilePathForCacheItem(cacheItem)));
                } catch (Exception e) {
                }
                ImageSet.ImageSpec spec = new ImageSet.ImageSpec();
                spec.url = fileUrl;
                spec.width = cacheItem.imageWidth;
                spec.color = cacheItem.color;
                parentItem.imageSet.add(spec);

                // Putting the parent back under the same key keeps the map pointing at the merged
                // entry.
                cacheItem = parentItem;
            }
            this.indexedItems.put(cacheItem.key, cacheItem);
        }
    }

    public boolean validate() {
        return this.validate(null);
    }
    /**
     * Returns false at the first failing item, so the delegate hears only about items up to that
     * one.
     */
    public boolean validate(CacheItem.ValidateDelegate delegate) {

        for (CacheItem cacheItem : this.cacheItems) {
            boolean success = cacheItem.validate(delegate);
            if (!success) {
                return false;
            }
        }
        return true;
    }
}
