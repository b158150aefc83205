package com.lanmetra.thechurchapp.dataObjects;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.handlers.common.ColorPaletteMapAdapter;
import com.lanmetra.util.ApplicationInstance;

import java.lang.reflect.Type;

/**
 * How an app or a handler is presented: the layout style, whether the top and bottom bars show,
 * and the colour palettes by name. Parsed from the "displayOptions" JSON of the setup feed and of
 * handler feeds. A handler's options that lack a palette use the app's palette of that name.
 */
public class DisplayOptions {
	private static final String TAG = "DisplayOptions";

	public static final String PALETTE_THEME = "theme";
	public static final String PALETTE_BRAND = "brand";
	public static final String PALETTE_BRANDABLE_ELEMENTS = "brandableElements";
	public static final String PALETTE_TOP_BAR = "topBar";
	public static final String PALETTE_BOTTOM_BAR = "bottomBar";
	public static final String PALETTE_SUBTAB_BAR = "subtabBar";

	/**
	 * The palettes every app has; each missing one is taken from the one named beside it.
	 */
	private static final String[][] PALETTE_FALLBACKS = {
			{PALETTE_BRAND, PALETTE_THEME},
			{PALETTE_BRANDABLE_ELEMENTS, PALETTE_BRAND},
			{PALETTE_TOP_BAR, PALETTE_BRAND},
			{PALETTE_BOTTOM_BAR, PALETTE_THEME},
			{PALETTE_SUBTAB_BAR, PALETTE_TOP_BAR}
	};

	public enum Style {
		@SerializedName(value = "grid", alternate = {"Grid"})
		Grid,
		@SerializedName(value = "rows", alternate = {"Rows"})
		Rows,
		@SerializedName(value = "stacked", alternate = {"Stacked"})
		Stacked
	}

	@Expose
	public Style style = Style.Rows;

	@Expose
	public boolean showTopBar = true;

	@Expose
	public boolean showBottomBar = true;

	@Expose
	@SerializedName("colors")
	public ColorPaletteMap colors;

	/**
	 * Dark text on a light background.
	 */
	public static ColorPalette getLightThemePalette() {
		return new ColorPalette("#FFFFFF", "#000000", "#666666", "#F2F2F2", "#000000");
	}

	/**
	 * Light text on a dark background.
	 */
	public static ColorPalette getDarkThemePalette() {
		return new ColorPalette("#000000", "#FFFFFF", "#999999", "#1F1F1F", "#FFFFFF");
	}

	/**
	 * Returns the palette of the given name: this block's own, else the app's.
	 */
	public ColorPalette getPalette(String name) {
		ColorPalette palette = colors != null ? colors.get(name) : null;
		if (palette == null) {
			ApplicationInstance instance = ApplicationInstance.getInstanceForTheming();
			DisplayOptions appOptions = instance != null ? instance.getDisplayOptions() : null;
			if (appOptions != null && appOptions != this) {
				palette = appOptions.getPalette(name);
			}
		}
		return palette;
	}

	/**
	 * Whether the palette is the brand palette itself (e.g. "brandableElements" given as the brand colours).
	 */
	public boolean isBrandPalette(ColorPalette palette) {
		return palette != null && palette == getPalette(PALETTE_BRAND);
	}

	/**
	 * Fills in the palettes every app has: the theme defaults to the light palette, the others to the
	 * palette they derive from.
	 */
	public void ensureColorPalettes() {
		if (colors == null) {
			colors = new ColorPaletteMap();
		}
		if (colors.get(PALETTE_THEME) == null) {
			colors.put(PALETTE_THEME, getLightThemePalette());
		}
		for (String[] fallback : PALETTE_FALLBACKS) {
			if (colors.get(fallback[0]) == null) {
				colors.put(fallback[0], colors.get(fallback[1]));
			}
		}
	}

	/**
	 * Corrects values the layouts can't use.
	 */
	public void validate() {
		if (style == null) {
			style = Style.Rows;
		}
	}

	protected GsonBuilder createGsonBuilder() {
		return new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.registerTypeAdapterFactory(ColorPaletteMapAdapter.FACTORY);
	}

	/**
	 * Fills this instance (of whatever subclass) from its JSON.
	 */
	public void parseJson(String json) {
		final DisplayOptions self = this;
		Gson gson = createGsonBuilder()
				.registerTypeAdapter(getClass(), new InstanceCreator<DisplayOptions>() {
					@Override
					public DisplayOptions createInstance(Type type) {
						return self;
					}
				})
				.create();
		try {
			gson.fromJson(json, getClass());
		} catch (Exception e) {
			Log.e(TAG, "Unable to parse display options: " + e.toString());
		}
	}

	public String toJson() {
		return createGsonBuilder().create().toJson(this);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) { return true; }

		if ((o instanceof DisplayOptions) == false) { return false; }

		DisplayOptions item = (DisplayOptions) o;

		boolean colorsEqual = (colors == item.colors || (colors != null && colors.equals(item.colors)));

		return (colorsEqual &&
				style == item.style &&
				showTopBar == item.showTopBar &&
				showBottomBar == item.showBottomBar);
	}

	@Override
	public int hashCode() {
		int result = style != null ? style.hashCode() : 0;
		result = 31 * result + (showTopBar ? 1 : 0);
		result = 31 * result + (showBottomBar ? 1 : 0);
		return result;
	}
}
