/*
 * Tests the jobs that end with the app handing an intent to the system. Each test drives the app
 * through AppHost against the PlatformServer rule, taps visible texts as a user would, and reads
 * the next intent the shadow application recorded as started. open registers a messaging app
 * before launch, so the share menus have an app to list. handedOn and share must follow an open in
 * the same test, because they read the intent queue right after the final tap.
 */
package com.lanmetra.thechurchapp.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.SubMenu;

import androidx.appcompat.widget.ActionMenuView;

import com.lanmetra.thechurchapp.ligonier.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The jobs that end in an intent handed to the system (email, phone, share, feedback), reached from Home's
 * "Contact & Share" row on the stand-in platform server (stubs/server). The device has a messaging app that takes
 * shared text (and the host's browser). A tall screen keeps all of Home's rows in view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ActionJobsTest {
    /**
     * As a JUnit rule, the server runs around each test; server.url gives its base address for
     * launching and for expected links.
     */
    @Rule
    public final PlatformServer server = new PlatformServer();
    /**
     * AppHost keeps the activities it started, so each test instance gets a fresh one.
     */
    private final AppHost host = new AppHost();

    /** Launches the app and taps TAPS in turn; the screen then showing. */
    private Activity open(String... taps) throws Exception {
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The messaging app accepts ACTION_SEND of text/plain, the type the share intents below
        // carry.
        install(apps, new ComponentName("com.example.messages", "com.example.messages.ShareActivity"), Intent.ACTION_SEND, "text/plain");
        return host.reach(server.url, taps);
    }

    private static void install(ShadowPackageManager apps, ComponentName activity, String action, String type) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity intents only resolve to filters with CATEGORY_DEFAULT, so without it
        // the app would not be listed.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        // The activity is registered first, and the filter is then added to that existing entry.
        apps.addActivityIfNotPresent(activity);
        apps.addIntentFilterForActivity(activity, filter);
    }

    /** Taps TEXT on SCREEN; the intent the app then hands to the system. */
    private static Intent handedOn(Activity screen, String text) {
        // On failure, the message lists the screen's visible texts so a renamed row is easy to
        // spot.
        assertTrue(text + " not in " + AppHost.texts(screen), AppHost.tap(screen, text));
        // No settle runs after the tap, so the intent from the tap is still waiting in the queue
        // to be read here.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps MENU's share item and then the messaging app it lists; the intent the app then hands to the system. */
    private static Intent share(Menu menu) {
        // Performing the share item opens its submenu of apps.
        assertTrue(menu.performIdentifierAction(R.id.menuitem_share, 0));
        SubMenu apps = menu.findItem(R.id.menuitem_share).getSubMenu();
        // Item 0 is picked; the package assertion in the media test confirms it is the messaging
        // app.
        assertTrue(apps.performIdentifierAction(apps.getItem(0).getItemId(), 0));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theEmailRowOffersAnEmailToTheOffice() throws Exception {
        Intent chooser = handedOn(open("Contact & Share"), "Email the Office");
        // The email is wrapped in a chooser; the real ACTION_SEND intent sits in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"office@gracechurch.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Sent from the app", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void thePhoneRowDialsTheNumberDigits() throws Exception {
        Intent dial = handedOn(open("Contact & Share"), "Call the Office");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The tel: data holds only the number's digits.
        assertEquals("tel:5550100100", dial.getDataString());
    }

    @Test
    public void theFeedbackRowOpensTheFeedbackFormInTheBrowser() throws Exception {
        Intent browser = handedOn(open("Contact & Share"), "Send Feedback");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the form's address prefix up to "field139=" is asserted; what follows is not fixed.
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://forms.example/forms/feedback/def/field139="));
    }

    @Test
    public void theMediaDetailsShareMenuSendsTheTextAndLink() throws Exception {
        Activity screen = open("Contact & Share", "Share a Sermon");
        // Media detail shows its share menu in an ActionMenuView in its layout, while the other
        // screens use the activity's options menu.
        Intent sent = share(((ActionMenuView) screen.findViewById(R.id.detail_share_action_menu_view)).getMenu());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.messages", sent.getComponent().getPackageName());
        // The expected text is built from server.url, so it matches whatever address the server
        // runs at.
        assertEquals("Listen to The Sower and the Seed " + server.url + "/feeds/sermon.xml", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theEventDetailsShareMenuSendsTextAndHtml() throws Exception {
        Activity screen = open("Contact & Share", "Share an Event");
        Intent sent = share(shadowOf(screen).getOptionsMenu());
        assertEquals("Join us on Christmas Eve " + server.url + "/feeds/christmas.xml", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Events send an HTML version next to the plain text.
        assertEquals("<b>Join us</b> on Christmas Eve", sent.getStringExtra(Intent.EXTRA_HTML_TEXT));
    }

    @Test
    public void theReaderPostsShareMenuSendsThePostsActionSheet() throws Exception {
        Activity screen = open("Contact & Share", "Read a Devotional", "Good Soil");
        Intent sent = share(shadowOf(screen).getOptionsMenu());
        // A reader post shares its page address, not a feed address.
        assertEquals("Read Good Soil " + server.url + "/pages/beliefs.html", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theNotesShareMenuSendsTheNoteAsTextAndHtml() throws Exception {
        Activity screen = open("Contact & Share", "A Shared Note");
        Intent sent = share(shadowOf(screen).getOptionsMenu());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // Only the note's start and one entry are checked, so the rest of the text may change.
        assertTrue(text, text.startsWith("Prayer list") && text.contains("The Smith family"));
        assertTrue(sent.getStringExtra(Intent.EXTRA_HTML_TEXT), sent.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("<b>Prayer list</b>"));
    }
}
