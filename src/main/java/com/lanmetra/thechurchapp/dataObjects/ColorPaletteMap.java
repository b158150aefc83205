package com.lanmetra.thechurchapp.dataObjects;

import java.util.HashMap;
import java.util.Map;

/**
 * The colour palettes of a display options block, by name ("theme", "brand", "topBar"...).
 * Read and written by ColorPaletteMapAdapter; an entry may be the same palette as another entry.
 * The template mapping names, for a palette, the template colour key it is written back as
 * ("{{colors:key}}") instead of its colours.
 */
public class ColorPaletteMap extends HashMap<String, ColorPalette> {
    private final Map<String, String> templateMapping = new HashMap<>();

    public Map<String, String> getTemplateMapping() {
        return templateMapping;
    }
}
