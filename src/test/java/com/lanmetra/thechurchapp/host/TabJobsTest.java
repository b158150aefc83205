/*
 * Robolectric tests that launch the app against the server of a PlatformServer, move through the
 * bottom tab bar and its screens by tapping visible text, and check what each screen shows or what
 * the server received. Every step ends with host.settle(), and the Activity it returns is used as
 * the screen now in front. Sign-in is driven by posting the provider's form directly and then
 * reporting the finished page to the WebView client. Settings uploads are checked by reading
 * /v2/settings back from the server.
 */
package com.lanmetra.thechurchapp.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import com.lanmetra.thechurchapp.auth.AuthActivity;
import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ComponentRegistry;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of the About and Visit tabs, reached from the start as a user does, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TabJobsTest {
    @Rule
    public final PlatformServer server = new PlatformServer();
    /**
     * JUnit creates a new test instance for each test, so each test gets its own host as well as
     * its own server.
     */
    private final AppHost host = new AppHost();

    /**
     * Launches the app at the server's address and selects every tab whose title equals NAME; if
     * no title matches, the launch screen is settled and returned unchanged, so the caller's later
     * assertions fail.
     */
    private Activity openTab(String name) {
        Activity screen = host.launch(server.url);
        BottomNavigationView bar = screen.findViewById(R.id.bottom_tabbar);
        Menu tabs = bar.getMenu();
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.getItem(i).getTitle().toString().equals(name)) bar.setSelectedItemId(tabs.getItem(i).getItemId());
        }
        return host.settle();
    }

    private Activity tap(Activity screen, String text) {
        // The failure message lists the texts the screen shows, so a missed tap reports what was
        // there instead.
        assertTrue(text + " in " + AppHost.texts(screen), AppHost.tap(screen, text));
        return host.settle();
    }

    /** Presses back and lets the closing screen pause, as the system does (the host only starts screens). */
    private Activity back(Activity screen) {
        screen.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        return host.settle();
    }

    /**
     * Reads PATH from the server with a plain URL stream, outside the app, and decodes it as
     * UTF-8; try-with-resources closes the stream.
     */
    private String get(String path) throws Exception {
        try (InputStream in = new URL(server.url + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Depth-first search that checks the view itself before its children, in child order; returns
     * the first match, or null when the tree holds none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Passes when every text is among the shown texts; a text listed twice needs to appear only
     * once here, unlike showsAll in OldScreensTest.
     */
    private static void assertShows(Activity screen, String... texts) {
        List<String> shown = AppHost.texts(screen);
        assertTrue(shown.toString(), shown.containsAll(List.of(texts)));
    }

    @Test
    public void visitListsTheLocationsAndOpensOnesDetail() {
        Activity screen = openTab("Visit");
        assertShows(screen, "Main Campus", "North Campus");

        Activity detail = tap(screen, "North Campus");
        assertShows(detail, "42 Oak Avenue Springfield", "Sundays 10 AM", "555-0111");
    }

    /** Play services reported present, as on a device with Google's apps. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Answers SUCCESS for any context, and only tests naming this class in @Config get it.
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void withPlayServicesVisitShowsTheMapWithTheLocationsInItsDrawer() {
        Activity screen = openTab("Visit");
        // isShown checks visibility up the whole view tree, so the drawer must be visible and not
        // merely present.
        assertTrue(screen.findViewById(R.id.drawer).isShown());
        ViewGroup list = screen.findViewById(R.id.recycler_view);
        StringBuilder rows = new StringBuilder();
        // Only rows the RecyclerView has laid out are its children, so the locations must fit
        // within the laid-out area.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each title is followed by a bar, so contains("Main Campus|") needs a row title that
            // ends in Main Campus.
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText()).append('|');
        }
        assertTrue(rows.toString(), rows.toString().contains("Main Campus|") && rows.toString().contains("North Campus|"));
    }

    @Test
    public void inboxListsTheMessagesAndOpensOne() {
        Activity inbox = tap(openTab("About"), "Inbox");
        assertShows(inbox, "Christmas Eve service moved to 6 PM", "Food drive this Saturday");

        Activity message = tap(inbox, "Food drive this Saturday");
        assertShows(message, "Bring canned goods to the North Campus from 9 to noon.", "Outreach");
    }

    /** Opens Settings from About and turns on the Prayer Requests notifications. */
    private Activity turnOnPrayerRequests() {
        Activity settings = tap(openTab("About"), "Settings");
        assertShows(settings, "Announcements", "Prayer Requests");
        ViewGroup list = settings.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // contentEquals compares the switch row's CharSequence text without converting it; a
            // row that is absent means no click happens and the later server check fails.
            if ("Prayer Requests".contentEquals(((TextView) row.findViewById(R.id.row_name)).getText())) {
                // A click flips the switch, so it turns Prayer Requests on only if it starts off.
                row.findViewById(R.id.toggle_switch).performClick();
            }
        }
        return settings;
    }

    private void assertPrayerRequestsSent() throws Exception {
        // The server answers with a JSON array of every settings post it received; only the last
        // one is checked, so an earlier post carrying the value does not count.
        JsonArray sent = JsonParser.parseString(get("/v2/settings")).getAsJsonArray();
        JsonArray states = sent.get(sent.size() - 1).getAsJsonObject().getAsJsonArray("settings");
        // The match is on exact serialized text, so field order and the null appkey must be
        // exactly as written.
        assertTrue(states.toString(), states.toString().contains("{\"feature\":\"notifications_channel\",\"sapid\":\"prayer\",\"appkey\":null,\"value\":true}"));
    }

    @Test
    public void aChangedSettingIsSentToTheServer() throws Exception {
        // back pauses the settings screen, and the check expects the change to have been uploaded
        // by then.
        back(turnOnPrayerRequests());
        assertPrayerRequestsSent();
    }

    @Test
    public void aSettingWhoseUploadFailedIsSentWhenSettingsPausesAgain() throws Exception {
        Activity settings = turnOnPrayerRequests();
        // With the server down, the upload made on this pause fails.
        server.stop();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(settings); // the user leaves the app while offline
        host.settle();
        // restart reuses the same port, so the address the app holds still reaches it, and it
        // begins with nothing posted, so the final check sees only what the later pause sent.
        server.restart();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(settings); // and comes back online
        // onPostResume is protected on Activity, hence the reflective call.
        ReflectionHelpers.callInstanceMethod(settings, "onPostResume"); // where the screen resumes its fragments
        back(settings);
        assertPrayerRequestsSent();
    }

    /** Signs in with the church's account from the PICKER: the user fills in its page's form, the browser follows the answer. */
    private Activity signIn(Activity picker) throws Exception {
        Activity signInScreen = tap(picker, "Sign in with Grace Account");
        assertEquals(AuthActivity.class, signInScreen.getClass());
        WebView page = find(signInScreen.getWindow().getDecorView(), WebView.class);
        AuthProvider provider = ComponentRegistry.INSTANCE.getSettings().getCurrentApp().getAuthManager().getProvider("grace");
        // The form is posted straight to the provider's authUrl over HttpURLConnection instead of
        // through the WebView, with the account fields as a form body.
        HttpURLConnection form = (HttpURLConnection) new URL(provider.authUrl).openConnection();
        form.setDoOutput(true);
        form.getOutputStream().write("user=ann&password=grace".getBytes(StandardCharsets.UTF_8));
        // Getting the response code makes the request happen; getURL then gives the address
        // reached after any redirects, which is what the client is told has finished loading.
        assertEquals(200, form.getResponseCode());
        shadowOf(page).getWebViewClient().onPageFinished(page, form.getURL().toString());
        return host.settle();
    }

    @Test
    public void theNotesAskForSignInAndOpenOnceSignedIn() throws Exception {
        Activity notes = signIn(tap(openTab("About"), "My Notes"));

        // Sign-in counts only if the app's auth manager now records the grace provider as logged
        // in.
        assertTrue(ComponentRegistry.INSTANCE.getSettings().getCurrentApp().getAuthManager().isLoggedIn("grace"));
        assertTrue(notes.findViewById(R.id.createNoteButton).isShown());
    }

    @Test
    public void theNotesWithSignInCancelledShowThatSignInIsRequired() {
        Activity signInScreen = tap(openTab("About"), "My Notes");
        back(signInScreen);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(signInScreen); // then closes, as the system does

        assertShows(host.settle(), "Sign in required", "Please sign in to view this content.");
    }

    @Test
    public void googleSignInThatNeverConnectsReturnsToTheNotesSignedOut() {
        // The first tap opens the sign-in picker from My Notes, the second chooses Google, and
        // settle returns whatever screen ends up in front.
        Activity notes = tap(tap(openTab("About"), "My Notes"), "Sign in with Google");
        assertShows(notes, "Sign in required", "Please sign in to view this content.");
    }

    @Test
    public void aNoteWrittenIsStoredOnTheServerAndListed() throws Exception {
        Activity notes = signIn(tap(openTab("About"), "My Notes"));
        notes.findViewById(R.id.createNoteButton).performClick();
        Activity note = host.settle();
        // The editor is found before back, because the answer below goes to the callback of the
        // last evaluateJavascript call made on this WebView.
        WebView editor = find(note.getWindow().getDecorView(), WebView.class);

        back(note);
        // the note page answers the screen's request for what was typed
        shadowOf(editor).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"title\":\"Prayer list\",\"markdown\":\"The Smith family\"}");
        Activity list = host.settle();

        // The list must show both the title and the body text sent in the answer.
        assertShows(list, "Prayer list", "The Smith family");
    }

    @Test
    public void aboutThisAppShowsTheApp() {
        Activity app = tap(openTab("About"), "About This App");
        assertShows(app, "Grace Community Church", "Main Street since 1952");
    }
}
