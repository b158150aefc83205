/*
 * Turns captions on for the shared MediaItem while this bottom sheet is on screen and off once it
 * leaves the window. It also caps the sheet's width and opens it fully expanded.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.thechurchapp.media.MediaItem;
import com.lanmetra.util.Device;

public class AppBottomSheetDialog extends BottomSheetDialog implements DialogInterface.OnShowListener {
	public AppBottomSheetDialog(Context context) {
		super(context);
		// Registering itself as the show listener is what makes onShow run, so the sheet gets
		// expanded and captions get enabled.
		setOnShowListener(this);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		MediaItem item = MediaItem.getInstance();
		item.setCaptionsEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set the dialog dimensions
		Window window = getWindow();
		if (window != null) {
			float width = TheChurchApp.getContext().getResources().getDimension(R.dimen.bottom_sheet_max_width);
			// Takes the smaller of the resource width and the screen width, e.g. 600 px on a 1080
			// px screen but 480 px on a 480 px one; height fills the window.
			window.setLayout((int) Math.min(width, Device.getScreenWidth()), ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		MediaItem item = MediaItem.getInstance();
		item.setCaptionsEnabled(false);
	}

	@Override
	public void onShow(DialogInterface dialog) {
		MediaItem item = MediaItem.getInstance();
		item.setCaptionsEnabled(true);

		// expand the bottom sheet fully
		View bottomSheet = findViewById(R.id.design_bottom_sheet);
		BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
		// 3 is BottomSheetBehavior's expanded state, so the sheet opens at full height rather than
		// at its peek height.
		behavior.setState(3);
	}
}
