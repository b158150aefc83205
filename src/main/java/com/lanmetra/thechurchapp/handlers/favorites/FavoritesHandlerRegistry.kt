/*
 * Keeps one FavoritesHandler for each of APPS, MEDIA_ITEMS and MEDIA_SERIES, all built when the
 * registry is constructed. The class used to build them comes from getHandlerType, found by
 * reflection. getHandler maps a FavoritesType to its string key and looks the handler up in the
 * map. Because init calls the open getHandlerType during base construction, a subclass override
 * runs before that subclass's own fields are initialized.
 */
package com.lanmetra.thechurchapp.handlers.favorites

import com.lanmetra.util.ComponentRegistry
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Type

open class FavoritesHandlerRegistry @Throws(IllegalAccessException::class, InstantiationException::class,
        NoSuchMethodException::class, InvocationTargetException::class) constructor() {

    /**
     * Filled only by init, under the three companion keys; nothing else adds or removes entries.
     */
    private val handlers = HashMap<String, FavoritesHandler>()

    protected open fun getHandlerType(): Type {
        return FavoritesHandler::class.java
    }

    /**
     * Any FavoritesType outside the three mapped cases reaches the empty else branch and returns
     * null.
     */
    fun getHandler(favoritesType: FavoritesType): FavoritesHandler? {
        var map: String? = null
        when (favoritesType) {
            FavoritesType.APPS ->
                map = MAP_APP_FAVORITES
            FavoritesType.MEDIA_ITEMS ->
                map = MAP_MEDIA_ITEM_FAVORITES
            FavoritesType.MEDIA_SERIES ->
                map = MAP_MEDIA_SERIES_FAVORITES
            else -> {}
        }

        return if (map == null) {
            null
        } else handlers[map]
    }

    companion object {

        private val MAP_APP_FAVORITES = "apps"
        private val MAP_MEDIA_ITEM_FAVORITES = "mediaItems"
        private val MAP_MEDIA_SERIES_FAVORITES = "mediaSeries"

        /**
         * Returns the globally available instance of `FavoritesHandlerRegistry`
         */
        @JvmStatic
        val instance: FavoritesHandlerRegistry
            get() = ComponentRegistry.favoritesManager
    }

    init {
        // The handler type must be a class with a public constructor taking a FavoritesType;
        // otherwise getConstructor throws NoSuchMethodException.
        val constructor = getHandlerType() as Class<FavoritesHandler>
        val appConstructor = constructor.getConstructor(FavoritesType::class.java)
        val appFavoritesHandler = appConstructor.newInstance(FavoritesType.APPS)
        handlers[MAP_APP_FAVORITES] = appFavoritesHandler

        // The same constructor is reused, so each key gets its own separate instance.
        val mediaItemFavoritesHandler = appConstructor.newInstance(FavoritesType.MEDIA_ITEMS)
        handlers[MAP_MEDIA_ITEM_FAVORITES] = mediaItemFavoritesHandler

        val mediaSeriesFavoritesHandler = appConstructor.newInstance(FavoritesType.MEDIA_SERIES)
        handlers[MAP_MEDIA_SERIES_FAVORITES] = mediaSeriesFavoritesHandler
    }
}
