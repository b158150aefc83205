/*
 * Keeps a stack of ApplicationInstance objects plus a pointer to the current one. Index 0 is the
 * root app, and the end of the list is the most recently added instance. getCurrentInstance lazily
 * creates a first instance and pulls an out-of-range pointer back to the top, and most lookups go
 * through it. getInstance finds or pushes an instance by app key, while popInstance, popTo and
 * setCurrentInstance trim the stack from the top. saveStack copies the stack so that
 * restoreSavedAppStack can later put it back above the root and pass the new top to the current
 * MainActivity.
 */
package com.lanmetra.util

import android.util.Log
import com.lanmetra.thechurchapp.MainActivity
import com.lanmetra.thechurchapp.TheChurchApp
import com.lanmetra.thechurchapp.api.ApiManager
import com.lanmetra.thechurchapp.auth.AuthManager
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesHandlerRegistry
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesType
import java.lang.reflect.Type

open class AppStackManager {
    private val instances = ArrayList<ApplicationInstance>()
    private var savedInstances: ArrayList<ApplicationInstance>? = null
    /**
     * A value of -1 means no current instance has been chosen; getCurrentInstance then moves it to
     * the top of the stack.
     */
    private var currentInstanceIndex = -1

    fun getAuthProviders(): ApplicationInstance {
        val current = getCurrentInstance()
        val authManager = current?.authManager
        // Falls back to the root when the current app has no auth providers.
        return if (StringUtils.isEmpty(authManager?.providers)) {
            getRootInstance()
        } else {
            current
        }
    }

    fun getAuthManager(): AuthManager {
        return getAuthProviders().authManager
    }

    fun getSubAppInstance(): ApplicationInstance {
        // Index 1 is returned only when ApiManager's disabled flag is set and a second instance
        // exists.
        if (ApiManager.getDisabledFlag() && instances.size > 1) {
            return instances[1]
        }
        return ApplicationInstance.getRootInstance()
    }

    open fun getInstanceClass(): Type {
        return ApplicationInstance::class.java
    }

    fun getCurrentInstance(): ApplicationInstance {
        // An empty stack gets a default instance built through ComponentRegistry with a fixed app
        // key.
        if (instances.size == 0) {
            instances.add(ComponentRegistry.createApplicationInstance("JF2Q5K"))
        }
        // E.g. with three instances and an index of -1 or 5, the index becomes 2.
        if (currentInstanceIndex < 0 || currentInstanceIndex > instances.size - 1) {
            currentInstanceIndex = instances.size - 1
        }
        return instances[currentInstanceIndex]
    }

    fun getCurrentApp(): ApplicationInstance {
        return getCurrentInstance()
    }

    fun getApplicationInstance(): ApplicationInstance {
        return getCurrentInstance()
    }

    // In app utility mode or for container apps, the instance at index 1 is returned when it exists
    open fun getHomeInstance(): ApplicationInstance {
        if (ApiManager.getDisabledFlag() || getRootInstance()?.isContainerApp() == true) {
            if (instances.size > 1) {
                return instances[1]
            }
        }
        return ApplicationInstance.getRootInstance()
    }

    fun getInstance(appKey: String): ApplicationInstance {
        // Searches from the top, so the newest instance whose key matches, ignoring case, wins; a
        // miss creates and pushes a new one without moving the current index.
        for (i in instances.size - 1 downTo 0) {
            val inst = instances[i]
            if (inst.appKey.equals(appKey, ignoreCase = true)) {
                return inst
            }
        }

        val instance = ComponentRegistry.createApplicationInstance(appKey)
        instances.add(instance)
        return instance
    }

    fun getInstanceCount(): Int {
        return instances.size
    }

    fun getPrevInstance(): ApplicationInstance? {
        // Needs at least two instances and returns the one just below the top, not the one below
        // the current index.
        if (instances.size <= 1) {
            return null
        }
        return instances[instances.size - 2]
    }

    fun getRootInstance(): ApplicationInstance {
        // With a single instance, or none yet, the current instance also serves as the root.
        if (instances.size > 1) {
            return instances[0]
        }

        return getCurrentInstance()
    }

    fun getAppUtilityInstance(): ApplicationInstance {
        if (ApiManager.getDisabledFlag() && instances.size > 1) {
            return instances[1]
        }
        return ApplicationInstance.getRootInstance()
    }

    fun hasInstanceForKey(appKey: String?): Boolean {
        if (appKey == null) {
            return false
        }
        for (instance in instances) {
            if (instance.appKey.equals(appKey, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    // The nearest instance, from the current one down to the root, that offers search; else the current one
    fun getSearchProviderInstance(): ApplicationInstance {
        for (i in getCurrentIndex() downTo 0) {
            if (instances[i].isSearchEnabled) {
                return instances[i]
            }
        }
        return getCurrentInstance()
    }

    // The nearest instance, from the current one down to the root, that offers chat; else the current one
    fun getChatProviderInstance(): ApplicationInstance {
        for (i in getCurrentIndex() downTo 0) {
            if (instances[i].isChatEnabled) {
                return instances[i]
            }
        }
        return getCurrentInstance()
    }

    private fun getCurrentIndex(): Int {
        getCurrentInstance()
        return currentInstanceIndex
    }

    // Asks the root app for a new session, e.g. once the user's auth headers changed
    fun reloadSession() {
        getRootInstance().downloadSessionFeed(null)
    }

    fun logOutAll() {
        for (i in instances) {
            val appUser = i.appUser
            appUser.sapToken = null
            i.authManager?.providers?.apply {
                forEach { it.logout() }
            }
        }

        if (ApplicationInstance.getRootInstance().isFavoritesEnabled) {
            val handler = FavoritesHandlerRegistry.instance.getHandler(FavoritesType.APPS)
            handler!!.refresh()
        }
    }

    fun popInstance(): ApplicationInstance? {
        var result: ApplicationInstance? = null
        // Removes the current instance, not necessarily the top, and moves the pointer down one;
        // e.g. index 2 of three becomes 1. From index 0 the pointer becomes -1, so the next
        // getCurrentInstance call resets it to the top.
        if (currentInstanceIndex >= 0) {
            result = instances[currentInstanceIndex]
            Log.d("AppStackManager", "Removing instance " + result!!.appKey)
            instances.removeAt(currentInstanceIndex)
            currentInstanceIndex--
        }
        return result
    }

    fun popTo(instance: ApplicationInstance) {
        if (getCurrentInstance() === instance) {
            return
        }

        // Each pass removes the current instance, so the given instance has to sit below it in the
        // stack for the loop to end.
        while (getCurrentInstance() !== instance) {
            popInstance()
        }
    }

    fun removeSavedAppStack() {
        savedInstances?.clear()
    }

    fun restoreSavedAppStack() {
        val instances = savedInstances
        if (instances == null) {
            return
        }
        if (instances.size > 0) {
            // The live stack is cut back to its root, then the saved entries from index 1 onward
            // are pushed; the saved root itself is not added again.
            popTo(getRootInstance()!!)
            if (instances.size > 1) {
                for (i in 1 until instances.size) {
                    this.instances.add(instances[i])
                }
            }
            // The restored top becomes current and the saved copy is emptied, so a second restore
            // adds nothing.
            currentInstanceIndex = this.instances.size - 1
            removeSavedAppStack()
            // If the disabled flag is set and only the root is current, the activity is finished
            // instead of being updated.
            if (ApiManager.getDisabledFlag() && getCurrentInstance() === ApplicationInstance.getRootInstance()) {
                TheChurchApp.getCurrentActivity()?.finish()
            } else {
                val mainActivity = TheChurchApp.getCurrentActivity()
                if (mainActivity is MainActivity) {
                    mainActivity.updateInstance(getCurrentInstance())
                }
            }
        }
    }

    fun saveStack() {
        if (instances.size <= 0) {
            return
        }
        if (savedInstances == null) {
            savedInstances = ArrayList()
        }
        savedInstances?.let {
            it.clear()
            for (inst in instances) {
                it.add(inst)
            }
        }
    }

    fun setCurrentInstance(value: ApplicationInstance) {
        var insToSet: ApplicationInstance? = null
        // Remove instances from the top of the stack until the given one is reached
        for (i in instances.size - 1 downTo 0) {
            val inst: ApplicationInstance = instances[i]
            if (inst === value) {
                insToSet = inst
                // The match and everything below it are kept, and the pointer moves to its
                // position; e.g. a match at index 1 of four instances removes indices 3 and 2.
                currentInstanceIndex = i
                break
            }
            instances.removeAt(i)
        }
        insToSet?.let {
            val logMessage = String.format(
                "setCurrentInstance:: App Key: %s Is Sub App: %b",
                it.appKey,
                it.isSubApp
            )
            Log.d("AppStackManager", logMessage)
        }
    }
}
