package com.lanmetra.thechurchapp.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetra.thechurchapp.media.MediaPlaybackService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of a start, under Robolectric: points the app at the platform server, launches the
 * manifest's launcher activity, lets the start run its course (started activities, network, looper),
 * then prints the visible screen's texts and writes a PNG of it. With -Dtaps="A|B" it taps the
 * visible texts A, then B, printing the screen after each. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h900dp") // a screen tall enough for the sample church's lists
public class AppHost {
    /**
     * Every activity the host has built, in start order; top() returns the last one that is not
     * finishing.
     */
    private final List<Activity> started = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // Without -Dserver, the app is pointed at a local server on port 8080.
        Activity screen = launch(System.getProperty("server", "http://127.0.0.1:8080"));
        show(screen, 0);
        String taps = System.getProperty("taps", "");
        int step = 0;
        // The "|" is escaped because split takes a regex. An unset property gives a single empty
        // string, which is skipped.
        for (String text : taps.split("\\|")) {
            if (text.isEmpty()) continue;
            System.out.println("== tap \"" + text + "\"");
            // A missing text is reported and the same screen stays for the next tap.
            if (!tap(screen, text)) {
                System.out.println("(no visible \"" + text + "\")");
                continue;
            }
            screen = settle();
            show(screen, ++step);
        }
    }

    /** Points the setup URL at SERVER, starts the launcher activity and lets the start settle. */
    public Activity launch(String server) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric runs no bound service by itself: MediaItem binds to the playback service's own binder.
        ServiceController<MediaPlaybackService> player = Robolectric.buildService(MediaPlaybackService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class), player.get().onBind(null));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its storage
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser"); // and its web browser
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // commit() writes synchronously, so the URLs are in place before the launch reads them.
        // "%2$s" takes the second format argument.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("setupUrlTemplate", server + "/v2/setup/{{app_key}}")
                .putString("legacySetupUrlFormat", server + "/apps/%2$s/setup")
                .putString("legacyBibleContentUrlFormat", server + "/bible/auto/%s/%s/%s/%s")
                .putString("legacyBibleBooksUrlFormat", server + "/bible/books/%s/%s.json")
                .putString("legacyBibleTranslationsUrlFormat", server + "/bible/translations/all/%d.json")
                .putString("legacyBibleChaptersUrlFormat", server + "/bible/chapters/%s/%s/%s.json").commit();
        return open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Launches the app against SERVER and taps TAPS in turn, as a user would; the screen then showing. */
    public Activity reach(String server, String... taps) {
        Activity screen = launch(server);
        for (String text : taps) {
            assertTrue(text + " not in " + texts(screen), tap(screen, text));
            screen = settle();
        }
        return screen;
    }

    /** Starts the app's activity that the manifest chooses for INTENT (as the system would) and lets it settle. */
    public Activity open(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to the app's own activities. With no match, get(0) throws.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent.setPackage(app.getPackageName()), 0);
        intent.setClassName(app, found.get(0).activityInfo.name);
        // Starting from the application context, not an activity, requires FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return settle();
    }

    /** Runs the looper, draws frames and starts what the app starts until nothing happens for a while; the top screen. */
    @SuppressWarnings("unchecked")
    public Activity settle() {
        Application app = RuntimeEnvironment.getApplication();
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Settling ends once 2 s pass with nothing started and the looper idle, or after 30 s in
        // all.
        long quietSince = System.currentTimeMillis(), deadline = quietSince + 30000;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 2000) {
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent with a component is built here as an activity. An intent without one is
            // implicit and only printed.
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    started.add(Robolectric.buildActivity(cls, next).setup().get());
                } catch (ClassNotFoundException e) {
                    System.out.println("(not an activity of the app: " + next + ")");
                }
                // Each newly started activity restarts the quiet period.
                quietSince = System.currentTimeMillis();
            } else if (next != null) {
                System.out.println("(handed to the system: " + next + ")");
            }
            // Pending looper work also restarts the quiet period.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the clock moves, so animations end
            if (top() != null) top().getWindow().getDecorView().draw(frame); // as a device draws, what slides (a drawer) moves on
            shadowOf(Looper.getMainLooper()).idle(); // the layout that the frame asks for
            try {
                // Real time passes between rounds, so background threads such as network loads can
                // finish and post their results.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends settling early; the current top screen is still returned.
                break;
            }
        }
        return top();
    }

    /**
     * Returns null when nothing was started or every started activity is finishing.
     */
    private Activity top() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).isFinishing()) return started.get(i);
        }
        return null;
    }

    /** The texts of the visible views of SCREEN, in layout order. */
    public static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false if any ancestor is hidden, so hidden subtrees are skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Clicks the first visible view showing TEXT or described by it (a tab), or its nearest clickable ancestor. */
    public static boolean tap(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        // Climbs to the nearest clickable ancestor. If there is none, view becomes null and tap
        // returns false.
        while (view != null && !view.isClickable() && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view != null && view.performClick();
    }

    static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // A null content description is compared as an empty one.
        if (text.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Ends the animations of VIEW's tree (a list's rows fade in, a loaded image fades over its placeholder), which no frame of the host advances. */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof TransitionDrawable) {
            TransitionDrawable fade = (TransitionDrawable) ((ImageView) view).getDrawable();
            ((ImageView) view).setImageDrawable(fade.getDrawable(fade.getNumberOfLayers() - 1));
        }
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setLayoutAnimation(null);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void show(Activity screen, int step) throws Exception {
        if (screen == null) {
            System.out.println("== no screen is showing");
            return;
        }
        System.out.println("== screen " + step + ": " + screen.getClass().getSimpleName());
        for (String text : texts(screen)) System.out.println("  " + text);
        View decor = screen.getWindow().getDecorView();
        // Before layout the decor can be 0×0, and createBitmap rejects a zero size, so each side
        // is at least 1 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Animations are ended before drawing so the picture shows each view's final state.
        endAnimations(decor);
        decor.draw(new Canvas(bitmap));
        // A PNG per step under target/, relative to the working directory. A later run overwrites
        // the files of the same step numbers.
        File png = new File("target/screen-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + png.getPath() + ")");
    }
}
