package com.lanmetra.util

import com.lanmetra.thechurchapp.handlers.favorites.FavoritesManager
import com.lanmetra.util.http.AsyncHttpDownloader
import com.lanmetra.util.http.HttpCallback
import java.lang.reflect.Type

open class ComponentRegistry {
    companion object Factory {
        fun createApplicationInstance(appKey: String): ApplicationInstance {
            return (INSTANCE.settings.instanceClass as Class<ApplicationInstance>).getConstructor(String::class.java).newInstance(appKey)
        }

        @JvmStatic
        fun createDownloader(callback: HttpCallback): AsyncHttpDownloader {
            return (INSTANCE.getDownloaderType() as Class<AsyncHttpDownloader>).getConstructor(HttpCallback::class.java).newInstance(callback)
        }

        @JvmField
        var INSTANCE = ComponentRegistry()

    }

    val settings = AppStackManager()
    private val downloaderType: Type = AsyncHttpDownloader::class.java
    private val favoritesType: Type = FavoritesManager::class.java

    // Created reflectively from the configured favorites type on first access
    val favoritesManager: FavoritesManager by lazy {
        (INSTANCE.getFavoritesType() as Class<FavoritesManager>).getConstructor().newInstance()
    }


    fun getDownloaderType(): Type {
        return downloaderType
    }
    fun getFavoritesType(): Type {
        return favoritesType
    }

    val isEnabled: Boolean = true
}
