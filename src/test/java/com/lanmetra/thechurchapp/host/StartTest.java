/*
 * Launches the app through AppHost against the PlatformServer rule and checks the first screen.
 * One test reads the bottom bar's tab titles and the first tab's row texts, then taps a row and
 * settles on its detail screen. The other sets the shared NetworkStatusMonitor singleton offline,
 * advances the main looper, and checks the connection bar before and after its arrow is tapped.
 * That test restores the monitor in a finally block, because INSTANCE is process-wide and later
 * tests would otherwise see it offline.
 */
package com.lanmetra.thechurchapp.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.NetworkStatusMonitor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, from the launcher, against the stand-in platform server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final PlatformServer server = new PlatformServer();

    @Test
    public void startShowsTheTabsOfTheStructureAndTheFirstTabsRows() {
        AppHost host = new AppHost();
        Activity screen = host.launch(server.url);
        assertEquals(MainActivity.class, screen.getClass());
        // Titles are read in menu index order, so the equality below checks the order of the tabs
        // as well as their names.
        Menu tabs = ((BottomNavigationView) screen.findViewById(R.id.bottom_tabbar)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) titles.add(tabs.getItem(i).getTitle().toString());
        assertEquals(List.of("Home", "News", "About", "Visit"), titles);
        List<String> texts = AppHost.texts(screen);
        // containsAll ignores row order and extra rows, and the message prints every text on
        // screen when a row is missing.
        assertTrue(texts.toString(), texts.containsAll(List.of("Sunday Sermon", "Christmas Service")));

        assertTrue(AppHost.tap(screen, "Sunday Sermon"));
        Activity detail = host.settle();
        assertTrue(AppHost.texts(detail).toString(), AppHost.texts(detail).contains("The Sower and the Seed"));
    }

    @Test
    public void lostInternetShowsTheBoundConnectionBarWhichCollapses() {
        Activity screen = new AppHost().launch(server.url);
        NetworkStatusMonitor.INSTANCE.setInternetValidated(false);
        try {
            // idleFor advances the main looper's clock by 3 seconds and runs the tasks that fall
            // due, giving delayed UI updates time to show the bar.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            View bar = screen.findViewById(R.id.connection_bar);
            TextView message = bar.findViewById(R.id.connection_bar_message);
            View arrow = bar.findViewById(R.id.connection_bar_expand_arrow);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals("Trying to connect...", message.getText().toString());
            assertEquals(180f, arrow.getRotation(), 0f);

            arrow.performClick();
            // idle runs only the tasks already due, without moving the clock, which is enough for
            // the click's rotation and height change.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0f, arrow.getRotation(), 0f);
            assertEquals(screen.getResources().getDimensionPixelSize(R.dimen.connection_bar_height_minimized), ((View) message.getParent()).getLayoutParams().height);
        } finally {
            // The monitor is restored and the looper run again even when an assertion above fails.
            NetworkStatusMonitor.INSTANCE.setInternetValidated(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
    }
}
