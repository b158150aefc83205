package com.lanmetra.thechurchapp.host;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/** Hands each started intent on through a Parcel, as the system does: the new screen gets its own handler. */
@Implements(Instrumentation.class)
public class ParcelingInstrumentation extends ShadowInstrumentation {
    @Implementation
    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options) {
        // Both overloads, by target activity and by target name, parcel the intent, so no start
        // skips the round trip.
        return super.execStartActivity(who, thread, token, target, parceled(intent), requestCode, options);
    }

    @Implementation
    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token, String target, Intent intent, int requestCode, Bundle options) {
        return super.execStartActivity(who, thread, token, target, parceled(intent), requestCode, options);
    }

    /** INTENT as the activity it starts receives it: marshalled through a Parcel. */
    public static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start: after writing, the position is at the end.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras are unparcelled on first read. This class loader lets the app's own classes
        // in them be found then.
        copy.setExtrasClassLoader(ParcelingInstrumentation.class.getClassLoader());
        return copy;
    }
}
