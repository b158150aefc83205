/*
 * Keeps an on-disk HTTP response cache plus a map from original URLs to the URLs they redirected
 * to. init installs the platform HttpResponseCache at no more than 128 MB, then restores the
 * redirect map from default preferences as JSON. It must run, directly or through initAsync,
 * before putRedirect or the redirect fallback do anything. Reads go through getCacheResponse,
 * which tries the URL and then its recorded redirect; getCachedBytes and getEtag build on it.
 * flushCache writes the map back to preferences and flushes the HTTP cache to disk.
 */
package com.lanmetra.util

import androidx.collection.LruCache
import android.content.Context
import android.net.http.HttpResponseCache
import android.os.AsyncTask
import android.os.Build
import android.os.storage.StorageManager
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.reflect.TypeToken
import com.lanmetra.thechurchapp.TheChurchApp
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.net.CacheResponse
import java.net.URI
import java.util.Locale
import java.util.zip.GZIPInputStream
import kotlin.math.min

object CacheManager {
    private const val TAG = "CacheManager"
    private const val CACHE_DIR_NAME = "http"
    private const val MAX_SIZE_MB = 128
    private const val MAX_ENTRIES = 1_000
    private const val BYTES_PER_MB = 1048576.0f
    private const val REDIRECT_MAP_KEY = "HTTP_REDIRECT_KEY_MAP"
    class CacheTypeToken : TypeToken<LruCache<String, String>>()

    /**
     * LruCache has no constructor without arguments, so Gson gets its instance here when reading
     * the stored map. Restored maps hold up to MAX_ENTRIES (1,000) URLs, and the least recently
     * used entries are evicted.
     */
    object CacheInstanceCreator : InstanceCreator<LruCache<String, String>> {
        override fun createInstance(type: Type): LruCache<String, String> {
            return LruCache(MAX_ENTRIES)
        }
    }

    /**
     * Null until init runs; until then lookups return null and putRedirect does nothing.
     */
    private var redirectCache: LruCache<String, String>? = null
    private var mapType: Type? = null
    private var gson: Gson? = null

    /**
     * Reads here and writes in putRedirect both synchronize on the cache object, so they do not
     * interleave.
     */
    private fun lookupRedirect(url: String): String? {
        redirectCache?.let {
            synchronized(it) {
                return redirectCache?.get(url)
            }
        }

        return null
    }

    private fun loadRedirects() {
        val preferences = TheChurchApp.getDefaultPreferences()

        val serialized = preferences.getString(REDIRECT_MAP_KEY, null)

        serialized?.let {
            // A stored map replaces the empty one init created; with no stored string, the empty
            // one stays.
            redirectCache = gson?.fromJson(it, mapType)
        }
    }

    private fun saveRedirects() {
        val serialized = gson?.toJson(redirectCache)
        serialized?.let {
            val editor = TheChurchApp.getDefaultPreferences().edit()
            editor.putString(REDIRECT_MAP_KEY, it)
            // commit writes synchronously, so the map is on disk when flushCache returns.
            editor.commit()
        }
    }

    fun closeResponse(response: CacheResponse?) {
        try {
            response?.body?.close()
        } catch (ignored: Exception) {

        }
    }

    fun getCacheResponse(url: String?, method: String?): CacheResponse? {
        var response: CacheResponse?
        try {
            // A null url makes URI throw, and the catch turns that into a null result; a null
            // method is treated as GET.
            val headers = mapOf("Accept-Encoding" to listOf("gzip"))
            val installed = HttpResponseCache.getInstalled()
            val uri = URI(url)
            response = installed?.get(uri, method ?: "GET", headers)
            if (response == null) {
                // Fall back to the target of a previously recorded redirect
                val redirect = lookupRedirect(url!!)
                if (redirect != null) {
                    response = installed?.get(URI(redirect), method ?: "GET", headers)
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Cached response not available", e)
            response = null
        }
        return response
    }

    fun getCachedBytes(url: String?, method: String?): ByteArray? {
        var bytes: ByteArray?
        try {
            val response = getCacheResponse(url, method)
            val encoding = response?.headers?.get("Content-Encoding")?.get(0)?.lowercase(Locale.getDefault())
            // Content-Encoding is lowercased before the check, so "GZIP" and "gzip" both wrap the
            // body in GZIPInputStream. Any read or decode failure gives null.
            val stream = if (encoding != null && encoding.contains("gzip")) GZIPInputStream(response?.body) else response?.body
            bytes = stream?.readBytes()
            stream?.close()

            if (bytes != null) {
                Log.i(TAG, "Found cached data for url: $url")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Cached data not available", e)
            bytes = null
        }
        return bytes
    }

    @Throws(IOException::class)
    fun getEtag(url: String?, method: String?): String? {
        val response = getCacheResponse(url, method)
        // Only the headers are needed, so the body is closed at once and the etag is then read
        // from the response's headers.
        closeResponse(response)
        return response?.headers?.get("etag")?.get(0)
    }

    fun init() {
        // 128 × 1048576 gives 134217728 bytes. On Android 8.0 and later this is lowered to the
        // app's cache quota minus one byte; a 50 MB quota, for example, gives 52428799 bytes. If
        // the quota lookup throws, the 128 MB value stays.
        var capacity = (MAX_SIZE_MB * BYTES_PER_MB).toLong()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val storageManager = TheChurchApp.getContext().getSystemService(Context.STORAGE_SERVICE) as StorageManager
            try {
                capacity = min(capacity, storageManager.getCacheQuotaBytes(StorageManager.UUID_DEFAULT) - 1)
            } catch (ignored: Exception) {

            }
        }

        try {
            val cacheDir = File(TheChurchApp.getContext().cacheDir, CACHE_DIR_NAME)
            val cache = HttpResponseCache.install(cacheDir, capacity)
            // Sizes are logged in MB. If installation fails, the failure is logged and the
            // redirect setup below still runs.
            val cacheSize = cache.size().toFloat() / BYTES_PER_MB
            val cacheCapacity = capacity.toFloat() / BYTES_PER_MB

            Log.i(TAG, "HTTP Cache Size: $cacheSize MB, Capacity: $cacheCapacity MB")
        } catch (e: Exception) {
            Log.w(TAG, "HTTP response cache installation failed", e)
        }

        redirectCache = LruCache(MAX_ENTRIES)
        // mapType and gson must be set before loadRedirects; while gson is still null,
        // gson?.fromJson returns null and redirectCache would be set to null.
        mapType = CacheTypeToken().type
        gson = GsonBuilder().registerTypeAdapter(mapType, CacheInstanceCreator).create()
        loadRedirects()
    }

    fun initAsync() {
        // Runs init on the AsyncTask thread pool, and any exception is caught and logged there.
        CacheInitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun putRedirect(originalUrl: String, redirectUrl: String) {
        redirectCache?.let { synchronized(it) { redirectCache?.put(originalUrl, redirectUrl) } }
    }

    internal class CacheInitTask : AsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg params: Void?): Void? {
            try {
                init()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to initialize: ${e.message}")
            }

            return null
        }
    }

    /**
     * Redirects are saved before the HTTP cache is flushed. Saving does nothing before init has
     * set gson, and flushing does nothing when no cache is installed.
     */
    fun flushCache() {
        saveRedirects()
        HttpResponseCache.getInstalled()?.flush()
        Log.i(TAG, "HTTP Cache written to filesystem")
    }
}
