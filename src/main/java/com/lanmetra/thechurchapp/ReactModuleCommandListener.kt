package com.lanmetra.thechurchapp

import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.ReactInstanceManager

/**
 * Provide a local [ReactInstanceManager.ReactInstanceEventListener] implementation that sends the promised React Native event and then removes the listener and its
 * reference to the [ReactContext].
 *
 * @constructor Create [a new ReactModuleCommandListener][ReactModuleCommandListener]
 * @param commandMap the promised ModuleCommand [WritableMap]
 */
class ReactModuleCommandListener(
    private val commandMap: WritableMap,
    private val reactModule: ReactInstanceManager
) : ReactInstanceManager.ReactInstanceEventListener {
    override fun onReactContextInitialized(reactContext: ReactContext) {
        ReactPlatformBridge.emitEvent(reactContext, "ModuleCommand", commandMap)
        // Removing itself after the first initialization sends the command once. A later context
        // reload does not resend it, and the manager no longer holds this listener.
        reactModule.removeReactInstanceEventListener(this)
    }
}
