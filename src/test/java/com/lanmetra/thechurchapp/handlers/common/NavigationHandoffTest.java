package com.lanmetra.thechurchapp.handlers.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.handlers.more.MoreHandler;
import com.lanmetra.thechurchapp.host.ParcelingInstrumentation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Showing a pushed handler: navigate starts the handler's target activity with the handler as its
 * "keyHandlerParcel" extra, and FragmentHostActivity takes the handler back from that intent.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationHandoffTest {

    @Test
    public void navigateHandsTheHandlerToItsHostActivity() {
        Activity source = Robolectric.buildActivity(Activity.class).setup().get();
        // A "more" handler is created with a null feed source.
        NavigationHandler handler = NavigationHandler.CreateHandler("more", (String) null);
        // This is set after creation and checked on the receiving side. That shows the field
        // travels in the parcel and is not rebuilt from the name.
        handler.topBarStyle = HeaderStyle.TRANSPARENT;
        handler.setExtra("sapTimestamp", String.valueOf(System.currentTimeMillis()));

        handler.navigate(source);

        Intent started = shadowOf(source).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(FragmentHostActivity.class.getName(), started.getComponent().getClassName());

        // the intent crosses to the new activity marshalled, as it does through the system
        Intent delivered = ParcelingInstrumentation.parceled(started);

        // Only create() runs: the handler must already be read from the intent by the end of
        // onCreate.
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, delivered).create().get();

        NavigationHandler received = host.getNavigationHandler();
        assertEquals(MoreHandler.class, received.getClass());
        assertEquals("more", received.getHandlerName());
        assertEquals(HeaderStyle.TRANSPARENT, received.topBarStyle);
        // The type comes with the class, without being set here.
        assertEquals(HandlerType.MoreInfo, received.type);
    }
}
