/*
 * Builds an android.sax listener tree over a table feed and fills a TableHandler with header
 * titles, display options, an optional header and the list of rows. The document must have a
 * "data" root with a required "table" child; an optional "header" child may carry a table title, a
 * banner and up to two featured entries. Row fields collect in one reused TableRow, an
 * ImageUrlStore and instance fields for handler, link and short URL. When each row element ends,
 * these become a navigation handler and a stored copy of the row, and are then reset for the next
 * row. The three header entries share instance fields that are reset after each entry, the first
 * entry that produces content fixes the header style, and the row list reaches the handler only
 * when the table element closes.
 */
package com.lanmetra.thechurchapp.handlers.table;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.dataObjects.HeaderItem;
import com.lanmetra.thechurchapp.dataObjects.ItemDisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.ImageUrlStore;
import com.lanmetra.util.ImageUrlStore.ImageType;
import com.lanmetra.util.ImageUrlStore.ScreenType;
import com.lanmetra.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TableParser implements FeedParser {
	/**
	 * Row handler, link and short URL are gathered here during one row element and cleared by
	 * resetRowState when it ends.
	 */
	private String rowHandler = null;
	private String rowLink = null;
	private String rowShortUrl = null;

	/**
	 * Header handler, link and content flag are shared by the banner and both featured entries and
	 * cleared at the end of each entry.
	 */
	private String headerHandler = null;
	private String headerLink = null;
	private boolean hasHeaderItem = false;

	/**
	 * When non-blank at a row's end, applySectionName makes it the row name; this class only ever
	 * resets it to null.
	 */
	private String sectionName = null;

	@Override
	public void parse(String xmlResponseString, ActionHandler handler) {
		// The caller must pass a TableHandler; any other ActionHandler fails this cast with a
		// ClassCastException.
		final TableHandler tableHandler = (TableHandler) handler;
		// A single row object and a single image store serve every row; the row-end listener
		// copies the row and then clears both.
		final TableRow row = new TableRow();
		final List<TableRow> rows = new ArrayList<TableRow>();
		final ImageUrlStore imageUrls = new ImageUrlStore();

		// The XML aspect-ratio fallback is switched on only for the Rows display style and off for
		// all others.
		tableHandler.displayOptions.isXMLFallbackEnabledForIndicatorAspectRatio = tableHandler.displayOptions.style == DisplayOptions.Style.Rows;

		// define root and children elements
		RootElement root = new RootElement("data");
		Element headerElement = root.getChild("header");

		// requireChild makes the parse fail when the "table" element is missing, which surfaces as
		// the RuntimeException below.
		Element rowsElement = root.requireChild("table");
		Element rowElement = rowsElement.getChild("row");

		parseTableElements(tableHandler, row, rows, imageUrls, headerElement, rowsElement, rowElement);

		// parse
		try {
			// Listeners fire during this call, so tableHandler holds its parsed values once it
			// returns.
			Xml.parse(xmlResponseString, root.getContentHandler());
			Log.i("TableParser", "Parsed");
		} catch (Exception e) {
			Log.e("TableParser", "Unable to parse Table XML", e);
			// Any parse failure is logged and rethrown unchecked; fields that listeners assigned
			// before the failure stay set.
			throw new RuntimeException(e);
		}
	}

	protected void parseTableElements(final TableHandler tableHandler, final TableRow row, final List<TableRow> rows, final ImageUrlStore imageUrls, Element headerElement, Element rowsElement, Element rowElement) {
		// These listen on header/title and header/tabletitle, which are separate from the title
		// elements inside the banner and featured entries handled by parseHeader.
		headerElement.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				tableHandler.headerTitle = body;
			}
		});

		headerElement.getChild("tabletitle").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				tableHandler.tableTitle = body;
			}
		});

		Element gridSettings = rowsElement.getChild("tablesettings");
		if (gridSettings != null) {

			gridSettings.getChild("grid-titleposition").setEndTextElementListener(new EndTextElementListener() {
				@Override
				public void end(String body) {
					// Blank text or "below" gives Below, "overlay" gives Overlay, and any other
					// value gives None.
					if (StringUtils.isNotBlank(body) && !body.equals("below")) {
						if (body.equals("overlay")) {
							tableHandler.displayOptions.itemOptions.textPosition = ItemDisplayOptions.TextPosition.Overlay;
						} else {
							tableHandler.displayOptions.itemOptions.textPosition = ItemDisplayOptions.TextPosition.None;
						}
					} else {
						tableHandler.displayOptions.itemOptions.textPosition = ItemDisplayOptions.TextPosition.Below;
					}
				}
			});

		}

		// The banner and the first featured entry both target position 0, and the second featured
		// entry targets position 1; whichever entry first yields content fixes the header style.
		parseHeader(tableHandler, headerElement.getChild("banner"), 0, Header.HeaderStyle.BANNER);
		parseHeader(tableHandler, headerElement.getChild("firstfeatured"), 0, Header.HeaderStyle.FEATURED);
		parseHeader(tableHandler, headerElement.getChild("secondfeatured"), 1, Header.HeaderStyle.FEATURED);

		// "name" fills only an empty name, while "nameandroid" always overwrites it, so the
		// Android-specific name wins over "name" whatever the element order.
		rowElement.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				if (!StringUtils.isNotBlank(row.getName())) {
					row.setName(StringUtils.sanitize("TableParser", body));
				}
			}
		});
		rowElement.getChild("nameandroid").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				row.setName(StringUtils.sanitize("TableParser", body));
			}
		});
		// A row title replaces the current name unless a section name is pending; applySectionName
		// later overrides both when one is.
		rowElement.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				if (!StringUtils.isNotBlank(sectionName)) {
					row.setName(StringUtils.sanitize("TableParser", body));
				}
			}
		});
		rowElement.getChild("alternative").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				row.setAlternative(StringUtils.sanitize("TableParser", body));
			}
		});
		// Position text is kept as given; the adapter shows it as the position indicator when the
		// row has no image.
		rowElement.getChild("position").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				row.setPosition(body);
			}
		});
		rowElement.getChild("date").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// The parsed date is what the adapter uses for its month and day stamp.
				Date pubDate = StringUtils.parseDate("TableParser", body);
				row.setDate(pubDate);
			}
		});
		// Icons and images are stored per screen type: the plain element under NONE, and the
		// namespaced variants under DOUBLE, IPAD and IPADDOUBLE.
		rowElement.getChild("icon").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				URL url = StringUtils.parseUrl("TableParser", body);
				imageUrls.put(ScreenType.NONE, ImageType.ICON, url);
			}
		});
		rowElement.getChild("http://dashboard.thechurchapp.org/platform/feeds/schemas/double/", "icon").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				URL url = StringUtils.parseUrl("TableParser", body);
				imageUrls.put(ScreenType.DOUBLE, ImageType.ICON, url);
			}
		});
		rowElement.getChild("http://dashboard.thechurchapp.org/platform/feeds/schemas/ipad/", "icon").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				URL url = StringUtils.parseUrl("TableParser", body);
				imageUrls.put(ScreenType.IPAD, ImageType.ICON, url);
			}
		});
		rowElement.getChild("http://dashboard.thechurchapp.org/platform/feeds/schemas/ipad_double/", "icon").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				URL url = StringUtils.parseUrl("TableParser", body);
				imageUrls.put(ScreenType.IPADDOUBLE, ImageType.ICON, url);
			}
		});
		rowElement.getChild("image").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				URL url = StringUtils.parseUrl("TableParser", body);
				imageUrls.put(ScreenType.NONE, ImageType.IMAGE, url);
			}
		});
		rowElement.getChild("http://dashboard.thechurchapp.org/platform/feeds/schemas/double/", "image").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				URL url = StringUtils.parseUrl("TableParser", body);
				imageUrls.put(ScreenType.DOUBLE, ImageType.IMAGE, url);
			}
		});
		rowElement.getChild("http://dashboard.thechurchapp.org/platform/feeds/schemas/ipad/", "image").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				URL url = StringUtils.parseUrl("TableParser", body);
				imageUrls.put(ScreenType.IPAD, ImageType.IMAGE, url);
			}
		});
		rowElement.getChild("http://dashboard.thechurchapp.org/platform/feeds/schemas/ipad_double/", "image").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				URL url = StringUtils.parseUrl("TableParser", body);
				imageUrls.put(ScreenType.IPADDOUBLE, ImageType.IMAGE, url);
			}
		});
		// Same precedence as the name: "handler" and "link" fill only empty fields, while
		// "handlerandroid" and "linkandroid" always overwrite them.
		rowElement.getChild("handler").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				if (rowHandler == null) {
					rowHandler = body;
				}
			}
		});
		rowElement.getChild("handlerandroid").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				rowHandler = body;
			}
		});
		rowElement.getChild("link").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				if (rowLink == null) {
					rowLink = body;
				}
			}
		});
		rowElement.getChild("linkandroid").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				rowLink = body;
			}
		});

		rowElement.getChild("short_url").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				rowShortUrl = body;
			}
		});

		// Row completion builds the navigation handler, applies the section name and the
		// thumbnail, stores a copy, and then clears the per-row state.
		rowElement.setEndElementListener(new EndElementListener() {
			public void end() {

				// A row without any handler element gets no navigation handler; when CreateHandler
				// returns null, the short URL is not attached either.
				if (rowHandler != null) {
					NavigationHandler actionHandler = NavigationHandler.CreateHandler(rowHandler, rowLink);
					if (actionHandler != null) {
						actionHandler.setShortUrl(rowShortUrl);
						row.setHandler(actionHandler);
					}
				}

				applySectionName(row);
				applyThumbnail(row, imageUrls);

				// the row object is reused for the next element, so a copy is stored
				rows.add(row.copy());

				// Clearing happens only after the copy, so the stored row keeps this row's values
				// while the shared objects start empty for the next row.
				resetRowState();
				imageUrls.clear();

				row.reuse();
			}
		});

		// tableRows is assigned only when the table element closes; until then the handler does
		// not see the list.
		rowsElement.setEndElementListener(new EndElementListener() {
			public void end() {
				tableHandler.tableRows = rows;
			}
		});
	}

	/**
	 * Registers listeners for one header entry. Each call has its own HeaderItem and image store,
	 * but handler, link and the content flag live in shared fields. The entry becomes a header
	 * item only when it yields a title, a subtitle, a non-blank handler or at least one image.
	 */
	private void parseHeader(final TableHandler tableHandler, Element headerElement, final int position, final Header.HeaderStyle style) {
		final HeaderItem item = new HeaderItem();
		final ImageUrlStore imageUrls = new ImageUrlStore();

		headerElement.getChild("handler").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				if (headerHandler == null) {
					headerHandler = body;
				}
			}
		});

		headerElement.getChild("link").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				if (headerLink == null) {
					headerLink = body;
				}
			}
		});

		headerElement.getChild("handlerandroid").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				headerHandler = body;
			}
		});
		headerElement.getChild("linkandroid").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				headerLink = body;
			}
		});
		headerElement.getChild("image").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				URL url = StringUtils.parseUrl("TableParser", body);
				// Header images are stored only when the URL parses to a non-null value.
				if (url != null) {
					imageUrls.put(ScreenType.NONE, ImageType.IMAGE, url);
				}
			}
		});
		headerElement.getChild("http://dashboard.thechurchapp.org/platform/feeds/schemas/double/", "image").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				URL url = StringUtils.parseUrl("TableParser", body);
				if (url != null) {
					imageUrls.put(ScreenType.DOUBLE, ImageType.IMAGE, url);
				}
			}
		});
		headerElement.getChild("http://dashboard.thechurchapp.org/platform/feeds/schemas/ipad/", "image").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				URL url = StringUtils.parseUrl("TableParser", body);
				if (url != null) {
					imageUrls.put(ScreenType.IPAD, ImageType.IMAGE, url);
				}
			}
		});
		headerElement.getChild("http://dashboard.thechurchapp.org/platform/feeds/schemas/ipad_double/", "image").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				URL url = StringUtils.parseUrl("TableParser", body);
				if (url != null) {
					imageUrls.put(ScreenType.IPADDOUBLE, ImageType.IMAGE, url);
				}
			}
		});
		headerElement.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				item.title = (body);
				hasHeaderItem = true;
			}
		});
		headerElement.getChild("subtitle").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				item.subtitle = body;
				hasHeaderItem = true;
			}
		});

		headerElement.setEndElementListener(new EndElementListener() {
			public void end() {
				// A blank handler produces no navigation handler; a non-blank one is set on the
				// item even if CreateHandler returns null.
				if (StringUtils.isNotBlank(headerHandler)) {
					NavigationHandler actionHandler = NavigationHandler.CreateHandler(headerHandler, headerLink);

					item.setNavigationHandler(actionHandler);
					hasHeaderItem = true;
				}

				if (imageUrls.hasAny()) {
					item.imageResourceSet = imageUrls;
					hasHeaderItem = true;
				}

				if (hasHeaderItem) {
					// The header and its style are created by the first entry with content; later
					// entries are added at their position but keep that style. For example, a feed
					// with both a banner and a first featured entry yields a BANNER header, and
					// the featured item is added at position 0 under that style.
					if (tableHandler.header == null) {
						tableHandler.header = new Header();
						tableHandler.header.setStyle(style);
					}
					tableHandler.header.addItem(item, position);
				}
				// Resetting here keeps one entry's handler, link and content flag from leaking
				// into the next header entry.
				hasHeaderItem = false;
				headerHandler = null;
				headerLink = null;

			}

		});
	}

	/**
	 * Clears the row-level fields between rows; the row-end listener clears the image store and
	 * the row object separately.
	 */
	protected void resetRowState() {
		rowHandler = null;
		rowLink = null;
		sectionName = null;
		rowShortUrl = null;
	}

	protected void applySectionName(TableRow row) {
		if (StringUtils.isNotBlank(sectionName)) {
			row.setName(sectionName);
		}

	}

	/**
	 * Prefers an IMAGE URL and falls back to ICON; with neither, the thumbnail is set to null.
	 * ImageUrlStore decides which screen type getUrl returns.
	 */
	protected void applyThumbnail(TableRow row, ImageUrlStore imageUrls) {
		URL thumbnailUrl = imageUrls.getUrl(ImageType.IMAGE);
		if (thumbnailUrl == null) {
			thumbnailUrl = imageUrls.getUrl(ImageType.ICON);
		}
		row.setThumbnailUrl(thumbnailUrl);
	}
}
