/*
 * Connects the React Native JavaScript layer to the Android host app as a native module, in both
 * directions. JavaScript calls the @ReactMethod functions to read state and to drive the UI: bars,
 * drawer, status bar, navigation actions, auth, download state and analytics. Results go back
 * through Callback objects, and most UI work is posted to the main looper. In the other direction,
 * local broadcasts are caught by receivers, turned into WritableMaps and pushed to JavaScript as
 * named device events through emitEvent. The auth receiver is registered only by authFailed and
 * removed again in authChangedEventReceived, so each failure report arms one result event.
 */
package com.lanmetra.thechurchapp

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.react.ReactApplication
import com.facebook.react.ReactDelegate
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lanmetra.thechurchapp.auth.AuthProvider
import com.lanmetra.thechurchapp.dataObjects.ColorPalette
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions
import com.lanmetra.thechurchapp.handlers.common.ActionHandler
import com.lanmetra.thechurchapp.handlers.common.HeaderStyle
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem.DownloadState
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistLibrary
import com.lanmetra.thechurchapp.handlers.user.AppUserHandler
import com.lanmetra.thechurchapp.ligonier.R
import com.lanmetra.util.AnalyticsTracker
import com.lanmetra.util.ApplicationInstance
import com.lanmetra.util.ColorUtils
import com.lanmetra.util.DeviceUtil
import com.lanmetra.util.Environment
import com.lanmetra.util.HeaderRegistry
import com.lanmetra.util.PushRegistration
import com.lanmetra.util.ViewUtils
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONException
import org.json.JSONObject

class ReactPlatformBridge(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    var handler: NavigationHandler? = null
    /**
     * Registered only by registerAuthReceiver. It forwards a broadcast only when the auth manager
     * has a provider list and the eventType extra is FINISHED; other event types leave the
     * receiver registered.
     */
    private val AUTH_PROVIDER_RECEIVER: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val settings = Environment.shared.appInstance
            val providers = settings.authManager.providers
            if (providers != null) {
                if (intent.getSerializableExtra("eventType") as AuthProvider.AuthEventType == AuthProvider.AuthEventType.FINISHED)
                    authChangedEventReceived(intent)
            }
        }
    }

    /**
     * Builds the AppUserSettingChanged event. With no response bytes, success is false. With
     * bytes, success starts true and only a JSON "success" field can turn it false. For example,
     * {"success":false,"error_description":"x"} gives success false with error "x", while a
     * non-JSON body such as "OK" keeps success true and is passed through as the response text.
     */
    fun appUserSettingsChangedEventReceived(intent: Intent) {
        val settingType = intent.getSerializableExtra("settingType") as AppUserHandler.SettingType
        var isSuccess = false
        var errorDescription: String? = null
        val responseBytes = intent.getByteArrayExtra("settingChangeResponse")
        var response = ""

        if (responseBytes != null) {
            isSuccess = true
            try {
                response = String(responseBytes)
                val responseJson = JSONObject(response)
                if (responseJson.has("success")) isSuccess = responseJson.getBoolean("success")
                if (!isSuccess && responseJson.has("error_description"))
                    errorDescription = responseJson.getString("error_description")
            } catch (ignored: JSONException) {
            }

        }

        // This when is an expression, so it must be exhaustive; adding a SettingType value will
        // not compile until it is mapped here.
        val typeString = when (settingType) {
            AppUserHandler.SettingType.NONE -> "none"
            AppUserHandler.SettingType.EMAIL -> "email"
            AppUserHandler.SettingType.PASSWORD -> "password"
            AppUserHandler.SettingType.NAME -> "name"
        }

        val dict = Arguments.createMap()
        dict.putString("settingType", typeString)
        dict.putString("settingChangeResponse", response)
        dict.putBoolean("success", isSuccess)
        // errorDescription stays null unless the parse succeeded and reported failure, so
        // JavaScript receives null in the other cases.
        dict.putString("error_description", errorDescription)

        Companion.emitEvent(reactApplicationContext, "AppUserSettingChanged", dict)
    }

    /**
     * Handles the authentication changed event.
     *
     * @param intent intent from local broadcast
     */
    fun authChangedEventReceived(intent: Intent) {
        // Unregisters first, so one authFailed registration produces exactly one
        // AuthorizationChanged or AuthorizationError event.
        unregisterAuthReciever()

        var success = true
        val authProvider = authProviderForCurrentContext

        // A non-null "error" extra wins over the success flag; when neither extra is present,
        // success is false.
        if (intent.getByteArrayExtra("error") != null) {
            success = false
        } else {
            success = intent.getBooleanExtra("success", false)
        }
        if (success) {
            var token: String? = null
            // Uses the same header scan as getAccessToken. AuthorizationChanged is still emitted
            // with a null token when the provider has no header named exactly "Authorization".
            if (authProvider?.headers != null) {
                for (header in authProvider.headers!!) {
                    if (header.name == "Authorization") {
                        token = header.value
                        break
                    }
                }
            }
            val dict = Arguments.createMap()
            dict.putString("token", token)

            Companion.emitEvent(reactApplicationContext, "AuthorizationChanged", dict)
        } else {
            Companion.emitEvent(
                reactApplicationContext,
                "AuthorizationError",
                Arguments.createMap()
            )
        }
    }

    /**
     * Handles a logout event
     */
    private val LOGOUT_EVENT_RECEIVER = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // The accessToken extra may be absent, in which case null is passed on.
            logoutEventReceived(intent.getStringExtra("accessToken"))
        }
    }

    /**
     * Triggered by "mediaDownloadEvent" broadcasts; the intent only names the item, and its state
     * is looked up in mediaDownloadEventReceived.
     */
    private val MEDIA_DOWNLOAD_EVENT_RECEIVER = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            mediaDownloadEventReceived(intent)
        }
    }

    /**
     * Triggered by "AppUserHandlerEvent" broadcasts.
     */
    private val APPUSER_EVENT_RECEIVER = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            appUserSettingsChangedEventReceived(intent)
        }
    }

    /**
     * These three receivers are registered on the application context when the module is
     * constructed; the auth receiver is not among them and is attached only on demand.
     */
    init {
        LocalBroadcastManager.getInstance(TheChurchApp.getContext())
            .registerReceiver(LOGOUT_EVENT_RECEIVER, IntentFilter("logout"))
        LocalBroadcastManager.getInstance(TheChurchApp.getContext())
            .registerReceiver(MEDIA_DOWNLOAD_EVENT_RECEIVER, IntentFilter("mediaDownloadEvent"))
        LocalBroadcastManager.getInstance(TheChurchApp.getContext())
            .registerReceiver(APPUSER_EVENT_RECEIVER, IntentFilter("AppUserHandlerEvent"))
    }

    fun logoutEventReceived(accessToken: String?) {
        // Does no logout work here; the token is handed to a LogoutOnResumeCallbacks registered on
        // the application, so the work runs from activity lifecycle callbacks.
        TheChurchApp.getInstance().registerActivityLifecycleCallbacks(LogoutOnResumeCallbacks(accessToken))
    }

    /**
     * Reports the state held in PlaylistLibrary, not a state carried in the intent. A missing key
     * or unknown item falls back to UNKNOWN, which is sent as "none".
     */
    fun mediaDownloadEventReceived(intent: Intent) {
        val downloadKey = intent.getStringExtra("downloadKey")

        val params = Arguments.createMap()
        val item = PlaylistLibrary.getItem(downloadKey)

        val state = item?.downloadState ?: DownloadState.UNKNOWN

        params.putString("status", stateToString(state))
        params.putString("key", downloadKey)

        Companion.emitEvent(reactApplicationContext, "DownloadStatusChanged", params)
    }

    override fun getName(): String {
        // React Native exposes the module to JavaScript under this string, so changing it breaks
        // every JS caller.
        return "ReactPlatformBridge"
    }

    /**
     * Called from authFailed before the failure is forwarded, so the later FINISHED broadcast has
     * a receiver.
     */
    protected fun registerAuthReceiver() {
        LocalBroadcastManager.getInstance(TheChurchApp.getContext())
            .registerReceiver(AUTH_PROVIDER_RECEIVER, IntentFilter("authProviderEvent"))
    }

    /**
     * Paired with registerAuthReceiver; called from authChangedEventReceived after each completed
     * auth event.
     */
    protected fun unregisterAuthReciever() {
        LocalBroadcastManager.getInstance(TheChurchApp.getContext())
            .unregisterReceiver(AUTH_PROVIDER_RECEIVER)
    }

    /**
     * gets the auth provider for the current app context
     *
     * @return AuthProvider
     */
    val authProviderForCurrentContext: AuthProvider?
        get() {
            val instance: ApplicationInstance = Environment.shared.appInstance

            // The id comes from the current FragmentHostActivity's navigation handler. For any
            // other activity, or with no activity, null is passed to getProvider.
            val authProviderId = (currentActivity as? FragmentHostActivity)?.navigationHandler?.authProviderId

            return instance.authManager.getProvider(authProviderId)
        }

    @ReactMethod
    fun setTopBarStyle(style: String?, customItem: Boolean?, shouldAnimateItem: Boolean?) {
        // Posted to the main looper because it touches views. A null style or a current activity
        // that is not a BaseActivity makes this a no-op.
        val handler = Handler(TheChurchApp.getContext().mainLooper)
        handler.post {
            val activity = currentActivity
            if (style != null && activity is BaseActivity) {
                var headerStyle = HeaderStyle.DEFAULT
                try {
                    val gson = GsonBuilder().create()
                    // Style is a JSON string parsed by Gson into HeaderStyle; malformed JSON keeps
                    // HeaderStyle.DEFAULT.
                    headerStyle = gson.fromJson(style, HeaderStyle::class.java)
                } catch (ignore: Exception) {
                }

                activity.setTopBarStyle(headerStyle, shouldAnimateItem == true)

                // updateTopBar runs only after the style is applied, and only when customItem is
                // explicitly true.
                if (customItem == true) {
                    activity.updateTopBar()
                }
            }
        }
    }

    @ReactMethod
    fun getBottomBarHeight(callback: Callback) {
        var bottomBarHeight = 0
        val activity = currentActivity
        val bottomTabBar = activity?.findViewById<View>(R.id.bottom_tabbar)

        if (bottomTabBar != null) {
            // Runs on the calling thread, not the main looper. Divides pixels by density and
            // truncates to dp: 168 px at density 3.0 gives 56. A view not yet laid out reports
            // height 0.
            bottomBarHeight = (bottomTabBar.height / DeviceUtil.getDisplayMetrics().density).toInt()
        }

        callback.invoke(bottomBarHeight)
    }

    @ReactMethod
    fun getTopBarHeight(callback: Callback) {
        var topBarHeight = 0
        val activity = currentActivity
        val toolbarContainer = activity?.findViewById<View>(R.id.main_toolbar)
        // INVISIBLE and GONE both count as hidden, and the callback then gets 0.
        val isToolbarVisible = toolbarContainer != null && toolbarContainer.visibility == View.VISIBLE
        if (isToolbarVisible) {
            val tv = TypedValue()
            val context = TheChurchApp.getContext()
            val appTheme = context.theme
            // Uses the theme's actionBarSize, not the toolbar's measured height. For example, 56dp
            // at density 2.625 becomes 147 px, then 147 / 2.625 = 56.
            if (appTheme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                topBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    TheChurchApp.getContext().resources.displayMetrics)
                topBarHeight = (topBarHeight / DeviceUtil.getDisplayMetrics().density).toInt()
            }
        }
        callback.invoke(topBarHeight)
    }

    @ReactMethod
    fun setTopBarTitle(title: String?) {
        // A null title or a non-BaseActivity leaves the title unchanged.
        val handler = Handler(TheChurchApp.getContext().mainLooper)
        handler.post(Runnable {
            val activity = currentActivity
            if (title != null && activity is BaseActivity) {
                activity.setNavigationTitle(title)
            }
        })

    }

    @ReactMethod
    fun getAccessToken(callback: Callback) {
        // Returns the value of the first header whose name equals "Authorization" exactly
        // (case-sensitive), or null when no provider or header exists.
        var token: String? = null
        val authProvider = authProviderForCurrentContext

        if (authProvider?.headers != null) {
            for (header in authProvider.headers!!) {
                if (header.name == "Authorization") {
                    token = header.value
                    break
                }
            }
        }
        callback.invoke(token)
    }

    @ReactMethod
    fun getMediaPlaybackStateInfo(callback: Callback) {
        val handler = Handler(TheChurchApp.getContext().mainLooper)
        // This method never invokes the callback itself; it is passed to a
        // MediaStateCallbackRunnable posted on the main looper.
        handler.post(MediaStateCallbackRunnable(callback))
    }

    @ReactMethod
    fun getMediaDownloadState(playlistItemKey: String?, callback: Callback) {
        // Uses the same lookup and string mapping as the DownloadStatusChanged event, so the JS
        // side sees one vocabulary.
        val item = PlaylistLibrary.getItem(playlistItemKey)
        val state = item?.downloadState ?: DownloadState.UNKNOWN
        callback.invoke(stateToString(state))
    }

    @ReactMethod
    fun getHeaders(callback: Callback) {
        // Headers are sent as a JSON string; if serialization throws, the callback receives null
        // instead.
        val headers = HeaderRegistry.getHeaders()
        var headerDictionary: String? = null
        try {
            headerDictionary = Gson().toJson(headers)
            callback.invoke(headerDictionary)
        } catch (e: Exception) {
            callback.invoke(null as String?)
        }

    }

    @ReactMethod
    fun getTheme(callback: Callback) {
        // Returns "dark" when the "theme" palette's primary colour is similar to white, otherwise
        // "light".
        val theme =
            if (ColorUtils.isSimilarColor(ApplicationInstance.getCurrentInstance().displayOptions.getPalette("theme").primaryColor,
                    Color.WHITE)
            ) "dark"
            else "light"
        callback.invoke(theme)
    }

    @ReactMethod
    fun dispatchAction(action: ReadableMap?) {
        val handler = Handler(TheChurchApp.getContext().mainLooper)
        handler.post {
            try {
                val objectMapper = GsonBuilder().create()

                val json = objectMapper.toJson(action?.toHashMap())
                val str = String.format("[%s]", json)

                val actionHandler = ActionHandler.CreateHandler(str)
                if (actionHandler is NavigationHandler) {
                    actionHandler.navigate(currentActivity)
                }

            } catch (ignored: Exception) {
            }
        }
    }

    @ReactMethod
    fun authFailed(response: ReadableMap) {
        // The receiver must be registered before the error is forwarded; otherwise the FINISHED
        // broadcast from the retry would be missed.
        registerAuthReceiver()

        Log.e(TAG, "authFailed()")

        var responseMap = HashMap<String, String>()
        // JS numbers arrive as doubles, so 401.0 becomes "401". The url entry must be non-null or
        // the !! throws.
        responseMap["status"] = response.getDouble("status").toInt().toString()
        responseMap["url"] = response.getString("url")!!

        @Suppress("UNCHECKED_CAST")
        var headers = response.getMap("responseHeaders")?.toHashMap()?.toMap() as? Map<String, String>
        if (headers != null) {
            responseMap.putAll(headers)
        }

        // Runs on the calling thread, unlike resetAuthRetryState, which posts to the main looper.
        if (currentActivity != null) {
            var navigationHandler = (currentActivity as? FragmentHostActivity)?.navigationHandler

            if (navigationHandler != null) {
                navigationHandler.handleAuthErrorResponse(responseMap)
            }
        }
    }

    @ReactMethod
    fun resetAuthRetryState() {
        val handler = Handler(TheChurchApp.getContext().mainLooper)
        handler.post(Runnable {
            // Only a FragmentHostActivity carries a navigation handler; for any other activity
            // this is a no-op.
            val navigationHandler = (currentActivity as? FragmentHostActivity)?.navigationHandler
            if (navigationHandler != null) {
                navigationHandler.resetAuthRetryState()
            }
        })

    }

    @ReactMethod
    fun dispatchLink(link: String) {
        // Only links accepted by isSapUri or isLanmetraUri are acted on; all others are dropped
        // silently. Navigation here happens on the calling thread.
        val uri = Uri.parse(link)

        if (HeaderRegistry.isSapUri(uri) || HeaderRegistry.isLanmetraUri(uri)) {
            val actionHandler = ActionHandler.createSapActionItem(uri)
            if (actionHandler != null && actionHandler is NavigationHandler) {
                (actionHandler as NavigationHandler).navigate(currentActivity)
            }
        }
    }

    @ReactMethod
    fun setTabBarVisibility(visible: Boolean?, animated: Boolean?) {
        // Only an explicit false hides the bar; null shows it. GONE lets the layout reclaim the
        // space. The animated flag is not used.
        val handler = Handler(TheChurchApp.getContext().mainLooper)
        handler.post(Runnable {
            val activity = currentActivity as? BaseActivity
            val tabbar = activity?.findViewById<View>(R.id.bottom_tabbar) as BottomNavigationView?
            tabbar?.setVisibility(if (visible == false) View.GONE else View.VISIBLE)
        })
    }

    @ReactMethod
    fun setNavigationBarVisibility(visible: Boolean?, animated: Boolean?) {
        // The action bar hides only for explicit false, but top_bar_background is visible only for
        // explicit true; a null visible therefore shows the action bar while hiding the background
        // view.
        val handler = Handler(TheChurchApp.getContext().mainLooper)
        handler.post(Runnable {
            val activity = currentActivity as? BaseActivity
            val navigationDrawer = activity?.supportActionBar

            if (navigationDrawer != null) {
                if (visible == false) {
                    navigationDrawer.hide()
                } else {
                    navigationDrawer.show()
                }
            }

            ViewUtils.setVisible(activity?.findViewById(R.id.top_bar_background), visible == true)
        })
    }

    @ReactMethod
    fun setStatusBarVisibility(visible: Boolean, animated: Boolean?) {
        // Each branch clears the opposite flag before adding its own, so FLAG_FULLSCREEN and
        // FLAG_FORCE_NOT_FULLSCREEN are never both set by this method.
        val handler = Handler(TheChurchApp.getContext().mainLooper)
        handler.post(Runnable {
            val activity = currentActivity as? BaseActivity

            val win = activity?.window

            if (visible) {
                win?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                win?.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            } else {
                win?.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                win?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        })
    }

    @ReactMethod
    fun setAppMenuSwipeEnabled(enabled: Boolean?) {
        //no android impl
    }

    @ReactMethod
    fun dismiss() {
        // Finishes whatever activity is current, whether or not it is a BaseActivity.
        val handler = Handler(TheChurchApp.getContext().mainLooper)
        handler.post {
            Log.e(TAG, "dismiss()")
            val activity = currentActivity
            activity?.finish()
        }
    }

    @ReactMethod
    fun toggleAppMenu() {
        // Always opens the start-side drawer; it never closes an open one.
        val handler = Handler(TheChurchApp.getContext().mainLooper)
        handler.post {
            Log.e(TAG, "toggleAppMenu()")
            val activity = currentActivity as? BaseActivity
            val drawerLayout = activity?.findViewById<View>(R.id.main_drawer_layout) as DrawerLayout?
            if (drawerLayout != null) {
                drawerLayout.openDrawer(GravityCompat.START)
            }
        }
    }

    @ReactMethod
    fun togglePlayPause() {
        val handler = Handler(TheChurchApp.getContext().mainLooper)
        // The play or pause switch is done by TogglePlaybackTask on the main looper.
        handler.post(TogglePlaybackTask)
    }

    @ReactMethod
    fun getPushToken(callback: Callback) {
        // Answered synchronously on the calling thread with whatever PushRegistration holds.
        callback.invoke(PushRegistration.getDeviceToken())
    }

    @ReactMethod
    fun logEvent(event: String, params: ReadableMap?) {
        // A null params map is forwarded to AnalyticsTracker as null.
        var map = params?.toHashMap()
        AnalyticsTracker.logEvent(event, map)
    }

    @ReactMethod
    fun setCustomStatusBarStyle(style: String) {
        // The palette is chosen on the calling thread and applied on the main looper. Any style
        // other than "light" or "dark" leaves it null, and the current themes are re-applied
        // unchanged.
        var palette: ColorPalette? = null

        // a light status bar style uses the dark theme palette and vice versa
        if (style == "light") {
            palette = DisplayOptions.getDarkThemePalette()
        } else if (style == "dark") {
            palette = DisplayOptions.getLightThemePalette()
        }

        val handler = Handler(TheChurchApp.getContext().mainLooper)
        handler.post(Runnable {
            val baseActivity = currentActivity as? BaseActivity

            if (palette != null) {
                // Explicit background, text and tint colours are cleared before the palette is
                // set, for both the top and bottom bar themes.
                baseActivity?.getTopBarTheme()?.setBackgroundColor(null)?.setTextColor(null)?.setTintColor(null)
                    ?.setPalette(palette)?.apply()
                baseActivity?.getBottomBarTheme()?.setBackgroundColor(null)?.setTextColor(null)?.setTintColor(null)
                    ?.setPalette(palette)?.apply()
            } else {
                baseActivity?.getTopBarTheme()?.apply()
                baseActivity?.getBottomBarTheme()?.apply()
            }
        })
    }

    @ReactMethod
    fun setRefreshToken(token: String?) {
        val handler = Handler(TheChurchApp.getContext().mainLooper)
        // The token, which may be null, is handed to SetSapTokenTask on the main looper.
        handler.post(SetSapTokenTask(token))
    }

    @ReactMethod
    fun promptLogin() {
        val handler = Handler(TheChurchApp.getContext().mainLooper)
        handler.post {
            val authProvider = authProviderForCurrentContext
            // Does nothing when no provider matches the current context.
            authProvider?.login(null, null, true, Environment.shared.appInstance)
        }
    }

    @ReactMethod
    fun showPopupMessage(message: String) {
        val handler = Handler(TheChurchApp.getContext().mainLooper)
        handler.post {
            // Uses the application context, so it needs no current activity.
            Toast.makeText(reactApplicationContext, message, Toast.LENGTH_LONG)
                    .show()
        }
    }

    @ReactMethod
    fun updateChatTotalUnreadNumber(count: Int) {
        val handler = Handler(TheChurchApp.getContext().mainLooper)
        // The count is stored by SaveBadgeTask on the main looper.
        handler.post(SaveBadgeTask(count))
    }

    companion object {
        /**
         * Used by the Log.e calls in authFailed, dismiss and toggleAppMenu.
         */
        private val TAG = "ReactPlatformBridge"

        /**
         * Sends a module command to the JS side. If no React context exists yet,
         * one is created and the command is sent once it is ready.
         *
         * @param moduleCommand command key/value pairs
         */
        fun sendModuleCommand(moduleCommand: HashMap<String, String>?) {
            if (moduleCommand == null) {
                return
            }
            val params = Arguments.createMap()

            // Every value is sent as a string; the pairs are nested under the "moduleCommand" key
            // of the event payload.
            for ((key, value) in moduleCommand) {
                params.putString(key, value)
            }

            val commandMap = Arguments.createMap()
            commandMap.putMap("moduleCommand", params)

            // Assumes the application context is a TheChurchApp; otherwise the cast throws.
            val reactNativeHost = (TheChurchApp.getContext() as TheChurchApp).reactNativeHost
            val reactInstanceManager = reactNativeHost.reactInstanceManager
            val reactContext = reactInstanceManager.currentReactContext
            if (reactContext == null) {
                // The listener is added before background creation starts, so it is in place when
                // the new context becomes ready and can deliver the command then.
                reactInstanceManager.addReactInstanceEventListener(ReactModuleCommandListener(commandMap, reactInstanceManager))
                reactInstanceManager.createReactContextInBackground()
            } else {
                emitEvent(reactContext, "ModuleCommand", commandMap)
            }
        }

        fun emitEvent(reactContext: ReactContext, eventName: String, data: WritableMap?) {
            // JavaScript subscribes by eventName. This class uses AppUserSettingChanged,
            // AuthorizationChanged, AuthorizationError, DownloadStatusChanged and ModuleCommand.
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit(eventName, data)
        }

        fun startReactView(inActivity: Activity, initialProps: Bundle?) {
            // When the application is not a ReactApplication, the host is null and ReactDelegate
            // gets a null host.
            val reactApplication =
                if (TheChurchApp.getContext() is ReactApplication) TheChurchApp.getContext() as ReactApplication else null
            val rn_host = reactApplication?.reactNativeHost

            val rootView = AtomicReference<ReactDelegate?>()
            // Mounts the JS component registered as "Common". The AtomicReference lets
            // ReactHostActivityCallbacks share the same delegate.
            rootView.set(ReactDelegate(inActivity, rn_host, "Common", initialProps))

            // loadApp is called only when the delegate has no root view yet, so an existing view
            // is not loaded twice.
            if (rootView.get()?.reactRootView == null) {
                rootView.get()?.loadApp()
            }

            TheChurchApp.getInstance().registerActivityLifecycleCallbacks(ReactHostActivityCallbacks(inActivity, rootView))
        }

        /**
         * DOWNLOAD_COMPLETE maps to "completed", PENDING and IN_PROGRESS map to "in_progress", and
         * every other state, UNKNOWN included, maps to "none".
         */
        internal fun stateToString(state: DownloadState): String {
            when (state) {
                DownloadState.DOWNLOAD_COMPLETE -> return "completed"

                DownloadState.DOWNLOAD_PENDING, DownloadState.DOWNLOAD_IN_PROGRESS -> return "in_progress"

                else -> return "none"
            }
        }

    }
}
