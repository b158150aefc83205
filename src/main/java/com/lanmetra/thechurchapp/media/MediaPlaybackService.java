package com.lanmetra.thechurchapp.media;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import com.lanmetra.thechurchapp.handlers.playlist.PlaylistHandler;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.thechurchapp.ligonier.R;

/**
 * Keeps the playing MediaItem in the foreground while the app is in the background, with the media notification:
 * the item's title, subtitle and artwork, and a play/pause button. MediaItem binds to it, starts it when playback
 * starts and updates its notification as the playback state changes.
 */
public class MediaPlaybackService extends Service {

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "media_playback";

    /** The service runs in the app's process, so its binder hands out the service itself. */
    public class LocalBinder extends Binder {
        public MediaPlaybackService getService() {
            return MediaPlaybackService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private int actionIconId = R.drawable.button_notification_play;
    private boolean notificationShown = false;
    private boolean inForeground = false;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // started when playback starts: hold the player in the foreground with its notification
        startForeground(NOTIFICATION_ID, buildNotification());
        inForeground = true;
        notificationShown = true;
        return START_NOT_STICKY;
    }

    /** Shows (or updates) the notification with the given play/pause button icon. */
    public void showNotification(int drawableResourceId) {
        actionIconId = drawableResourceId;
        getNotificationManager().notify(NOTIFICATION_ID, buildNotification());
        notificationShown = true;
    }

    /** Shows the MediaItem's new album art in the notification. */
    public void refreshArtwork() {
        if (notificationShown) {
            getNotificationManager().notify(NOTIFICATION_ID, buildNotification());
        }
    }

    public void clearNotification() {
        stopForeground(true);
        inForeground = false;
        getNotificationManager().cancel(NOTIFICATION_ID);
        notificationShown = false;
    }

    /**
     * Enters the foreground when asked to; otherwise leaves it once the player is no longer busy, keeping the
     * notification while there is an item to resume.
     */
    public void updateForeground(boolean foreground) {
        MediaItem mediaItem = MediaItem.getInstance();
        if (foreground) {
            startForeground(NOTIFICATION_ID, buildNotification());
            inForeground = true;
            notificationShown = true;
        } else if (!mediaItem.isBusy()) {
            boolean removeNotification = mediaItem.getCurrentItem() == null;
            if (inForeground) {
                stopForeground(removeNotification);
                inForeground = false;
            }
            if (removeNotification) {
                getNotificationManager().cancel(NOTIFICATION_ID);
                notificationShown = false;
            }
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.audio_service_label), NotificationManager.IMPORTANCE_LOW);
            getNotificationManager().createNotificationChannel(channel);
        }

        MediaItem mediaItem = MediaItem.getInstance();
        PlaylistItem item = mediaItem.getCurrentItem();
        boolean playing = actionIconId == R.drawable.button_notification_pause;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(item != null ? item.title : null)
                .setContentText(item != null ? item.getSubtitle() : null)
                .setLargeIcon(mediaItem.albumArt)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setContentIntent(createContentIntent())
                .addAction(actionIconId,
                        getString(playing ? R.string.exo_controls_pause_description : R.string.exo_controls_play_description),
                        createMediaButtonIntent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));

        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0);
        MediaSessionCompat.Token token = mediaItem.getMediaSessionToken();
        if (token != null) {
            style.setMediaSession(token);
        }
        builder.setStyle(style);
        return builder.build();
    }

    private static int pendingIntentFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    /** Opens the now-playing screen. */
    private PendingIntent createContentIntent() {
        PlaylistHandler handler = PlaylistHandler.createHandlerForLoadedPlaylist();
        Intent intent = handler != null ? handler.getIntent(this) : null;
        return intent != null ? PendingIntent.getActivity(this, 0, intent, pendingIntentFlags()) : null;
    }

    /** Sends the media key to the MediaIntentReceiver. */
    private PendingIntent createMediaButtonIntent(int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(new ComponentName(this, MediaIntentReceiver.class));
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return PendingIntent.getBroadcast(this, keyCode, intent, pendingIntentFlags());
    }
}
