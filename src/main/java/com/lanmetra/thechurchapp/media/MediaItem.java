/*
 * Plays a playlist of items either on the device through an ExoPlayer instance or on a cast
 * receiver, behind one lazily created shared instance. Public controls such as setPlaylistAndPlay,
 * togglePlayPause, seekTo and playNext go through prepareCurrentItem and prepareMedia into the
 * player or the receiver. Their callbacks, onPlayerStateChanged and onCastStatusChanged, then
 * drive onPrepared, startPlayback, finishSeek and onPlaybackCompleted. The state field is the
 * shared state machine, and setState reports each change to registered PlaybackListeners and
 * data-binding observers. A progress runnable that repeats every second refreshes position,
 * duration and buffering, saves the playlist to shared preferences and records play tracking. A
 * bound MediaPlaybackService, a media session and a legacy RemoteControlClient mirror the state
 * for notifications and media buttons.
 */
package com.lanmetra.thechurchapp.media;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Base64;
import android.util.Log;
import android.view.accessibility.CaptioningManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.databinding.BaseObservable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import com.google.gson.JsonElement;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.MediaFilter;
import com.lanmetra.thechurchapp.api.PlayTrackingData;
import com.lanmetra.thechurchapp.dataObjects.MediaSet;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistHandler;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistLibrary;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistUtil;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.AudioFocusManager;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.HeaderRegistry;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.ImageUtil;
import com.lanmetra.util.MediaPlayerState;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.cast.CastMediaCallback;
import com.lanmetra.util.cast.CastPlaybackListener;
import com.lanmetra.util.cast.CastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton that manages local and cast media playback.
 */
public class MediaItem extends BaseObservable implements AudioFocusManager.FocusCallback, AudioFocusManager.MediaCallback, Player.EventListener, CastPlaybackListener {

	/**
	 * Set by pausePlayback when a pause arrives during preparation. onPrepared then stops playback
	 * instead of moving to Prepared, and clears this flag.
	 */
	private boolean prepareCanceled;

    /**
     * Holds the current item's artwork once updateAlbumArt has loaded it. MetadataProvider reads
     * it for the media session, and the service refreshes its artwork from it.
     */
    public Bitmap albumArt = null;

	//////////////////////////////////
	/// START Singleton using a private constructor
	//////////////////////////////////

	private static MediaItem instance = null;
	/**
	 * Assigns instance before running initPlayer. initPlayer calls refreshCastState, which returns
	 * early while instance is null, so this order is required. After release() sets instance to
	 * null, the next call builds a new player.
	 */
	public static MediaItem getInstance() {
		if (instance == null) {
			instance = new MediaItem();
			instance.initPlayer();
		}
		return instance;
	}
	/**
	 * Wires audio focus callbacks and builds the listener map, the progress runnable and the media
	 * button component. The player is created later, in initPlayer.
	 */
	private MediaItem() {
		// private constructor
		audioFocus.setFocusCallback(this);
		audioFocus.setMediaCallback(this);

		// Must exist before initPlayer copies persistentListeners into it.
		listeners = new HashMap<>();
		progressRunnable = createProgressRunnable();
		mediaButtonReceiver = new ComponentName(TheChurchApp.getAppContext(), MediaIntentReceiver.class);
	}

	///////// END Singleton

	public static void pauseAll() {
		// Returns when no instance exists, so calling this cannot create a player. Passing true
		// routes the pause through setState, so listeners are notified.
		if (instance != null) {
			instance.pausePlayback(true);
		}
	}


	//////////////////////////////////
	/// START Player code
	//////////////////////////////////

	// cast
	private boolean casting = false;
	/**
	 * Registered with CastUtil by refreshCastState and removed by releaseCast. It is null while
	 * not registered.
	 */
	private CastMediaCallback castManager = null;

	// playback preferences
	public boolean playRequested = false;
	/**
	 * Requests the video variant of the current item. prepareCurrentItem flips it when no active
	 * media item exists for the current choice. saveState stores it with the playlist.
	 */
	public boolean preferVideo = false;
	/**
	 * Intent to play once ready. onPrepared calls startPlayback while it is set, pausePlayback
	 * clears it, and onPlaybackCompleted sets it so the next item starts on its own.
	 */
	public boolean playWhenReady = false;
	public boolean autoPlay = false;
	public boolean forceVideoFrame = false;
	public boolean playbackLocked = false;
	public boolean isLoadingPlaylist = false;

	// state
	private AudioFocusManager audioFocus = new AudioFocusManager();
	/**
	 * Changed through setCompactMode, which notifies binding only on an actual change.
	 */
	private boolean compactMode = false;
	private SimpleExoPlayer player;
	/**
	 * Starts at Idle. release() sets it to End directly, without notifying listeners.
	 */
	private MediaPlayerState state = MediaPlayerState.Idle;
	private DataSource.Factory dataSourceFactory;
	private List<PlaylistItem> playlist = new ArrayList<>();
	/**
	 * Index into playlist. setPlaylist sets it to -1 for an empty list, and getCurrentItem returns
	 * null for any value outside the list's range.
	 */
	private int currentIndex = 0;
	/**
	 * Position inside shuffleOrder. While shuffle is on, hasNext and playNext use it instead of
	 * currentIndex.
	 */
	private int shuffleIndex;
	/**
	 * Permutation of playlist indexes. setPlaylist builds it in plain order 0..n-1, and reshuffle
	 * reorders it with the current index moved to the front.
	 */
	private ArrayList<Integer> shuffleOrder;
	private int bufferedPercent = 0;
	/**
	 * In milliseconds. stopInternal resets it to -1 for unknown, and togglePlayPause stops rather
	 * than pauses while it is negative.
	 */
	private int duration = -1;
	/**
	 * Counts ExoPlayer errors. startPlayback and a new non-empty playlist reset it, and once it
	 * exceeds 3, onPlayerError stops retrying.
	 */
	private int errorCount = 0;
	/**
	 * Identifier of the item that prepareMedia last prepared. syncIndexToIdentifier uses it to
	 * find that item again after the playlist is reordered.
	 */
	private String currentIdentifier = null;
	/**
	 * Set by updateSourceUrl, then parsed by buildMediaSource and compared by onLocalItemDeleted
	 * with the deleted file path.
	 */
	private String sourceUrl = null;
	/**
	 * State to return to when a seek finishes. seekTo records it only for the first seek in a row,
	 * so repeated scan seeks keep the original state.
	 */
	private MediaPlayerState stateBeforeSeek = MediaPlayerState.Idle;
	private Handler handler = new Handler();
	/**
	 * Position in ms to jump to once playback starts. Values of 0 or less mean none, and
	 * finishSeek sets it back to -1.
	 */
	private int resumePosition = -1;
	private boolean seekPending;
	/**
	 * Tracks the binding made by bindService, so releaseService unbinds only when a binding
	 * exists.
	 */
	private boolean serviceBound = false;
	private boolean buffering = false;
	private boolean videoMode = false;
    private boolean scanActive = false;
	private boolean captionsEnabled = false;
	private boolean scanEnabled = false;
	private float playbackSpeed = 1.0f;
	private boolean stopRequested = false;

	// saving state
	private boolean savingState = false;
	/**
	 * Time of the last saveState call. The progress runnable saves again once more than 10 seconds
	 * have passed.
	 */
	private long saveTime = 0;
	/**
	 * Zero when no scan is running. Otherwise it is the wall-clock time the scan began, and
	 * computeScanAmount grows the step with the time since.
	 */
	private long scanStartTime = 0;
	/**
	 * Time play tracking was last recorded. prepareMedia resets it to 0, so the first progress
	 * tick after preparing records tracking at once.
	 */
	private long lastTrackTime = 0;
	/**
	 * Target of the last seek. getPosition returns it while seeking or scanning, so the UI does
	 * not jump back to the player's stale position.
	 */
	private int seekPosition = 0;

	// player settings
	private boolean shuffle = false;
	/**
	 * Loaded by loadPreferences during initPlayer and saved whenever cycleRepeatMode changes it.
	 */
	private RepeatMode repeatMode = RepeatMode.REPEAT_NONE;


	/**
	 * Returns the field itself, so changes a caller makes to this list change the player's
	 * playlist.
	 */
	public List<PlaylistItem> getPlaylist() {
		return playlist;
	}

	// region Listeners
	public interface PlaybackListener {
		/**
		 * Called from setState only when the state actually changes.
		 */
		public void onPlayerStateChanged(MediaPlayerState state);
		public void onBufferedChanged(int bufferedPercent);
		/**
		 * Called every second by the progress runnable and once by resumeFromCast. Position and
		 * duration are in milliseconds.
		 */
		public void onPositionChanged(PlaylistItem item, int currentPosition, int duration);
		public void onSeekComplete(MediaItem player);
		public void onLocalAudioItemDeleted(PlaylistItem deletedItem, MediaItem player);
		public void onScan(MediaItem player);
	}
	/**
	 * Keyed by class name plus hashCode, so registering the same listener twice keeps one entry.
	 * release() sets this to null, which stops all dispatch.
	 */
	private HashMap<String, PlaybackListener> listeners;
	/**
	 * Static, so these entries outlive release(). initPlayer copies them into the map of each new
	 * instance.
	 */
	private static HashMap<String, PlaybackListener> persistentListeners = new HashMap<>();
	/**
	 * The registration lasts only until the instance is released. Use registerListener with true
	 * to keep it across releases.
	 */
	public static void addListener(PlaybackListener listener) {
		registerListener(listener, false);
	}

	/**
	 * Calls getInstance, so registering a listener creates and initialises the player if none
	 * exists yet.
	 */
	public static void registerListener(PlaybackListener listener, boolean listenForever) {
		if (listener == null) return;
		// Two listeners of the same class with equal hashCode values produce the same key, and the
		// second one is not added.
		String key = listener.getClass().toString() + Integer.toString(listener.hashCode());

		if (!getInstance().listeners.containsKey(key)) {
			getInstance().listeners.put(key, listener);
		}

		if (listenForever && !persistentListeners.containsKey(key)) {
			persistentListeners.put(key, listener);
		}
	}

	/**
	 * Checks instance before touching the map, so removing a listener does not create a player.
	 * The persistent entry is removed as well.
	 */
	public static void removeListener(PlaybackListener listener) {
		if (listener == null) return;
		String key = listener.getClass().toString() + Integer.toString(listener.hashCode());
		if (instance != null && getInstance().listeners.containsKey(key)) {
			getInstance().listeners.remove(key);
		}

		if (persistentListeners.containsKey(key)) {
			persistentListeners.remove(key);
		}
	}

	private abstract class ListenerCall {
		public abstract void dispatch(PlaybackListener listener);
	}
	/**
	 * Iterates the live map directly, and does nothing once release() has set it to null.
	 */
	private void forEachListener(ListenerCall call) {
		if (listeners != null) {
			for (Map.Entry<String, PlaybackListener> entry: listeners.entrySet()) {
				call.dispatch(entry.getValue());
			}
		}
	}
	// endregion

	public enum PlaybackEventType {
		/**
		 * CAPTIONS is sent as the eventType extra of the local "playbackEvent" broadcast from
		 * onTracksChanged.
		 */
		NONE,
		CAPTIONS
	}

	/**
	 * cycleRepeatMode steps NONE to ALL to ONE and back to NONE. Preferences store the constant
	 * name.
	 */
	public enum RepeatMode {
		REPEAT_NONE,
		REPEAT_ONE,
		REPEAT_ALL
	}

	/**
	 * Builds the track selector, the ExoPlayer, the media session link and the data source
	 * factories. It then syncs cast state, binds the service, restores persistent listeners and
	 * loads repeat and shuffle preferences.
	 */
	private void initPlayer() {
		com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
		com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(trackSelectionFactory);

		// The captioning manager's locale, when set, overrides the default locale as the preferred
		// subtitle language.
		String lang = Locale.getDefault() != null ? Locale.getDefault().getLanguage() : null;
		CaptioningManager captioningManager = (CaptioningManager) TheChurchApp.getAppContext().getSystemService(Context.CAPTIONING_SERVICE);
		if (captioningManager !=  null && captioningManager.getLocale() != null) {
			lang = captioningManager.getLocale().getLanguage();
		}
		if (lang != null) {
			com.google.android.exoplayer2.trackselection.DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
			builder.setPreferredTextLanguage(lang);
			trackSelector.setParameters(builder.build());
		}

		// setup the player
		player = ExoPlayerFactory.newSimpleInstance(TheChurchApp.getAppContext(), trackSelector);
		// Routes player events to onPlayerStateChanged, onPlayerError, onPositionDiscontinuity and
		// onTracksChanged in this class.
		player.addListener(this);

        // The media session exists only on Lollipop and later, so mediaSessionConnector stays null
        // on older systems and every caller checks it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			MediaSession mediaSession = new MediaSession(TheChurchApp.getAppContext(), "media_player");
            MediaSessionCompat mediaSessionCompat = MediaSessionCompat.fromMediaSession(TheChurchApp.getAppContext(), mediaSession);
			mediaSessionConnector = new com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector(mediaSessionCompat, null, new MetadataProvider());
			mediaSessionConnector.setPlayer(player, null, null);
		}

		// Builds the user agent from the application context and a fixed application name through
		// ExoPlayer's Util.
		String userAgent = Util.getUserAgent(TheChurchApp.getAppContext(), "JF2Q5K");
		// Arguments: user agent, no transfer listener, 8000 ms connect timeout, 8000 ms read
		// timeout, and true to allow redirects between http and https.
		HttpDataSource.Factory httpDataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory(userAgent, null, 8000, 8000, true);
		// Adds a no-cache request header to every HTTP request from this factory.
		httpDataSourceFactory.getDefaultRequestProperties().set("Cache-Control", "no-cache");

		// DefaultDataSourceFactory uses the HTTP factory for network URIs and handles file, asset
		// and content URIs itself, so downloaded files play through the same path.
		dataSourceFactory = new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(TheChurchApp.getAppContext(), null, httpDataSourceFactory);

		// casting is read before refreshCastState, which may overwrite it and resume from the
		// receiver.
		casting = CastUtil.isCastActive();
		refreshCastState();
		bindService();

		// Restores listeners registered with listenForever into the new instance's map.
		listeners.putAll(persistentListeners);
		loadPreferences();
		reshuffle();
	}


	/**
	 * Acts on the player only when the deleted item matches the current one and the player is
	 * playing that local file as audio without casting. All listeners are told about every
	 * deletion.
	 */
	public void onLocalItemDeleted(final PlaylistItem deletedItem) {

	    PlaylistItem current = this.getCurrentItem();
	    if (deletedItem.matches(current)) {
	        boolean switchItem = this.sourceUrl != null && this.sourceUrl.equals(deletedItem.downloadedFilePath) && !casting && !preferVideo;
	        if (switchItem) {

			    this.stopInternal();
			    // getCurrentItem returns the library's copy of the entry. When it is a different
			    // object from the raw playlist entry, only that entry's offline data is cleared;
			    // otherwise the whole playlist is dropped.
			    boolean deletingNonCurrentItem = playlist.get(currentIndex) != current;

			    if (!deletingNonCurrentItem) {
					this.stopAndReset();
			    }

			    // Runs while the playlist is still set. After stopAndReset the state is Idle, so
			    // unless stopRequested is set, the current item's saved state is removed and no
			    // playlist is stored.
			    this.saveState();

			    if (deletingNonCurrentItem) {
			        playlist.get(currentIndex).clearOfflineData();
				} else {
			        setPlaylist(null);
				}

			    AppUtil.refreshSupportActionBar();
		    }
		}

	    final MediaItem self = this;
        forEachListener(new ListenerCall() {
            @Override
            public void dispatch(PlaybackListener listener) {
                listener.onLocalAudioItemDeleted(deletedItem, self);
            }
        });
	}

	// loads the album art into the legacy remote control client
	private void updateRemoteArtwork(PlaylistItem item) {
		if (item != null) {
			String albumArtSource = item.getAlbumArtSource();
			if (StringUtils.hasText(albumArtSource)) {
				final ArrayList artworkList = new ArrayList<>();
				// ImageLoader fills artworkList and then calls onLoaded, and the first bitmap in
				// the list goes to the remote client.
				ImageLoader.loadList(artworkList, albumArtSource, true, new ImageLoader.ImageViewCallback() {
					@Override
					public void onLoaded(ImageView imageView, boolean instant) {
						if (artworkList.size() > 0) {
							Bitmap bitmap = (Bitmap) artworkList.get(0);
							// The client may have been removed by setRemoteControl(null) before
							// the image finishes loading.
							if (remoteClient != null) {
								remoteClient.editMetadata(false)
										.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, ImageUtil.BitmapTasks.copyBitmap(bitmap))
										.apply();
							}
						}
					}

					@Override
					public void onFailed(ImageView imageView) {
						// nothing
					}
				});
			}
		}
	}

    /**
     * Loads artwork into albumArt asynchronously, then refreshes the service artwork and the
     * session metadata. For a null item it clears albumArt, but only while the service is bound.
     */
    private void updateAlbumArt(PlaylistItem item) {

		if (item != null) {
			String albumArtSource = item.getAlbumArtSource();
			if (StringUtils.hasText(albumArtSource)) {
				final ArrayList artworkList = new ArrayList<>();
				ImageLoader.loadList(artworkList, albumArtSource, true, new ImageLoader.ImageViewCallback() {
					@Override
					public void onLoaded(ImageView imageView, boolean instant) {
						if (artworkList.size() > 0) {
							Bitmap bitmap = (Bitmap) artworkList.get(0);
							albumArt = ImageUtil.BitmapTasks.copyBitmap(bitmap);
							if (service != null) {
								service.refreshArtwork();
							}
							// Makes the media session pick up the new albumArt through
							// MetadataProvider.
							invalidateVideo();
						}
					}

					@Override
					public void onFailed(ImageView imageView) {
						// nothing
					}
				});
			}
		} else {
			// default album art
			if (service != null) {
				albumArt = null;
				service.refreshArtwork();
                invalidateVideo();
			}
		}
	}

	// region Media Session
    private com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector mediaSessionConnector;

    /**
     * Makes the session connector query MetadataProvider again. The connector is null below
     * Lollipop and after release().
     */
    public void invalidateVideo() {
        if (mediaSessionConnector != null) {
            mediaSessionConnector.invalidateMediaSessionMetadata();
        }
    }

    /**
     * Static, so it reads all values through getInstance() rather than holding a reference to the
     * instance.
     */
    private static class MetadataProvider implements com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector.MediaMetadataProvider {
		@Override
		public MediaMetadataCompat getMetadata(Player player) {

			// An empty timeline means nothing is prepared, so the session gets no metadata.
			if (player.getCurrentTimeline().isEmpty()) {
				return null;
			}

            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

            // Duration is only published when canSeekForward holds (seekable and longer than 60
            // seconds), so live streams and short clips show none.
            if (MediaItem.getInstance().canSeekForward()) {
                long duration = MediaItem.getInstance().getDuration();
                builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
            }

            Bitmap img = MediaItem.getInstance().albumArt;
            if (img != null) {
                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, img);
                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, img);
            }

            PlaylistItem item = MediaItem.getInstance().getCurrentItem();
            if (item != null) {
                String title = item.title;
                if (title != null) {
                    builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
                    builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title);
                }

                String subTitle = item.getSubtitle();
                if (subTitle != null) {
                    builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subTitle);
                }
            }

            return builder.build();
		}

	}
	//endregion


	private void notifyMediaServiceState(int drawableResourceId) {
        // Passes the drawable for the notification's action button. Until the service is bound,
        // nothing is shown.
        if (service != null) {
            service.showNotification(drawableResourceId);
        }
	}


	/**
	 * The connection delivers the service asynchronously in onServiceConnected, so service is
	 * still null right after this returns. startLocalPlayback's delayed retry relies on that.
	 */
	private void bindService() {
		if (service == null) {
			Context appContext = TheChurchApp.getAppContext();
			Intent i = new Intent(appContext, MediaPlaybackService.class);
			appContext.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Requires sourceUrl from updateSourceUrl and a non-null current item.
	 */
	private com.google.android.exoplayer2.source.MediaSource buildMediaSource() {

		Uri uri = Uri.parse(sourceUrl);
		int type;
		String lastPathSegment = uri.getLastPathSegment();
		if (StringUtils.hasText(lastPathSegment)) {
			// ExoPlayer infers the type from the extension: a segment ending in .m3u8 gives 2
			// (HLS), .mpd gives 0 (DASH), and .mp3 gives 3 (other).
			type = Util.inferContentType(lastPathSegment);
		} else {
			type = 3; // other
		}

		// URLs without a recognised extension fall back to the item's declared format, where M3U8
		// forces HLS.
		if (type == 3) {
			if (this.getCurrentItem().getActiveMediaItemFormat() == MediaSet.MediaFormat.M3U8) {
				type = 2; // HLS
			}
		}

		// A completed download played as audio uses the URI rebuilt from
		// HeaderRegistry.urlEncode(sourceUrl) in place of the parsed one.
		if (!preferVideo && this.getCurrentItem().isDownloadComplete()) {
			uri = Uri.parse(HeaderRegistry.urlEncode(this.sourceUrl));
		}

		switch (type) {
			case 1: // Smooth Streaming
			return new com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource.Factory(dataSourceFactory)
					.createMediaSource(uri);
			case 0: // DASH
			return new com.google.android.exoplayer2.source.dash.DashMediaSource.Factory(dataSourceFactory)
					.createMediaSource(uri);
			case 2: // HLS
			return new com.google.android.exoplayer2.source.hls.HlsMediaSource.Factory(dataSourceFactory)
					.createMediaSource(uri);
			case 3: // other
		    return new com.google.android.exoplayer2.source.ExtractorMediaSource.Factory(dataSourceFactory)
					.createMediaSource(uri);

			// Any other value throws, and prepareMedia does not catch it.
			default: {
				throw new IllegalStateException("Unsupported type: " + type);
			}
		}
	}

	/**
	 * Asks the item to cast itself. The state becomes Started if the receiver already holds this
	 * item's URL; otherwise it stays Preparing until onCastStatusChanged reports buffering or
	 * playing.
	 */
	private void castPlay() {
		PlaylistItem currentItem = this.getCurrentItem();
		currentItem.cast();
		this.setState(isCastAvailable() ? MediaPlayerState.Started : MediaPlayerState.Preparing);
		progressRunnable.run();
	}

	/**
	 * Starts ExoPlayer, promotes the service to the foreground and updates remote control and
	 * notification state. Without a bound service it rebinds and retries after a delay instead.
	 */
	private void startLocalPlayback() {
		// make sure we're bound to the service
		if (service == null) {
			// Rebinds from scratch, then retries startPlayback after 100 ms. The weak reference
			// keeps the pending retry from holding a released instance, and the retry passes
			// through startPlayback's state check again.
			releaseService();
			bindService();
			final WeakReference<MediaItem> weakSelf = new WeakReference<>(this);
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					// try to start again once the service is bound
					if (weakSelf.get() != null) {
						weakSelf.get().startPlayback();
					}
				}
			}, 100);
		} else {
            Log.d("MediaPlayback", "mediaPlayer.start (from state = " + state + ")");

            // ExoPlayer begins output as soon as it is ready. isPlaying reads this same flag back
            // for local playback.
            player.setPlayWhenReady(true);
            setState(MediaPlayerState.Started);

			// notify the user we started
			Intent intent = new Intent(TheChurchApp.getAppContext(), MediaPlaybackService.class);
			// Uses the bound service as the context for starting itself in the foreground.
			ContextCompat.startForegroundService(service, intent);

            setRemoteState(MediaPlayerState.Started);
			notifyMediaServiceState(com.lanmetra.thechurchapp.ligonier.R.drawable.button_notification_pause);

			// resume position, if applicable
			if (resumePosition > 0) {
				this.seekTo(resumePosition);
			}

			// track play position and update time
			progressRunnable.run();
		}
	}


	/**
	 * RepeatMode.valueOf throws for a stored string that is not a constant name. savePreferences
	 * writes toString(), which for this enum equals the name.
	 */
	private void loadPreferences() {
		SharedPreferences prefs = TheChurchApp.getDefaultPreferences();
		String strRepeat = prefs.getString("AudioPlayerPrefRepeat", RepeatMode.REPEAT_NONE.name());
		repeatMode = RepeatMode.valueOf(strRepeat);
		shuffle = prefs.getBoolean("AudioPlayerPrefShuffle", false);
	}


	/**
	 * Clears the notification, stops and unbinds the service, and removes the legacy remote
	 * control client. It unbinds through the static instance's connection.
	 */
	private void releaseService() {
        if (service != null) {
            service.clearNotification();
            service.stopSelf();
        }

        if (serviceBound) {
			TheChurchApp.getAppContext().unbindService(instance.serviceConnection);
			serviceBound = false;
		}
		setRemoteControl(null);
	}

	/**
	 * Creates tracking data the first time it is needed, then records the item's last played
	 * position. The progress runnable calls this every 5 minutes during local playback.
	 */
	private void trackPlayPosition(final PlaylistItem item) {
		if (item.playTrackingData == null) {
			item.playTrackingData = new PlayTrackingData(item);
		}
		item.playTrackingData.trackPlayPosition(item.lastPlayedPosition);
		lastTrackTime = System.currentTimeMillis();
	}

	/**
	 * Uses 1.0 when no speed was saved. setPlaybackSpeed acts and saves only when the value
	 * differs from the current one.
	 */
	private void restoreSpeed() {
		setPlaybackSpeed(TheChurchApp.getDefaultPreferences().getFloat("media_playback_speed", 1.0f));
	}

    /**
     * Null below Lollipop, or after release() has dropped the connector.
     */
    public MediaSessionCompat.Token getMediaSessionToken() {
        return mediaSessionConnector != null && mediaSessionConnector.mediaSession != null ? mediaSessionConnector.mediaSession.getSessionToken() : null;
    }

	// region Player methods

    public RepeatMode getRepeatMode() {
		return repeatMode;
	}
	public boolean isShuffle() {
		return shuffle;
	}
	public boolean isPreparing() {
		// A seek issued during preparation, such as the resume seek in prepareMedia, still counts
		// as preparing: Seeking with stateBeforeSeek Preparing returns true.
		return state == MediaPlayerState.Preparing || (state == MediaPlayerState.Seeking && stateBeforeSeek == MediaPlayerState.Preparing);
	}
	public boolean isVideoMode() {
		return videoMode;
	}
	public boolean isLoading() {
		return compactMode;
	}
	/** Compact (picture-in-picture) mode, which MediaActivity sets. */
	public boolean isCompactMode() {
		return compactMode;
	}
	public int getCurrentIndex() {
		return currentIndex;
	}
	/**
	 * The key is prefixed with the app key. saveState writes -1 when the current item was not
	 * saved, and this returns 0 when there is no app instance or no stored value.
	 */
	public int getSavedTrackIndex() {
	    ApplicationInstance inst = ApplicationInstance.getCurrentInstance();
	    if (inst == null) {
	        return 0;
        }
		SharedPreferences prefs = TheChurchApp.getDefaultPreferences();
		return prefs.getInt(String.format("%s_now_playing_audio_track_index", inst.getAppKey()), 0);
	}
	public int getDuration() {
		return duration;
	}
	public int getBufferedPercent() {
		// While casting, buffering happens on the receiver, so full is reported.
		return casting ? 100 : bufferedPercent;
	}
	public MediaPlayerState getState() {
		return state;
	}
	public void setScanActive(boolean scanActive) {
        this.scanActive = scanActive;
        this.notifyChange();
    }
	public boolean isScanActive() {
		return scanActive;
	}
	public void setCaptionsEnabled(boolean enabled) {
	    captionsEnabled = enabled;
	    notifyChange();
	}
	public void setScanEnabled(boolean enabled) {
		scanEnabled = enabled;
		notifyChange();
	}
	public boolean isCaptionsEnabled() {
	    return captionsEnabled;
	}
	public boolean isScanEnabled() {
        return scanEnabled;
    }
	public boolean isBuffering() {
		return buffering;
	}
	public boolean isScanning() {
        return scanStartTime != 0;
    }
	/**
	 * These states hold audio focus (see shouldHoldFocus), and resumeOrStart ignores calls while
	 * the player is in one of them.
	 */
	public boolean isBusy() {
		return state == MediaPlayerState.Seeking
				|| state == MediaPlayerState.Preparing
				|| state == MediaPlayerState.Started;
	}

	/**
	 * saveState uses this to decide whether the current item and playlist are persisted. release()
	 * uses it to decide whether to keep the player alive.
	 */
	public boolean isInPlaybackState() {
		return state == MediaPlayerState.Error ||
				state == MediaPlayerState.Seeking ||
				state == MediaPlayerState.Prepared ||
				state == MediaPlayerState.Preparing ||
				state == MediaPlayerState.Paused ||
				state == MediaPlayerState.Started ||
				state == MediaPlayerState.Stopped ||
				stopRequested;
	}

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }
	public boolean isSeekPending() {
        return seekPending;
    }

	public boolean hasNext() {
		// For 3 items without shuffle, index 1 gives true and index 2 gives false. With shuffle
		// on, shuffleIndex is tested instead of currentIndex.
		return (shuffle && playlist.size() > shuffleIndex + 1) || (!shuffle && playlist.size() > currentIndex + 1);
	}
	public boolean hasTooManyErrors() {
		// True from the fourth error on.
		return errorCount > 3;
	}
	public boolean hasSavedPlaylist() {
		// Reads and decodes the stored playlist from preferences on every call.
		ArrayList<PlaylistItem> savedPlaylist = loadSavedPlaylist();
		return savedPlaylist != null && savedPlaylist.size() > 0;
	}

	public SimpleExoPlayer getPlayer() {
		return player;
	}

	public String getActiveColor() {
		PlaylistItem currentItem = getCurrentItem();
		if (currentItem == null) return null;
		return currentItem.getActiveColorHex();
	}

	/** Returns the buffered length in milliseconds for the current item. */
	public int getSeekLength() {
		// Example: a 600000 ms duration with 50 percent buffered gives 300000. While casting, 100
		// percent is used, and an unknown duration of -1 gives a negative result, which makes scan
		// return early.
		double scanPercent = getBufferedPercent() / 100d;
		int scan = (int) (getDuration() * scanPercent);
		return scan;
	}
	public int getPlaylistSize() {
		return playlist != null ? playlist.size() : 0;
	}
	/**
	 * An item with broadcast JSON is live only when its status is "live". Missing or malformed
	 * fields leave status null, which gives false.
	 */
	public boolean isLiveBroadcast() {
		PlaylistItem currentItem = this.getCurrentItem();
		if (currentItem != null && currentItem.broadcast != null) {
			JsonElement broadcast = currentItem.broadcast;
			String status = null;
			try {
				status = broadcast.getAsJsonObject().get("status").getAsJsonPrimitive().getAsString();
			} catch (Exception ignore) {

			}
			return "live".equals(status);
		}

		// Without broadcast data, a dynamic timeline window in an active state counts as live.
		return isActiveState() && player != null && player.isCurrentWindowDynamic();
	}

	// endregion

	private boolean isActiveState() {
		// States in which the player has media loaded. This list is used by isLiveBroadcast and
		// shouldShowControls.
		return state == MediaPlayerState.Prepared
				|| state == MediaPlayerState.Started
				|| state == MediaPlayerState.Paused
				|| state == MediaPlayerState.Seeking;
	}

	public boolean shouldShowControls() {
		// VOD means not live and seekable for more than 60 seconds (see canSeekForward).
		boolean isVod = !isLiveBroadcast() && canSeekForward();
		PlaylistItem item = getCurrentItem();

		// VOD controls are only shown for broadcasts or while the player is active
		return isVod && ((item != null && item.broadcast != null) || isActiveState());
	}

    /**
     * The first call starts the clock, and the step grows with elapsed time: elapsed times 1.5
     * plus 1000 ms, capped at 10000. That gives 1000 at once, 4000 after 2 s, and 10000 from 6 s
     * on.
     */
    private int computeScanAmount() {
    	// track time since starting the scan
	    if (!isScanning()) {
	        // reset
            scanStartTime = new Date().getTime();
        }

        long scanMillis = new Date().getTime() - scanStartTime;

	    // gradually moves faster the longer the scan lasts
        double scanFactor = 1.5;
        int millis = (int)(((double)scanMillis) * scanFactor) + 1000;

        int scan = Math.min(millis, 10000);
        return scan;
    }

    /**
     * Clears scanStartTime before finishSeek, so finishSeek takes its restore path rather than the
     * path it uses while scanning.
     */
    public void endScan() {
    	Log.d("MediaPlayback", "endScan");
        scanStartTime = 0;
        finishSeek();
    }

    /**
     * Moves the position by the growing scan step within the buffered range. Example: position
     * 30000 with a 4000 step moves forward to 34000. Listeners get onScan after each step,
     * including the one that ends the scan.
     */
    public void scan(boolean reverse) {
        if (getSeekLength() <= 0) {
            return;
        }

        int scan = this.computeScanAmount();
        int offset = getPosition();
        int length = this.getSeekLength();

        Log.i("MediaPlayback", "amount=" + scan + ", position=" + offset + ", reverse=" + reverse);
        if (reverse) {
            offset = Math.max(offset - scan, 0);
        } else {
            offset = Math.min(offset + scan, length);
        }

        // Reaching 0 or the buffered length ends the scan without seeking to that edge.
        if (offset <= 0 || offset >= length) {
            endScan();
        } else {
            this.seekTo(offset);
        }

        final MediaItem self = this;

        forEachListener(new ListenerCall() {
            @Override
            public void dispatch(PlaybackListener listener) {
                listener.onScan(self);
            }
        });
    }

	/**
	 * States from which startPlayback can continue without preparing the item again.
	 */
	public boolean canResume() {
		return state == MediaPlayerState.Prepared
				|| state == MediaPlayerState.Started
				|| state == MediaPlayerState.Paused
				|| state == MediaPlayerState.PlaybackCompleted;
	}

	/**
	 * Returns the library's copy for the playlist entry, which may be a different object from
	 * playlist.get(currentIndex).
	 */
	public PlaylistItem getCurrentItem() {
		if (currentIndex >= 0 && currentIndex < playlist.size()) {
			PlaylistItem playlistItem = playlist.get(currentIndex);
			return PlaylistLibrary.getItem(playlistItem);
		} else {
			return null;
		}
	}

	public boolean isItemPlaying(PlaylistItem item) {
		// A stored playlist alone makes the item count as playing, even while the player itself is
		// idle.
		boolean isPlaying = isInPlaybackState() || hasSavedPlaylist();
		return isPlaying && item != null && item.matches(this.getCurrentItem());
	}

	// region Local playback

	/** Video plays on this device only while not casting. */
	public boolean isVideoAvailable() {
		return isLocalPlayback();
	}

	public boolean canShowVideo() {
		PlaylistItem item = getCurrentItem();
		return isVideoAvailable() && item != null && item.getVideoMediaItem() != null;
	}

	/**
	 * True when the receiver's loaded URL matches the current item's active media URL according to
	 * CastUtil.isCastingUrl.
	 */
	public boolean isCastAvailable() {
        PlaylistItem item = getCurrentItem();
        return item != null && CastUtil.isCastingUrl(item.getActiveMediaItemUrlString());
    }

    public boolean isCurrentItemDownloadable() {
    	// Reads the current item through getInstance(). A null item or missing active media item
    	// gives false.
    	PlaylistItem item = getInstance().getCurrentItem();
    	MediaSet.MediaItem activeMediaItem = item != null ? item.getActiveMediaItem() : null;
        return activeMediaItem != null && activeMediaItem.isDownloadable()
                && item != null && item.getAudioUrl() != null && item.getAudioUrl() == activeMediaItem.url;
    }

	public void setPlaylist(List<PlaylistItem> value) {
		// Passing the current list back is ignored, so indexes stay as they are. A non-empty list
		// is kept as given, not copied, and gets fresh indexes and a plain shuffle order. Null or
		// empty gives an empty list with both indexes set to -1.
		if (value == this.playlist) return;

		playlist = new ArrayList<>();
		if (value != null && !value.isEmpty()) {
			playlist = value;
			this.errorCount = 0;
			currentIndex = 0;
			shuffleIndex = 0;
            shuffleOrder = new ArrayList<>(playlist.size());
            for (int i = 0; i < playlist.size(); i++) {
                shuffleOrder.add(i);
            }
		} else {
			currentIndex = -1;
			shuffleIndex = -1;
		}
	}

	/**
	 * Stops playback, resets the player to Idle and drops the playlist. It then leaves the
	 * foreground and closes MediaActivity if that is the visible screen.
	 */
	public void stopAndClear() {
		stopRequested = false;
		this.stopInternal();
		stopAndReset();
		setPlaylist(null);
		updateServiceForeground();

        if (TheChurchApp.getCurrentActivity() instanceof MediaActivity) {
            TheChurchApp.getCurrentActivity().finish();
        }
	}

	/**
	 * REPEAT_ONE replays the same item. Otherwise playback advances when hasNext holds, and
	 * REPEAT_ALL wraps to the start. With shuffle, the item comes from shuffleOrder: for order
	 * [2,0,1], shuffleIndex 0 becomes 1, so currentIndex becomes 0.
	 */
	public void playNext() {

		boolean playNext = false;

		if (repeatMode == RepeatMode.REPEAT_ONE) {
			// repeat the current item
			stopInternal();
			playNext = true;
		} else if (hasNext()) {
			// play the next item
			stopInternal();
			playNext = true;
			++shuffleIndex;
			++currentIndex;
		} else if (repeatMode == RepeatMode.REPEAT_ALL) {
			// we're at the end, so loop back to the start of the playlist
			stopInternal();
			playNext = true;
			shuffleIndex = 0;
			currentIndex = 0;
		}

		if (playNext) {
			if (shuffle) {
				currentIndex = shuffleOrder.get(shuffleIndex);
			}

			PlaylistItem currentItem = this.getCurrentItem();
			// Starts the next item from the top, unless prepareMedia restores a saved position for
			// it.
			currentItem.lastPlayedPosition = 0;
			prepareCurrentItem();
		}
	}

    /**
     * Returns without touching focus or the player unless the state is one of those listed;
     * Preparing counts only while casting. It stops only the local player, and the receiver is not
     * told.
     */
    public void stopInternal() {

        if (state != MediaPlayerState.Started &&
                state != MediaPlayerState.PlaybackCompleted &&
                state != MediaPlayerState.PlaybackLocationChanged &&
                state != MediaPlayerState.Paused &&
                state != MediaPlayerState.Prepared &&
                state != MediaPlayerState.Stopped &&
                !(state == MediaPlayerState.Preparing && casting)) {
            return;
        }

        audioFocus.abandonFocus();

        if (!casting) {
			player.stop();
		}

		this.setState(MediaPlayerState.Stopped);
		updatePlayingState();
		bufferedPercent = 0;
		this.duration = -1;
		scanStartTime = 0;

        setRemoteState(MediaPlayerState.Stopped);
        notifyMediaServiceState(com.lanmetra.thechurchapp.ligonier.R.drawable.button_notification_play);
    }

	/**
	 * Recomputes the buffering flag from ExoPlayer or from the cast player state, and notifies
	 * observers only when the flag changes.
	 */
	private void updatePlayingState() {
		boolean wasBuffering = buffering;
		boolean isActiveState = state != MediaPlayerState.Error && state != MediaPlayerState.PlaybackCompleted && state != MediaPlayerState.Stopped;
		if (isActiveState) {
			// 4 = cast player buffering
			buffering = isLocalPlayback() ? getPlayer().getPlaybackState() == Player.STATE_BUFFERING : CastUtil.getPlayerState() == 4;
		} else {
			buffering = false;
		}

		if (wasBuffering != buffering) {
			notifyChange();
		}
	}

	public void stopAndReset() {
		stopPlayer(true);
	}

	/**
	 * Seeking is folded into Prepared so it falls into the reset list. With updateListeners false,
	 * the state becomes Idle silently; prepareMedia uses this path before it sets Preparing
	 * itself.
	 */
	private void stopPlayer(boolean updateListeners) {

		this.bufferedPercent = 0;
		this.scanStartTime = 0;

		updateServiceForeground();

		if (state == MediaPlayerState.Seeking) {
			state = MediaPlayerState.Prepared;
		}

		boolean reset = state == MediaPlayerState.Idle
				|| state == MediaPlayerState.Prepared
				|| state == MediaPlayerState.Preparing
				|| state == MediaPlayerState.Started
				|| state == MediaPlayerState.Paused
				|| state == MediaPlayerState.Stopped
				|| state == MediaPlayerState.PlaybackCompleted
				|| state == MediaPlayerState.Error;

		if (reset) {
			// reset
			if (!casting) {
				player.stop();
				player.setPlayWhenReady(false);
				if (mediaSessionConnector != null && mediaSessionConnector.mediaSession != null) {
					mediaSessionConnector.mediaSession.setActive(false);
				}
			}
			MediaPlayerState newState = MediaPlayerState.Idle;
			if (updateListeners) {
				this.setState(newState);
			} else {
				state = newState;
			}
			updatePlayingState();
		}
	}

	/**
	 * Preparing is accepted only while casting, because the receiver loads the media itself when
	 * asked to play. On the local path, startLocalPlayback with a bound service ends in Started.
	 */
	public void startPlayback() {
		if (state == MediaPlayerState.Prepared
				|| state == MediaPlayerState.Paused
				|| state == MediaPlayerState.PlaybackCompleted
				|| (state == MediaPlayerState.Preparing && casting)) {

			// reset this counter
			errorCount = 0;

			audioFocus.requestFocus();
			playWhenReady = true;

			if (casting) {
				this.castPlay();
			} else {
				this.startLocalPlayback();
			}

			this.updateVideoMode();
		} else {
			Log.d("MediaPlayback", "Could not start from state = " + state);
		}
	}


	/**
	 * Adopts whatever the receiver is doing: Started if it is playing, otherwise Paused. It then
	 * refreshes duration and position and starts the progress loop.
	 */
	private void resumeFromCast() {
		MediaPlayerState state = CastUtil.isRemotePlaying() ? MediaPlayerState.Started : MediaPlayerState.Paused;
		this.setState(state);
		this.updateDuration();

        updatePosition(getInstance().getCurrentItem());
		progressRunnable.run();
	}

	/**
	 * During preparation, this marks the prepare as canceled so onPrepared stops it; while
	 * casting, it calls onPrepared at once. Otherwise it pauses. With pauseService false, the
	 * state changes without notifying listeners.
	 */
	private void pausePlayback(boolean pauseService) {
	    boolean canPause = state == MediaPlayerState.Started
				|| state == MediaPlayerState.Paused
				|| (state == MediaPlayerState.Prepared && casting);
	    if (!canPause) {
	        if (!isPreparing()) {
	            return;
	        }
	        // stop loading
            prepareCanceled = true;
            playWhenReady = false;
            if (casting) {
                onPrepared();
            }
        } else {
            playWhenReady = false;
            if (casting) {
                CastUtil.stopCastPlayback();
            } else {
                player.setPlayWhenReady(false);
            }

            if (pauseService) {
                this.setState(MediaPlayerState.Paused);
                stateBeforeSeek = state;
            } else {
                state = MediaPlayerState.Paused;
            }

            this.updateVideoMode();
        }

        // Remote control and notification show paused on both paths, including a canceled
        // preparation.
        setRemoteState(MediaPlayerState.Paused);
        notifyMediaServiceState(com.lanmetra.thechurchapp.ligonier.R.drawable.button_notification_play);
    }


	/**
	 * Negative targets are ignored, while targets past the end are passed through; replay uses
	 * Integer.MAX_VALUE. Completion arrives through onPositionDiscontinuity for local playback and
	 * through onCastStatusChanged while casting.
	 */
	public void seekTo(int ms) {

		// sanity checks
		if (ms < 0) {
			return;
		}

		// determine if we can seek
		boolean canSeek = state == MediaPlayerState.Prepared
				|| state == MediaPlayerState.Preparing
				|| state == MediaPlayerState.Started
				|| state == MediaPlayerState.Paused
				|| state == MediaPlayerState.PlaybackCompleted
				|| state == MediaPlayerState.Seeking;

		if (canSeek) {

			// set to seeking
			if (state != MediaPlayerState.Seeking) {
				stateBeforeSeek = state;
				this.setState(MediaPlayerState.Seeking);
			}

            this.updateVideoMode();

            // actually seek
			seekPosition = ms;
			if (casting) {
				CastUtil.seekRemote(ms);
			} else {
				Log.d("MediaPlayback", "mediaPlayer.seekTo: " + Integer.toString(ms));
				player.seekTo(ms);
			}
		}
	}


	private void updateSourceUrl() {

		// Casting uses the active URL unchanged. Locally, a finished download played as audio
		// switches to the downloaded audio source.
		this.sourceUrl = this.getCurrentItem().getActiveMediaItemUrlString();

		if (casting) {
			return;
		}

		if (!preferVideo && this.getCurrentItem().isDownloadComplete()) {
			this.sourceUrl = this.getCurrentItem().getAudioSource();
		}

		// if there is a local version, use it
		AssetFileDescriptor descriptor = NetUtil.openOfflineFd(TheChurchApp.getAppContext(), sourceUrl);
		if (descriptor != null) {
			sourceUrl = NetUtil.toUri(sourceUrl).toString();
			try { descriptor.close(); } catch (Exception ignored) {}
		}
	}

	/**
	 * Restores the state that was active before the seek and records the item's position. While a
	 * scan runs, only video mode and listeners are updated. A resume seek issued during
	 * preparation counts as resumed.
	 */
	public void finishSeek() {

		if (!isScanning()) {
			boolean resumed = resumePosition > 0 && (stateBeforeSeek == MediaPlayerState.Preparing || stateBeforeSeek == MediaPlayerState.Prepared || stateBeforeSeek == MediaPlayerState.Idle);
			PlaylistItem item = this.getCurrentItem();

			if (item != null) {
                // A resume seek stores its target, since the player position may still read the
                // old value.
                item.lastPlayedPosition = resumed ? resumePosition : getPosition();
            }

			resumePosition = -1;
			// If the seek started during preparation, the state stays Seeking here until the
			// player reports ready and onPrepared moves it to Prepared.
			if (state == MediaPlayerState.Seeking && !this.isPreparing()) {
				if (stateBeforeSeek != state && (stateBeforeSeek == MediaPlayerState.Started || resumed)) {
					Log.d("MediaPlayback", "Seek complete! Restarting.");
					// Setting Paused first lets startPlayback accept the state. If the item was
					// resumed without playWhenReady, it stays paused instead.
					state = MediaPlayerState.Paused;
					if (resumed && !playWhenReady) {
					    if (this.isPlaying()) {
					        pauseAll();
	                    }
	                } else {
	                    this.startPlayback();
	                }
				} else {
					// If the seek started from Idle, the state is left as Seeking.
					if (stateBeforeSeek != MediaPlayerState.Idle) {
						state = stateBeforeSeek;
					}
				}
			}
		}

		this.updateVideoMode();

		final MediaItem self = this;
		forEachListener(new ListenerCall() {
			@Override
			public void dispatch(PlaybackListener listener) {
                listener.onSeekComplete(self);
			}
		});

	}

	/**
	 * Starts playback, then seeks to the end: the duration when it is known, otherwise
	 * Integer.MAX_VALUE.
	 */
	public void replay() {
		this.startPlayback();
		int duration = this.getDuration();
		int seekTo = duration > 0 ? duration : Integer.MAX_VALUE;
		this.seekTo(seekTo);
	}

	/**
	 * Checks storage permission for downloaded files under that media directory, settles audio or
	 * video, restores sharing data, and then prepares. It skips preparing while casting an item
	 * the receiver already holds unless playWhenReady is set.
	 */
	private void prepareCurrentItem() {
		PlaylistItem item = getCurrentItem();
		if (item == null) {
			return;
		}
		if (item.downloadedFilePath != null && item.downloadedFilePath.contains("/Android/data/appvendor/media/")) {
			if (!TheChurchApp.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// ask permission
				TheChurchApp.requestLocationPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// Preparation stops here, and this method does not resume it after the permission
				// is granted.
				return;
			}
		}

		MediaSet.MediaItem activeMedia = this.getCurrentItem().getActiveMediaItem();
		if (activeMedia == null) {
			// When no media item exists for the current choice, the other variant is tried; for
			// example, video requested with only audio present switches to audio.
			preferVideo = !preferVideo;
		}

		if (item.sharingData == null && item.downloadedFilePath != null) {
			item.sharingData = PlaylistLibrary.getSavedSharingData(PlaylistLibrary.getSharingDataKey(item));
		}

		boolean prepared = true;
		if (casting && this.isCastAvailable()) {
			if (!this.playWhenReady) {
				prepared = false;
			}
		}

		if (prepared) {
			// Sets up remote control and artwork first, so they are in place before the media is
			// loaded.
			this.setRemoteControl(item);
            this.updateAlbumArt(item);
			this.prepareMedia();
		}
	}

	/**
	 * Silently resets to Idle, restores the saved position and tracking data, and moves to
	 * Preparing. Casting then asks the receiver to play, and local playback builds a MediaSource
	 * for ExoPlayer.
	 */
	private void prepareMedia() {

		this.stopPlayer(false);
		PlaylistItem item = this.getCurrentItem();
		if (item == null) {
			return;
		}

		// A missing URL sets Error, which makes the Idle/Stopped check below return.
		if (this.getCurrentItem().getActiveMediaItemUrlString() == null) {
			setState(MediaPlayerState.Error);
			updatePlayingState();
		}

		if (state != MediaPlayerState.Idle && state != MediaPlayerState.Stopped) {
			return;
		}

		// A saved state brings back tracking data, last position and media duration for items
		// played before.
		PlaylistItem savedState = item.getSavedState();
		if (savedState != null) {
			item.playTrackingData = savedState.playTrackingData;
			item.lastPlayedPosition = savedState.lastPlayedPosition;
			if (item.getActiveMediaItem() != null && savedState.getActiveMediaItem() != null) {
				item.getActiveMediaItem().duration = savedState.getActiveMediaItem().duration;
			}
		}
		resumePosition = item.lastPlayedPosition;

		// set up
		buffering = false;
		lastTrackTime = 0;
		seekPending = false;
		currentIdentifier = this.getCurrentItem().getIdentifier();

		setState(MediaPlayerState.Preparing);

		this.updateVideoMode();
		this.updateSourceUrl();

		if (casting) {
			this.startPlayback();
		} else {
			MediaSet.MediaItem playlistMediaItem = item.getActiveMediaItem();
			double duration = playlistMediaItem != null ? playlistMediaItem.duration : 0;
			if (item != null && item.playTrackingData != null) {
				// Tracking is dropped when the duration is unusable, for example 0.4 seconds,
				// which floors to 0, or a value beyond the int range.
				if (Math.floor(duration) <= 0 || duration > Integer.MAX_VALUE) {
					// invalid duration
					item.playTrackingData = null;
				}
			}

			restoreSpeed();

			// seekTo while Preparing records Preparing and sets Seeking. prepare then keeps the
			// position (resetPosition is false), so the resume seek is not discarded.
			boolean resumed = resumePosition > 0;
			if (resumed) {
				this.seekTo(resumePosition);
			}

			com.google.android.exoplayer2.source.MediaSource mediaSource = this.buildMediaSource();
			player.prepare(mediaSource, !resumed, true);
			if (mediaSessionConnector != null && mediaSessionConnector.mediaSession != null) {
				mediaSessionConnector.mediaSession.setActive(true);
			}
		}
	}

	/**
	 * Records final tracking, resets the position when the item is nearly done, and saves state.
	 * It then either stops and closes MediaActivity, or moves on through playNext.
	 */
	private void onPlaybackCompleted() {
		// we must explicitly allow auto-play again so that the next item starts playing
		playWhenReady = true;
		PlaylistItem item = getCurrentItem();
		if (item != null) {
			if (!casting && item.playTrackingData != null) {
				item.playTrackingData.trackPlayPosition(item.lastPlayedPosition);

				// we are finished with this tracking data, so clear it
				item.playTrackingData = null;
			}

			MediaSet.MediaItem mediaItem = item.getActiveMediaItem();
			int duration = mediaItem != null ? (int) (mediaItem.duration * 1000.0) : 0;
			// The media duration is in seconds. For 1800 s, that is 1800000 ms: a position of
			// 1770000 gives 0.983, above 0.98, so the position resets; an unknown duration of 0
			// resets as well.
			if (duration == 0 || (item.lastPlayedPosition / (double) duration) > 0.98d) {
				// reset if completed
				item.lastPlayedPosition = 0;
			}
		}

		this.setState(MediaPlayerState.PlaybackCompleted);
		updatePlayingState();

		this.updateAlbumArt(null);
		saveState();

		if (!this.hasNext() && repeatMode == RepeatMode.REPEAT_NONE) {
            setRemoteControl(null);

			// we're done
            stopAndReset();

            AppUtil.refreshSupportActionBar();
            this.updateServiceForeground();
            if (TheChurchApp.getCurrentActivity() instanceof MediaActivity) {
                TheChurchApp.getCurrentActivity().finish();
            }
		} else {
		    playNext();
		}

	}


	// end region

	// region Serialization methods

	private void saveState() {

		// Guards the progress runnable against starting a second save while this one runs.
		savingState = true;
		saveTime = System.currentTimeMillis();

		// Only an active playback state persists the current item and playlist. Otherwise the
		// item's saved state is removed, a null playlist is written and the index becomes -1.
		boolean saveCurrentItem = this.isInPlaybackState() && playlist.size() > 0;
		if (playlist.size() > 0 || this.hasTooManyErrors()) {
			PlaylistItem currentItem = this.getCurrentItem();
			if (currentItem != null) {
				if (saveCurrentItem) {
					currentItem.saveState();
				} else {
					currentItem.removeSavedState();
				}
			}
			ApplicationInstance instance = ApplicationInstance.getCurrentInstance();
			String key = instance.getAppKey();
			List<PlaylistItem> playlistToSave = saveCurrentItem ? playlist : null;
			String json = PlaylistUtil.playlistToJson(playlistToSave);
			// JSON is Base64-encoded before storage, and loadSavedPlaylist decodes it the same
			// way.
			String playlistXmlSafe = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);

			SharedPreferences.Editor editor = TheChurchApp.getDefaultPreferences().edit();
			editor.putInt(String.format("%s_now_playing_audio_track_index", key), saveCurrentItem ? currentIndex : -1);
			editor.putBoolean(String.format("%s_media_playback_saved_state_requests_video", key), preferVideo);
			editor.putString(String.format("%s_now_playing_playlist", key), playlistXmlSafe);
			editor.putInt("AudioPlayerErrorCount", errorCount);
			// commit writes synchronously, so the data is on disk before this returns.
			editor.commit();

			// save the current sharing data in case it's still needed
			if (currentItem != null) {
				PlaylistLibrary.saveSharingData("SharingDataAudioPlayer", currentItem.sharingData);
			}
		}
		savingState = false;
	}


	/**
	 * Returns null when there is no app instance or no stored playlist. Stored data is checked for
	 * the legacy XML form before falling back to JSON.
	 */
	public ArrayList<PlaylistItem> loadSavedPlaylist() {
		ApplicationInstance instance = ApplicationInstance.getCurrentInstance();
		if (instance == null) {
			return null;
		}
		SharedPreferences prefs = TheChurchApp.getDefaultPreferences();
		ArrayList<PlaylistItem> result = null;
		String key = instance.getAppKey();
		String strEncoded = prefs.getString(String.format("%s_now_playing_playlist", key), null);
		if (strEncoded != null) {
			strEncoded = new String(Base64.decode(strEncoded, Base64.DEFAULT));

			// two formats are supported: JSON and the old legacy XML
			boolean isXml = StringUtils.looksLikeXml(strEncoded);
			if (isXml) {
			    result = PlaylistUtil.deserializePlaylistFromLegacyXML(strEncoded);
            } else {
				result = PlaylistUtil.playlistFromJson(strEncoded);
			}
		}
		return result;
	}

	/**
	 * Reads the preferVideo flag that saveState stored next to the playlist. It returns false when
	 * there is no app instance.
	 */
	public boolean wasSavedWithVideo() {
		ApplicationInstance instance = ApplicationInstance.getCurrentInstance();
		if (instance == null) {
			return false;
		}

		SharedPreferences prefs = TheChurchApp.getDefaultPreferences();
		String key = String.format("%s_media_playback_saved_state_requests_video", instance.getAppKey());
		return prefs.getBoolean(key, false);
	}

	/**
	 * Stored under fixed keys that loadPreferences reads back; the repeat mode is stored by name.
	 */
	private void savePreferences() {
		SharedPreferences.Editor editor = TheChurchApp.getDefaultPreferences().edit();
		editor.putString("AudioPlayerPrefRepeat", repeatMode.toString());
		editor.putBoolean("AudioPlayerPrefShuffle", shuffle);
		editor.commit();
	}

	private void saveSpeed() {
		SharedPreferences.Editor editor = TheChurchApp.getDefaultPreferences().edit();
		editor.putFloat("media_playback_speed", playbackSpeed);
		editor.commit();
	}

	// endregion

	// region State Management

	public void setCompactMode(boolean compactMode) {
		// Notifies data binding only when the value actually changes.
		boolean wasCompactMode = this.compactMode;
		this.compactMode = compactMode;
		if (wasCompactMode != compactMode) {
			notifyPropertyChanged(12);
		}
	}

	/**
	 * Installs a playlist, or reuses the current one, and plays the chosen index. When playlist,
	 * video choice and index all match, it resumes; otherwise it stops and prepares the item.
	 */
	public void setPlaylistAndPlay(List<PlaylistItem> newPlaylist, int nextItemIndex, boolean playVideo) {

		// Check to see if we need to do anything
		if (StringUtils.isEmptyList(newPlaylist) && StringUtils.isEmptyList(playlist)) {
			return;
		}

		if (this.getCurrentItem() != null) {
			// Saves the outgoing item's position before anything changes.
			saveState();
		}

		if (StringUtils.isEmptyList(newPlaylist)) {
			// keep the current playlist
			newPlaylist = playlist;
			playVideo = this.preferVideo;
		}

		// Reset the active media item and add data object for preference filtering
		for (PlaylistItem item : newPlaylist) {
			item.resetActiveMediaItem();
			final WeakReference<MediaItem> weakSelf = new WeakReference<>(this);
			if (item.media != null) {
				// The filter accepts media only during local playback. The weak reference keeps
				// the item's media from holding the player alive.
				item.media.preferenceDelegate = new MediaFilter() {
					@Override
					public boolean accepts(MediaSet mediaSet) {
						return weakSelf.get() != null && weakSelf.get().isLocalPlayback();
					}
				};
			}

			if (item.downloadState == PlaylistItem.DownloadState.UNKNOWN) {
				item.downloadState = PlaylistItem.DownloadState.ONLINE_FILE;
			}
		}

		boolean playlistsMatch = false;
		// Clamps the index into range: 7 in a list of 3 gives 2, and -1 gives 0.
		int newIndex = Math.min(Math.max(nextItemIndex, 0), newPlaylist.size() - 1);

		// When the lists compare equal, the existing list object is kept even if the video choice
		// or index differs, and only the current item is prepared again.
		if (PlaylistUtil.comparePlaylist(playlist, newPlaylist)) {
			// check just a few other things
			if (this.preferVideo == playVideo && currentIndex == newIndex) {
				playlistsMatch = true;
			}
		} else {
			// Playlists don't match, so take the new one
			this.setPlaylist(newPlaylist);
		}

		preferVideo = playVideo;

		// choose the resume or play next action
		if (playlistsMatch) {
			this.resumeOrStart();
		} else {
			this.stopInternal();
			currentIndex = newIndex;
			if (shuffle) {
				// Points shuffleIndex at the chosen index's place in the shuffled order.
				shuffleIndex = shuffleOrder.indexOf(newIndex);
			}

			this.prepareCurrentItem();
		}
	}

	/**
	 * Called once the media is ready, or once the receiver reports it is loaded. A canceled
	 * prepare stops playback; otherwise the state moves to Prepared and playback starts if
	 * requested.
	 */
	private void onPrepared() {
		Log.d("MediaPlayback", "onPrepared.  Media is ready for playback!");
		this.updateDuration();

		if (prepareCanceled) {
            Log.d("MediaPlayback", "Prepare has been canceled");
		    stopInternal();
		    prepareCanceled = false;
		    return;
        }

		this.setState(MediaPlayerState.Prepared);
		if (playWhenReady) {
			this.startPlayback();
		}

        this.updateVideoMode();
	}

	/**
	 * Listeners and data binding hear only real changes. Code that assigns state directly skips
	 * both.
	 */
	public void setState(MediaPlayerState value) {
		if (state != value) {

			Log.d("MediaPlayback", "Notifying listeners of state change: " + state + "-->" + value);
			state = value;

			final MediaPlayerState newState = state;
			forEachListener(new ListenerCall() {
				@Override
				public void dispatch(PlaybackListener listener) {
					listener.onPlayerStateChanged(newState);
				}
			});

			this.notifyChange();
		}
	}

	public void setSeekPending(boolean seekPending) {
		this.seekPending = seekPending;
		this.notifyChange();
	}

	/**
	 * Listeners get getBufferedPercent(), which reports 100 while casting.
	 */
	private void setBufferedPercent(int bufferedPercent) {
		this.bufferedPercent = bufferedPercent;
		final MediaItem self = this;

		forEachListener(new ListenerCall() {
			@Override
			public void dispatch(PlaybackListener listener) {
				listener.onBufferedChanged(self.getBufferedPercent());
			}
		});
	}

	/**
	 * Video mode holds only on MediaActivity, while not casting, with video preferred and the
	 * player busy. The screen is kept on only while video mode holds.
	 */
	public void updateVideoMode() {
	    boolean wasVideoMode = this.videoMode;
		boolean currentActivity = TheChurchApp.getCurrentActivity() instanceof MediaActivity;
		this.videoMode = currentActivity && !casting && preferVideo && this.isBusy();

		if (this.videoMode != wasVideoMode) {
            if (TheChurchApp.getCurrentActivity() instanceof MediaActivity) {
                ((MediaActivity)TheChurchApp.getCurrentActivity()).setKeepScreenOn(this.videoMode);
            }
        }
	}

	/**
	 * Keeps pitch at 1 and saves the speed, so restoreSpeed reapplies it for the next item.
	 */
	public void setPlaybackSpeed(float playbackSpeed) {
		if (this.playbackSpeed != playbackSpeed) {
			this.playbackSpeed = playbackSpeed;
			this.saveSpeed();
			getPlayer().setPlaybackParameters(new com.google.android.exoplayer2.PlaybackParameters(playbackSpeed, 1));
			this.notifyChange();
		}
	}

	/**
	 * Reshuffles and saves the setting only when the value changes.
	 */
	public void setShuffle(boolean value) {
		if (shuffle != value) {
			shuffle = value;
			this.reshuffle();
			this.savePreferences();
		}
	}

	public void cycleRepeatMode() {
		repeatMode = repeatMode == RepeatMode.REPEAT_NONE ? RepeatMode.REPEAT_ALL :
					 repeatMode == RepeatMode.REPEAT_ALL ? RepeatMode.REPEAT_ONE : RepeatMode.REPEAT_NONE;
		this.savePreferences();
	}

	/**
	 * Ignores the current index and values past the end. Otherwise it stops, points at the new
	 * item and prepares it.
	 */
	public void setCurrentIndex(int value) {
		if (playlist == null) return;
		if (value == currentIndex) return;
		if (value >= this.getPlaylistSize()) return;

		this.stopInternal();

		currentIndex = value;
		if (shuffle) {
			shuffleIndex = shuffleOrder.indexOf(value);
		}

		prepareCurrentItem();
	}

	/**
	 * Needs at least two items and a valid index. Example: order [0,1,2,3] with current 2 removes
	 * the value 2, shuffles to, say, [3,0,1], then inserts 2 at the front, giving [2,3,0,1].
	 */
	public void reshuffle() {
        if (playlist.size() <= 1 || currentIndex < 0) return;
		if (shuffle) {
			// move the current item to the front of the shuffled order
			shuffleOrder.remove(Integer.valueOf(currentIndex));
			Collections.shuffle(shuffleOrder);
			shuffleOrder.add(0, currentIndex);
			shuffleIndex = 0;
		}
	}

	// endregion

	// region Progress bar and buffer tracking

	private Runnable progressRunnable;
	/**
	 * Builds the one-second loop. It ends once isPlaying() is false, so code that starts playback
	 * again calls run() to restart it.
	 */
	private Runnable createProgressRunnable() {
		final WeakReference<MediaItem> weakSelf = new WeakReference<>(this);
		return new Runnable() {
			@Override
			public void run() {

			    MediaItem self = weakSelf.get();
				if (self == null) {
				    return;
                }

                if (!isPlaying()) {
			        return;
                }

                PlaylistItem item = self.getCurrentItem();
                if (item != null) {
					updateDuration();
					updatePosition(item);

	                // The buffered percentage is read from ExoPlayer even while casting.
	                if (self.player.getBufferedPercentage() != self.bufferedPercent) {
	                    self.setBufferedPercent(self.player.getBufferedPercentage());
	                }

	                // Saves state at most every 10 seconds while playing, unless a save is already
	                // running.
	                if (!self.savingState && System.currentTimeMillis() > self.saveTime + 10 * 1000) {
						Log.d("MediaPlayback", "Saving media playback state at position: " + item.lastPlayedPosition);
	                    self.saveState();
	                }

	                // Records play tracking every 5 minutes during local playback.
	                if (!self.casting && System.currentTimeMillis() > self.lastTrackTime + 5 * 60 * 1000) {
	                    self.trackPlayPosition(item);
	                }
                }

                // run again in a second
                self.handler.postDelayed(this, 1000);
            }
		};
	}

    /**
     * Writes the duration in seconds into every media entry of the item (125000 ms becomes 125.0),
     * stores the position and notifies listeners.
     */
    private void updatePosition(final PlaylistItem item) {
        if (item != null && item.getActiveMediaItem() != null) {
            final int position = getPosition();
            final int duration = getDuration();
            Iterator<MediaSet.MediaItem> iterator = item.media.iterator();
            while (iterator.hasNext()) {
                iterator.next().duration = duration / 1000.0F;
            }
            item.lastPlayedPosition = position;
            forEachListener(new ListenerCall() {
                @Override
                public void dispatch(PlaybackListener listener) {
                    listener.onPositionChanged(item, position, duration);
                }
            });
        }
    }

    private void updateDuration() {
        int oldDuration = this.duration;
        if (casting) {
            // we have to wait until the current item has been loaded before we can access the stream position
            if (isCastAvailable()) {
                // Reads from the receiver only after it has loaded the current item; otherwise the
                // old value stays.
                this.duration = CastUtil.getStreamPosition();
            }
        } else {
            this.duration = (int) player.getDuration();
        }

        // A changed duration also changes the session metadata and the seekability checks, so both
        // are refreshed.
        if (oldDuration != this.duration) {
            this.invalidateVideo();
            this.notifyChange();
        }
    }

    /**
     * Returns 0 for states outside the list, such as Preparing or Error.
     */
    public int getPosition() {
		// if seeking or scanning, then return the local position
		if (state == MediaPlayerState.Seeking || this.isScanning()) {
			return seekPosition;
		}

		if (!(state == MediaPlayerState.Idle ||
				state == MediaPlayerState.Prepared ||
				state == MediaPlayerState.Started ||
				state == MediaPlayerState.Paused ||
				state == MediaPlayerState.Stopped ||
				state == MediaPlayerState.PlaybackCompleted)) {
			return 0;
		}

		if (casting) {

			return CastUtil.getPlaybackPosition();
		} else {
			return (int) player.getCurrentPosition();
		}
	}

	public boolean isPlaying() {
		if (state == MediaPlayerState.Stopped) {
			return false;
		}

		if (state != MediaPlayerState.Idle &&
				state != MediaPlayerState.Prepared &&
				state != MediaPlayerState.Started &&
				state != MediaPlayerState.Paused &&
				state != MediaPlayerState.PlaybackCompleted) {
			return false;
		}

		if (casting) {
			return state == MediaPlayerState.Started && isCastAvailable();
		}
		// For local playback, any listed state with playWhenReady set counts as playing, including
		// Prepared.
		return player.getPlayWhenReady();
	}
	// end region

	// region Playlist management

	public void fastForward() {
        // Jumps ahead 15 seconds. seekTo passes targets past the end through to the player.
        PlaylistItem item = getCurrentItem();
        if (item != null) {
            this.seekTo(this.getPosition() + 15000);
        }
	}
	/**
	 * Within the first 15 seconds, the target is negative and seekTo ignores it.
	 */
	public void rewind() {
        PlaylistItem item = getCurrentItem();
        if (item != null) {
            this.seekTo(this.getPosition() - 15000);
        }
	}

	/**
	 * Does nothing while busy. It continues from a resumable state, or prepares the current item
	 * otherwise.
	 */
	public void resumeOrStart() {
		if (!this.isBusy()) {
			if (this.canResume()) {
				this.startPlayback();
			} else {
				this.prepareCurrentItem();
			}
		}
	}

	/**
	 * Ignored during preparation. An unknown duration below zero, as for live streams, stops
	 * instead of pausing.
	 */
	public void togglePlayPause() {
		if (this.isPreparing()) {
			return;
		}

		if (this.isPlaying()) {
			trackEvent("pause");
			if (getDuration() < 0) {
				this.stopInternal();
			} else {
				pauseAll();
			}
		} else {
			trackEvent("play");
			if (this.canResume()) {
				this.startPlayback();
			} else {
				this.prepareCurrentItem();
			}
		}
	}

	/**
	 * Records the event at the current position in the item's tracking data. Nothing is recorded
	 * while casting or before tracking data exists.
	 */
	public void trackEvent(String eventName) {
		if (casting) {
			return;
		}

		PlaylistItem item = getCurrentItem();
		long position = getPosition();
		if (item != null && item.playTrackingData != null) {
			item.playTrackingData.trackEvent(eventName, position);
		}
	}

    /**
     * For local playback with an item, this registers the media button receiver and, once, the
     * legacy client. It then sets flags, title, subtitle and artwork. Otherwise it marks the
     * client stopped and unregisters both.
     */
    private void setRemoteControl(PlaylistItem item) {
        if (!casting && item != null) {
            AudioManager audioManager = (AudioManager)TheChurchApp.getAppContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

            if (remoteClient == null) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                intent.setComponent(mediaButtonReceiver);
                remoteClient = new RemoteControlClient(PendingIntent.getBroadcast(TheChurchApp.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                audioManager.registerRemoteControlClient(remoteClient);
            }

            setRemoteState(MediaPlayerState.Started);
            remoteClient.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
            // 7 = title, 13 = album artist
            remoteClient.editMetadata(true).putString(7, item.title).putString(13, item.getSubtitle()).apply();
            updateRemoteArtwork(item);
        } else if (remoteClient != null) {
            setRemoteState(MediaPlayerState.Stopped);
            AudioManager audioManager = (AudioManager)TheChurchApp.getAppContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
            audioManager.unregisterRemoteControlClient(remoteClient);
            remoteClient = null;
        }
    }

    /**
     * When there is no client yet, Started creates one through setRemoteControl. That call sets
     * Started again, but the client then exists, so it does not recurse further.
     */
    private void setRemoteState(MediaPlayerState remoteState) {
        if (casting) {
            return;
        }

        if (remoteClient != null) {
            switch (remoteState) {
                case Started:
                    remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                    break;
                case Paused:
                    remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                    break;
                case Stopped:
                    remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
                    break;
                default:
                    break;
            }
        } else if (remoteState == MediaPlayerState.Started) {
            setRemoteControl(getCurrentItem());
        }
    }

    /**
     * Focus regained resumes or starts playback, a pause request pauses, and a stop request stops.
     */
    @Override
    public void onFocusStateChanged(MediaPlayerState chgState) {
	    switch (chgState) {
            case Started:
                // Resume playback
                getInstance().resumeOrStart();
                break;
            case Paused:
                pauseAll();
                break;
            case Stopped:
                this.stopInternal();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isLocalPlayback() {
	    return !casting;
    }

    @Override
    public void onPlaybackParametersChanged(com.google.android.exoplayer2.PlaybackParameters playbackParameters) {

    }

    @Override
    public boolean isRemoteItemLoaded() {
		return this.isCastingCurrentItem();
    }

    @Override
    public void requestPlayback() {
		this.startPlayback();
    }

	@Override
	public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

	}

    /**
     * For local playback, a discontinuity while seeking marks the seek as finished.
     */
    @Override
    public void onPositionDiscontinuity(int reason) {
        if (getState() == MediaPlayerState.Seeking) {
            finishSeek();
        }
    }

	/**
	 * Ignores status for any item other than the current one. Buffering or playing completes
	 * preparation, a seek or a start; paused completes a seek or marks the player paused.
	 */
	@Override
	public void onCastStatusChanged(int status, boolean fromNotification) {

	    if (!isCastingCurrentItem()) {
	        return;
        }

        switch (status) {
            case 4: // buffering
            case 2: // playing
                if (state == MediaPlayerState.Preparing) {
                    // loaded
                    onPrepared();

                    // The receiver starts playing on load, so it is paused when playback was not
                    // requested.
                    if (!playWhenReady) {
                        pauseAll();
                    }

                } else if (state == MediaPlayerState.Seeking) {
                    // seeking complete
                    finishSeek();
                } else if (state != MediaPlayerState.Started) {
                    // started
                    this.setState(MediaPlayerState.Started);
                    progressRunnable.run();
                }
                break;
            case 3: // paused
                if (state == MediaPlayerState.Seeking) {
                    // seeking complete
                    finishSeek();
                } else if (state != MediaPlayerState.Paused) {
                    // paused
                    this.setState(MediaPlayerState.Paused);
                }
                break;
            case 1: // idle
                // 1 = finished
                if (fromNotification && CastUtil.getRemoteMediaClient().getIdleReason() == 1) {
                    this.onPlaybackCompleted();
                }
                return;
            default:
                return;
        }

        this.updatePlayingState();
	}
	/**
	 * Logs the cause and counts the error. The first three errors reset and prepare the item
	 * again; from the fourth, a toast is shown and the state stays Error.
	 */
	@Override
	public void onPlayerError(ExoPlaybackException error) {
		String errorReason;

		switch (error.type) {
            case 0: // source
                errorReason = error.getSourceException().getMessage();
                break;
            case 1: // renderer
                errorReason = error.getRendererException().getMessage();
                break;
            case 2: // unexpected
                errorReason = error.getUnexpectedException().getMessage();
                break;
            default:
                errorReason = "";
                break;
        }

        Log.e("MediaPlayback", "A media player error has occurred.\n\tError: " + Integer.toString(error.type) +
                "\n\tReason: " + errorReason);
		errorCount++;

		this.setState(MediaPlayerState.Error);
		this.updatePlayingState();
		if (this.hasTooManyErrors()) {
			AppUtil.showAppToast(TheChurchApp.getAppContext().getResources().getString(com.lanmetra.thechurchapp.ligonier.R.string.error_default_title));
		} else {
            this.stopAndReset();
            this.prepareCurrentItem();
        }
	}


	public void openPlaylistScreen(Context context) {
		PlaylistHandler.createHandlerForLoadedPlaylist().navigate(context);
	}

	public SharingData getSharingData() {
		PlaylistItem item = getCurrentItem();
		return item != null ? item.sharingData : null;
	}

	/**
	 * Reads the current item's sharing data through getInstance(). Null data gives false.
	 */
	public boolean canShare() {
		SharingData sharingData = getInstance().getSharingData();
		return sharingData != null && sharingData.isShareable();
	}
	// endregion

	// region Cast state change
	public static void releaseCast() {
		// Unregisters the cast callback, if one was created.
		if (instance == null) {
			return;
		}
        if (getInstance().castManager != null) {
            CastUtil.removeCallback(getInstance().castManager);
            getInstance().castManager = null;
		}
	}

	/**
	 * Registers one cast callback when casting is available and updates the casting flag. It
	 * adopts the receiver's playback if the receiver already holds the current item.
	 */
	public static void refreshCastState() {
	    if (instance == null) return;

		if (CastUtil.isCastAvailable()) {

            if (getInstance().castManager == null) {
                getInstance().castManager = new CastMediaCallback(getInstance());
                CastUtil.addCallback(getInstance().castManager);
            }

            getInstance().casting = CastUtil.isCastActive();
            if (getInstance().casting && getInstance().isCastAvailable()) {
                getInstance().resumeFromCast();
            }
        }
	}


    /**
     * Compares the current item's active URL with the receiver's URL through
     * CastUtil.matchesCastUrl.
     */
    private boolean isCastingCurrentItem() {
	    PlaylistItem item = getCurrentItem();
	    return item != null && CastUtil.matchesCastUrl(item.getActiveMediaItemUrlString(), true);
    }

    // endregion

	// region Service

    private MediaPlaybackService service;
    /**
     * Sets service and serviceBound when the service connects, and clears both when it
     * disconnects.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// the service runs in our own process, so its binder gives direct access to it
			MediaItem.this.service = ((MediaPlaybackService.LocalBinder) service).getService();
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			MediaItem.this.service = null;
			serviceBound = false;
		}
	};

	private ComponentName mediaButtonReceiver;
	private RemoteControlClient remoteClient;

	/**
	 * Passes false to the service's updateForeground. Without a bound service, it does nothing.
	 */
	public void updateServiceForeground() {
		if (service != null) {
			service.updateForeground(false);
		}
	}

	// endregion

	// region Properties

	public String getArtworkUrl() {

		// Null when there is no current item.
		if (this.getCurrentItem() == null) {
			return null;
		} else {
			return this.getCurrentItem().getAlbumArtSource();
		}
	}

	/**
	 * Passes the opposite video choice, so setPlaylistAndPlay sees a mismatch. It stops and
	 * prepares the same item as video instead of audio, or audio instead of video.
	 */
	public void reloadPlaylist() {
		this.setPlaylistAndPlay(playlist, currentIndex, !preferVideo);
	}

	// endregion

	@Override
	public void onLoadingChanged(boolean isLoading) {
		Player.EventListener.super.onLoadingChanged(isLoading);
	}

	@Override
	public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

	}

	/**
	 * Each track change sends a local CAPTIONS broadcast.
	 */
	@Override
	public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
		Intent intent = new Intent("playbackEvent");
		intent.putExtra("eventType", PlaybackEventType.CAPTIONS);
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).sendBroadcast(intent);
	}

	/**
	 * Ready during preparation completes it. Ended triggers completion once, since the guard skips
	 * repeated end reports. Other states return without updating the buffering flag.
	 */
	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		switch (playbackState) {
			case 2: // buffering
				break;
			case 3: // ready
				if (this.isPreparing()) {
					this.onPrepared();
				}
				break;
			case 4: // ended
				if (state != MediaPlayerState.PlaybackCompleted) {
					this.onPlaybackCompleted();
				}
				return;
			default:
				return;
		}

        updatePlayingState();
	}

	/**
	 * Turning casting on while the receiver holds the item adopts its playback. Otherwise a
	 * resumable local session remembers whether it was playing, passes through
	 * PlaybackLocationChanged so stopInternal accepts it, and prepares again at the new location
	 * when needed.
	 */
	@Override
	public void onCastingChanged(boolean newCasting) {
		if (newCasting && isCastAvailable()) {
			casting = newCasting;
			this.resumeFromCast();
		} else {

			if (this.canResume() && this.casting != newCasting) {
				this.playWhenReady = this.isPlaying();
				this.state = MediaPlayerState.PlaybackLocationChanged;
				this.stopInternal();
			}

			casting = newCasting;

			if (this.getCurrentItem() != null) {
				// Clears the active media item so the item picks its media again for the new
				// location.
				this.getCurrentItem().resetActiveMediaItem();
			}

			if (!newCasting || playWhenReady) {
				this.prepareCurrentItem();
			}
		}
	}

	/**
	 * Marks the error, then resets the player to Idle.
	 */
	@Override
	public void onCastError() {
		this.setState(MediaPlayerState.Error);
		this.updatePlayingState();

		this.stopAndReset();
	}

	// CastPlaybackListener: the cast session and receiver events of CastMediaCallback
	@Override
	public boolean isCastingActive() {
		return casting;
	}

	@Override
	public void reconnect() {
		this.prepareCurrentItem();
	}

	/**
	 * Forwards receiver state to onCastStatusChanged, with the change flag used as
	 * fromNotification.
	 */
	@Override
	public void onPlayerStateChanged2(int state, boolean didStateChange) {
		onCastStatusChanged(state, didStateChange);
	}

	@Override
	public void stopPlayback() {
		onCastError();
	}

	@Override
	public void setConnectionActive(boolean isConnectionActive) {
		onCastingChanged(isConnectionActive);
	}

	@Override
	public void onSeekProcessed() {
		Player.EventListener.super.onSeekProcessed();
	}

	/**
	 * Sets only the local player's volume, and only once the player exists.
	 */
	@Override
	public void setVolume(float volume) {
		if (player != null) {
			player.setVolume(volume);
		}
	}

	/**
	 * Audio focus is kept while seeking, preparing or playing.
	 */
	@Override
	public boolean shouldHoldFocus() {
		return isBusy();
	}

	@Override
	public void onRepeatModeChanged(int repeatMode) {
		Player.EventListener.super.onRepeatModeChanged(repeatMode);
	}

	/**
	 * Needs a loaded state and a duration over 60 seconds: 45000 ms gives false and 90000 ms gives
	 * true. Live streams also need a seekable window.
	 */
	public boolean canSeekForward() {
		boolean canSeek = false;
		if ((state == MediaPlayerState.Prepared
				|| state == MediaPlayerState.Started
				|| state == MediaPlayerState.Paused
				|| state == MediaPlayerState.PlaybackCompleted
				|| state == MediaPlayerState.Seeking)
				&& duration / 1000.0F > 60.0F) {
			if (isLiveBroadcast()) {
				if (player == null || !player.isCurrentWindowSeekable()) {
					return false;
				}
			}
			canSeek = true;
		}
		return canSeek;
	}

    // region Lifecycle

    @Override
    public String toString() {
        // The position comes from getPosition, so it reflects seeks and casting.
        return String.format(Locale.US, "%s\n\tPlaylist Count: %d\n\tCurrent Item Index: %d\n\tCurrent Item Duration: %d\n\tCurrent Item Position: %d\n\tBuffered Percent: %d\n\tState: %s", "MediaPlayback", this.playlist.size(), this.currentIndex, this.duration, this.getPosition(), this.bufferedPercent, state.toString());
    }

    /**
     * Finds the item with the stored identifier and moves currentIndex to it. When the item is not
     * found, the index stays unchanged.
     */
    public static void syncIndexToIdentifier() {

        if (instance == null || instance.playlist == null) {
            return;
        }

        int index = -1;
		for (int i = 0; i < instance.playlist.size(); i++) {
			PlaylistItem item = instance.playlist.get(i);
			if (FormatUtil.stringsEqual(item.getIdentifier(), instance.currentIdentifier)) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			instance.currentIndex = index;
            instance.reshuffle();
		}
	}

    /**
     * Keeps everything while playing or after losing audio focus, saving state first when playing.
     * Otherwise it saves state while the playlist is still set, then stops cast, service and
     * player and clears the instance. The next getInstance builds a new one, and
     * persistentListeners survive.
     */
    public static void release() {
        if (instance == null) {
            return;
        }

        if (getInstance().isInPlaybackState() || getInstance().audioFocus.focusLost || getInstance().audioFocus.focusLostTransient) {
            if (getInstance().isInPlaybackState()) {
                instance.saveState();
            }
            return;
        }

        // save state so that we can resume later
        instance.saveState();
        releaseCast();
        instance.releaseService();

        Log.d("MediaPlayback", "Releasing Audio Player as the app is closing and it's not in use");
        // release the player
        Log.d("MediaPlayback", "mediaPlayer.release");
        instance.stopInternal();

        instance.player.removeListener(instance);
        instance.player.release();
        if (instance.mediaSessionConnector != null) {
            instance.mediaSessionConnector.setPlayer(null, null, null);
        }
        instance.mediaSessionConnector = null;

        instance.state = MediaPlayerState.End;
        instance.listeners = null;
        instance.dataSourceFactory = null;
        instance.albumArt = null;
        instance.setPlaylist(null);
        instance.currentIndex = 0;
        instance.remoteClient = null;
        instance = null;
    }



    // endregion
}
