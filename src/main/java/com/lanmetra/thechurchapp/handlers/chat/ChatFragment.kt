/*
 * Hosts the "Chat" React Native component with no main toolbar and no menu or kebab entries. It
 * forces a top bar with no icon, a white background and black text.
 */
package com.lanmetra.thechurchapp.handlers.chat

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Menu
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandlerFragment
import com.lanmetra.util.ThemeUtils

/**
 * ChatHandler Fragment
 *
 */
class ChatFragment : ReactNativeHandlerFragment {

    private var chatHandler: ChatHandler? = null

    constructor()

    @SuppressLint("ValidFragment")
    constructor(handler: NavigationHandler) : super(handler) {
        // The as cast throws ClassCastException unless the handler is a ChatHandler.
        chatHandler = this.handler as ChatHandler
    }

    override fun suppressMainToolbar(): Boolean {
        // Always suppressed, whatever the handler's settings.
        return true
    }

    override fun getReactMainComponentName(): String {
        return "Chat"
    }

    override fun addMenuItems(menu: Menu) {
        // no-op
    }

    override fun supportsKebabMenu(): Boolean {
        return false
    }

    override fun getThemeBuilderForTopBar(): ThemeUtils.ThemeBuilder {
        val themeBuilder = super.getThemeBuilderForTopBar()
        // These fixed values override any theme the superclass builder applied.
        themeBuilder.setIcon(null)
        themeBuilder.setBackgroundColor(Color.WHITE)
        themeBuilder.setTextColor(Color.BLACK)
        return themeBuilder
    }
}
