/*
 * Hosts chat; its menu preparation skips the superclass step and returns true so the menu still
 * shows.
 */
package com.lanmetra.thechurchapp.handlers.chat;

import android.view.Menu;

import com.lanmetra.thechurchapp.FragmentHostActivity;

public final class ChatActivity extends FragmentHostActivity {

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return true;
    }

}
