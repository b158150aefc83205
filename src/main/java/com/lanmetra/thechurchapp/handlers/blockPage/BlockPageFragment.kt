/*
 * Hosts the "BlockPage" React Native component and chooses the colors for its root view and top
 * bar. The choice uses three values from the handler: presentation style, top bar style and a
 * theme string. Only the theme strings "dark" and "light" change anything; any other value keeps
 * the defaults from the superclass or the app palette. When the fragment is built with the no-arg
 * constructor, the handler is null and every check falls back to those defaults.
 */
package com.lanmetra.thechurchapp.handlers.blockPage

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions
import com.lanmetra.thechurchapp.handlers.common.HeaderStyle
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.handlers.common.PresentationStyle
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandlerFragment
import com.lanmetra.util.ApplicationInstance
import com.lanmetra.util.ColorUtils
import com.lanmetra.util.ThemeUtils

class BlockPageFragment : ReactNativeHandlerFragment {

    /**
     * Set only by the handler constructor, so every read goes through ?. and treats a missing
     * handler as "no style, no theme".
     */
    private var blockPageHandler: BlockPageHandler? = null

    constructor()

    @SuppressLint("ValidFragment")
    constructor(handler: NavigationHandler) : super(handler) {
        // The as cast throws ClassCastException if the handler passed in is any other
        // NavigationHandler type.
        blockPageHandler = this.handler as BlockPageHandler
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The app palette's primary color is the default, kept when there is no handler or the
        // theme is neither "dark" nor "light".
        var color = ColorUtils.getColor(ApplicationInstance.getThemePalette().primary)

        // Set background based on the presentation style
        if (blockPageHandler?.presentationStyle == PresentationStyle.MODAL) {
            // The modal style wins over the theme: MODAL with theme "dark" still gives a
            // TRANSPARENT background.
            color = Color.TRANSPARENT
        } else {
            // Set the background based on theme if a theme was set
            if (blockPageHandler?.theme == "dark") {
                color = DisplayOptions.getDarkThemePalette().primaryColor
            } else if (blockPageHandler?.theme == "light") {
                color = DisplayOptions.getLightThemePalette().primaryColor
            }
        }
        // The superclass may return a null view, in which case no color is applied.
        view?.setBackgroundColor(color)
        return view
    }

    override fun getReactMainComponentName(): String {
        return "BlockPage"
    }

    override fun suppressMainToolbar(): Boolean {
        // With a null handler the comparison is null == HIDDEN, which is false, so the main
        // toolbar stays visible.
        return blockPageHandler?.topBarStyle == HeaderStyle.HIDDEN;
    }

    override fun getThemeBuilderForTopBar(): ThemeUtils.ThemeBuilder {
        val themeBuilder = super.getThemeBuilderForTopBar()
        val topBarStyle = blockPageHandler?.topBarStyle ?: HeaderStyle.DEFAULT
        val theme = blockPageHandler?.theme


        // When the top bar style is transparent or hidden, clear the background color and
        // tint the text with the theme palette's primary accent color.
        if (topBarStyle == HeaderStyle.HIDDEN || topBarStyle == HeaderStyle.TRANSPARENT) {
            // Text color is changed only for the "dark" and "light" themes; otherwise it keeps
            // whatever the superclass builder set.
            themeBuilder.setBackgroundColor(Color.TRANSPARENT)

            if (theme == "dark") {
                themeBuilder.setTextColor(DisplayOptions.getDarkThemePalette().primaryAccentColor)
            } else if (theme == "light") {
                themeBuilder.setTextColor(DisplayOptions.getLightThemePalette().primaryAccentColor)
            }
        } else {
            // If the theme is dark or light, clear the background and text colors and use the theme's palette
            if (theme == "dark") {
                // The explicit background and text colors are cleared before the builder is given
                // the whole theme palette.
                themeBuilder.setBackgroundColor(null)
                themeBuilder.setTextColor(null)
                themeBuilder.setPalette(DisplayOptions.getDarkThemePalette());
            } else if (theme == "light") {
                themeBuilder.setBackgroundColor(null)
                themeBuilder.setTextColor(null)
                themeBuilder.setPalette(DisplayOptions.getLightThemePalette());
            }
        }

        return themeBuilder
    }

}
