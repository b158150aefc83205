package com.lanmetra.thechurchapp.olddesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.lanmetra.thechurchapp.AudioPlayerService;
import com.lanmetra.thechurchapp.DetailActivity;
import com.lanmetra.thechurchapp.MoreActivity;
import com.lanmetra.thechurchapp.NavigationHandler;
import com.lanmetra.thechurchapp.RssListActivity;
import com.lanmetra.thechurchapp.TableActivity;
import com.lanmetra.thechurchapp.host.AppHost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The older design's screens, each started with the intent its router builds for a feed on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    private Process server;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = new ProcessBuilder("python3", "stubs/server/server.py", "0").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        url = line.substring(line.indexOf("http://"));
    }

    @After
    public void stopServer() {
        server.destroy();
    }

    @Test
    public void olderScreensShowTheirFeeds() throws Exception {
        // Robolectric runs no bound service by itself: the screens' audio player binds to the service's own binder.
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<AudioPlayerService> player = Robolectric.buildService(AudioPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class), player.get().onBind(null));
        player.create();
        assertShows("plain", "/feeds/home.xml", TableActivity.class, "Home", "Sunday Sermon", "Christmas Service");
        assertShows("rss", "/feeds/news.rss", RssListActivity.class, "Food Drive This Saturday", "New Members Class");
        assertShows("detail", "/feeds/sermon.xml", DetailActivity.class, "The Sower and the Seed", "Mark 4:1-20. What kind of soil are we?");
        assertShows("more", "/feeds/about.xml", MoreActivity.class, "Our Beliefs");
    }

    @SuppressWarnings("unchecked")
    private void assertShows(String handler, String path, Class<? extends Activity> screen, String... texts) throws Exception {
        Intent intent = new NavigationHandler(handler, url + path).getIntent(RuntimeEnvironment.getApplication());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertNotNull("manifest entry of " + screen.getSimpleName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        List<String> shown = AppHost.texts(activity);
        for (long deadline = System.currentTimeMillis() + 20000; !shown.containsAll(List.of(texts)) && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = AppHost.texts(activity);
        }
        assertTrue(screen.getSimpleName() + " shows " + shown, shown.containsAll(List.of(texts)));
    }
}
