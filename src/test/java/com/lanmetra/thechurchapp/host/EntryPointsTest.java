/*
 * Enters the app from outside its launcher, against the PlatformServer rule's local server. The
 * entry points are a VIEW intent carrying a custom-scheme link, a messaging intent handed straight
 * to PushIntentService, and a navigation started after the server is stopped. openDeepLink
 * launches the app first, so each link lands on a running app. The push test follows the shown
 * notification through its content intent to the opened screen, then polls the server's metrics
 * endpoint for the recorded open.
 */
package com.lanmetra.thechurchapp.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.lanmetra.thechurchapp.api.PushIntentService;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.ligonier.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ways into the app besides its launcher (deep links, push notifications) and the screen of a failed load, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
    @Rule
    public final PlatformServer server = new PlatformServer();

    /** Starts the app, then opens the app's deep link to HANDLER with the feed at PATH; the screen then showing. */
    private Activity openDeepLink(String handler, String path) {
        AppHost host = new AppHost();
        host.launch(server.url);
        // The action is JSON with handler and url, built by plain concatenation, so neither
        // argument may contain a quote. For example, detail and /feeds/sermon.xml give
        // {"handler":"detail","url":"<server.url>/feeds/sermon.xml"}.
        String action = "{\"handler\":\"" + handler + "\",\"url\":\"" + server.url + path + "\"}";
        // The JSON bytes go into the link path as URL-safe Base64 with no wrapping, so no '+', '/'
        // or newline can split or break the path.
        Uri link = Uri.parse("sapjf2q5k://sap/" + Base64.encodeToString(action.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
        // The BROWSABLE category is added as a link opened from a browser carries it.
        return host.open(new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void deepLinkOpensTheHandlerItCarries() {
        Activity screen = openDeepLink("detail", "/feeds/sermon.xml");

        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("The Sower and the Seed"));
    }

    @Test
    public void deepLinkToATabShowsThatTabSelected() {
        Activity screen = openDeepLink("locations", "/feeds/locations.xml");

        BottomNavigationView tabs = screen.findViewById(R.id.bottom_tabbar);
        // The selected tab is identified by its title, looked up through the selected item id.
        assertEquals("Visit", tabs.getMenu().findItem(tabs.getSelectedItemId()).getTitle().toString());
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).containsAll(List.of("Main Campus", "North Campus")));
    }

    @Test
    public void pushShowsANotificationWhoseTapReportsItAndOpensItsAction() throws Exception {
        AppHost host = new AppHost();
        host.launch(server.url);
        // The extras shape a data message: m1 is the id the metrics report must mention later,
        // metrics_url points at this server, and actions holds one entry naming the detail handler
        // and the sermon feed.
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("id", "m1").putExtra("title", "New sermon").putExtra("message", "Listen to Sunday's sermon")
                .putExtra("metrics_url", server.url + "/v2/metrics/push")
                .putExtra("actions", "[{\"handler\":\"detail\",\"url\":\"" + server.url + "/feeds/sermon.xml\"}]");
        // The service is built and given the intent through Robolectric directly, not through
        // Firebase delivery.
        Robolectric.buildService(PushIntentService.class, push).create().startCommand(0, 1);

        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // The notification may be posted from another thread or a main-looper task, so the loop
        // sleeps 50 ms and drains the main looper until one appears or 10 seconds pass; exactly
        // one is then required.
        for (long deadline = System.currentTimeMillis() + 10000; shown.isEmpty() && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = shadowOf(notifications).getAllNotifications();
        }
        assertEquals(1, shown.size());
        assertEquals("New sermon", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Sending the content PendingIntent plays the part of the user's tap on the notification.
        shown.get(0).contentIntent.send();
        Activity screen = host.settle();

        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("The Sower and the Seed"));
        String received = "";
        // The metrics endpoint is read back with GET and retried every 100 ms for up to 10 seconds
        // until it mentions "opened". The final check needs both "opened" and "m1".
        for (long deadline = System.currentTimeMillis() + 10000; !received.contains("\"opened\"") && System.currentTimeMillis() < deadline; Thread.sleep(100)) {
            try (InputStream in = new URL(server.url + "/v2/metrics/push").openStream()) {
                received = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        assertTrue(received, received.contains("\"opened\"") && received.contains("\"m1\""));
    }

    @Test
    public void aFeedThatCantBeLoadedShowsTheErrorScreenWithItsRetry() throws Exception {
        AppHost host = new AppHost();
        Activity main = host.launch(server.url);
        // The server process is stopped after launch, so the loaded main screen stays while any
        // new request to server.url fails.
        server.stop();
        // The navigation is started directly with the more handler rather than by a tap, so the
        // failure comes from the feed request alone.
        NavigationHandler.CreateHandler("more", server.url + "/feeds/about.xml").navigate(main);

        Activity screen = host.settle();

        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).containsAll(List.of("Something went wrong", "Please check your connection and try again.")));
        // Only the presence of a click listener on the retry button is checked; pressing it is not
        // exercised.
        assertTrue(screen.findViewById(R.id.error_button).hasOnClickListeners());
    }
}
