/*
 * Static helper over the Cast framework that starts, queries and controls casting of media URLs.
 * startCast either resumes already loaded media or fetches the URL's Content-Type over HTTP and
 * then loads it on the remote media client. A request made before the client exists waits in
 * pendingRequest until resumeCallback replays it on session start. initCast registers a one-shot
 * cast-state listener plus the resume and tracking callbacks, and addCallback keeps every callback
 * in callbacks so notifyCastError reaches it. Most getters go through getCastContext, which yields
 * null off the main thread.
 */
package com.lanmetra.util.cast;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.PlayTrackingData;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.dataObjects.MediaSet;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistHandler;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.HeaderRegistry;
import com.lanmetra.util.LangUtil;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.http.HttpCallback;
import com.lanmetra.util.http.HttpRequest;
import com.lanmetra.util.trigger.TriggerKey;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CastUtil
{
    /**
     * Set once initCast has registered the listeners, so later calls return at once.
     */
    private static boolean initialized = false;
    /**
     * Callbacks added through addCallback; notifyCastError reports errors to each of them.
     */
    private static List<CastMediaCallback> callbacks = new ArrayList<CastMediaCallback>();
    /**
     * Request waiting for a media client or for loading to begin; cleared when the player reports
     * buffering or when isCastActive finds no session.
     */
    private static CastRequest pendingRequest = null;
    /**
     * Target of the last seekRemote call, reported by getPlaybackPosition until the player leaves
     * the buffering state; -1 when none.
     */
    private static int requestedPosition = -1;

    public static String TAG = "CastUtil";

    /**
     * Pixel sizes for the small and large cast images, read from resources when the class loads;
     * index i pairs with the i-th image in buildImageUris and toImageSet.
     */
    public static final int[] imageSizes = new int[] {
        TheChurchApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.cast_image_small),
        TheChurchApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.cast_image_large)
    };

    // C A L L B A C K S
    private static final CastMediaCallback resumeCallback = new CastMediaCallback()
    {
        // Replays a parked request once a session starts; it skips the base behaviour, so it
        // neither registers with the media client nor has a listener to notify.
        @Override
        public void onSessionStarted(CastSession session, String sessionId)
        {
            if (pendingRequest!=null) {
                startCast(pendingRequest);
            }
        }
    };

    /**
     * Forwards player state changes to PlayTrackingListener, which reports play tracking for media
     * cast from this device.
     */
    private static final CastMediaCallback trackingCallback = new CastMediaCallback(new PlayTrackingListener());

    /**
     * Acts on the first cast state other than 1 that arrives while no showcase is active, then
     * removes itself from the cast context.
     */
    private static final CastStateListener sessionListener = new CastStateListener()
    {
        @Override
        public void onCastStateChanged(int i) {
            // react once devices are available and no showcase is active
            if (i != 1 && ApplicationInstance.getRootInstance().activeShowcaseHandler == null) {
                // not connected
                if (i == 2 && TheChurchApp.sapHandlerQueue.size()==0) {
                    // Reached only for state 2 with an empty sapHandlerQueue; other states go
                    // straight to removing the listener.
                    CastUtil.showCastButton();

                    if (TheChurchApp.getCurrentActivity() instanceof MainActivity) {
                        if (((MainActivity) TheChurchApp.getCurrentActivity()).contentInitialized) {
                            ApplicationInstance.getCurrentInstance().getTriggerManager().checkTriggers(TheChurchApp.getCurrentActivity());
                        }
                    }
                }
                if (CastUtil.getCastContext() != null) {
                    CastUtil.getCastContext().removeCastStateListener(sessionListener);
                }
            }
        }
    };

    // C A S T   U R L
    private static void startCast(final CastRequest request)
    {
        // check parameters
        if (request == null) {
            return;
        }

        // keep request until the media client is available
        if (isCastActive() && getRemoteMediaClient()==null) {
            // Parked here and replayed by resumeCallback's onSessionStarted once the session, and
            // with it the media client, is available.
            pendingRequest = request;
            return;
        }

        try {
            // When the client already has a media session and the request has no URL or names the
            // URL already cast, nothing is reloaded; paused media resumes only if the request asks
            // for autoplay. A null client when no session is active throws here and ends in the
            // log below.
            if (getRemoteMediaClient().hasMediaSession() && (request.url==null||isCastingUrl(request.url))) {
                // already loaded
                if (getRemoteMediaClient().hasMediaSession() && getRemoteMediaClient().isPaused() && request.autoplay) {
                    getRemoteMediaClient().play();
                }
            } else {
                // ensure device capability
                if (request.metadata!=null && !hasDeviceCapability(request.metadata.getMediaType()) ) {
                    // A media type the device cannot output is reported as error 2100, which makes
                    // casting CastMediaCallback listeners show the retry dialog.
                    notifyCastError(2100);
                    return;
                }

                // cache request
                pendingRequest = request;

                // load mime type
                HttpCallback mime = new HttpCallback() {
                    // The Content-Type header of the URL becomes the MediaInfo content type; a
                    // missing header or an error status goes to onError instead of loading.
                    @Override
                    public void onResponse(byte[] data, int statusCode, Map<String, String> headers, boolean partialData, boolean streaming)
                    {
                        // default
                        String type = null;

                        // got headers
                        if (headers!=null && StringUtils.isNotBlank(headers.get("Content-Type"))) {
                            type = headers.get("Content-Type");
                        }

                        try {
                            if (type==null || HeaderRegistry.isErrorCode(statusCode)) {
                                onError(null);
                                return;
                            }

                            MediaInfo.Builder infoBuilder = new MediaInfo.Builder(request.url);
                            infoBuilder.setContentType(type);
                            infoBuilder.setMetadata(request.metadata);
                            // The stream is always loaded as buffered, starting at
                            // request.position, with request.autoplay deciding whether it plays at
                            // once.
                            infoBuilder.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
                            MediaInfo mediaInfo = infoBuilder.build();
                            MediaLoadOptions.Builder optionsBuilder = new MediaLoadOptions.Builder();
                            optionsBuilder.setAutoplay(request.autoplay);
                            optionsBuilder.setPlayPosition(request.position);
                            MediaLoadOptions options = optionsBuilder.build();
                            // A missing client makes this call throw; the catch reports that, like
                            // any build failure, as error 2100.
                            CastUtil.getRemoteMediaClient().load(mediaInfo, options);
                        } catch (Exception ex) {
                            // using default cast error
                            notifyCastError(2100);
                        }
                    }

                    @Override
                    public void onError(Exception ex)
                    {
                        // using default cast error
                        notifyCastError(2100);
                    }
                };
                // Fetches the URL only to learn its Content-Type; loading happens in the callback
                // above.
                new HttpRequest(mime).execute(request.url);
            }
        } catch (Exception ex) {
            Log.d(TAG, "unable to cast media");
        }
    }

    public static void castMediaUrl(String url, MediaMetadata metadata, boolean autoplay, int position)
    {
        // Wraps the arguments in a CastRequest; position goes unchanged into the load options as
        // the start position.
        startCast(new CastRequest(url, metadata, autoplay, position));
    }

    public static void notifyCastError(int error)
    {
        // Each registered callback decides on its own whether to react; only those whose listener
        // reports casting active show a dialog, so trackingCallback and resumeCallback stay
        // silent.
        for (CastMediaCallback callback : callbacks) {
            callback.onSessionStartFailed(getCastSession(), error);
        }
    }

    public static void stopCastPlayback()
    {
        try {
            // Pauses rather than stops; a missing client or session throws and is ignored.
            getRemoteMediaClient().pause();
        } catch (Exception ex) {

        }
    }

    public static void showCastButton()
    {
        ApplicationInstance.getCurrentInstance().getTriggerManager().showTrigger(TriggerKey.GOOGLECAST, R.id.media_route_button);
    }

    public static void removeCallback(CastMediaCallback callback)
    {
        SessionManager sessionManager = null;
        if (CastUtil.getCastContext()!=null) {
            sessionManager = CastUtil.getCastContext().getSessionManager();
        }
        // Without a session manager nothing is unregistered and the callback also stays in
        // callbacks.
        if (sessionManager==null) {
            return;
        }

        sessionManager.removeSessionManagerListener(callback, CastSession.class);
        if (CastUtil.getRemoteMediaClient()!=null) {
            CastUtil.getRemoteMediaClient().unregisterCallback(callback);
        }
        callbacks.remove(callback);
    }

    public static void seekRemote(int position)
    {
        try {
            requestedPosition = position;
            getRemoteMediaClient().seek(position);
        } catch (Exception ex) {

        }
    }

    public static void addCastMenuItem(Menu menu, Context context)
    {
        if (isCastAvailable() == false) {
            return;
        }

        // The item is inflated only once per menu; context must be an AppCompatActivity to supply
        // its menu inflater.
        if (menu.findItem(R.id.media_route_menu_item)==null) {
            MenuInflater menuInflater = ((AppCompatActivity) context).getMenuInflater();
            menuInflater.inflate(R.menu.cast_action_provider, menu);
            CastButtonFactory.setUpMediaRouteButton(TheChurchApp.getAppContext(), menu, R.id.media_route_menu_item);
        }
    }

    private static ImageSet toImageSet(List<WebImage> webImages)
    {
        if (webImages==null) {
            return null;
        }

        ImageSet imageSet = new ImageSet();
        // Stops at the shorter of the two lists: with three web images only the first two are
        // used, with the small and then the large size.
        for (int i=0; i<webImages.size() && i<imageSizes.length; i++) {
            URL assetUrl = NetUtil.toUrlOrNull(webImages.get(i).getUrl().toString());
            if (assetUrl!=null) {
                imageSet.addItem(assetUrl, imageSizes[i], null);
            }
        }

        return imageSet;
    }

    public static void addCallback(CastMediaCallback callback)
    {
        SessionManager sessionManager = null;
        if (CastUtil.getCastContext()!=null) {
            sessionManager = CastUtil.getCastContext().getSessionManager();
        }
        // Without a cast context no listener is registered and the callback is not added to
        // callbacks, so notifyCastError will not reach it.
        if (sessionManager==null) {
            return;
        }

        sessionManager.addSessionManagerListener(callback, CastSession.class);
        // With no session yet, callbacks that keep the base behaviour register with the client
        // later, in onSessionStarted or onSessionResumed.
        if (CastUtil.getRemoteMediaClient()!=null) {
            CastUtil.getRemoteMediaClient().registerCallback(callback);
        }
        callbacks.add(callback);
    }

    /**
     * Builds metadata whose custom keys are read back by getPlaylistHandler, getPlayTrackingData,
     * getPlayId and isCastingFromThisDevice; null arguments leave their key out, while the sender
     * install id is always written.
     */
    public static MediaMetadata buildMediaMetadata(int mediaType, String sapId, String title, String subtitle, MediaSet mediaSet, ImageSet imgSet, PlayTrackingData trackingData, SharingData sharingData)
    {
        MediaMetadata mediaMetadata = new MediaMetadata(mediaType);

        if (sapId!=null) {
            mediaMetadata.putString("sapid", sapId);
        }

        // titles/artist
        if (title!=null) {
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, title);
        }
        if (subtitle!=null) {
            // Movies keep the subtitle under KEY_SUBTITLE and other types under KEY_ARTIST,
            // matching the lookup in getPlaylistHandler.
            mediaMetadata.putString((mediaType==MediaMetadata.MEDIA_TYPE_MOVIE)? MediaMetadata.KEY_SUBTITLE : MediaMetadata.KEY_ARTIST, subtitle);
        }

        // associate media sources to JSON
        if (mediaSet!=null) {
            mediaMetadata.putString("media", mediaSet.toJson());
        }

        // associate image assets
        ArrayList<WebImage> webImg = buildImageUris(imgSet);
        // Null only when no image set was given; then the metadata carries no images.
        if (webImg!=null) {
            for (WebImage img : webImg) {
                mediaMetadata.addImage(img);
            }
        }

        // sender unique id
        mediaMetadata.putString("sapSenderUID", AppUtil.getUserInstallId());

        // play tracking data
        if (trackingData!=null) {
            mediaMetadata.putString("sapPlayTracking", trackingData.toJson());
            mediaMetadata.putString("sapPlayId", trackingData.playId);
        }

        // sharing data
        if (sharingData!=null) {
            mediaMetadata.putString("sapSharing", SharingData.toXml(sharingData));
        }

        // build metadata definition
        return mediaMetadata;
    }

    // D E V I C E   C A P A B I L I T I E S
    public static boolean hasDeviceCapability(int mediaType)
    {
        // Only movies and music tracks map to a capability; any other type, or no device in the
        // current session, yields false.
        int deviceCapabilityType = -1;

        // check device capabilities
        CastDevice device = getCastDevice();
        if (device==null) {
            return false;
        } else {
            switch (mediaType)
            {
                case MediaMetadata.MEDIA_TYPE_MOVIE :
                    deviceCapabilityType = CastDevice.CAPABILITY_VIDEO_OUT;
                    break;
                case MediaMetadata.MEDIA_TYPE_MUSIC_TRACK :
                    deviceCapabilityType = CastDevice.CAPABILITY_AUDIO_OUT;
                    break;
            }
            return (deviceCapabilityType!=-1 && device.hasCapability(deviceCapabilityType));
        }
    }

    // G E T T E R S
    public static CastContext getCastContext()
    {
        // Off the main thread no context is returned, so every getter built on it yields null, 0
        // or -1 there instead of touching the framework.
        if (Thread.currentThread()!=Looper.getMainLooper().getThread()) {
            Log.d(TAG, "Attempted to get CastContext on a background thread!");
            return null;
        }

        return CastContext.getSharedInstance(TheChurchApp.getAppContext());
    }

    private static CastDevice getCastDevice()
    {
        return (getCastSession()!=null)? getCastSession().getCastDevice() : null;
    }

    private static CastSession getCastSession()
    {
        return (getCastContext()!=null)? getCastContext().getSessionManager().getCurrentCastSession() : null;
    }

    public static int getPlaybackPosition()
    {
        try {
            // A pending seek target wins over the reported position; any exception, such as a
            // missing client, gives 0.
            return (requestedPosition>-1)? requestedPosition : (int)getRemoteMediaClient().getApproximateStreamPosition();
        } catch (Exception ex) {
            return 0;
        }
    }

    public static String getCastDeviceId()
    {
        return (isCastAvailable()&&getCastDevice()!=null)? getCastDevice().getDeviceId() : null;
    }

    public static int getStreamPosition()
    {
        try {
            // Returns the stream duration of the current media, cut to an int, or -1 when there is
            // no session, client or media.
            return (int)getCastSession().getRemoteMediaClient().getStreamDuration();
        } catch (Exception ex) {
            return -1;
        }
    }

    public static MediaInfo getRemoteMediaInfo()
    {
        try {
            // Null when there is no client or when the call throws.
            return getRemoteMediaClient().getMediaInfo();
        } catch (Exception ex) {
            return null;
        }
    }

    public static PlayTrackingData getPlayTrackingData()
    {
        // Parses the tracking JSON stored by buildMediaMetadata; null when nothing is loaded.
        return (getRemoteMediaInfo()!=null)? PlayTrackingData.fromJson(getRemoteMediaInfo().getMetadata().getString("sapPlayTracking")) : null;
    }

    public static String getPlayId()
    {
        return (getRemoteMediaInfo()!=null)? getRemoteMediaInfo().getMetadata().getString("sapPlayId") : null;
    }

    public static int getPlayerState()
    {
        if (getRemoteMediaClient()==null) {
            return 0;
        }

        // the requested position is only kept while buffering (state 4)
        int playerState = getRemoteMediaClient().getPlayerState();
        // Reading the state also clears shared state: any state other than buffering drops the
        // seek target, while buffering shows loading began, so the parked request is dropped.
        if (playerState!=4) {
            requestedPosition = -1;
        } else {
            pendingRequest = null;
        }
        return playerState;
    }

    public static RemoteMediaClient getRemoteMediaClient()
    {
        return (getCastSession()!=null)? getCastSession().getRemoteMediaClient() : null;
    }

    public static ActionHandler getPlaylistHandler()
    {
        // Rebuilds a one-item playlist handler from the media on the receiver; returns null when
        // nothing is loaded or the type is neither movie nor music track.
        PlaylistHandler handler = null;
        MediaInfo mediaInfo = getRemoteMediaInfo();
        if (mediaInfo!=null) {
            int mediaType = getRemoteMediaInfo().getMetadata().getMediaType();
            String subtitleKey = (mediaType==MediaMetadata.MEDIA_TYPE_MOVIE)? MediaMetadata.KEY_SUBTITLE : MediaMetadata.KEY_ARTIST;
            if (mediaType == MediaMetadata.MEDIA_TYPE_MOVIE || mediaType == MediaMetadata.MEDIA_TYPE_MUSIC_TRACK) {
                String handlerType = (mediaType==MediaMetadata.MEDIA_TYPE_MOVIE)? "video" : "audio";
                handler = (PlaylistHandler)NavigationHandler.CreateHandler(handlerType, (Uri)null);

                // media
                MediaSet mediaSet = MediaSet.fromJson(getRemoteMediaInfo().getMetadata().getString("media"));
                // Without stored media JSON a single empty item is created and filled from the
                // metadata below.
                if (mediaSet == null) {
                    mediaSet = new MediaSet();
                    mediaSet.add(mediaSet.CreateMediaItem());
                }
                for (MediaSet.MediaItem item : mediaSet) {
                    if (!StringUtils.isNotBlank(item.sapId)) {
                        item.sapId = getRemoteMediaInfo().getMetadata().getString("sapid");
                    }

                    // The format falls back first to the metadata's format key, then to the format
                    // derived from the content MIME type.
                    if (!StringUtils.isNotBlank(item.formatString)) {
                        item.formatString = getRemoteMediaInfo().getMetadata().getString("format");
                    }

                    if (!StringUtils.isNotBlank(item.formatString)) {
                        item.formatString = MediaSet.resolveFormatOfMimeType(getRemoteMediaInfo().getContentType());
                    }

                    if (item.images==null) {
                        item.images = toImageSet(getRemoteMediaInfo().getMetadata().getImages());
                    }

                    if (item.url==null) {
                        // The content id, which startCast sets to the cast URL, becomes the item
                        // URL.
                        item.url = NetUtil.toUrlOrNull(getRemoteMediaInfo().getContentId());
                    }
                }

                // playlist
                PlaylistItem playlistItem = new PlaylistItem();
                playlistItem.title = getRemoteMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE);
                playlistItem.subtitle = getRemoteMediaInfo().getMetadata().getString(subtitleKey);
                playlistItem.media = mediaSet;
                playlistItem.playTrackingData = PlayTrackingData.fromJson(getRemoteMediaInfo().getMetadata().getString("sapPlayTracking"));
                playlistItem.sharingData = SharingData.parse(getRemoteMediaInfo().getMetadata().getString("sapSharing"));

                // add to mediahandler
                ArrayList<PlaylistItem> playlist = new ArrayList<PlaylistItem>();
                playlist.add(playlistItem);
                handler.playlist = playlist;
                handler.requestsVideo = (mediaType==MediaMetadata.MEDIA_TYPE_MOVIE);
            }
        }

        return handler;
    }

    public static boolean isCastingUrl(String url)
    {
        return matchesCastUrl(url, false);
    }

    public static boolean matchesCastUrl(String url, boolean includePending)
    {
        String castUrl = null;
        if (isCastAvailable()==false) {
            return false;
        }

        if (getRemoteMediaInfo()!=null) {
            castUrl = getRemoteMediaInfo().getContentId();
        }
        // With includePending, a parked request's URL replaces the loaded content id, so a URL
        // still being loaded already counts as cast.
        if (includePending && pendingRequest!=null && pendingRequest.url!=null) {
            castUrl = pendingRequest.url;
        }
        // url must not be null, since it is the receiver of equals.
        if (castUrl!=null && url.equals(castUrl)) {
            return true;
        } else {
            return false;
        }
    }

    // B O O L E A N S
    private static ArrayList<WebImage> buildImageUris(ImageSet imgSet)
    {
        if (imgSet==null) {
            return null;
        }

        ArrayList<WebImage> uris = new ArrayList<WebImage>();
        // One WebImage per configured size, using the image set's best URL for that width; sizes
        // without a URL are skipped, so the list may be empty.
        for (int i=0; i<imageSizes.length; i++) {
            Uri imageUri = LangUtil.convertToUri(imgSet.getOptimalUrl(imageSizes[i], 0, null));
            if (imageUri!=null) {
                uris.add(new WebImage(imageUri));
            }
        }
        return uris;
    }

    public static boolean isCastingFromThisDevice()
    {
        if (getRemoteMediaInfo()!=null) {
            // Compares this install's id with the sender id written by buildMediaMetadata.
            return AppUtil.getUserInstallId().equals(getRemoteMediaInfo().getMetadata().getString("sapSenderUID"));
        } else {
            return false;
        }
    }

    public static boolean isRemotePlaying()
    {
        try {
            return getRemoteMediaClient().isPlaying();
        } catch (Exception ex) {
            return false;
        }
    }

    public static void initCast()
    {
        // Runs only when Play Services are available and not yet initialized; otherwise it returns
        // at once.
        if (isCastAvailable()==false || initialized) {
            return;
        }

        CastContext context = getCastContext();
        if (context==null) {
            return;
        }

        // Registers the one-shot state listener and both built-in callbacks.
        context.addCastStateListener(sessionListener);
        addCallback(resumeCallback);
        addCallback(trackingCallback);
        initialized = true;
    }

    public static boolean isCastActive()
    {
        boolean active = (isSessionConnected()||isSessionConnectedToDevice());
        // When no session is connected or connecting, leftover request and seek state are cleared
        // as a side effect of this check.
        if (active==false) {
            pendingRequest = null;
            requestedPosition = -1;
        }
        return active;
    }

    public static boolean isSessionConnected()
    {
        return (isCastAvailable() && getCastSession()!=null && getCastSession().isConnected());
    }

    public static boolean isSessionConnectedToDevice()
    {
        // Counts a session still connecting, but only once its device is known.
        return (isCastAvailable() && getCastSession()!=null && getCastSession().isConnecting() && getCastDevice()!=null);
    }

    public static boolean isCastAvailable()
    {
        return AppUtil.isPlayServicesAvailable(TheChurchApp.getAppContext());
    }

    /**
     * Arguments of one cast call, kept as pendingRequest while loading is deferred or in progress.
     */
    public static class CastRequest
    {
        // properties
        public String url = null;
        public MediaMetadata metadata = null;
        public boolean autoplay = true;
        public int position = 0;

        // constructor
        public CastRequest(String url, MediaMetadata metadata, boolean autoplay, int position)
        {
            super();
            this.url = url;
            this.metadata = metadata;
            this.autoplay = autoplay;
            this.position = position;
        }
    }
}
