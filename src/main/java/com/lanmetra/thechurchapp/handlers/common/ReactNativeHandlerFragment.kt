package com.lanmetra.thechurchapp.handlers.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.react.ReactApplication
import com.facebook.react.ReactDelegate
import com.facebook.react.ReactNativeHost
import com.lanmetra.thechurchapp.PassThroughActivityDelegate
import com.lanmetra.thechurchapp.ligonier.R

/**
 * Hosts the React Native component named by the subclass and forwards fragment lifecycle, back and
 * activity-result events to a ReactDelegate.
 */
abstract class ReactNativeHandlerFragment : HandlerFragment {

    private var mReactDelegate: ReactDelegate? = null

    constructor()

    @SuppressLint("ValidFragment")
    constructor(handler: NavigationHandler) : super(handler)

    override fun getLayoutResourceId(): Int {
        return R.layout.react_container
    }

    abstract fun getReactMainComponentName(): String

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (mReactDelegate != null) {
            mReactDelegate?.onActivityResult(requestCode, resultCode, data, true)
        }
    }

    override fun onBackKeyPressed(): Boolean {
        return if (mReactDelegate != null) {
            // Back handling goes to the delegate whenever one exists; super is consulted only
            // before onCreate or after onDestroy.
            mReactDelegate!!.onBackPressed()
        } else {
            super.onBackKeyPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var props: Bundle? = null
        // A local copy lets the smart cast to ReactNativeHandler work on the property.
        val handler = handler
        if (handler is ReactNativeHandler) {
            props = handler.props
        }

        // Created in onCreate so it exists before onCreateView. Props stay null when the handler
        // is not a ReactNativeHandler.
        mReactDelegate = createReactDelegate(activity, getReactNativeHost(), getReactMainComponentName(), props)
    }

    /**
     * Returns true if touch events sent to react native should still propagate up the native
     * view hierarchy. When true, createReactDelegate uses a PassThroughActivityDelegate with
     * passThroughTouches enabled instead of the default delegate.
     */
    protected open fun reactNativePassThroughTouchesEnabled(): Boolean {
        return false
    }

    protected open fun createReactDelegate(activity: Activity?, reactNativeHost: ReactNativeHost?,
                                           mainComponentName: String, bundle: Bundle?): ReactDelegate {

        // Check to see if we should set the active activity delegate to always send touch
        // events to react even if not handled by react. This tells react that is should
        // pass touch events through to activities below it. Otherwise, the touch events
        // will be consumed in the react ActivityDelegate.
        return if (reactNativePassThroughTouchesEnabled()) {
            val passThroughActivityDelegate = PassThroughActivityDelegate(activity, reactNativeHost,
                    mainComponentName, bundle)
            passThroughActivityDelegate.setPassThroughTouches(true)
            passThroughActivityDelegate
        } else {
            ReactDelegate(activity, reactNativeHost, mainComponentName, bundle)
        }
    }

    open fun getReactNativeHost(): ReactNativeHost {
        // Throws if the fragment is detached (activity is null) or the application is not a
        // ReactApplication.
        return (activity?.application as ReactApplication).reactNativeHost
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The app is loaded only once; a recreated view reuses the existing root view.
        if (mReactDelegate?.reactRootView == null) {
            mReactDelegate?.loadApp()
        }
        return mReactDelegate?.reactRootView
    }

    override fun onPause() {
        super.onPause()
        if (mReactDelegate != null) {
            mReactDelegate!!.onHostPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (mReactDelegate != null) {
            mReactDelegate!!.onHostResume()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mReactDelegate != null) {
            mReactDelegate!!.onHostDestroy()
        }
        // Cleared so callbacks arriving after destruction skip the delegate.
        mReactDelegate = null
    }

    open fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // A null event is passed with key code 0.
        return (mReactDelegate != null && mReactDelegate!!.shouldShowDevMenuOrReload(if (event != null) event.keyCode else 0, event))
    }
}
