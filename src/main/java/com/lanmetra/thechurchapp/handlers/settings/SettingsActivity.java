package com.lanmetra.thechurchapp.handlers.settings;

import com.lanmetra.thechurchapp.FragmentHostActivity;

/**
 * Hosts the display of a SettingsFragment.
 */
public class SettingsActivity extends FragmentHostActivity {
}
