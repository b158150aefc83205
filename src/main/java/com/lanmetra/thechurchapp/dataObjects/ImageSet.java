package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.ImageUrlStore;
import com.lanmetra.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

/**
 * This class is meant to hold multiple versions of an image to be used depending on device targets.
 */
public class ImageSet extends ArrayList<ImageSet.ImageSpec> {
	public static class ImageSpec implements Comparable<ImageSpec> {

		/** URL of the image. */
		@Expose
		public URL url;

		/** Hex color, used to represent this image. */
		@Expose
		public String color;

		/** Optional width the image. */
		@Expose
		public int width;

		/** Optional height the image. */
		@Expose
		public int height;

		/** Optional pre-calculated aspect width : height. */
		@Expose
		public float aspectRatio;

		/**
		 * Whether the URL contains {width} and {height} placeholders to be filled with the requested size.
		 */
		@Expose
		public boolean templated;

		/**
		 * Templated specs sort after every other spec. Otherwise orders by combined width and
		 * height difference, e.g. 300x200 against 200x400 gives 100 - 200 = -100, so 300x200 comes
		 * first.
		 */
		@Override
		public int compareTo(ImageSpec another) {
			if (another == null || another.templated)
				return 1;
			else
				return (this.width - another.width) + (this.height - another.height);
		}

		/** Type of image. */
		@SerializedName("type")
		@Expose
		public String imageType;

		/** If there is an associated image cache key. */
		@SerializedName("assetKey")
		@Expose
		public String imageCacheKey;
	}

	/**
	 * Pass as a target width to use the display's pixel width instead.
	 */
	public static final int TARGET_WIDTH_SCREEN = -1;
	public static final int MAX_WIDTH_ON_CELL_CONNECTION = 640;
	private static final String TAG = "ImageSet";

	// Aspect ratios nearly identical when their difference lies within this range
	private static final float TOLERANCE = 0.1F;

    public static ImageSet fromJson(String json) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.fromJson(json, ImageSet.class);
    }

	/**
	 * Returns null unless resourceSet has an image; wraps only the one URL of the given type, with
	 * no size.
	 */
	public static ImageSet CreateFromLegacyResourceSet(ImageUrlStore resourceSet, ImageUrlStore.ImageType type) {
		ImageSet set = null;
		if (resourceSet != null && resourceSet.hasAny()) {
			set = new ImageSet();

			ImageSpec spec = new ImageSpec();
			spec.url = resourceSet.getUrl(type);
			set.add(spec);
		}
		return set;
	}

	/**
	 * Null or empty URLs are ignored.
	 */
	public void addItem(URL url, int width, String color) {
		if (url != null && StringUtils.isNotEmpty(url.toString())) {
			ImageSet.ImageSpec spec = new ImageSet.ImageSpec();
			spec.url = url;
			spec.width = width;
			spec.color = color;
			this.add(spec);
		}
	}

	/**
	 * -1 never equals a real modCount, so the first ensureSort always validates and sorts.
	 */
	private int sortModCount = -1;

	// Used to force a sort only when the underlying collection changes.
	private void ensureSort() {
		// Validates this ImageSet once initially and when modified.
		if (sortModCount != modCount) {
			// Drops specs with no cache key, URL or color, and non-templated specs with negative
			// width. Removal changes modCount, so the count is recorded only after sorting.
			Iterator<ImageSpec> iter = this.iterator();
			while (iter.hasNext()) {
				ImageSpec spec = iter.next();
				if ((spec.imageCacheKey == null && spec.url == null && spec.color == null)
					 || (spec.width < 0 && !spec.templated)) {
					iter.remove();
				}
			}

			Collections.sort(this);
			sortModCount = modCount;
		}
	}

	// Look out for division by 0 with height or width.
	public ImageSpec getOptimalImageSpec(int idealWidth, int idealHeight, String idealImageType) {

		if (idealWidth == TARGET_WIDTH_SCREEN) {
			idealWidth = DeviceUtil.getDisplayMetrics().widthPixels;
		}

		// Locate imageSpecs that contain the idealImageType
		// Find images that match aspect ratio.
		ImageSet aspectMatches = new ImageSet();

		// Only a positive height enables aspect matching. Ratios are snapped to multiples of
		// TOLERANCE, e.g. 1920 / 1080 = 1.78 becomes 1.8.
		if (idealHeight > 0) {

			// Round to avoid precision errors
			float idealRatio = Math.round(((float) idealWidth / idealHeight) / TOLERANCE) * TOLERANCE;
			float gap = Float.MAX_VALUE;

			for (ImageSpec spec : this) {
				URL url = spec.url;
				int width = spec.width;
				int height = spec.height;
				float aspectRatio = spec.aspectRatio;
				boolean templated = spec.templated;
				String imageType = spec.imageType;

				// Measured width and height override the stored aspectRatio.
				if (width > 0 && height > 0) {
					aspectRatio = (float) width / height;
				}
				if (url != null && aspectRatio > 0) {

					// Round to avoid precision errors
					aspectRatio = Math.round(aspectRatio / TOLERANCE) * TOLERANCE;
					float currentGap = Math.abs(aspectRatio - idealRatio);

					// Ensure we've got at least 1 aspect that we can use.
					if (currentGap < gap && Math.abs(currentGap - gap) > TOLERANCE) {
						// A gap smaller by more than TOLERANCE starts a new candidate set; gaps
						// within TOLERANCE of the best join the current one.
						gap = currentGap;
						aspectMatches.clear();
					}

					// Add if image type's match and aspect ratio's nearly identical.
					if (Math.abs(currentGap - gap) <= TOLERANCE && FormatUtil.stringsEqual(idealImageType, imageType)) {
						// A matching templated spec can render any size, so it alone is kept and
						// the search stops.
						if (templated) {
							aspectMatches.clear();
							aspectMatches.add(spec);
							break;
						}
						else {
							aspectMatches.add(spec);
						}
					}
				}
			}
		}

		// If no aspect ratios match, just take the entire ImageSet.
		if (aspectMatches.isEmpty()) {
			// Falls back to this set itself, so the ensureSort below may remove invalid specs from
			// it.
			aspectMatches = this;
		}

		aspectMatches.ensureSort();
		ImageSpec lowest = null;
		ImageSpec closest = null;

		// In sorted order, lowest ends as the last matching spec narrower than idealWidth and
		// closest as the first at least as wide.
		for (int i = 0; i < aspectMatches.size(); i++) {
			ImageSpec spec = aspectMatches.get(i);

			// Target images should match except when told otherwise.
			if (FormatUtil.stringsEqual(idealImageType, spec.imageType)) {
				int w = spec.width;

				// Use greater smallest width.
				if (w < idealWidth) {
					lowest = spec;
				}
				else if (w >= idealWidth) {
					closest = spec;
					break;
				}
			}
		}

		// Prefer closest image up to 4x the ideal width.
		final int maxWidthDiffMultiple = 4;
		// Integer division: idealWidth 320 accepts closest widths up to 1599 (1599 / 320 = 4). The
		// idealWidth > 0 check avoids dividing by zero.
		if (closest != null && idealWidth > 0 && closest.width / idealWidth <= maxWidthDiffMultiple) {
			return closest;
		}
		else {
			// Try largest width.
			final int minWidthDiffMultiple = 2;
			// Math.max avoids dividing by a zero width. idealWidth 640 accepts lowest down to
			// width 214 (640 / 214 = 2).
			if (lowest != null && idealWidth / Math.max(lowest.width, 1) <= minWidthDiffMultiple) {
				return lowest;
			}
			// Use closest after that.
			else if (closest != null) {
				return closest;
			}
			// Follow up with lowest.
			else if (lowest != null) {
				return lowest;
			}
		}

		return null;
	}

	public String getOptimalKey(int idealWidth, int idealHeight, String idealImageType) {
		ImageSpec spec = getOptimalImageSpec(idealWidth, idealHeight, idealImageType);
		return spec != null ? spec.imageCacheKey : null;
	}

	public URL getOptimalUrl(int width, int height, String imageType) {
		String url = getOptimalUrlString(width, height, imageType);
		return StringUtils.toUrl(TAG, url);
	}

	public String getOptimalUrlString(int width, int height, String imageType) {
		String ret = null;

		ImageSpec spec = getOptimalImageSpec(width, height, imageType);
		if (spec != null && spec.url != null) {
			ret = spec.url.toString();

			// Templated URLs get the requested size substituted, with TARGET_WIDTH_SCREEN resolved
			// to the display width; height is inserted as given, even 0. Locale.US keeps the
			// digits ASCII.
			if (spec.templated) {
				if (width == TARGET_WIDTH_SCREEN) {
					width = DeviceUtil.getDisplayMetrics().widthPixels;
				}
				ret = ret.replace("{width}", String.format(Locale.US, "%d", width));
				ret = ret.replace("{height}", String.format(Locale.US, "%d", height));
			}
		}
		return ret;
	}

	public String toJson() {
		GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
		Gson gson = builder.create();
		return gson.toJson(this);
	}
}
