package com.lanmetra.thechurchapp.handlers.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanmetra.thechurchapp.ligonier.R;

/**
 * Creates a view from a specified layout resource ID to represent a custom, and simple, page.
 */
public class SimpleFragment extends Fragment {
    public static final String KEY_LAYOUT_ID = "layoutId";

    /**
     * Used when there are no arguments or the key is absent.
     */
    private static final int DEFAULT_LAYOUT_ID = R.layout.empty;

    /**
     * Creates a param bundle.
     * @param layoutId
     * @return
     */
    public static Bundle createBundle(int layoutId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LAYOUT_ID, layoutId);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // A stored value of 0 is returned as is; the default applies only when the key is missing.
        int layoutId = bundle != null ? bundle.getInt(KEY_LAYOUT_ID, DEFAULT_LAYOUT_ID) : DEFAULT_LAYOUT_ID;
        // With a null parent the view is not attached here; the fragment manager adds it to the
        // container.
        return inflater.inflate(layoutId, null);
    }
}
