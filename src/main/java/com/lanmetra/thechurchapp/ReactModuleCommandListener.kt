package com.lanmetra.thechurchapp

import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.n

/**
 * Provide a local [n.k] implementation that sends the promised React Native event and then removes the listener and its
 * reference to the [ReactContext].
 *
 * @constructor Create [a new ReactModuleCommandListener][ReactModuleCommandListener]
 * @param commandMap the promised ModuleCommand [WritableMap]
 */
class ReactModuleCommandListener(
    private val commandMap: WritableMap,
    private val reactModule: n
) : n.k {
    override fun a(reactContext: ReactContext) {
        ReactPlatformBridge.sendEvent(reactContext, "ModuleCommand", commandMap)
        reactModule.T(this)
    }
}
