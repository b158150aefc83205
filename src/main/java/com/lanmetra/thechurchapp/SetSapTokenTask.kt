/*
 * When run, writes the held token, even null, to the current user's sapToken.
 */
package com.lanmetra.thechurchapp

import com.lanmetra.util.ApplicationInstance

internal class SetSapTokenTask(private val token: String?) : Runnable {
    override fun run() {
        ApplicationInstance.getCurrentInstance().appUser.sapToken = token
    }
}
