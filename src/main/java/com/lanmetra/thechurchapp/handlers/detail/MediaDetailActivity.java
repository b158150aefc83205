/*
 * Declares a media detail activity that inherits FullscreenFragmentActivity unchanged.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;

public class MediaDetailActivity extends FullscreenFragmentActivity {

}
