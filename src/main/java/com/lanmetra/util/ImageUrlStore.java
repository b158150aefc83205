/*
 * Holds image values, either single URLs or URL lists, in a grid indexed by screen type and image
 * type, and returns the first non-null one by walking the shared presets in order. store creates
 * the grid and, the first time any instance stores, the static presets, so get can only reach its
 * loop after presets exist.
 */
package com.lanmetra.util;

import java.net.URL;
import java.util.List;

public class ImageUrlStore {

	public enum ImageType {
		ALBUMART, ICON, IMAGE, IMAGES, POSTERIMAGE
	}

	public enum ScreenType {
		IPADDOUBLE, IPAD, DOUBLE, NONE
	}
	
	class ImageSource {
		public ScreenType type;
		public int priority = 2;
		public boolean preferHighRes = false;
		
		public ImageSource(ScreenType type, int priority, boolean preferHighRes) {
			this.type = type;
			this.priority = priority;
			this.preferHighRes = preferHighRes;
		}
	}
	
	private boolean hasValues = false;
	private Object[][] values;
	public static ImageSource[] presets = null;

	public ImageUrlStore() {
	}

	public void clear() {
		this.values = null;
		this.hasValues = false;
	}

	public boolean hasAny() {
		if (this.values != null) { return true; }
		return this.hasValues;
	}

	public Object get(ImageType type) {
		if (this.values == null) { return null; }

		// look through presets until you find a value
		boolean isIpad = DeviceUtil.isIpad();
		boolean isDoubleScreen = DeviceUtil.isDoubleScreen();

		for (ImageSource preset : presets) {
			// High-res presets are tried only on double screens, so elsewhere IPADDOUBLE and
			// DOUBLE are skipped. IPAD and NONE are tried only if DeviceUtil.matchesPriority
			// accepts 1 or 3.
			boolean shouldCheckSource = (isDoubleScreen || !preset.preferHighRes) && DeviceUtil.matchesPriority(preset.priority);
			if (shouldCheckSource) {
				Object value = values[preset.type.ordinal()][type.ordinal()];
				if (value != null) {
					return value;
				}
			}
		}

		// nothing
		return null;
	}

	public URL getUrl(ImageType type) {
		// The cast fails with ClassCastException if the chosen value was stored as a list, so use
		// getUrl only for types filled by put.
		return (URL) get(type);
	}

	public void put(ScreenType screen, ImageType type, URL url) {
		store(screen, type, url);
	}

	public void store(ScreenType screen, ImageType type, Object value) {
		if (this.values == null) {
			this.values = new Object[ScreenType.values().length][ImageType.values().length];
		}

		if (presets == null) {
			presets = new ImageSource[] {
				new ImageSource(ScreenType.IPADDOUBLE, 1, true),
				new ImageSource(ScreenType.IPAD, 1, false),
				new ImageSource(ScreenType.DOUBLE, 3, true),
				new ImageSource(ScreenType.NONE, 3, false)
			};
		}

		this.values[screen.ordinal()][type.ordinal()] = value;
		this.hasValues = true;
	}
	
	@SuppressWarnings("unchecked")
	public List<URL> getUrls(ImageType type) {
		return (List<URL>) get(type);
	}
	
	public void putList(ScreenType screen, ImageType type, List<URL> urls) {
		store(screen, type, urls);
	}
}
