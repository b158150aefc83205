/*
 * The activity that BrowserHandler opens for browser handlers with internal style.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import com.lanmetra.thechurchapp.FragmentHostActivity;

public class BrowserActivity extends FragmentHostActivity {
}
