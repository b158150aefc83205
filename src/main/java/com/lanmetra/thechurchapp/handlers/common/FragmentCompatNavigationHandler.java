/*
 * Navigation handler that, once a lifecycle callback is set, sends parse completion to its onStart
 * and load failure to its onFinish instead of the superclass paths. It also writes the title to
 * parcels.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.os.Parcel;
import android.util.Log;

import com.lanmetra.thechurchapp.api.LifecycleCallback;

/**
 * Navigation handler that reports load results to a fragment compat callback when one is set.
 */
public class FragmentCompatNavigationHandler extends NavigationHandler {

	public static final String TAG = "FragmentCompatNavigationHandler";
	private LifecycleCallback fragmentCompatCallback = null;

	@Override
	public void loadDataFailed(LoadError reason) {
		// With a callback set, a failure only marks DOWNLOAD_FAILED and calls onFinish, skipping
		// the superclass failure handling.
		if (fragmentCompatCallback != null) {
			dataState = DataState.DOWNLOAD_FAILED;
			fragmentCompatCallback.onFinish();
		} else {
			super.loadDataFailed(reason);
		}
	}
	
	@Override
	protected void onParseCompleted() {
		Log.d(TAG, "Parse completed");
		if (fragmentCompatCallback != null) {
			fragmentCompatCallback.onStart();
		} else {
			super.onParseCompleted();
		}
	}
	
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		// Reads the title after the superclass fields, the same order writeToParcel writes them,
		// so both sides must change together.
		String titleStr = in.readString();
		setTitle(titleStr);
	}
	
	public void setHandlerFragmentCompatCallback(LifecycleCallback fragmentCompatCallback) {
		this.fragmentCompatCallback = fragmentCompatCallback;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		final String titleStr = getTitle();
		dest.writeString(titleStr);
	}
}
