/*
 * Binds table rows and optional banner or featured headers into list item views, and keeps a
 * per-item selection list alongside an optional action mode. For each TableRow, bindItemView sets
 * the name, the alternative text and the accessibility description. It then calls bindIndicator,
 * which picks one leading indicator (image, position number, date stamp or none) from the row's
 * data, binds the thumbnail through the shared image loader, and colors the logo placeholder from
 * the theme palette or from the image's own color. setItemCount must run before getSelectedCount
 * or clearSelection, because this class creates selectedItems only there. Protected hooks such as
 * isIndicatorTypeEnabled, showRowName and the thumbnail sizes let subclasses change these choices.
 */
package com.lanmetra.thechurchapp.handlers.table;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.lanmetra.thechurchapp.dataObjects.BaseArrayAdapter;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.handlers.common.DisplayMode;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.LangUtil;
import com.lanmetra.util.LogoLoader;
import com.lanmetra.util.SafeModeManager;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.AppRequestManager;
import com.lanmetra.util.glide.GlideImageLoader;
import com.lanmetra.widgets.FeaturedHeaderView;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class TableAdapter<T> extends BaseArrayAdapter<T> {
	/**
	 * Banner height as a fraction of its width; createHeaderView multiplies the display's shorter
	 * side by it.
	 */
	protected static double BANNER_RATIO = 0.353125;

	public int itemCountHint = 0;
	/**
	 * One flag per item, indexed by position; null until setItemCount runs.
	 */
	protected ArrayList<Boolean> selectedItems;
	protected ActionMode actionMode = null;
	/**
	 * Shared image loader used for thumbnails, banner images and logo placeholders, and to cancel
	 * thumbnail loads for rows without an image.
	 */
	protected AppRequestManager imageLoader = null;

	public TableAdapter(Context context, View.OnClickListener intentClickListener, AppRequestManager imageLoader, int includeFlag, List<T> items, Header header) {
		super(context, intentClickListener, includeFlag, items, header);

		this.imageLoader = imageLoader;
	}

	/**
	 * Chooses the indicator in the priority order image, position, date, none, binds every
	 * indicator view to match, and returns the choice. A row with a usable image URL always gets
	 * IMAGE; each later kind also needs isIndicatorTypeEnabled. Because the base
	 * isIndicatorTypeEnabled always returns true, DEFAULT remains only when a subclass disables
	 * NONE and the row has no image, position or date. A null row fails the instanceof test and
	 * returns NONE before any view is touched.
	 */
	protected DisplayMode bindIndicator(int position, View view, TableRow row) {
		if (!(row instanceof TableRow)) return DisplayMode.NONE;

		DisplayMode indicatorType = DisplayMode.DEFAULT;

		ImageView thumbBox = (ImageView) view.findViewById(R.id.row_thumbnail);
		// The thumbnail view's layout size, narrowed by SafeModeManager.limitSize, bounds which
		// image spec the row picks.
		Point imageBoxMaxSize = new Point(thumbBox.getLayoutParams().width, thumbBox.getLayoutParams().height);
		SafeModeManager.getInstance().limitSize(imageBoxMaxSize);
		int maxWidth = imageBoxMaxSize.x;
		int maxHeight = imageBoxMaxSize.y;

		ImageSet.ImageSpec optimalImageSpec = row.getOptimalImageSpec(maxWidth, maxHeight, null);

		if (optimalImageSpec != null && optimalImageSpec.url != null) {
			indicatorType = DisplayMode.IMAGE;
		} else if (!LangUtil.isEmpty(row.getPosition()) && isIndicatorTypeEnabled(DisplayMode.POSITION)) {
			indicatorType = DisplayMode.POSITION;
		} else if (row.getDate() != null && isIndicatorTypeEnabled(DisplayMode.DATE)) {
			indicatorType = DisplayMode.DATE;
		} else if (isIndicatorTypeEnabled(DisplayMode.NONE)) {
			indicatorType = DisplayMode.NONE;
		}

		if (thumbBox != null) {
			// Cancels any animation left over from a previously bound row, because list item views
			// are recycled.
			if (thumbBox.getAnimation() != null) {
				thumbBox.getAnimation().cancel();
				thumbBox.getAnimation().reset();
			}

			thumbBox.clearAnimation();
		}

		// bind image
		bindThumbnail(position, view, thumbBox, optimalImageSpec, indicatorType == DisplayMode.IMAGE);

		// bind shadow
		ViewUtils.setVisible(view.findViewById(R.id.row_thumbnail_shadow), indicatorType == DisplayMode.IMAGE);

		// bind position, hiding it unless the position indicator is used
		TextView positionTextView = (TextView) view.findViewById(R.id.row_position);
		if (positionTextView != null) {
			if (indicatorType == DisplayMode.POSITION) {
				positionTextView.setText(row.getPosition());
				positionTextView.setVisibility(View.VISIBLE);

				// Positions longer than two characters use the smaller text size on phones: "12"
				// keeps the normal size and "123" shrinks, while tablets always keep the normal
				// size.
				positionTextView.setTextSize(ViewUtils.getDimension(getContext(), row.getPosition().length() > 2 && !DeviceUtil.isTablet() ? R.dimen.table_row_indicator_position_text_size_small : R.dimen.table_row_indicator_position_text_size));
			} else {
				positionTextView.setVisibility(View.GONE);
			}
		}

		// bind date stamp
		String month = null, dayOfMonth = null;
		if (indicatorType == DisplayMode.DATE) {
			SimpleDateFormat sdf = new SimpleDateFormat();
			// All-day rows that carry a time zone are formatted in that zone, so the shown day
			// does not shift; other rows use the device default zone.
			if (row.isAllDay() && StringUtils.isNotBlank(row.getTimeZone())) {
				sdf.setTimeZone(TimeZone.getTimeZone(row.getTimeZone()));
			}
			// One formatter serves both parts: "MMM" gives the abbreviated month in the default
			// locale, upper-cased, and "d" gives the day without a leading zero.
			sdf.applyPattern("MMM");
			month = sdf.format(row.getDate()).toUpperCase();
			sdf.applyPattern("d");
			dayOfMonth = sdf.format(row.getDate());
		}

		ViewUtils.setText(view, R.id.row_month, month, true);
		ViewUtils.setText(view, R.id.row_dayOfMonth, dayOfMonth, true);

		// bind placeholder, shown for the default and image indicators
		boolean showPlaceholder = indicatorType == DisplayMode.DEFAULT || indicatorType == DisplayMode.IMAGE;
		// Only an image spec that carries its own color switches the placeholder and its container
		// to image-based colors.
		boolean useRowColor = indicatorType == DisplayMode.IMAGE && optimalImageSpec != null && optimalImageSpec.color != null;

		if (showPlaceholder) {
			int averageAccentColor = ContextCompat.getColor(getContext(), R.color.average_color_accent);
			int backgroundColor;
			if (useRowColor) {
				backgroundColor = averageAccentColor;
			} else {
				backgroundColor = getBlockAccentColor2();
			}

			LogoLoader.showLogoLoader(imageLoader, view, getThumbnailWidth(), getThumbnailHeight(), backgroundColor, getThumbnailAlpha(), showThumbnailShadow());
		}
		// Runs after bindThumbnail has set the same visibility, so this value is the one that
		// stands for the row.
		LogoLoader.setLogoLoaderVisibility(view, showPlaceholder ? View.VISIBLE : View.GONE);

		// bind logo loader container background color
		View logoLoaderContainer = view.findViewById(getLoaderContainerId());

		if (logoLoaderContainer != null) {
			int backgroundColor = 0;
			if (useRowColor) {
				backgroundColor = ColorUtils.parseColor(optimalImageSpec.color);
			} else {
				backgroundColor = getBlockColor();
			}

			// Position, date and none indicators draw their own content, so their container
			// background is made transparent.
			if (!isIndicatorVisible(indicatorType)) {
				backgroundColor = Color.TRANSPARENT;
			}

			if (logoLoaderContainer instanceof CardView) {
				((CardView) logoLoaderContainer).setCardBackgroundColor(backgroundColor);
			} else {
				logoLoaderContainer.setBackgroundColor(backgroundColor);
			}
		}

		// bind indicator container & background, hide if displaying none
		ViewUtils.setVisible(view.findViewById(R.id.row_indicator), indicatorType != DisplayMode.NONE);

		return indicatorType;
    }

	@Override
	protected void bindHeaderView(View headerView, Header header) {
		// A null header is treated as NONE, which matches no case in the switch and binds nothing.
		Header.HeaderStyle headerStyle = header != null ? header.getStyle() : Header.HeaderStyle.NONE;

		switch (headerStyle) {
		case BANNER:
			URL imageUrl = null;
			if (header != null) {
				// Only the first image URL is shown; with no URL the whole header view is hidden.
				List<URL> imageUrls = header.getImageUrls(-1);
				if (imageUrls != null && !imageUrls.isEmpty()) {
					imageUrl = imageUrls.get(0);
				}
			}
			ViewUtils.setVisible(headerView, imageUrl != null);
			if (imageUrl != null) {
				ImageView iv = (ImageView) headerView.findViewById(R.id.table_banner);
				GlideImageLoader.load2(imageUrl.toString(), imageLoader).into(iv);
			}
			break;
		case FEATURED:
			if (headerView instanceof FeaturedHeaderView) {
				((FeaturedHeaderView) headerView).setHeader(header);
			}
			break;
		}
	}

	@Override
	protected void bindItemView(int position, View itemView, T item) {
		// Base binding runs first; items that are not a TableRow get nothing more.
		super.bindItemView(position, itemView, item);

		if (!(item instanceof TableRow)) return;

		TableRow row = (TableRow) item;

		// The content description always carries the name, even when showRowName hides the visible
		// label.
		itemView.setContentDescription(row.getName());

		boolean showRowName = showRowName();

		// bind row name
		ViewUtils.setText(itemView, R.id.row_name, row.getName(), showRowName);

		// bind row alternative
		ViewUtils.setText(itemView, R.id.row_alt, row.getAlternative(), true);

		bindIndicator(position, itemView, row);
	}

	@Override
	protected View createHeaderView(ViewGroup parent, Header.HeaderStyle headerStyle) {
		View headerView = null;

		switch (headerStyle) {
		case BANNER:
			headerView = ViewUtils.inflate(R.layout.table_header, null, getContext());
			// Uses the shorter display side, so the banner size is the same in either orientation.
			// For a 1080 by 1920 display the height is (int)(1080 × 0.353125) = 381, and the width
			// computed back from it is (int)(381 / 0.353125) = 1078, slightly under 1080 because
			// of truncation.
			double displayWidth = Math.min(DeviceUtil.getDisplayMetrics().widthPixels, DeviceUtil.getDisplayMetrics().heightPixels);
			int bannerHeight = (int) (displayWidth * BANNER_RATIO);
			int bannerWidth = (int) (bannerHeight / BANNER_RATIO);

			View headerBackground = headerView.findViewById(R.id.table_header_background);
			if (headerBackground != null) {
				headerBackground.setBackgroundColor(ColorUtils.parseColor(getBlockColorHex()));
			}

			LogoLoader.showLogoWithTint(imageLoader, headerView, bannerWidth, bannerHeight, ColorUtils.parseColor(getBlockAccentColorHex()));

			ImageView bannerImageView = (ImageView) headerView.findViewById(R.id.table_banner);

			ViewGroup.LayoutParams layoutParams = bannerImageView.getLayoutParams();
			layoutParams.width = bannerWidth;
			layoutParams.height = bannerHeight;
			bannerImageView.setLayoutParams(layoutParams);

			break;
		case FEATURED:
			FeaturedHeaderView featuredView = new FeaturedHeaderView(getContext());
			featuredView.setBackgroundColorHex(getBlockColorHex());
			featuredView.setForegroundColorHex(getBlockAccentColorHex());
			headerView = featuredView;
			break;
		default:
			// NONE and any other style fall back to the base class header view.
			headerView = super.createHeaderView(parent, headerStyle);
			break;
		}

		return headerView;
	}

	public int getSelectedCount() {
		int count = 0;
		// Requires selectedItems to have been created by setItemCount; each true flag counts once.
		for (Boolean selected : selectedItems) {
			if (selected) {
				count++;
			}
		}
		return count;
	}

	public void clearSelection() {
		// actionMode is cleared before finish(), so any code reached from finish already sees
		// isActionModeActive() as false, and a nested clearSelection does not finish it a second
		// time.
		if (actionMode != null) {
			ActionMode am = actionMode;
			actionMode = null;
			am.finish();
		}

		// Keeps the list size and resets every flag, then redraws all rows.
		Collections.fill(selectedItems, false);
		notifyDataSetChanged();
	}

	protected int getBlockAccentColor2()
	{
		return ApplicationInstance.getThemePalette().getBlockAccentColor();
	}

	protected int getBlockColor()
	{
		return ColorUtils.parseColor(ApplicationInstance.getThemePalette().block);
	}

	protected int getLoaderContainerId()
	{
		return R.id.logo_loader_container;
	}

	protected int getDimensionPixels(int id) {
		// getDimension returns pixels as a float; the cast truncates toward zero.
		return (int) getContext().getResources().getDimension(id);
	}

	public String getBlockColorHex() {
		return ApplicationInstance.getThemePalette().block;
	}

	public String getBlockAccentColorHex() {
		return ApplicationInstance.getThemePalette().blockAccent;
	}

	protected int getThumbnailHeight() {
		return getDimensionPixels(R.dimen.table_row_thumbnail_height);
	}

	protected int getThumbnailWidth() {
		return getDimensionPixels(R.dimen.table_row_thumbnail_width);
	}

	protected float getThumbnailAlpha() {
		return 0.7f;
	}

	public void setItemCount(int size) {
		// Arrays.asList over a new Boolean array yields size null entries, wrapped in an ArrayList
		// so the list can grow; the fill then sets each entry to false, so size 3 gives [false,
		// false, false]. Each call discards any earlier selection.
		selectedItems = new ArrayList<Boolean>(Arrays.asList(new Boolean[size]));
		Collections.fill(selectedItems, false);
	}

	public boolean isActionModeActive() {
		return actionMode != null;
	}

	protected boolean showRowName() {
		return false;
	}

	protected void loadThumbnail(int position, ImageView imageView, String imageUrl) {
		GlideImageLoader.load2(imageUrl, imageLoader).into(imageView);
	}

	protected void bindThumbnail(int position, View itemView, ImageView imageView, ImageSet.ImageSpec imageSpec, boolean showImage) {
		// bindIndicator passes showImage as true only when the spec has a URL, so loadThumbnail
		// then receives a non-null string.
		String imageUrl = imageSpec != null && imageSpec.url != null ? imageSpec.url.toString() : null;

		int visibility = View.GONE;
		if (showImage) {
			loadThumbnail(position, imageView, imageUrl);
			visibility = View.VISIBLE;
		} else if (imageView != null) {
			// Clearing the loader's request keeps a recycled view from later showing the previous
			// row's image.
			imageLoader.clear(imageView);
		}

		LogoLoader.setLogoLoaderVisibility(itemView, visibility);
	}

	protected boolean showThumbnailShadow() {
		return true;
	}

	/**
	 * Only DEFAULT and IMAGE draw the colored placeholder; bindIndicator makes the loader
	 * container transparent for the others.
	 */
	protected boolean isIndicatorVisible(DisplayMode indicatorType) {
		return (indicatorType == DisplayMode.DEFAULT || indicatorType == DisplayMode.IMAGE);
	}

	protected boolean isIndicatorTypeEnabled(DisplayMode indicatorType) {
		return true;
	}
}
