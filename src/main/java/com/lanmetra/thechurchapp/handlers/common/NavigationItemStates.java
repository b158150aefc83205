package com.lanmetra.thechurchapp.handlers.common;

import java.util.HashMap;

public class NavigationItemStates extends HashMap<String, NavigationItem> {

    /**
     * Gets the state navigation item based on the given load state.
     *
     * @param loadState
     * @return
     */
    public NavigationItem getNavigationItemForState(LoadState loadState) {
        // Only LOADING maps to a key. Every other state looks up the null key.
        return get(loadState == LoadState.LOADING ? "loading" : null);
    }

}
