/*
 * Runnable passing the stored badge number to AppUtil.saveBadgeAndRefreshMenu when run.
 */
package com.lanmetra.thechurchapp

import com.lanmetra.util.AppUtil

internal class SaveBadgeTask(private val badgeNumber: Int) : Runnable {
    override fun run() = AppUtil.saveBadgeAndRefreshMenu(badgeNumber)
}
