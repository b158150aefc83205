/*
 * Reaches rows of the Home and News tabs through AppHost and checks the screen each opens. These
 * cover media playback through the MediaItem singleton, a download from the media screen's action
 * sheet, and the event, browser, PDF, grid, carousel and reader screens. ShadowPageWebView appends
 * every URL reaching loadUrl(url, headers) to a static list, and setUp clears it before each test,
 * so assertions can see pages loaded anywhere in a flow, data: URLs included. One test drives
 * RssParser and RssHandler directly, without the app.
 */
package com.lanmetra.thechurchapp.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.lanmetra.thechurchapp.handlers.browser.BrowserActivity;
import com.lanmetra.thechurchapp.handlers.pdf.PDFHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.thechurchapp.media.MediaActivity;
import com.lanmetra.thechurchapp.media.MediaDownloadsActivity;
import com.lanmetra.thechurchapp.handlers.reader.ReaderPostActivity;
import com.lanmetra.thechurchapp.handlers.rss.FeedItem;
import com.lanmetra.thechurchapp.handlers.rss.RssHandler;
import com.lanmetra.thechurchapp.handlers.rss.RssParser;
import com.lanmetra.thechurchapp.media.MediaItem;
import com.lanmetra.util.AssetUtil;
import com.lanmetra.util.MediaPlayerState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The rows of the Home and News tabs and what they open, reached from the launcher as a user does, against the
 * stand-in platform server (stubs/server). A tall screen keeps all of Home's rows in view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp", shadows = MediaJobsTest.ShadowPageWebView.class)
public class MediaJobsTest {
    @Rule
    public final PlatformServer server = new PlatformServer();
    /**
     * A field initializer; JUnit makes a new instance per test, so each test gets its own AppHost.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        // pages is static and outlives a test, so clearing it first keeps one test's loads out of
        // the next one's assertions.
        ShadowPageWebView.pages.clear();
    }

    /** Whether the player plays, once the start of playback (a moment after the screen shows) had its time. */
    private static boolean playing() throws InterruptedException {
        // The loop polls up to 100 times, each a 50 ms real sleep plus 100 ms of main-looper time,
        // about 5 real and 10 looper seconds in all. It returns the final isPlaying whether or not
        // playback began.
        for (int i = 0; i < 100 && !MediaItem.getInstance().isPlaying(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return MediaItem.getInstance().isPlaying();
    }

    /** Launches the app and taps TAPS in turn; the screen then showing. */
    private Activity open(String... taps) {
        return host.reach(server.url, taps);
    }

    @Test
    public void theAudioRowOpensTheMediaScreenAndPlaysThePlaylist() throws Exception {
        Activity screen = open("Sermon Series");
        assertEquals(MediaActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("The Beginning of the Gospel"));
        // The state must already be Started when the screen is reached, before any looper time is
        // given to playback.
        assertEquals(MediaPlayerState.Started, MediaItem.getInstance().getState());
        assertTrue(playing());
        // The whole series is queued, a playlist of 2, not only the tapped episode.
        assertEquals(2, MediaItem.getInstance().getPlaylistSize());
    }

    @Test
    public void theDetailsListenButtonPlaysTheSermon() throws Exception {
        Activity screen = open("Sunday Sermon", "Listen");
        assertEquals(MediaActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("The Sower and the Seed"));
        assertTrue(playing());
    }

    @Test
    public void theVideoRowPlaysInTheVideoFrame() throws Exception {
        Activity screen = open("Sermon Video");
        assertEquals(MediaActivity.class, screen.getClass());
        assertTrue(playing());
        // isShown needs the frame and each of its ancestors visible, so a hidden video frame fails
        // here even while playback runs.
        assertTrue(screen.findViewById(R.id.video_frame).isShown());
    }

    @Test
    public void aDownloadFromTheMediaScreenIsListedInDownloads() {
        Activity screen = open("Sermon Series");
        // The action sheet is opened twice: first to tap Download, then to find the Downloaded
        // entry, which must be present once the download has been taken.
        screen.findViewById(R.id.media_action_menu_button).performClick();
        host.settle();
        assertTrue(tapInDialog("Download"));
        host.settle();
        screen.findViewById(R.id.media_action_menu_button).performClick();
        host.settle();
        assertTrue(tapInDialog("Downloaded"));
        screen = host.settle();
        assertEquals(MediaDownloadsActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).toString(), AppHost.texts(screen).contains("The Beginning of the Gospel"));
    }

    @Test
    public void theEventRowShowsTheEventsTitleAndDate() {
        List<String> texts = AppHost.texts(open("Christmas Service"));
        assertTrue(texts.toString(), texts.contains("Christmas Eve Service"));
        // The date line is matched only up to the hour, so what follows it on screen does not
        // affect the result.
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.startsWith("Thursday, December 24, 2026, 6:00")));
    }

    @Test
    public void theBrowserRowLoadsThePage() {
        Activity screen = open("Our Beliefs");
        assertEquals(BrowserActivity.class, screen.getClass());
        assertTrue(ShadowPageWebView.pages.toString(), ShadowPageWebView.pages.contains(server.url + "/pages/beliefs.html"));
    }

    @Test
    public void aPageLinkToAScreenWithAValuelessParameterOpensTheScreen() {
        Activity screen = open("Our Beliefs");
        WebView page = screen.findViewById(R.id.browser_webview);
        // This calls the browser's WebViewClient as the WebView would for a link; true means the
        // app handles the URL itself. The last parameter, autoplay, has no '=' or value, which is
        // the case named by the test.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "lanmetra://rss?link=" + server.url + "/feeds/news.rss&autoplay"));
        List<String> texts = AppHost.texts(host.settle());
        assertTrue(texts.toString(), texts.contains("Food Drive This Saturday"));
    }

    @Test
    public void thePdfRowDownloadsThePdfAndHandsItToAViewer() throws Exception {
        Activity screen = open("Weekly Bulletin");
        assertTrue(AppHost.tap(screen, "Open PDF"));
        // The next start recorded by Robolectric must be the viewer intent for the downloaded PDF.
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The file is read back from the download directory under PDFHandler.TEMP_FILENAME, and
        // its first bytes must be the %PDF header, so real PDF content was saved.
        File pdf = new File(AssetUtil.getDownloadDirectory(), PDFHandler.TEMP_FILENAME);
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII).startsWith("%PDF"));
    }

    @Test
    public void theNewsTabListsTheFeedAndAnItemOpens() {
        Activity screen = host.launch(server.url);
        BottomNavigationView tabs = screen.findViewById(R.id.bottom_tabbar);
        // Item 1 is the second tab. Its menu item id is also the view id of its button in the bar,
        // so the click goes through the tab view itself rather than setSelectedItemId.
        tabs.findViewById(tabs.getMenu().getItem(1).getItemId()).performClick();
        screen = host.settle();
        List<String> texts = AppHost.texts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of("Food Drive This Saturday", "New Members Class")));

        assertTrue(AppHost.tap(screen, "New Members Class"));
        screen = host.settle();
        assertEquals(BrowserActivity.class, screen.getClass());
        // The item's page is loaded as a data:text/html URL. With none recorded, the "," default
        // gives substring(1) = "" and so an empty html, and the assertion fails with a message
        // instead of throwing.
        String page = ShadowPageWebView.pages.stream().filter(loaded -> loaded.startsWith("data:text/html")).findFirst().orElse(",");
        // Everything after the first comma is the Base64 payload. The MIME decoder is used because
        // it skips line breaks in the encoded text.
        String html = new String(Base64.getMimeDecoder().decode(page.substring(page.indexOf(",") + 1)), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("A four-week class starts in January.") && html.contains(server.url + "/pages/members.html"));
    }

    @Test
    public void aNewsItemWithoutSomeElementsKeepsNoneOfTheItemBefore() {
        RssHandler news = new RssHandler();
        // Item A has a link and a description, while item B has neither. B's null link and body
        // then show that the handler starts each item empty rather than carrying over A's values.
        new RssParser().parse("<rss><channel><item><title>A</title><link>http://church.example/a</link><description>About A</description></item>"
                + "<item><title>B</title></item></channel></rss>", news);
        FeedItem second = news.messages.get(1);
        assertEquals(null, second.getLink());
        assertEquals(null, second.getBody());
        // The page built for B still carries its title with no link or body.
        assertTrue(second.buildHtmlPage().contains("B"));
    }

    @Test
    public void theGridRowOpensItsTableAndASubtabsRowShowsItsTabs() {
        // All three texts must be on screen after the Media Library and Ministries taps.
        List<String> texts = AppHost.texts(open("Media Library", "Ministries"));
        assertTrue(texts.toString(), texts.containsAll(List.of("Pages", "Updates", "Food Drive")));
    }

    @Test
    public void theCarouselShowsThePhotosCaption() {
        List<String> texts = AppHost.texts(open("Media Library", "Featured"));
        assertTrue(texts.toString(), texts.contains("Easter sunrise service on the church lawn."));
    }

    @Test
    public void theReaderOpensAPostWithItsPage() {
        // The taps reach the Reading entry and then the Our Beliefs post, which must load the same
        // beliefs page that the browser row loads.
        Activity post = open("Media Library", "Reading", "Our Beliefs");
        assertEquals(ReaderPostActivity.class, post.getClass());
        assertTrue(ShadowPageWebView.pages.toString(), ShadowPageWebView.pages.contains(server.url + "/pages/beliefs.html"));
    }

    /** Keeps the pages loaded in web views: Robolectric keeps only the last URL, a later script included. */
    @Implements(WebView.class)
    public static class ShadowPageWebView extends ShadowWebView {
        /**
         * Static, so every WebView in a test appends to the same list in load order.
         */
        static final List<String> pages = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            // The URL is recorded before the superclass runs, so it stays listed even after a
            // later load replaces the shadow's last URL.
            pages.add(url);
            super.loadUrl(url, headers);
        }
    }

    /** Taps the item showing TEXT in the list of the dialog last shown (the media screen's action sheet). */
    private static boolean tapInDialog(String text) {
        // Only the most recent dialog is searched, so the action sheet must be the last dialog
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = AppHost.find(dialog.getWindow().getDecorView(), text);
        // find may return a view nested inside a list row, so the walk climbs parents until the
        // parent is an AdapterView, which makes the current view the row. A parent that is not a
        // View, such as the view root, ends the walk with null.
        while (view != null && !(view.getParent() instanceof AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        // The method returns false when the text is absent or not inside any AdapterView, so the
        // caller can assert on the result.
        if (view == null) return false;
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        // The click is given the row's position and its adapter id, the arguments an item click
        // listener gets from a real tap.
        return list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }
}
