/*
 * Turns one media-detail XML document into a MediaDetail. It builds an android.sax element tree
 * under a data root and attaches end-of-element listeners that write into a MediaDetail created
 * per call. Audio, video and streaming links pass through getURL, which asks an
 * HttpRedirectResolver carrying the WebView user agent to follow redirects before the result is
 * stored. Sharing fields and the two button lists gather into scratch objects. Sharing is attached
 * once its element closes, and each finished button is copied into its list before the scratch
 * object is reset. Any parse failure, including a missing required element, reaches the caller as
 * a RuntimeException.
 */
package com.lanmetra.thechurchapp;

import android.net.Uri;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;
import android.webkit.WebView;

import com.lanmetra.util.ParseUtil;
import com.lanmetra.util.VideoMode;
import com.lanmetra.util.http.HttpRedirectResolver;

import java.net.URL;

public class DetailParser
{
	/**
	 * Serves as the log tag, as the label passed to every ParseUtil call, and as the value
	 * getIdentity returns.
	 */
	private final static String TAG = "MediaDetailParser";

	/**
	 * Local element names matched by the tree below. Names ending in "android" feed a button's
	 * priority slots (priority name, priority handler, priority feed URI), and the plain names
	 * feed the default slots.
	 */
	private final static String TITLE = "title";
	private final static String SUBTITLE = "subtitle";
	private final static String DESCRIPTION = "description";
	private final static String ALTERNATIVE_ROWS = "alternativerows";
	private final static String ROW = "row";
	private final static String IMAGE = "image";
	private final static String ALBUM_ART = "albumart";
	private final static String DURATION = "duration";
	private final static String HANDLER = "handler";
	private final static String HANDLER_PRIORITY = "handlerandroid";
	private final static String CONTENT = "content";
	private final static String BODY = "body";
	private final static String NAME = "name";
	private final static String NAME_PRIORITY = "nameandroid";
	private final static String BUTTON = "button";
	private final static String PRE_BUTTONS = "prebuttons";
	private final static String POST_BUTTONS = "postbuttons";
	private final static String DATA = "data";
	private final static String HEADER = "header";
	private final static String LINK = "link";
	private final static String LINK_PRIORITY = "linkandroid";
	private final static String SHARING = "sharing";
	private final static String TWITTER = "twitter";
	private final static String FACEBOOK = "facebook";
	private final static String EMAIL = "email";
	private final static String BUY = "buy";
	private final static String URL = "url";
	private final static String SUBJECT = "subject";
	private final static String POST = "post";
	private final static String AUDIO = "audio";
	private final static String VIDEO = "video";
	private final static String RTSP = "rtsp";
	private final static String MP4 = "mp4";
	private final static String M3U8 = "m3u8";
	private final static String MP4_320 = "mp4320";
	private final static String MP4_360 = "mp4360";
	private final static String MP4_480 = "mp4480";
	private final static String MP4_720 = "mp4720";
	private final static String MP4_1080 = "mp41080";
	private final static String MP4_2K = "mp42k";
	private final static String MP4_4K = "mp44k";
	private final static String M3U8_320 = "m3u8320";
	private final static String M3U8_360 = "m3u8360";
	private final static String M3U8_480 = "m3u8480";
	private final static String M3U8_720 = "m3u8720";
	private final static String M3U8_1080 = "m3u81080";
	private final static String M3U8_2K = "m3u82k";
	private final static String M3U8_4K = "m3u84k";
	private final static String EVENT_DATE = "eventdate";
	private final static String EVENT_END_DATE = "eventenddate";

	/**
	 * Returns the log tag, so this parser identifies itself by the same string its log lines use.
	 */
	public String getIdentity()
	{
		return TAG;
	}

	/**
	 * Elements in this namespace (image, albumart) carry the extra-high-DPI variant, while the
	 * same local name with no namespace gives the medium-DPI one.
	 */
	final static String DOUBLE_NAMESPACE = "http://dashboard.thechurchapp.org/platform/feeds/schemas/double/";

	public MediaDetail parse(String xml)
	{
		// The WebView is created only to read its default user agent string, so redirect
		// resolution sends that same agent.
		WebView webView = new WebView(TheChurchApp.getContext());
		String userAgent = webView.getSettings().getUserAgentString();
		final HttpRedirectResolver resolver = new HttpRedirectResolver(userAgent);
		final MediaDetail mediaDetail = new MediaDetail();

		// Scratch objects shared by the listeners below. Their fields accumulate across child
		// elements until the enclosing element ends.
		final Sharing currentSharing = new Sharing();
		final NavigationItem currentPreButton = new NavigationItem(true);
		final NavigationItem currentPostButton = new NavigationItem(true);

		// The tree expects data/header and data/content. Because content is required, a document
		// without it fails when data closes. Buttons are recognised only inside a prebuttons or
		// postbuttons wrapper.
		RootElement root = new RootElement(DATA);
		Element header = root.getChild(HEADER);
		Element content = root.requireChild(CONTENT);
		Element sharing = content.getChild(SHARING);
		Element preButtons = content.getChild(PRE_BUTTONS);
		Element preButton = preButtons.getChild(BUTTON);
		Element postButtons = content.getChild(POST_BUTTONS);
		Element postButton = postButtons.getChild(BUTTON);

		// The header title is stored as raw text, without ParseUtil.
		header.getChild(TITLE).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				mediaDetail.headerTitle = value;
			}
		});

		// Title is enforced twice: requireChild fails the parse if the element is absent, and its
		// text goes through requiredString.
		content.requireChild(TITLE).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				mediaDetail.title = ParseUtil.requiredString(TAG, value);
			}
		});

		content.getChild(SUBTITLE).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				mediaDetail.subtitle = ParseUtil.optionalString(TAG, value);
			}
		});

		content.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				mediaDetail.description = ParseUtil.optionalString(TAG, value);
			}
		});

		content.getChild(IMAGE).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				mediaDetail.image.setMediumDPIUrl(ParseUtil.optionalUrl(TAG, value));
			}
		});
		// Same local name as the unqualified image above but in DOUBLE_NAMESPACE, so it fills the
		// extra-high-DPI slot. A document may supply both variants.
		content.getChild(DOUBLE_NAMESPACE, IMAGE).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				mediaDetail.image.setExtraHighDPIUrl(ParseUtil.optionalUrl(TAG, value));
			}
		});

		// Each row appends to alternativeRows in document order. Rows for which optionalString
		// yields null are dropped, while duplicate rows are kept.
		content.getChild(ALTERNATIVE_ROWS).getChild(ROW).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				String item = ParseUtil.optionalString(TAG, value);
				if(item != null)
					mediaDetail.alternativeRows.add(item);
			}
		});

		// Start and end dates are parsed independently, and nothing here checks their order.
		content.getChild(EVENT_DATE).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				mediaDetail.startDate = ParseUtil.optionalDate(TAG, value);
			}
		});

		content.getChild(EVENT_END_DATE).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				mediaDetail.endDate = ParseUtil.optionalDate(TAG, value);
			}
		});

		content.getChild(AUDIO).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				// The audio link goes through redirect resolution, and even a null result from
				// getURL is passed to setAudioUrl.
				URL url = getURL(resolver, value);
				mediaDetail.setAudioUrl(url);
			}
		});

		content.getChild(ALBUM_ART).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				mediaDetail.albumArt.setMediumDPIUrl(ParseUtil.optionalUrl(TAG, value));
			}
		});

		content.getChild(DOUBLE_NAMESPACE, ALBUM_ART).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				mediaDetail.albumArt.setExtraHighDPIUrl(ParseUtil.optionalUrl(TAG, value));
			}
		});

		content.getChild(DURATION).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				mediaDetail.duration = ParseUtil.optionalNumber(TAG, value);
			}
		});

		// Plain video carries no quality, so it is stored under VideoMode.Unknown.
		content.getChild(VIDEO).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				URL url = getURL(resolver, value);
				mediaDetail.video.setUrl(VideoMode.Unknown, url);
			}
		});
		// RTSP links bypass the video mode table and are kept as a string in streamingVideo. They
		// are stored only when getURL produced a URL, otherwise any earlier value stays.
		content.getChild(RTSP).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				URL url = getURL(resolver, value);
				if(url != null)
					mediaDetail.streamingVideo = url.toString();
			}
		});
		// Unqualified mp4 writes the same mp4_360 slot as mp4360, so when both appear setUrl is
		// called twice for that mode, in document order.
		content.getChild(MP4).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				URL url = getURL(resolver, value);
				mediaDetail.video.setUrl(VideoMode.mp4_360, url);
			}
		});
		content.getChild(MP4_320).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				URL url = getURL(resolver, value);
				mediaDetail.video.setUrl(VideoMode.mp4_320, url);
			}
		});
		content.getChild(MP4_360).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				URL url = getURL(resolver, value);
				mediaDetail.video.setUrl(VideoMode.mp4_360, url);
			}
		});
		content.getChild(MP4_480).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				URL url = getURL(resolver, value);
				mediaDetail.video.setUrl(VideoMode.mp4_480, url);
			}
		});
		content.getChild(MP4_720).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				URL url = getURL(resolver, value);
				mediaDetail.video.setUrl(VideoMode.mp4_720, url);
			}
		});
		content.getChild(MP4_1080).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				URL url = getURL(resolver, value);
				mediaDetail.video.setUrl(VideoMode.mp4_1080, url);
			}
		});
		content.getChild(MP4_2K).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				URL url = getURL(resolver, value);
				mediaDetail.video.setUrl(VideoMode.mp4_2k, url);
			}
		});
		content.getChild(MP4_4K).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				URL url = getURL(resolver, value);
				mediaDetail.video.setUrl(VideoMode.mp4_4k, url);
			}
		});
		// Unqualified m3u8 is stored under m3u8_320.
		content.getChild(M3U8).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				URL url = getURL(resolver, value);
				mediaDetail.video.setUrl(VideoMode.m3u8_320, url);
			}
		});
		content.getChild(M3U8_480).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				URL url = getURL(resolver, value);
				mediaDetail.video.setUrl(VideoMode.m3u8_480, url);
			}
		});
		content.getChild(M3U8_720).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				URL url = getURL(resolver, value);
				mediaDetail.video.setUrl(VideoMode.m3u8_720, url);
			}
		});
		content.getChild(M3U8_1080).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				URL url = getURL(resolver, value);
				mediaDetail.video.setUrl(VideoMode.m3u8_1080, url);
			}
		});
		content.getChild(M3U8_2K).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				URL url = getURL(resolver, value);
				mediaDetail.video.setUrl(VideoMode.m3u8_2k, url);
			}
		});
		content.getChild(M3U8_4K).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				URL url = getURL(resolver, value);
				mediaDetail.video.setUrl(VideoMode.m3u8_4k, url);
			}
		});

		// Sharing children fill currentSharing. The twitter and buy URLs go through optionalUrl
		// only, with no redirect resolution, while post, subject and body text is kept exactly as
		// given.
		sharing.getChild(TWITTER).getChild(URL).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				currentSharing.twitterUrl = ParseUtil.optionalUrl(TAG, value);
			}
		});

		sharing.getChild(TWITTER).getChild(POST).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				currentSharing.twitterPost = value;
			}
		});

		sharing.getChild(FACEBOOK).getChild(POST).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				currentSharing.facebookPost = value;
			}
		});

		sharing.getChild(EMAIL).getChild(SUBJECT).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				currentSharing.emailSubject = value;
			}
		});

		sharing.getChild(EMAIL).getChild(BODY).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				currentSharing.emailBody = value;
			}
		});

		sharing.getChild(BUY).getChild(URL).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				currentSharing.buyUrl = ParseUtil.optionalUrl(TAG, value);
			}
		});

		// Sharing is set on mediaDetail only when a sharing element closes, so without one it
		// keeps its initial value. A second sharing element would write into the same instance
		// already assigned.
		sharing.setEndElementListener(new EndElementListener()
		{
			public void end()
			{
				mediaDetail.sharing = currentSharing;
			}
		});

		// The priority name is optional, whereas the plain name below is required.
		preButton.getChild(NAME_PRIORITY).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				currentPreButton.setPriorityName(ParseUtil.optionalString(TAG, value));
			}
		});

		// Name and handler are required in every button, and a button lacking either fails the
		// parse when that button ends.
		preButton.requireChild(NAME).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				currentPreButton.setName(ParseUtil.requiredString(TAG, value));
			}
		});

		preButton.getChild(HANDLER_PRIORITY).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				// The priority handler's type is resolved from its own text, independently of the
				// default handler.
				currentPreButton.getPriorityHandler().resolveType(value);
			}
		});

		preButton.requireChild(HANDLER).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				currentPreButton.getDefaultHandler().resolveType(value);
			}
		});

		// The resolved priority link is set on both the default and the priority handler. If
		// resolution yields no URL, the button keeps whatever feed URIs it already had.
		preButton.getChild(LINK_PRIORITY).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				URL url = getURL(resolver, value);
				if(url == null)
					return;
				currentPreButton.getDefaultHandler().setPriorityFeedUri(url.toString());
				currentPreButton.getPriorityHandler().setPriorityFeedUri(url.toString());
			}
		});

		// The plain link is stored unresolved on both handlers.
		preButton.getChild(LINK).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				currentPreButton.getDefaultHandler().setFeedUri(value);
				currentPreButton.getPriorityHandler().setFeedUri(value);
			}
		});

		// The snapshot must be taken before reuse resets the scratch button, because that same
		// object is refilled for the next button element.
		preButton.setEndElementListener(new EndElementListener()
		{
			public void end()
			{
				mediaDetail.preButtons.add(currentPreButton.copy());
				currentPreButton.reuse();
			}
		});

		// Post buttons mirror pre buttons but use their own scratch object, so the two lists never
		// share state.
		postButton.getChild(NAME_PRIORITY).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				currentPostButton.setPriorityName(ParseUtil.optionalString(TAG, value));
			}
		});

		postButton.requireChild(NAME).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				currentPostButton.setName(ParseUtil.requiredString(TAG, value));
			}
		});

		postButton.getChild(HANDLER_PRIORITY).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				currentPostButton.getPriorityHandler().resolveType(value);
			}
		});

		postButton.requireChild(HANDLER).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				currentPostButton.getDefaultHandler().resolveType(value);
			}
		});

		postButton.getChild(LINK_PRIORITY).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				// Here the priority link text is stored as given, without going through getURL.
				currentPostButton.getDefaultHandler().setPriorityFeedUri(value);
				currentPostButton.getPriorityHandler().setPriorityFeedUri(value);
			}
		});

		postButton.getChild(LINK).setEndTextElementListener(new EndTextElementListener()
		{
			public void end(String value)
			{
				currentPostButton.getDefaultHandler().setFeedUri(value);
				currentPostButton.getPriorityHandler().setFeedUri(value);
			}
		});

		postButton.setEndElementListener(new EndElementListener()
		{
			public void end()
			{
				mediaDetail.postButtons.add(currentPostButton.copy());
				currentPostButton.reuse();
			}
		});

		try
		{
			// Xml.parse drives the SAX handler synchronously, so every listener has run before
			// mediaDetail is returned.
			Xml.parse(xml, root.getContentHandler());
			Log.i(TAG, "Parsed");
			return mediaDetail;
		} catch(Exception e)
		{
			// Any failure, including a missing required element, is rethrown wrapped in an
			// unchecked exception, and the partly filled mediaDetail is discarded.
			throw new RuntimeException(e);
		}
	}

	// Resolves HTTP redirects; falls back to the parsed URL when resolution fails
	private URL getURL(HttpRedirectResolver resolver, String value)
	{
		// When optionalUrl yields null, the toString call below throws inside the try, the
		// exception is logged, and null is returned.
		URL url = ParseUtil.optionalUrl(TAG, value);
		try
		{
			String youTubeUrl = url.toString();
			Uri uri = Uri.parse(youTubeUrl);
			// The resolver runs synchronously, so each media element holds up parsing until
			// resolution finishes. A non-null result replaces the parsed URL after another pass
			// through optionalUrl; a null result keeps the original.
			uri = resolver.executeSynchronously(uri);
			if(uri != null)
			{
				url = ParseUtil.optionalUrl(TAG, uri.toString());
			}
		} catch(Exception e)
		{
			// Failures are only logged, so the caller still receives the URL parsed before
			// resolution.
			Log.e(TAG, e.toString());
		}

		return url;
	}
}
