/*
 * Reports every key event that reaches onKeyPreIme, before the input method handles it, to an
 * optional listener.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.google.android.material.textfield.TextInputEditText;

public class EditTextIme extends TextInputEditText {

	private OnImeListener imeListener;

	public EditTextIme(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// The listener only observes the event; the return value of super still decides whether
		// the event is consumed.
		if (imeListener != null) imeListener.onImeKeyEvent(keyCode, event);
		return super.onKeyPreIme(keyCode, event);
	}

	public void setOnImeListener(OnImeListener imeListener) {
		this.imeListener = imeListener;
	}

	public interface OnImeListener {
		void onImeKeyEvent(int keyCode, KeyEvent event);
	}
}
