/*
 * Holds the app's shared components: one AppStackManager that tracks application instances, a
 * favorites registry built lazily, and the class used for HTTP downloaders. The companion exposes
 * a mutable INSTANCE that every static accessor reads on each call. It also builds application
 * instances and downloaders reflectively from configured classes.
 */
package com.lanmetra.util

import com.lanmetra.thechurchapp.handlers.favorites.FavoritesHandlerRegistry
import com.lanmetra.util.http.AsyncHttpDownloader
import com.lanmetra.util.http.HttpCallback
import java.lang.reflect.Type

open class ComponentRegistry {
    companion object {
        fun createApplicationInstance(appKey: String): ApplicationInstance {
            // The class from settings must have a public constructor that takes a single String
            // app key; otherwise reflection throws.
            return (INSTANCE.settings.getInstanceClass() as Class<ApplicationInstance>).getConstructor(String::class.java).newInstance(appKey)
        }

        @JvmStatic
        fun createDownloader(callback: HttpCallback): AsyncHttpDownloader {
            // The downloader class must have a public constructor that takes a single
            // HttpCallback.
            return (INSTANCE.getDownloaderType() as Class<AsyncHttpDownloader>).getConstructor(HttpCallback::class.java).newInstance(callback)
        }

        /**
         * Mutable, so another registry can be assigned; the accessors below and favoritesManager
         * read whatever is set at the time of the call.
         */
        @JvmField
        var INSTANCE = ComponentRegistry()

        @JvmStatic
        fun getInstance(): ComponentRegistry {
            return INSTANCE
        }

        fun getCurrent(): ComponentRegistry {
            return INSTANCE
        }

        val settings: AppStackManager
            get() = INSTANCE.settings

        val favoritesManager: FavoritesHandlerRegistry
            get() = INSTANCE.favoritesManager
    }

    val settings = AppStackManager()

    // The stack of app instances, which the settings hold
    val instanceStack: AppStackManager
        get() = settings

    // The app instance the user is in
    val appComponent: ApplicationInstance
        get() = settings.getCurrentInstance()

    /**
     * Returns the same instance as appComponent.
     */
    val context: ApplicationInstance
        get() = settings.getCurrentInstance()

    // The app instance that holds the user's sign-in
    val userComponent: ApplicationInstance
        get() = settings.getAuthProviders()
    private val downloaderType: Type = AsyncHttpDownloader::class.java
    /**
     * favoritesManager reads this type through INSTANCE rather than through this object, and the
     * class needs a public constructor without arguments.
     */
    private val favoritesType: Type = FavoritesHandlerRegistry::class.java

    // Created reflectively from the configured favorites type on first access
    val favoritesManager: FavoritesHandlerRegistry by lazy {
        (INSTANCE.getFavoritesType() as Class<FavoritesHandlerRegistry>).getConstructor().newInstance()
    }


    fun getDownloaderType(): Type {
        return downloaderType
    }
    fun getFavoritesType(): Type {
        return favoritesType
    }

    /**
     * AnalyticsTracker checks this before setting properties or logging events.
     */
    val isEnabled: Boolean = true
}
