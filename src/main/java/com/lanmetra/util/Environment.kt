package com.lanmetra.util

/**
 * The environment the app's screens run in: the app instance the user is in, from the registry's stack.
 */
class Environment private constructor() {

    val appInstance: ApplicationInstance
        get() = ComponentRegistry.INSTANCE.settings.getCurrentInstance()

    companion object {
        @JvmStatic
        val shared = Environment()
    }
}
