/*
 * Hosts a row of sub-tabs for a SubtabsHandler. It hands that handler's tabs to a
 * SubtabsPagerController and tints the background with the theme's primary color. The selected tab
 * index survives recreation through the "selected_index" bundle entry: onSaveInstanceState reads
 * it from the adapter, and onCreateView reads it back. initializeContent fills the pager only
 * while isReadyForContent is true, which onStart sets and onStop or onSaveInstanceState clear.
 */
package com.lanmetra.thechurchapp.handlers.subtabs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanmetra.thechurchapp.ErrorFragment
import com.lanmetra.thechurchapp.FragmentTabAdapter
import com.lanmetra.thechurchapp.SubtabsPagerController
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.ligonier.R
import com.lanmetra.util.ApplicationInstance
import com.lanmetra.util.ColorUtils

open class SubtabsFragment : HandlerFragment {
    /**
     * Raised in onCreateView and while initializeContent runs; only initializeContent lowers it
     * again.
     */
    private var initializing: Boolean = false
    protected var adapter: FragmentTabAdapter? = null
    private var errorFragment: ErrorFragment? = null
    /**
     * True only between onStart and the next onStop or onSaveInstanceState; initializeContent
     * returns early whenever it is false.
     */
    private var isReadyForContent: Boolean = false
    private var selectedIndex: Int = 0

    @SuppressLint(value = ["ValidFragment"])
    constructor(handler: NavigationHandler) : super(handler)

    constructor() : super()

    override fun suppressesMainToolbarElevation(): Boolean {
        return true
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_subtabs
    }

    override fun initializeContent() {
        if (!this.isReadyForContent) {
            return
        }
        this.initializing = true
        val handler = handler
        if (handler != null) {
            // The handler must be a SubtabsHandler; any other type throws on this cast.
            val list = (handler as SubtabsHandler?)!!.tabs
            if (this.adapter != null) {
                // Hands over the restored index together with the tabs, e.g. 2 if the third tab
                // was selected when state was last saved.
                this.adapter!!.setHandlers(list, this.selectedIndex)
            }
        }
        showContent()
        this.initializing = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        this.initializing = true
        if (bundle != null) {
            this.selectedIndex = bundle.getInt("selected_index")
        }
        val onCreateView = super.onCreateView(inflater, viewGroup, bundle)
        setBackgroundColor(ColorUtils.colorFromPalette(ApplicationInstance.getThemePalette().primary))
        this.adapter = SubtabsPagerController(this)
        return onCreateView
    }

    override fun onDestroyView() {
        val activity = activity
        // During a configuration change the handlers are not released and the adapter reference is
        // kept; otherwise both are dropped here.
        if (activity != null && !activity.isChangingConfigurations) {
            if (this.adapter != null) {
                this.adapter!!.releaseHandlers()
            }
            this.adapter = null
        }
        this.errorFragment = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val i: Int
        if (this.adapter != null) {
            i = this.adapter!!.selectedIndex
        } else {
            // With no adapter yet, index 0 is saved and remembered.
            i = 0
        }
        this.selectedIndex = i
        outState.putInt("selected_index", i)
        // Once state is saved, initializeContent does nothing until onStart runs again.
        this.isReadyForContent = false
    }

    override fun onStart() {
        this.isReadyForContent = true
        super.onStart()
    }

    override fun onStop() {
        this.isReadyForContent = false
        super.onStop()
    }

    override fun supportsConnectionBar(): Boolean {
        return handler != null && !(handler as SubtabsHandler).hasContent() && super.supportsConnectionBar()
    }
}
