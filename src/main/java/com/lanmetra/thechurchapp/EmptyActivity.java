/*
 * Activity that only shows the empty layout.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.os.Bundle;

import com.lanmetra.thechurchapp.ligonier.R;

public class EmptyActivity extends Activity {
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.empty);
	}
}
