package com.lanmetra.thechurchapp

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lanmetra.thechurchapp.handlers.subtabs.SubtabsFragment
import com.lanmetra.thechurchapp.ligonier.R
import com.lanmetra.util.ApplicationInstance
import com.lanmetra.util.ViewUtils

/**
 * Manages paging and interaction with the [TabLayout] in [SubtabsFragment].
 */
class SubtabsPagerController(hostFragment: SubtabsFragment) :
    FragmentTabAdapter(hostFragment), TabLayout.OnTabSelectedListener {
    private val tabLayout: TabLayout?
    private val viewPager: ViewPager2?

    /**
     * @constructor Creates a new [SubtabsPagerController].
     * @param hostFragment The [Fragment] that will host the [TabLayout] to be managed by this controller.
     */
    init {
        // The cast to TabLayout is not nullable, so a missing tab_layout view throws here. A
        // missing viewPager only turns paging off.
        tabLayout = hostFragment.findViewById(R.id.tab_layout) as TabLayout
        viewPager = hostFragment.findViewById(R.id.viewPager) as ViewPager2?

        // link the ViewPager to this adapter
        viewPager?.adapter = this

        viewPager?.offscreenPageLimit = ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT

        // Register this controller as the tab selection listener
        tabLayout?.addOnTabSelectedListener(this)

        // Disable swiping via the ViewPager
        viewPager?.isUserInputEnabled = false

        // Link the TabLayout with the ViewPager
        if (tabLayout != null && viewPager != null) {
            // Each tab title comes from the handler at the same index, so handlers and pages must
            // stay in the same order.
            TabLayoutMediator(
                tabLayout,
                viewPager,
                object : TabLayoutMediator.TabConfigurationStrategy {
                    override fun onConfigureTab(tab: TabLayout.Tab, i: Int) {
                        val tabName = handlers?.get(i)?.name
                        tab.setText(tabName)
                    }
                },
            )
                .attach()
        }

        // Theming must be available before this controller is built, or construction throws.
        val app = ApplicationInstance.getInstanceForTheming()!!
        val palette = app.displayOptions.getPalette("subtabBar")
        val primaryColor = palette.primaryColor
        val primaryAccentColor: Int = palette.primaryAccentColor
        val secondaryAccentColor: Int = palette.secondaryAccentColor
        tabLayout?.setBackgroundColor(primaryColor)
        // Unselected tabs use the secondary accent and the selected tab uses the primary accent,
        // matching the indicator.
        tabLayout?.setTabTextColors(secondaryAccentColor, primaryAccentColor)
        tabLayout?.setSelectedTabIndicatorColor(primaryAccentColor)

        // Set touchability
        ViewUtils.setTouchable(tabLayout, true)
    }

    override fun activateTab(i: Int) {
        // Passing false jumps straight to the page. With swiping disabled, tab selection is the
        // only way pages change.
        viewPager?.setCurrentItem(i, false)

        super.activateTab(i)
    }

    override fun releaseHandlers() {
        super.releaseHandlers()

        tabLayout?.removeOnTabSelectedListener(this)
        tabLayout?.setupWithViewPager(null)

        viewPager?.adapter = null
    }

    // TabLayout.OnTabSelectedListener methods

    override fun onTabReselected(tab: TabLayout.Tab?) = Unit

    override fun onTabUnselected(tab: TabLayout.Tab?) = Unit

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Selection is ignored until handlers exist, or when no tab is given.
        if (handlers != null && tab != null) {
            onTabSelected(tab.position)
        }
    }
}
