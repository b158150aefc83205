/*
 * Static entry points that return Glide's request manager for an activity, context, fragment or
 * view, cast to AppRequestManager so that callers get AppRequestBuilders. The with(Context) method
 * returns the Glide singleton itself.
 */
package com.lanmetra.util.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideProvider {

    /**
     * Get the Glide instance for the given context.
     *
     * @param context the application context
     *
     * @return the Glide instance
     */
    public static Glide with(Context context) {
        // Returns the process-wide Glide instance, not a request manager.
        return Glide.get(context);
    }

    public static AppRequestManager withActivity(Activity activity) {
        // Each of these casts throws ClassCastException unless Glide is set up to create
        // AppRequestManager instances.
        return (AppRequestManager) Glide.with(activity);
    }

    public static AppRequestManager withContext(Context context) {
        return (AppRequestManager) Glide.with(context);
    }

    public static AppRequestManager withFragment(Fragment fragment) {
        return (AppRequestManager) Glide.with(fragment);
    }

    public static AppRequestManager withFragmentActivity(FragmentActivity support) {
        return (AppRequestManager) Glide.with(support);
    }

    public static AppRequestManager withView(View view) {
        return (AppRequestManager) Glide.with(view);
    }
}
