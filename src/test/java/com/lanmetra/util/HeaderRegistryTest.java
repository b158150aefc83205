/*
 * Checks HeaderRegistry's rules for error statuses and for recognising app URIs.
 */
package com.lanmetra.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderRegistryTest {
    @Test
    public void statusAndDeepLinkRules() {
        // Of the samples only 401 and 403 are auth errors; isErrorStatus turns true at 400, so 399
        // is not an error while 400 and 500 are.
        assertTrue(HeaderRegistry.isAuthErrorStatus(401));
        assertTrue(HeaderRegistry.isAuthErrorStatus(403));
        assertFalse(HeaderRegistry.isAuthErrorStatus(404));
        assertFalse(HeaderRegistry.isErrorStatus(399));
        assertTrue(HeaderRegistry.isErrorStatus(400));
        assertTrue(HeaderRegistry.isErrorStatus(500));

        // isSapDeepLinkUri needs the lanmetra scheme and the sap host together; the sapjf2q5k
        // scheme fails it but passes isSapUri.
        assertTrue(HeaderRegistry.isSapDeepLinkUri(Uri.parse("lanmetra://sap/eyJhIjoxfQ")));
        assertFalse(HeaderRegistry.isSapDeepLinkUri(Uri.parse("lanmetra://other/eyJhIjoxfQ")));
        assertFalse(HeaderRegistry.isSapDeepLinkUri(Uri.parse("sapjf2q5k://sap/eyJhIjoxfQ")));
        assertTrue(HeaderRegistry.isSapUri(Uri.parse("sapjf2q5k://sap/eyJhIjoxfQ")));
    }
}
