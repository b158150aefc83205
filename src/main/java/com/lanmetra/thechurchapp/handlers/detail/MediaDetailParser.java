/*
 * Turns a media detail XML feed into fields of a MediaDetailHandler using Android SAX element
 * listeners. Text listeners write titles, descriptions and rows straight into the handler and
 * collect images, media items and button parts into local objects. When the parse ends, the
 * collected images, the audio item and the shared sap id are attached, and the media set is
 * assigned only if it holds items or a video URL is pending. Button handler and link names live in
 * instance fields between a button's child elements and are cleared at the end of each button, so
 * one instance should run only one parse at a time.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.dataObjects.MediaSet;
import com.lanmetra.thechurchapp.dataObjects.MediaSet.MediaFormat;
import com.lanmetra.thechurchapp.dataObjects.MediaSet.MediaItem;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.util.ImageUrlStore;
import com.lanmetra.util.ImageUrlStore.ImageType;
import com.lanmetra.util.ImageUrlStore.ScreenType;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.actionsheet.ShareActionParser;

import java.net.URL;

public class MediaDetailParser implements FeedParser {
	
	/**
	 * Hold the handler and link text of the button being parsed. The android-specific elements
	 * take priority over the generic ones, and both values are reset after each button ends.
	 */
	private String handlerName = null, linkName = null;
	
	@Override
	public void parse(String feed, final ActionHandler actionHandler) {
		// The cast has no check, so parse expects its argument to be a MediaDetailHandler.
		final MediaDetailHandler detailHandler = (MediaDetailHandler)actionHandler;
		
		final NavigationItem preButton = new NavigationItem(true);
		final NavigationItem postButton = new NavigationItem(true);
		final ImageUrlStore imageSet = new ImageUrlStore();
		final MediaSet mediaSet = new MediaSet();
		// audioItem collects link, downloadable and duration text and is added to the set only
		// after parsing, and only if it got a URL.
		final MediaItem audioItem = mediaSet.CreateMediaItem();
		// sapItem is never added to the set; it only holds the sap id, which is copied onto every
		// item after parsing.
		final MediaItem sapItem = mediaSet.CreateMediaItem();
		
		RootElement root = new RootElement("data");
		
		Element header = root.getChild("header");
		// requireChild makes a feed without a content element fail in Xml.parse, which surfaces as
		// the RuntimeException thrown below.
		Element content = root.requireChild("content");
		Element button = content.getChild("prebuttons").getChild("button");
		Element postButton2 = content.getChild("postbuttons").getChild("button");
		Element audio = content.getChild("audiomedia").getChild("audiogroup").getChild("audio");
		
		ShareActionParser.parse(content, detailHandler.sharingData);
		// Both the nested audio link and the flat content audio element write audioItem.url, so
		// whichever ends later in the document wins.
		audio.getChild("link").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				URL url = StringUtils.parseUrl("MediaDetailParser", body);
				audioItem.url = url;
			}
		});
		
		audio.getChild("downloadable").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// parseBoolean gives true only for the text true in any case. The flag is narrowed
				// further once parsing finishes.
				audioItem.downloadable = Boolean.parseBoolean(body);
			}
		});
		
		header.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String title) {
				// The Header is created only on demand, so a feed without a header title leaves
				// the handler's header as it was.
				if (detailHandler.header == null) {
					detailHandler.header = new Header();
				}
				detailHandler.header.title = title;
			}
		});
		
		content.getChild("title").setEndTextElementListener(new EndTextElementListener() {
				  public void end(String body) {
				    detailHandler.title = StringUtils.parseString("MediaDetailParser", body);
				  }
		});
		content.getChild("subtitle").setEndTextElementListener(new EndTextElementListener() {
			  public void end(String body) {
			    detailHandler.subtitle = StringUtils.parseString("MediaDetailParser", body);
			  }
		});
		
		content.getChild("description").setEndTextElementListener(new EndTextElementListener() {
			  public void end(String body) {
			    detailHandler.description = StringUtils.parseString("MediaDetailParser", body);
			  }
		});
		
		content.getChild("image").setEndTextElementListener(new EndTextElementListener() {
			  public void end(String body) {
			    imageSet.put(ScreenType.NONE, ImageType.IMAGE, StringUtils.parseUrl("MediaDetailParser", body));
			  }
		});
		
		// Namespaced image elements store the same image type under a different screen type, so
		// one ImageUrlStore keeps a variant per screen.
		content.getChild("http://dashboard.example/platform/feeds/schemas/double/", "image").setEndTextElementListener(new EndTextElementListener() {
			  public void end(String body) {
			    imageSet.put(ScreenType.DOUBLE, ImageType.IMAGE, StringUtils.parseUrl("MediaDetailParser", body));
			  }
		});
		
		content.getChild("posterimage").setEndTextElementListener(new EndTextElementListener() {
			  public void end(String body) {
			    imageSet.put(ScreenType.NONE, ImageType.POSTERIMAGE, StringUtils.parseUrl("MediaDetailParser", body));
			  }
		});
		
		content.getChild("http://dashboard.example/platform/feeds/schemas/double/", "posterimage").setEndTextElementListener(new EndTextElementListener() {
			  public void end(String body) {
			    imageSet.put(ScreenType.DOUBLE, ImageType.POSTERIMAGE, StringUtils.parseUrl("MediaDetailParser", body));
			  }
		});
		
		content.getChild("http://dashboard.example/platform/feeds/schemas/ipad/", "posterimage").setEndTextElementListener(new EndTextElementListener() {
			  public void end(String body) {
			    imageSet.put(ScreenType.IPAD, ImageType.POSTERIMAGE, StringUtils.parseUrl("MediaDetailParser", body));
			  }
		});
		
		content.getChild("http://dashboard.example/platform/feeds/schemas/ipad_double/","posterimage").setEndTextElementListener(new EndTextElementListener() {
			  public void end(String body) {
			    imageSet.put(ScreenType.IPADDOUBLE, ImageType.POSTERIMAGE, StringUtils.parseUrl("MediaDetailParser", body));
			  }
		});
		
		// Rows are appended to the handler's current list and null rows are skipped. Rows from an
		// earlier parse stay unless clearData ran first.
		content.getChild("alternativerows").getChild("row").setEndTextElementListener(new EndTextElementListener() {
		    public void end(String body) {
		    	String row = StringUtils.parseString("MediaDetailParser", body);
		    	if (row != null)
		    		detailHandler.alternativeRows.add(row);
		    }
		});
		
		content.getChild("audio").setEndTextElementListener(new EndTextElementListener() {
		    public void end(String body) {
				URL url = StringUtils.parseUrl("MediaDetailParser", body);
		    	audioItem.url = url;
		    }
		});
		
		content.getChild("albumart").setEndTextElementListener(new EndTextElementListener() {
		    public void end(String body) {
		    	imageSet.put(ScreenType.NONE, ImageType.ALBUMART, StringUtils.parseUrl("MediaDetailParser", body));
		    }
		});
		
		content.getChild("http://dashboard.example/platform/feeds/schemas/double/", "albumart").setEndTextElementListener(new EndTextElementListener() {
		    public void end(String body) {
		    	imageSet.put(ScreenType.DOUBLE, ImageType.ALBUMART, StringUtils.parseUrl("MediaDetailParser", body));
		    }
		});
		
		content.getChild("duration")
		       .setEndTextElementListener(new EndTextElementListener() {
		                    public void end(String body) {
		                	audioItem.duration = StringUtils.parseDuration("MediaDetailParser", body);
		    }
		});
		
		content.getChild("sapid")
		       .setEndTextElementListener(new EndTextElementListener() {
		                    public void end(String body) {
		                	sapItem.sapId = StringUtils.parseString("MediaDetailParser", body);
		    }
		});
		
		content.getChild("video")
		       .setEndTextElementListener(new EndTextElementListener() {
		                	public void end(String body) {
		                    // The video element is kept out of the media set; it stays as an
		                    // unresolved URL until the handler resolves it after parsing.
		                    detailHandler.unresolvedVideoUrl = StringUtils.parseUrl("MediaDetailParser", body);
		    }
		});
		
		// Each direct stream element adds its own media item with a fixed format, so one feed can
		// list several formats side by side.
		content.getChild("rtsp")
					 .setEndTextElementListener(new EndTextElementListener() {
								public void end(String body) {
									URL url = StringUtils.parseUrl("MediaDetailParser", body);
									mediaSet.addItem(url, MediaFormat.RTSP);
		  }
		});
		
		content.getChild("mp4")
		       .setEndTextElementListener(new EndTextElementListener() {
		                	public void end(String body) {
		                		URL url = StringUtils.parseUrl("MediaDetailParser", body);
		                		mediaSet.addItem(url, MediaFormat.MP4);
		    }
		});
		
		content.getChild("m3u8")
			   .setEndTextElementListener(new EndTextElementListener() {
						public void end(String body) {
							URL url = StringUtils.parseUrl("MediaDetailParser", body);
							mediaSet.addItem(url, MediaFormat.M3U8);
			    }
	  });
		
		button.getChild("nameandroid")
			  .setEndTextElementListener(new EndTextElementListener() {
			                    public void end(String body) {
			                	preButton.setPriorityName(StringUtils.parseString("MediaDetailParser", body));
		    }
		  });
		
		button.getChild("name")
		      .setEndTextElementListener(new EndTextElementListener() {
		                    public void end(String body) {
		                	preButton.setName(StringUtils.parseString("MediaDetailParser", body));
		    }
		  });
		
		button.getChild("handlerandroid")
		      .setEndTextElementListener(new EndTextElementListener() {
		                    public void end(String body) {
		                	    // handlerandroid always overwrites, while handler only fills an
		                	    // empty value, so the Android value wins in either order. The link
		                	    // pair below follows the same rule.
		                	    handlerName = body;
		    }
		});
		button.getChild("handler")
		      .setEndTextElementListener(new EndTextElementListener() {
		                    public void end(String body) {
		                        if (handlerName == null)
		                            handlerName = body;
		    }
		});
		button.getChild("linkandroid")
		      .setEndTextElementListener(new EndTextElementListener() {
		                    public void end(String body) {
		                	linkName = body;
		    }
		});
		button.getChild("link")
		      .setEndTextElementListener(new EndTextElementListener() {
		                    public void end(String body) {
		                        if (linkName == null)
		                            linkName = body;
		    }
		});
		
		// At the end of each prebutton, the collected names become a navigation handler and a copy
		// of the button is added at index 0. The shared template and the names are then reset, so
		// the next button starts empty.
		button.setEndElementListener(new EndElementListener() {
			  public void end() {
				  preButton.setNavigationHandler(NavigationHandler.CreateHandler(handlerName, linkName));
				  detailHandler.addButtonItem(0, preButton.copy());
				  preButton.reuse();
				  handlerName = linkName = null;
			  }
		});
		
		postButton2.getChild("nameandroid")
			  .setEndTextElementListener(new EndTextElementListener() {
			                    public void end(String body) {
			                    	postButton.setPriorityName(StringUtils.parseString("MediaDetailParser", body));
		    }
		});
		
		postButton2.getChild("name")
		      .setEndTextElementListener(new EndTextElementListener() {
		                    public void end(String body) {
		                    	postButton.setName(StringUtils.parseString("MediaDetailParser", body));
		    }
		});
		
		postButton2.getChild("handlerandroid")
		      .setEndTextElementListener(new EndTextElementListener() {
		                    public void end(String body) {
		                	    handlerName = body;
		    }
		});
		
		postButton2.getChild("handler")
		      .setEndTextElementListener(new EndTextElementListener() {
		                    public void end(String body) {
		                        if (handlerName == null)
		                            handlerName = body;
		    }
		});
		
		postButton2.getChild("linkandroid")
		      .setEndTextElementListener(new EndTextElementListener() {
		                    public void end(String body) {
		                	linkName = body;
		    }
		});
		
		postButton2.getChild("link")
		      .setEndTextElementListener(new EndTextElementListener() {
		                    public void end(String body) {
		                        if (linkName == null)
		                            linkName = body;
		    }
		});
		
		// Works like the prebutton end, except each post button is added with index 1 and the
		// postButton template is reused.
		postButton2.setEndElementListener(new EndElementListener() {
			  public void end() {
				  postButton.setNavigationHandler(NavigationHandler.CreateHandler(handlerName, linkName));
				  detailHandler.addButtonItem(1, postButton.copy());
				  postButton.reuse();
				  handlerName = linkName = null;
			  }
		});
		
		try {
			Xml.parse(feed, root.getContentHandler());
			
			// Image resources are attached only when at least one URL was stored. Otherwise
			// imageResourceSet stays null, and the handler falls back to media item or handler
			// images.
			if (imageSet.hasAny())
				detailHandler.imageResourceSet = imageSet;
			
			URL url = audioItem.url;
			if (url != null) {
				// Downloadable stays true only if the feed said so, the URL is not an offline path
				// and the protocol is not rtsp. For example, an rtsp audio link marked
				// downloadable ends up false.
				audioItem.downloadable = audioItem.downloadable && !NetUtil.isOfflinePath(url.toString())
					&& !url.getProtocol().equals("rtsp");
				audioItem.ensureFormat(MediaFormat.AUDIO);
				mediaSet.add(audioItem);
			}
			// Runs after the audio item is added, so that item also gets the sap id.
			for (MediaItem item: mediaSet) {
				item.sapId = sapItem.sapId;
			}

			// A pending video URL alone is enough to assign the set even while it is empty, so the
			// async resolver has a set to add the resolved item into.
			if (!mediaSet.isEmpty() || detailHandler.unresolvedVideoUrl != null)
				detailHandler.media = mediaSet;
			
			Log.i("MediaDetailParser", "Parsed");
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
