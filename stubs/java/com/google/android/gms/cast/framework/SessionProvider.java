// Stand-in for the Google Cast framework's SessionProvider (cast-framework is not served): creates sessions of one
// route category; the app adds none.
package com.google.android.gms.cast.framework;

import android.content.Context;

public abstract class SessionProvider {

    private final Context context;
    private final String category;

    protected SessionProvider(Context context, String category) {
        this.context = context;
        this.category = category;
    }
}
