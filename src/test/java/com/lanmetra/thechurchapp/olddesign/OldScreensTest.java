/*
 * Robolectric tests that build the older design's screens from intents, mostly the ones
 * NavigationHandler produces from a handler name and a server URL, and wait until each screen
 * shows the expected texts. assertShows does the building: it checks that the intent targets the
 * expected class and resolves in the manifest, sets the activity up, then idles the main looper
 * for up to 20 seconds until the texts appear. Tabbed screens are entered through the content
 * intents of their TabHost specs, and activities that a screen starts are taken from the
 * application's started-activity queue.
 */
package com.lanmetra.thechurchapp.olddesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.lanmetra.facebook.FacebookLoginDialogListener;
import com.lanmetra.facebook.FacebookPostActivity;
import com.lanmetra.thechurchapp.AppDetailActivity;
import com.lanmetra.thechurchapp.AudioPlayerService;
import com.lanmetra.thechurchapp.AuthenticationActivity;
import com.lanmetra.thechurchapp.BibleActivity;
import com.lanmetra.thechurchapp.BibleBookActivity;
import com.lanmetra.thechurchapp.BibleChapterActivity;
import com.lanmetra.thechurchapp.BibleMenuActivity;
import com.lanmetra.thechurchapp.BibleTranslationActivity;
import com.lanmetra.thechurchapp.BrowserActivity;
import com.lanmetra.thechurchapp.CarouselTableActivity;
import com.lanmetra.thechurchapp.DetailActivity;
import com.lanmetra.thechurchapp.EmptyActivity;
import com.lanmetra.thechurchapp.EventActivity;
import com.lanmetra.thechurchapp.FailureActivity;
import com.lanmetra.thechurchapp.FeaturedGroupedTableActivity;
import com.lanmetra.thechurchapp.GroupedTableActivity;
import com.lanmetra.thechurchapp.HeaderGroupedTableActivity;
import com.lanmetra.thechurchapp.HeaderPlainTableActivity;
import com.lanmetra.thechurchapp.LocationDetailActivity;
import com.lanmetra.thechurchapp.LocationsActivity;
import com.lanmetra.thechurchapp.LocationsMapActivity;
import com.lanmetra.thechurchapp.LocationsNearbyActivity;
import com.lanmetra.thechurchapp.MessageActivity;
import com.lanmetra.thechurchapp.MoreActivity;
import com.lanmetra.thechurchapp.NavigationHandler;
import com.lanmetra.thechurchapp.NowPlayingActivity;
import com.lanmetra.thechurchapp.NowPlayingDownloadsActivity;
import com.lanmetra.thechurchapp.NowPlayingPlaylistActivity;
import com.lanmetra.thechurchapp.PDFActivity;
import com.lanmetra.thechurchapp.RssListActivity;
import com.lanmetra.thechurchapp.StructureFileSubtabsActivity;
import com.lanmetra.thechurchapp.TableActivity;
import com.lanmetra.thechurchapp.TwitterLoginActivity;
import com.lanmetra.thechurchapp.TwitterTweetActivity;
import com.lanmetra.thechurchapp.VideoActivity;
import com.lanmetra.thechurchapp.host.AppHost;
import com.lanmetra.thechurchapp.host.PlatformServer;
import com.lanmetra.thechurchapp.ligonier.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The older design's screens, each started with the intent its router (or the screen before it) builds, on feeds of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OldScreensTest.LayoutTabActivity.class)
public class OldScreensTest {
    /** Robolectric's TabActivity shadow hands out a detached TabHost; the subtab screens use the one of their layout. */
    @Implements(TabActivity.class)
    public static class LayoutTabActivity extends ShadowActivityGroup {}

    /**
     * The bibleUrl extra handed to the Bible screens, as comma-separated key:value pairs; its
     * language, version, book and chapter are the parts the Bible page URL is expected to end
     * with.
     */
    private static final String BIBLE = "organizationId:42,organization:Grace,audioDisplayUrl:null,book:John,bookDisplayName:John,chapter:3,language:ENG,version:ESV,parameters:null";
    @Rule
    public final PlatformServer server = new PlatformServer();
    /**
     * Used to build intents, resolve them against the manifest, and read the activities that
     * screens start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric runs no bound service by itself: the screens' audio player binds to the service's own binder. */
    private void bindAudioPlayerService() {
        ServiceController<AudioPlayerService> player = Robolectric.buildService(AudioPlayerService.class);
        // onBind(null) takes the binder straight from the service instance; registering it for the
        // component makes any bindService to AudioPlayerService hand that binder back.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class), player.get().onBind(null));
        player.create();
    }

    @Test
    public void olderScreensShowTheirFeeds() throws Exception {
        bindAudioPlayerService();
        // Every media source reports a duration of 1,820,000 ms, which is 30 minutes 20 seconds,
        // and a preparation delay of zero, so players can prepare whatever they are given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1820000, 0));
        // route builds the intent the router makes for that handler name and server path;
        // assertShows checks the intent opens the named class and that the screen shows the texts.
        assertShows(route("plain", "/feeds/home.xml"), TableActivity.class, "Home", "Sunday Sermon", "Christmas Service");
        assertShows(route("grouped", "/feeds/legacy-table.xml"), GroupedTableActivity.class, "Media", "The Sower and the Seed", "The Gospel of Mark");
        assertShows(route("plain header", "/feeds/legacy-table.xml"), HeaderPlainTableActivity.class, "Media", "Christmas Eve Service");
        assertShows(route("grouped header", "/feeds/legacy-table.xml"), HeaderGroupedTableActivity.class, "Media", "Christmas Eve Service");
        assertShows(route("grouped featured", "/feeds/legacy-table.xml"), FeaturedGroupedTableActivity.class, "Sunday Sermon", "Candlelight and carols", "The Gospel of Mark");
        assertShows(route("carousel", "/feeds/legacy-photos.xml"), CarouselTableActivity.class, "Photos", "Easter sunrise service on the church lawn.");
        assertShows(route("rss", "/feeds/news.rss"), RssListActivity.class, "Food Drive This Saturday", "New Members Class");
        assertShows(route("detail", "/feeds/sermon.xml"), DetailActivity.class, "The Sower and the Seed", "Mark 4:1-20. What kind of soil are we?");
        assertShows(route("eventDetail", "/feeds/christmas.xml"), EventActivity.class, "Christmas Eve Service", "Join us for carols, readings and candlelight.");
        assertShows(route("more", "/feeds/about.xml"), MoreActivity.class, "Our Beliefs");
        assertShows(route("audio", "/feeds/series.xml"), NowPlayingActivity.class, "The Beginning of the Gospel", "Pastor John Reed");
        assertShows(new Intent(app, NowPlayingPlaylistActivity.class), NowPlayingPlaylistActivity.class, "The Beginning of the Gospel", "The Sower and the Seed");
        assertShows(new Intent(app, NowPlayingDownloadsActivity.class), NowPlayingDownloadsActivity.class, "The Beginning of the Gospel");
        // With no texts given, assertShows only checks that the screen is built and not finishing;
        // the video address is then read from the VideoView's shadow.
        Activity video = assertShows(route("rtsp", "/media/sower.mp4"), VideoActivity.class);
        assertEquals(server.url + "/media/sower.mp4", shadowOf((VideoView) video.findViewById(R.id.video)).getVideoURIString());
        Activity browser = assertShows(route("internalBrowser", "/pages/beliefs.html"), BrowserActivity.class);
        assertEquals(server.url + "/pages/beliefs.html", shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the PDF is saved to storage
        assertShows(route("pdf", "/pages/bulletin.pdf"), PDFActivity.class, "Open PDF");
        Activity bible = assertShows(route("bible", "/feeds/legacy-bible.xml"), BibleActivity.class, "Bible");
        // Only the suffix is checked here; bibleMenuShowsTheServersBooksChaptersAndTranslations
        // pins the full address.
        assertTrue(shadowOf((WebView) bible.findViewById(R.id.bible_webview)).getLastLoadedUrl().endsWith("/ENG/ESV/John/3"));
        assertShows(new Intent(app, BibleMenuActivity.class).putExtra("bibleUrl", BIBLE), BibleMenuActivity.class, "Books", "Translations");
        assertShows(route("bible books", "/feeds/legacy-bible-books.json", "bibleUrl", BIBLE), BibleBookActivity.class, "Mark", "John");
        assertShows(route("bible translations", "/feeds/legacy-bible-translations.json", "bibleUrl", BIBLE), BibleTranslationActivity.class, "English Standard Version");
        // The chapter screen takes its feed from the intent's data, so its intent is built by hand
        // instead of through route.
        assertShows(new Intent(app, BibleChapterActivity.class).setData(android.net.Uri.parse(server.url + "/feeds/legacy-bible-chapters.json")).putExtra("bibleUrl", BIBLE), BibleChapterActivity.class, "John 1", "John 3");
        assertShows(route("appDetail", "/feeds/legacy-app.xml"), AppDetailActivity.class, "Grace Youth", "Students in grades 6-12");
        Activity locations = assertShows(route("locations", "/feeds/locations.xml"), LocationsActivity.class, "Visit Us", "Map", "Nearby");
        // tab returns the content intent of the Map tab, which Robolectric never starts, so
        // assertShows builds that screen separately.
        Activity map = assertShows(tab(locations, LocationsMapActivity.class), LocationsMapActivity.class);
        // The map's first overlay must hold exactly two items, one for each location in the feed.
        assertEquals(2, ((ItemizedOverlay<?>) ((MapView) map.findViewById(R.id.mapView)).getOverlays().get(0)).size());
        Activity nearby = assertShows(tab(locations, LocationsNearbyActivity.class), LocationsNearbyActivity.class, "Main Campus", "North Campus");
        assertTrue(AppHost.tap(nearby, "North Campus"));
        // The tap only queues the detail intent; it is taken from the application and built here,
        // and its address text keeps a line break between street and city.
        assertShows(shadowOf(app).getNextStartedActivity(), LocationDetailActivity.class, "42 Oak Avenue\nSpringfield", "Sundays 10 AM");
        // Sign In is listed twice, so it must appear as two separate texts on the screen.
        assertShows(route("authenticator", "/feeds/legacy-auth.xml"), AuthenticationActivity.class, "Sign In", "Sign In");
        assertShows(route("subtabs", "/feeds/legacy-subtabs.xml"), StructureFileSubtabsActivity.class, "Messages", "News");
        assertShows(new Intent(app, TwitterLoginActivity.class).putExtra("status", "Easter sunrise"), TwitterLoginActivity.class, "Sign In");
        assertShows(new Intent(app, TwitterTweetActivity.class).putExtra("status", "Easter sunrise"), TwitterTweetActivity.class, "Easter sunrise");
        assertShows(new Intent(app, FacebookPostActivity.class).putExtra("post", "Easter sunrise on the lawn"), FacebookPostActivity.class, "Easter sunrise on the lawn");
        assertShows(new Intent(app, FailureActivity.class), FailureActivity.class, "Something went wrong");
        // MessageActivity is checked only for its error title view, not for any text.
        assertNotNull(assertShows(new Intent(app, MessageActivity.class), MessageActivity.class).findViewById(R.id.error_title));
        assertShows(new Intent(app, EmptyActivity.class), EmptyActivity.class);
    }

    @Test
    public void appDetailsLaunchOpensTheSubApp() throws Exception {
        AppHost host = new AppHost();
        // The app is launched first, so the sub-app opened by Launch replaces the running app's
        // bottom tabs.
        host.launch(server.url);
        assertTrue(AppHost.tap(host.open(route("appDetail", "/feeds/legacy-app.xml")), "Launch"));
        Menu tabs = ((BottomNavigationView) host.settle().findViewById(R.id.bottom_tabbar)).getMenu();
        // The sub-app's first tab must be Youth.
        assertEquals("Youth", tabs.getItem(0).getTitle().toString());
    }

    @Test
    public void bibleMenuShowsTheServersBooksChaptersAndTranslations() throws Exception {
        AppHost host = new AppHost();
        host.launch(server.url);
        Activity bible = host.open(route("bible", "/feeds/legacy-bible.xml"));
        // The full address is pinned: the server's address, then /bible/auto/, then the language,
        // version, book and chapter.
        assertEquals(server.url + "/bible/auto/ENG/ESV/John/3", shadowOf((WebView) bible.findViewById(R.id.bible_webview)).getLastLoadedUrl());
        assertTrue(AppHost.tap(bible, "Bible"));
        Activity menu = host.settle();
        // Clicks the row at position 1, the second row of the book list; the chapter screen it
        // starts is read from the started-activity queue.
        shadowOf(((ListActivity) assertShows(tab(menu, BibleBookActivity.class), BibleBookActivity.class, "Mark", "John")).getListView()).performItemClick(1);
        assertShows(shadowOf(app).getNextStartedActivity(), BibleChapterActivity.class, "John 1", "John 3");
        assertShows(tab(menu, BibleTranslationActivity.class), BibleTranslationActivity.class, "English Standard Version");
    }

    @Test
    public void theTweetScreenCountsWhatIsTypedWithoutAGivenStatus() throws Exception {
        Activity tweet = assertShows(new Intent(app, TwitterTweetActivity.class), TwitterTweetActivity.class);
        ((EditText) tweet.findViewById(R.id.text)).setText("Easter sunrise");
        // The counter shows characters left: "Easter sunrise" has 14 characters, and 126 remains,
        // matching a limit of 140.
        assertEquals("126", ((TextView) tweet.findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void aFacebookSignInOpensThePostOfTheScreenThatAskedForItAlone() throws Exception {
        bindAudioPlayerService();
        Intent photos = route("carousel", "/feeds/legacy-photos.xml");
        assertShows(photos, CarouselTableActivity.class, "Easter sunrise service on the church lawn.");
        // The carousel is built twice from the same intent, so two screens exist that could each
        // ask for a Facebook post.
        Activity sharing = assertShows(photos, CarouselTableActivity.class, "Easter sunrise service on the church lawn.");
        while (shadowOf(app).getNextStartedActivity() != null) ;
        sharing.findViewById(R.id.facebook).performClick();
        // An empty Bundle is passed to onComplete, the call through which the sign-in dialog
        // reports success.
        new FacebookLoginDialogListener().onComplete(new Bundle()); // as Facebook's sign-in dialog reports it
        List<String> posts = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (FacebookPostActivity.class.getName().equals(next.getComponent().getClassName())) posts.add(next.getStringExtra("post"));
        }
        // Exactly one post must open, carrying the caption of the screen whose button was clicked,
        // not one post per screen built.
        assertEquals(List.of("Easter sunrise service on the church lawn."), posts);
    }

    private Intent route(String handler, String path, String... extra) throws Exception {
        NavigationHandler navigation = new NavigationHandler(handler, server.url + path);
        // Reads EXTRA as key and value pairs; the i + 1 bound drops a trailing key that has no
        // value.
        for (int i = 0; i + 1 < extra.length; i += 2) navigation.setExtra(extra[i], extra[i + 1]);
        return navigation.getIntent(app);
    }

    /** The content intent of the tab of SCREEN that starts ACTIVITY (Robolectric's TabHost keeps tabs without starting them). */
    private static Intent tab(Activity screen, Class<? extends Activity> activity) {
        // Robolectric's TabHost shadow keeps its specs in a private tabSpecs field, read here by
        // reflection.
        List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf((TabHost) screen.findViewById(android.R.id.tabhost)), "tabSpecs");
        for (TabHost.TabSpec spec : specs) {
            Intent content = shadowOf(spec).getContentAsIntent();
            if (content.getComponent().getClassName().equals(activity.getName())) return content;
        }
        // Null when no tab of SCREEN starts ACTIVITY.
        return null;
    }

    @SuppressWarnings("unchecked")
    private Activity assertShows(Intent intent, Class<? extends Activity> screen, String... texts) throws Exception {
        // The class check and the manifest lookup both run before the screen is built, so a wrong
        // route or an unregistered screen fails with its own message.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertNotNull("manifest entry of " + screen.getSimpleName(), app.getPackageManager().resolveActivity(intent, 0));
        // The class is loaded by name from the intent's component, and setup runs the screen
        // through create, start, postCreate, resume and visible.
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        List<String> shown = AppHost.texts(activity);
        // Each pass sleeps 50 ms so work on other threads can progress, then runs what is posted
        // to the main looper and re-reads the texts, until all texts show or 20 seconds pass.
        for (long deadline = System.currentTimeMillis() + 20000; !showsAll(shown, texts) && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = AppHost.texts(activity);
        }
        // A screen that finished itself fails even when it showed every text.
        assertTrue(screen.getSimpleName() + " shows " + shown, showsAll(shown, texts) && !activity.isFinishing());
        return activity;
    }

    /** Whether SHOWN holds each of TEXTS (a text named twice must show twice). */
    private static boolean showsAll(List<String> shown, String... texts) {
        // Works on a copy so the caller's list stays untouched; List.remove(Object) drops only the
        // first equal entry, which is what makes each listed text use up one shown text.
        List<String> left = new ArrayList<>(shown);
        for (String text : texts) if (!left.remove(text)) return false;
        return true;
    }
}
