/*
 * Drives the main screen's navigation chrome through a fresh AppHost per test, against the local
 * server the PlatformServer rule starts. The first test clicks the toolbar's image buttons to open
 * the drawer, collects the visible row names and taps one. The second launches twice and then
 * polls ShortcutManager. The third feeds five timed touch pairs to the menu badge. Each test
 * asserts on the Activity that AppHost.settle returns after its interaction.
 */
package com.lanmetra.thechurchapp.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lanmetra.thechurchapp.DebugActivity;
import com.lanmetra.thechurchapp.SplashActivity;
import com.lanmetra.thechurchapp.ligonier.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app menu drawer and the app shortcuts, filled from the cache manifest the stand-in server names in its setup. */
@RunWith(RobolectricTestRunner.class)
public class AppMenuTest {
    /**
     * JUnit runs the rule's before and after around each test, so every test gets its own server
     * process and a url read from that process's first output line.
     */
    @Rule
    public final PlatformServer server = new PlatformServer();

    @Test
    public void theHamburgerOpensTheDrawerListingTheAppMenuWhoseRowsOpenTheirScreens() {
        AppHost host = new AppHost();
        Activity screen = host.launch(server.url);
        DrawerLayout drawer = screen.findViewById(R.id.main_drawer_layout);
        ViewGroup toolbar = screen.findViewById(R.id.main_toolbar);
        // Rather than looking the navigation icon up by id, the loop clicks every ImageButton
        // child of the toolbar, so any other image button there would be clicked too.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        host.settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ViewGroup list = screen.findViewById(R.id.drawer_list);
        List<String> rows = new ArrayList<>();
        // Rows with no row_name view, or whose name is not shown, are skipped, so the expected
        // list holds only visible names in child order.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.row_name);
            if (name != null && name.isShown()) rows.add(name.getText().toString());
        }
        assertEquals(List.of("Home", "News", "About Us", "Plan a Visit"), rows);

        // The boolean from tap is asserted, so a missing row fails here rather than at the text
        // check further down.
        assertTrue(AppHost.tap(screen, "About Us"));
        Activity about = host.settle();
        // This is the same drawer object found on the first screen; opening a row must have closed
        // it.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Passing texts(about).toString() as the message prints every text the screen shows when
        // the expected sentence is absent.
        assertTrue(AppHost.texts(about).toString(), AppHost.texts(about).contains("Grace Community Church has gathered to worship on Main Street since 1952."));
    }

    @Test
    public void theNextStartRegistersTheAppShortcutsWhichOpenTheSplash() throws Exception {
        AppHost host = new AppHost();
        // The test name puts registration on the next start, so the app is launched twice before
        // the shortcuts are read.
        host.launch(server.url);
        host.launch(server.url);
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // Registration may finish off the test thread, so the list is polled up to 50 times at 100
        // ms, about 5 seconds, before the assertions run on whatever it holds.
        for (int i = 0; i < 50 && shortcuts.getDynamicShortcuts().isEmpty(); i++) Thread.sleep(100);
        List<String> labels = new ArrayList<>();
        for (ShortcutInfo shortcut : shortcuts.getDynamicShortcuts()) {
            labels.add(shortcut.getShortLabel().toString());
            // Every dynamic shortcut must target SplashActivity by class name, whatever its label.
            assertEquals(SplashActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
        }
        // The labels are compared as a list, so the order getDynamicShortcuts returns them in
        // matters.
        assertEquals(List.of("Sunday Sermon", "Plan a Visit"), labels);
    }

    @Test
    public void fiveQuickTapsOnTheMenuBadgeOpenTheDiagnostics() {
        AppHost host = new AppHost();
        Activity screen = host.launch(server.url);
        View badge = screen.findViewById(R.id.app_menu_badge_container);
        long time = SystemClock.uptimeMillis();
        // Each tap is a DOWN at time t and an UP at t+50, and taps are 100 ms apart, so the five
        // taps span t to t+450 ms in the event times that the badge reads.
        for (int i = 0; i < 5; i++, time += 100) {
            badge.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
            badge.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        }

        Activity debug = host.settle();

        assertEquals(DebugActivity.class, debug.getClass());
        // The diagnostics must list the app key label and value, and push_token_url with this
        // server's own push path, which ties the shown settings to this test's server.
        assertTrue(AppHost.texts(debug).toString(), AppHost.texts(debug).containsAll(List.of("current app key", "JF2Q5K", "push_token_url", server.url + "/v2/push")));
    }
}
