package com.lanmetra.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

/** Important changes from regular WebViews: This reports itself as a text editor and clears focus on KEYCODE_BACK */
public class EditorWebView extends WebView {

	public EditorWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		// Reporting as a text editor lets the soft keyboard be shown for this view.
		return true;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Only on ACTION_UP, so focus is cleared once per press; the event is still passed on.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			clearFocus();
		}
		return super.dispatchKeyEventPreIme(event);
	}
}
