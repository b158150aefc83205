/*
 * Drives the MediaItem singleton through its ExoPlayer under Robolectric. Before each test, a
 * MediaPlaybackService is built and its binder registered for bindService, so MediaItem connects
 * to it when the main looper runs. After each test, the player is stopped and released. The tests
 * check which media source each URL and format gets, the state changes from preparing to started,
 * paused and seeking, and the error retries.
 */
package com.lanmetra.thechurchapp.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.lanmetra.thechurchapp.dataObjects.MediaSet;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.util.MediaPlayerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The playback job as the app drives it: MediaItem prepares the item's source on the player, starts it once the
 * player is ready (holding the playback service in the foreground), pauses and seeks through the player.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaItemTest {

    private Application app;

    @Before
    public void bindPlaybackService() {
        app = RuntimeEnvironment.getApplication();
        MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);
        // Robolectric binds no service by itself. Registering this component name with the
        // service's binder makes a bindService for MediaPlaybackService connect to this instance
        // once the looper is idled.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class), service.onBind(null));
    }

    @After
    public void releasePlayer() {
        // The instance is stopped and cleared before the static release.
        MediaItem.getInstance().stopAndClear();
        MediaItem.release();
    }

    /**
     * One-item playlist whose MediaSet holds a single URL with its format. new URL can throw
     * MalformedURLException, hence the throws clause.
     */
    private static List<PlaylistItem> playlistOf(String url, MediaSet.MediaFormat format) throws Exception {
        PlaylistItem item = new PlaylistItem();
        item.title = "Sermon";
        item.media = new MediaSet();
        item.media.addItem(new URL(url), format);
        List<PlaylistItem> playlist = new ArrayList<>();
        playlist.add(item);
        return playlist;
    }

    private static void runEvents() {
        // Runs every main-looper task due now, which delivers the service connection and the
        // player's callbacks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsPausesAndSeeksTheItemThroughThePlayer() throws Exception {
        MediaItem media = MediaItem.getInstance();
        runEvents(); // the playback service connects
        List<PlaylistItem> playlist = playlistOf("https://example.org/audio/sermon.mp3", MediaSet.MediaFormat.MP3);

        // playWhenReady is set before the playlist is handed over, so the item starts as soon as
        // the player reports ready.
        media.playWhenReady = true;
        media.setPlaylistAndPlay(playlist, 0, false);
        assertEquals(MediaPlayerState.Preparing, media.getState());
        // A URL ending in .mp3 in MP3 format gets an ExtractorMediaSource.
        assertTrue(media.getPlayer().getMediaSource() instanceof ExtractorMediaSource);

        runEvents(); // the player becomes ready: the item starts
        assertEquals(MediaPlayerState.Started, media.getState());
        assertTrue(media.isLocalPlayback());
        assertTrue(media.getPlayer().getPlayWhenReady());
        // getNextStartedService returns the earliest recorded startService intent. Starting
        // playback must have started the playback service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlaybackService.class.getName(), started.getComponent().getClassName());

        media.togglePlayPause();
        assertEquals(MediaPlayerState.Paused, media.getState());
        assertFalse(media.getPlayer().getPlayWhenReady());

        // 30000 ms is 30 seconds. The state stays Seeking until the player reports the seek. It
        // then returns to Paused, the state before the seek, and the position is also written to
        // the playlist item's lastPlayedPosition.
        media.seekTo(30000);
        assertEquals(MediaPlayerState.Seeking, media.getState());
        runEvents(); // the player reports the seek
        assertEquals(MediaPlayerState.Paused, media.getState());
        assertEquals(30000, media.getPosition());
        assertEquals(30000, playlist.get(0).lastPlayedPosition);
    }

    @Test
    public void streamWithoutExtensionIsPlayedAsHlsWhenItsFormatIsM3u8() throws Exception {
        MediaItem media = MediaItem.getInstance();
        runEvents();

        // The URL has no extension, so only the M3U8 format can lead to HlsMediaSource.
        media.setPlaylistAndPlay(playlistOf("https://example.org/live/stream", MediaSet.MediaFormat.M3U8), 0, true);

        assertTrue(media.getPlayer().getMediaSource() instanceof HlsMediaSource);
    }

    @Test
    public void playerErrorsRetryTheItemUntilThereAreTooMany() throws Exception {
        MediaItem media = MediaItem.getInstance();
        runEvents();
        media.setPlaylistAndPlay(playlistOf("https://example.org/audio/sermon.mp3", MediaSet.MediaFormat.MP3), 0, false);

        // After one error the item is prepared again rather than failed.
        media.onPlayerError(ExoPlaybackException.createForSource(new IOException("HTTP 503")));
        assertEquals(MediaPlayerState.Preparing, media.getState());

        // Three more errors make four in total. By then hasTooManyErrors is true and the state
        // stays at Error instead of Preparing.
        for (int i = 0; i < 3; i++) {
            media.onPlayerError(ExoPlaybackException.createForSource(new IOException("HTTP 503")));
        }
        assertTrue(media.hasTooManyErrors());
        assertEquals(MediaPlayerState.Error, media.getState());
    }
}
