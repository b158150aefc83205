/*
 * Feeds a ViewPager2 with pages from a list of NavigationItem, each holding a NavigationHandler
 * that supplies the page fragment. setHandlers keeps the previous list in oldHandlers during a
 * swap, so syncHandlers can hand equal handlers from old items to new ones by position and give
 * unmatched old items copies. It then notifies the pager and selects a clamped tab. Selection goes
 * onTabSelected, deactivating the old tab, then selectTab and activateTab, which loads data and
 * tells a HandlerFragment it is active. Subclasses hook onBeforeDataSet and activateTab.
 */
package com.lanmetra.thechurchapp;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentStateAdapter {
    private final String TAG = "FragmentTabAdapter";

    private List<NavigationItem> handlers;
    private List<NavigationItem> oldHandlers;
    /**
     * -1 means no tab selected yet; onTabSelected then skips deactivation and getSelectedHandler
     * returns null.
     */
    private int selectedIndex = -1;
    /**
     * One flag per position shared by the old and new lists, rebuilt on each syncHandlers call and
     * read only by it.
     */
    private ArrayList<Boolean> shouldKeepHandler = new ArrayList<>();

    public FragmentTabAdapter(Fragment fragment) {
        super(fragment);
    }

    public FragmentTabAdapter(androidx.fragment.app.FragmentActivity activity) {
        super(activity);
    }

    @Override
    public int getItemCount() {
        // With no handler list the pager shows no pages; with seven handlers it shows five.
        int count = 0;
        if (this.handlers != null) {
            count = this.handlers.size();
        }

        // never show more than 5 tabs
        return Math.min(count, 5);
    }

    @Override
    public Fragment createFragment(int position) {
        // Pages the pager creates pass reload true, so the handler resets its fragment before
        // handing it out; other callers get the existing one.
        return getFragment(position, true);
    }

    public final Fragment getFragment(int position) {
        return getFragment(position, false);
    }

    /**
     * A null list, a position past the end, or an item with no handler yields a new ErrorFragment.
     */
    public final Fragment getFragment(int position, Boolean reload) {
        if (this.handlers == null) {
            return new ErrorFragment();
        }

        Log.d(TAG, "getFragment(" + position + ")");

        NavigationItem handler = null;
        if (this.handlers.size() > position) {
            handler = this.handlers.get(position);
        }

        NavigationHandler navHandler = handler != null ? handler.getNavigationHandler() : null;
        if (Boolean.TRUE.equals(reload) && navHandler != null) {
            navHandler.resetFragment();
        }

        if (navHandler != null) {
            return navHandler.getFragment();
        }

        return new ErrorFragment();
    }

    final public void onTabSelected(int position) {
        // Reselecting the current tab skips deactivation and only activates it again.
        if (this.selectedIndex >= 0 && this.selectedIndex != position) {
            deactivateTab(this.selectedIndex);
        }
        this.selectTab(position);
    }

    private void deactivateTab(int position) {
        // Uses getFragment without reload so the callback reaches the fragment already shown.
        Fragment fragment = getFragment(position);
        if (fragment instanceof HandlerFragment) {
            ((HandlerFragment) fragment).onTabActive(false);
        }
    }

    /**
     * setHandlers calls this after storing the new list but before notifying the pager, so a
     * subclass can rebuild views tied to the list.
     */
    public void onBeforeDataSet() {
        // no base implementation
    }

    /**
     * Destroys the handlers of both lists, then drops them; afterwards getItemCount is 0 and
     * getFragment returns ErrorFragment.
     */
    public void releaseHandlers() {
        List<NavigationItem> handlers = this.handlers;
        List<NavigationItem> oldHandlers = this.oldHandlers;

        // destroy the current handlers
        if (handlers != null) {
            for (NavigationItem item : handlers) {
                NavigationHandler handler = item.getNavigationHandler();
                if (handler != null) {
                    handler.destroy();
                }
            }
        }

        // destroy any old handlers
        if (oldHandlers != null) {
            for (NavigationItem item : oldHandlers) {
                NavigationHandler handler = item.getNavigationHandler();
                if (handler != null) {
                    handler.destroy();
                }
            }
        }

        this.handlers = null;
        this.oldHandlers = null;
    }

    public final void setHandlers(List<? extends NavigationItem> handlers, int selectedTabIndex) {
        // Kotlin toList snapshots both lists, so the adapter keeps its own list references apart
        // from the caller's.
        this.oldHandlers = this.handlers != null ? kotlin.collections.CollectionsKt.toList(this.handlers) : null;
        this.handlers = handlers != null ? kotlin.collections.CollectionsKt.toList(handlers) : null;

        this.onBeforeDataSet();

        // Example: index 7 with 3 handlers gives 2, and -1 gives 0; an empty list gives -1, which
        // activateTab ignores.
        int newSelectedTabIndex = clampIndex(selectedTabIndex);
        this.syncHandlers();
        this.notifyDataSetChanged();

        this.selectTab(newSelectedTabIndex);
        // Old handlers are needed only during this swap, so the reference is dropped once
        // selection is done.
        this.oldHandlers = null;
    }

    private int clampIndex(int index) {
        int clamped = index < 0 ? 0 : index;
        List<NavigationItem> items = this.handlers;
        if (items != null) {
            clamped = clamped >= items.size() ? items.size() - 1 : clamped;
        }
        return clamped;
    }

    private void syncHandlers() {
        List<NavigationItem> newHandlers = this.handlers;
        List<NavigationItem> oldHandlers = this.oldHandlers;

        this.shouldKeepHandler.clear();
        if (oldHandlers != null && newHandlers != null) {
            // Only positions present in both lists are compared; old 4 and new 3 items compare
            // indices 0 to 2.
            int sharedIndex = Math.min(oldHandlers.size(), newHandlers.size());

            for (int handlerIndex = 0; handlerIndex < sharedIndex; ++handlerIndex) {
                boolean shouldKeepHandler = false;
                NavigationItem oldItem = oldHandlers.get(handlerIndex);
                NavigationItem newItem = newHandlers.get(handlerIndex);
                NavigationHandler oldHandler = oldItem.getNavigationHandler();
                NavigationHandler newHandler = newItem.getNavigationHandler();
                // An equal handler is carried over by instance, so the new item keeps the old
                // handler and its fragment.
                if (oldHandler != null && oldHandler.equals(newHandler)) {
                    newItem.setNavigationHandler(oldHandler);
                    shouldKeepHandler = true;
                }
                this.shouldKeepHandler.add(shouldKeepHandler);
            }
        }

        if (oldHandlers != null) {
            // Walks the old list backwards; an old handler that has a fragment and was not kept is
            // swapped on its old item for copy(). Positions past the shared range have no flag and
            // are left alone.
            for (int handlerIndex = oldHandlers.size(); --handlerIndex >= 0; ) {
                NavigationItem oldItem = oldHandlers.get(handlerIndex);
                NavigationHandler oldHandler = oldItem.getNavigationHandler();
                if (oldHandler != null && oldHandler.getFragment() != null && handlerIndex < this.shouldKeepHandler.size() && !this.shouldKeepHandler.get(handlerIndex).booleanValue()) {
                    oldItem.setNavigationHandler(oldItem.getNavigationHandler().copy());
                }
            }
        }

    }

    private void selectTab(int index) {
        if (this.handlers == null) {
            return;
        }

        this.selectedIndex = index;
        this.activateTab(index);
    }

    public void activateTab(int index) {
        List<NavigationItem> items = this.handlers;
        if (items == null) {
            return;
        }

        // A negative index, as clampIndex gives for an empty list, activates nothing.
        if (index >= 0) {
            NavigationItem item = items.size() > index ? items.get(index) : null;
            NavigationHandler handler = item != null ? item.getNavigationHandler() : null;
            if (handler != null) {
                handler.loadData();
            }

            Fragment fragment = this.getFragment(index);
            if (fragment instanceof HandlerFragment) {
                ((HandlerFragment) fragment).onTabActive(true);
            }
        }
    }

    public final NavigationItem getSelectedHandler() {
        // Returns the item at the stored index, or null when nothing is selected or the list is
        // released.
        return this.selectedIndex >= 0 && this.handlers != null ? this.handlers.get(this.selectedIndex) : null;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final List<NavigationItem> getHandlers() {
        return this.handlers;
    }
}
