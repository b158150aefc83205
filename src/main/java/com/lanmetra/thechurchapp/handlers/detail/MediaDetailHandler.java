/*
 * Holds the data for one media detail screen. The parser fills the exposed fields first. Then
 * onParseCompleted builds cast images and either shows the fragment content at once or first
 * resolves an unresolved video URL asynchronously, recording the playable flag when the resolver
 * answers. Image lookups prefer the parsed image resources and otherwise fall back to media item
 * images or the handler's own images. initializePlaylist wraps the current fields into a single
 * PlaylistItem once and keeps it until clearData resets the state.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.dataObjects.MediaSet;
import com.lanmetra.thechurchapp.dataObjects.MediaSet.MediaItem;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem.DownloadState;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.ImageUrlStore;
import com.lanmetra.util.ImageUrlStore.ImageType;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.HeaderRegistry;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.cast.CastUtil;
import com.lanmetra.util.http.AsyncUriResolver;
import com.lanmetra.util.http.UriResolveListener;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaDetailHandler extends DetailHandler {

	private static String TAG = "MediaDetailHandler";
	
	@Expose
	public MediaSet media;
	@Expose
	@SerializedName(value="extraSubtitles")
	public List<String> alternativeRows = null;
	@Expose
	public Date date = null;
	@Expose
	public int playPosition = -1;
	public ImageSet castImages;
	public ImageUrlStore imageResourceSet = null;
	public URL unresolvedVideoUrl = null;
	/**
	 * isVideoUrlResolved becomes true only through setHasPlayableVideoUrl, so hasPlayableVideoUrl
	 * means something only after that call.
	 */
	private boolean hasPlayableVideoUrl = false, isVideoUrlResolved = false;
	private ArrayList<PlaylistItem> playlist = null;
	
	public MediaDetailHandler() {
		super();
		this.type = HandlerType.MediaDetail;
		alternativeRows = new ArrayList<String>();
	}

	/**
	 * Resets every field to its constructor state, including a fresh empty alternativeRows list,
	 * so getExtraSubtitle never sees a null list and the next initializePlaylist call rebuilds the
	 * playlist.
	 */
	@Override
	public void clearData() {
		super.clearData();
		alternativeRows = new ArrayList<String>();
		castImages = null;
		imageResourceSet = null;
		date = null;
		media = null;
		playPosition = -1;
		unresolvedVideoUrl = null;
		hasPlayableVideoUrl = false;
		isVideoUrlResolved = false;
		playlist = null;
	}
	
	public URL getAudioUrl() {
		return (media != null) ? media.getAudioUrl() : null;
	}
	
	public String getCastSubtitle() {
		return StringUtils.isNotEmpty(subtitle)? subtitle: getExtraSubtitle(0);
	}
	
	/**
	 * With a date set, index 0 returns the long formatted date and the rows shift by one, so index
	 * 2 returns alternativeRows.get(1). An index past the end of the rows returns null.
	 */
	public String getExtraSubtitle(int index) {
		if (date != null) {
			if (index == 0)
				return DateFormat.getDateInstance(DateFormat.LONG).format(date);
			else
				--index;
		}
		
		return (index < alternativeRows.size())? alternativeRows.get(index): null;
	}
	
	@Override
	public HandlerFragment getFragment() {
		if (fragment == null)
			fragment = new MediaDetailFragment(this);
		return fragment;
	}
	
	// Prefers the parsed image resources; otherwise uses the media items' images or the handler's own images
	public URL getImageUrl(boolean preferMedia, int imageSize) {
		URL url = null;
		
		if (imageResourceSet != null) {
			ImageType[] imageTypes = new ImageType[] { ImageType.POSTERIMAGE, ImageType.IMAGE, ImageType.ALBUMART };
			// Walks the three types in a circle. With preferMedia false the order is poster,
			// image, album art. With preferMedia true it starts at index 2, giving album art,
			// poster, image. The first non-null URL wins, and imageSize is not used on this
			// branch.
			for (int i = preferMedia? 2: 0, j = 0; j < 3; ++j, ++i) {
				ImageType imageType = imageTypes[i % 3];
				url = imageResourceSet.getUrl(imageType);
				if (url != null)
					break;
			}
		}
		else {
			ImageSet imageSet = null;
			// Media item images are used only when preferMedia is set or the handler has no images
			// of its own; the first item with a non-null image set is taken.
			if (media != null && (preferMedia || images == null)) {
				for (MediaItem item: media) {
					ImageSet mediaItemImages = item.images;
					if (mediaItemImages != null) {
						imageSet = mediaItemImages;
						break;
					}
				}
			}
			if (imageSet == null)
				imageSet = images;
			
			url = (imageSet != null)? imageSet.getOptimalUrl(imageSize, 0, null): null;
		}
		
		return url;
	}
	
	@Override
	public FeedParser getParser() {
		return new MediaDetailParser();
	}
	
	public ArrayList<PlaylistItem> getPlaylist() {
		return playlist;
	}
	
	public PlaylistItem getPlaylistItem() {
		return (playlist != null && playlist.size() > 0)? playlist.get(0): null;
	}
	
	/**
	 * @return the Class reference for the target activity of this type of Handler.
	 */
	@Override
	public Class<?> getTargetActivityClass() {
		return MediaDetailActivity.class;
	}
	
	public URL getVideoUrl() {
		return (media != null) ? media.getVideoUrl() : null;
	}
	
	public boolean hasAudio() {
		return getAudioUrl() != null;
	}
	
	public boolean hasPlayableVideoUrl() {
		return hasPlayableVideoUrl;
	}
	
	public boolean hasVideo() {
		return hasPlayableVideoUrl();
	}
	
	public void initializePlaylist() {
		// Runs only once, so later calls keep the first playlist even if fields changed, until
		// clearData nulls it.
		if (playlist != null)
			return;

		PlaylistItem itemArg = new PlaylistItem();
		itemArg.appTitle = appTitle;
		itemArg.title = title;
		itemArg.subtitle = subtitle;
		// The playlist item is given references to this handler's rows list and media set, so
		// later changes to either show up in both.
		itemArg.extraSubtitles = alternativeRows;
		itemArg.date = date;
		itemArg.media = media;
		itemArg.lastPlayedPosition = playPosition;
		itemArg.sharingData = sharingData;
		
		if (media != null) {
			// Media items without images of their own get the fallback images.
			for (MediaItem mediaItem : media) {
				if (mediaItem.images == null)
					mediaItem.images = getFallbackMediaImages();
			}
		}
		
		if (itemArg.downloadState == DownloadState.UNKNOWN) {
			// An item of unknown state is treated as an online file.
			itemArg.downloadState = DownloadState.ONLINE_FILE;
		}

		playlist = new ArrayList<PlaylistItem>();
		playlist.add(itemArg);
	}
	
	@Override
	protected void onParseCompleted() {
		// Cast images are built before either branch, so they exist by the time fragment content
		// is initialized.
		initializeCastImages();
		
		if (isVideoUrlResolved())
			initializeFragmentContent();	
		else
			resolvePlayableVideoUrlAsync();
	}
	
	/**
	 * With parsed image resources, this builds a one-entry ImageSet from the media-preferred URL
	 * at the device image size. Otherwise it hands back the handler's images directly, which may
	 * be null.
	 */
	private ImageSet getFallbackMediaImages() {
		ImageSet result = null;
		if (imageResourceSet != null) {
			URL imageUrl = getImageUrl(true, DeviceUtil.getImageSize());
			if (imageUrl != null) {
				result = new ImageSet();
				result.addItem(imageUrl, 0, null);
			}
		}
		else {
			result = images;
		}
		
		return result;
	}
	
	/**
	 * Calls getImageUrl once per cast size and adds only non-null URLs, so castImages may end up
	 * empty. When imageResourceSet is present, every size gets the same URL, because that branch
	 * ignores the size.
	 */
	private void initializeCastImages() {
		castImages = new ImageSet();
		for (int i = 0; i < CastUtil.imageSizes.length; i++) {
			URL url = getImageUrl(true, CastUtil.imageSizes[i]);
			if (url != null)
				castImages.addItem(url, CastUtil.imageSizes[i], null);
		}
	}
	
	private void initializeFragmentContent() {
		HandlerFragment frag = getFragment();
		// Content is initialized only when the fragment already has a view; otherwise the call
		// does nothing.
		if (frag != null && frag.getView() != null) {
			frag.initializeContent();
		}
	}
	
	/**
	 * Settles the question without the network when it can. An already set flag, or a present
	 * video media item, counts as resolved and playable. No video item and no unresolved URL
	 * counts as resolved and not playable. Only an unresolved URL with no video item stays
	 * unresolved, which makes onParseCompleted start the async resolver.
	 */
	private boolean isVideoUrlResolved() {
		if (!isVideoUrlResolved) {
			if (hasPlayableVideoUrl) {
				setHasPlayableVideoUrl(true);
			}
			else if (media == null || media.getVideoMediaItem() == null) {
				if (unresolvedVideoUrl == null) {
					setHasPlayableVideoUrl(false);
				}
			}
			else {
				setHasPlayableVideoUrl(true);
			}
		}
		
		return isVideoUrlResolved;
	}

	@Override
	public void resetFragment() {
		fragment = null;
	}

	/**
	 * Asynchronously resolve the unresolved video URL. If it resolves to a known format, the result is added to the MediaSet.
	 */
	private void resolvePlayableVideoUrlAsync() {
		String privateVideoUrlString = unresolvedVideoUrl != null ? unresolvedVideoUrl.toString() : null;

		if (StringUtils.isNotEmpty(privateVideoUrlString)) {
			AsyncUriResolver uriResolver = new AsyncUriResolver(new UriResolveListener() {
				@Override
				public void onResolved(Uri resolvedUri) {
					// The flag is true only if the decoded path yields a format and adding the
					// resolved URL produces a video media item. In every other case it is still
					// recorded as resolved, with false.
					boolean hasPlayableVideoUrl = false;
					String formatString = HeaderRegistry.getDecodedPath(resolvedUri);
					if (formatString != null) {
						URL resolvedUrl = NetUtil.toUrlOrNull(resolvedUri.toString());
						// media is non-null here because the parser assigns the media set whenever
						// unresolvedVideoUrl is set.
						media.addItem(resolvedUrl,  formatString);
						hasPlayableVideoUrl = media.getVideoMediaItem() != null;
					}
					setHasPlayableVideoUrl(hasPlayableVideoUrl);
					unresolvedVideoUrl = null;
					initializeFragmentContent();
				}
			});
			uriResolver.resolve(privateVideoUrlString);
		}
		else {
			// Allow initialization to continue with hasPlayableVideoUrl=false.
			setHasPlayableVideoUrl(false);
			initializeFragmentContent();
		}
	}
	
	/**
	 * Every caller goes through here, so the playable flag is never set without also marking
	 * resolution as done.
	 */
	private void setHasPlayableVideoUrl(boolean hasPlayableVideoUrl) {
		this.hasPlayableVideoUrl = hasPlayableVideoUrl;
		this.isVideoUrlResolved = true;
	}
}
