/*
 * Adds nothing to FragmentHostActivity; all behavior is inherited from it.
 */
package com.lanmetra.thechurchapp.media;

import com.lanmetra.thechurchapp.FragmentHostActivity;

public class MediaDownloadsActivity extends FragmentHostActivity {
	
}
