/*
 * Keeps a checked flag and publishes it as the state_checked drawable state, so state-list
 * backgrounds and foregrounds can change with it.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class CheckableFrameLayout extends FrameLayout implements Checkable {

	private boolean checked;

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	public CheckableFrameLayout(Context context) {
		super(context);
	}

	public CheckableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so state_checked can be merged into the array below.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		// Rebuilds the drawable state through onCreateDrawableState, so drawables pick up the new
		// flag.
		refreshDrawableState();
		postInvalidate();
	}

	@Override
	public void toggle() {
		this.checked = !this.checked;
		// The flag is already flipped on the line above; calling setChecked here refreshes the
		// drawable state.
		setChecked(this.checked);
	}

}
