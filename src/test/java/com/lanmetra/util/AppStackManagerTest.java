/*
 * Checks the ApplicationInstance stack kept in the ComponentRegistry. A sub-app created by key and
 * made current sits above the root, and popTo the root makes the root current and drops the
 * sub-app's key. The registry is replaced before each test, so instances pushed by one test are
 * not seen by another.
 */
package com.lanmetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStackManagerTest {
    @Before
    public void freshRegistry() {
        ComponentRegistry.INSTANCE = new ComponentRegistry();
    }

    @Test
    public void subAppIsPushedOnTheRootAndPoppedBack() {
        ApplicationInstance root = ApplicationInstance.getCurrentInstance();
        assertEquals("JF2Q5K", root.getAppKey());
        assertNull(ApplicationInstance.getInstance("SUB1", false));

        ApplicationInstance sub = ApplicationInstance.getInstance("SUB1", true);
        ApplicationInstance.setCurrentInstance(sub);
        assertSame(sub, ApplicationInstance.getCurrentInstance());
        assertSame(root, ApplicationInstance.getPrevInstance());
        assertSame(root, ApplicationInstance.getRootInstance());
        // The instance was created as "SUB1" and is found as "sub1", so at least this key lookup
        // ignores case.
        assertTrue(ApplicationInstance.hasInstanceForKey("sub1"));
        assertTrue(sub.getIsSubApp());

        // Popping to the root removes the sub-app, so a later lookup by its key finds nothing.
        ApplicationInstance.popTo(root);
        assertSame(root, ApplicationInstance.getCurrentInstance());
        assertFalse(ApplicationInstance.hasInstanceForKey("SUB1"));
    }
}
