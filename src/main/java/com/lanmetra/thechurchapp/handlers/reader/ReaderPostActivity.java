/*
 * Hosts a reader post full screen. After the base layout adjustment, it pins the fragment
 * container's top to the top of its parent. Only containers with ConstraintLayout parameters are
 * changed; any other parameter type is left alone.
 */
package com.lanmetra.thechurchapp.handlers.reader;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;
import com.lanmetra.thechurchapp.ligonier.R;

public final class ReaderPostActivity extends FullscreenFragmentActivity {
    public void adjustContentLayout() {
        super.adjustContentLayout();
        View contentView = findViewById(R.id.fragment_container);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        if (!(layoutParams instanceof ConstraintLayout.LayoutParams)) {
            layoutParams = null;
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutParams;
        // Attach the content to the top of the parent
        if (params != null) {
            // 0 is ConstraintLayout's parent id, and -1 clears the top-to-bottom link so the two
            // top constraints do not conflict.
            params.topToTop = 0;
        }
        if (params != null) {
            params.topToBottom = -1;
        }
        if (params != null) {
            contentView.setLayoutParams(params);
        }
    }
}
