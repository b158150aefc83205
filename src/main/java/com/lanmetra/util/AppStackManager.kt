package com.lanmetra.util

import android.util.Log
import com.lanmetra.thechurchapp.MainActivity
import com.lanmetra.thechurchapp.TheChurchApp
import com.lanmetra.thechurchapp.api.Lanmetra
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesHandlerRegistry
import com.lanmetra.thechurchapp.handlers.favorites.FavoritesType
import java.lang.reflect.Type

open class AppStackManager {
    private val instances = ArrayList<ApplicationInstance>()
    private var savedInstances: ArrayList<ApplicationInstance>? = null
    private var currentInstanceIndex = -1

    fun getAuthenticatedInstance(): ApplicationInstance {
        val current = getCurrentInstance()
        val authManager = current?.authManager
        return if (!StringUtils.isEmpty(authManager?.providers)) {
            getBaseInstance()
        } else {
            current
        }
    }

    fun getSubAppInstance(): ApplicationInstance {
        if (Lanmetra.isAppUtility() && instances.size > 1) {
            return instances[1]
        }
        return ApplicationInstance.getRootInstance()
    }

    open fun getInstanceClass(): Type {
        return ApplicationInstance::class.java
    }

    fun getCurrentInstance(): ApplicationInstance {
        if (instances.size == 0) {
            instances.add(ComponentRegistry.FACTORY.createInstance("JF2Q5K"))
        }
        if (currentInstanceIndex < 0 || currentInstanceIndex > instances.size - 1) {
            currentInstanceIndex = instances.size - 1
        }
        return instances[currentInstanceIndex]
    }

    // In app utility mode or for container apps, the instance at index 1 is returned when it exists
    open fun getHomeInstance(): ApplicationInstance {
        if (Lanmetra.isAppUtility() || getBaseInstance()?.isContainerApp() == true) {
            if (instances.size > 1) {
                return instances[1]
            }
        }
        return ApplicationInstance.getRootInstance()
    }

    fun getOrCreateInstance(appKey: String): ApplicationInstance {
        for (i in instances.size - 1 downTo 0) {
            val inst = instances[i]
            if (inst.appKey.equals(appKey, ignoreCase = true)) {
                return inst
            }
        }

        val instance = ComponentRegistry.FACTORY.createInstance(appKey)
        instances.add(instance)
        return instance
    }

    fun getInstanceCount(): Int {
        return instances.size
    }

    fun getPreviousInstance(): ApplicationInstance? {
        if (instances.size <= 1) {
            return null
        }
        return instances[instances.size - 2]
    }

    fun getBaseInstance(): ApplicationInstance {
        if (instances.size > 1) {
            return instances[0]
        }

        return getCurrentInstance()
    }

    fun getAppUtilityInstance(): ApplicationInstance {
        if (Lanmetra.isAppUtility() && instances.size > 1) {
            return instances[1]
        }
        return ApplicationInstance.getRootInstance()
    }

    fun hasInstance(appKey: String?): Boolean {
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

    fun logOutAll() {
        for (i in instances) {
            val appUser = i.appUser
            appUser.sapToken = null
            i.authManager?.providers?.apply {
                forEach { it.logout() }
            }
        }

        if (ApplicationInstance.getRootInstance().isFavoritesEnabled) {
            val handler = FavoritesHandlerRegistry.getInstance().getHandler(FavoritesType.APPS)
            handler!!.refresh()
        }
    }

    fun popInstance(): ApplicationInstance? {
        var result: ApplicationInstance? = null
        if (currentInstanceIndex >= 0) {
            result = instances[currentInstanceIndex]
            Log.d("AppStackManager", "Removing instance " + result!!.appKey)
            instances.removeAt(currentInstanceIndex)
            currentInstanceIndex--
        }
        return result
    }

    fun popUntil(instance: ApplicationInstance) {
        if (getCurrentInstance() === instance) {
            return
        }

        while (getCurrentInstance() !== instance) {
            popInstance()
        }
    }

    fun clearSavedInstances() {
        savedInstances?.clear()
    }

    fun restoreSavedInstances() {
        val instances = savedInstances
        if (instances == null) {
            return
        }
        if (instances.size > 0) {
            popUntil(getBaseInstance()!!)
            if (instances.size > 1) {
                for (i in 1 until instances.size) {
                    this.instances.add(instances[i])
                }
            }
            currentInstanceIndex = this.instances.size - 1
            clearSavedInstances()
            if (Lanmetra.isAppUtility() && getCurrentInstance() === ApplicationInstance.getRootInstance()) {
                TheChurchApp.getCurrentActivity()?.finish()
            } else {
                val mainActivity = TheChurchApp.getCurrentActivity()
                if (mainActivity is MainActivity) {
                    mainActivity.updateInstance(getCurrentInstance())
                }
            }
        }
    }

    fun saveInstances() {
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
