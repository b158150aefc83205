/*
 * Switches image handling into a reduced mode after an out-of-memory error. The singleton clears
 * the image cache, lowers Glide's memory category and, through limitSize, caps requested image
 * sizes; reset restores normal settings.
 */
package com.lanmetra.util;

import android.graphics.Point;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.glide.GlideProvider;

/**
 * If there's an OOM, put the user into safe mode where image sizes and
 * image loading are greatly reduced.
 */
public class SafeModeManager {
    public static SafeModeManager getInstance() {
        if (instance == null)
            instance = new SafeModeManager();
        return instance;
    }

    public void onOutOfMemory(OutOfMemoryError error) {
        ImageLoader.clearCache();
        oomCount++;
        if (oomCount > 0) {
            mode = Mode.SAFE_MODE;
            GlideProvider.with(TheChurchApp.getAppContext()).setMemoryCategory(com.bumptech.glide.MemoryCategory.LOW);
        }
    }

    public void reset() {
        mode = Mode.DEFAULT;
        oomCount = 0;
        GlideProvider.with(TheChurchApp.getAppContext()).setMemoryCategory(com.bumptech.glide.MemoryCategory.NORMAL);
    }

    /**
     * In safe mode, scales the point in place so its longer side is 200 and the aspect ratio is
     * kept: 800x400 gives 200x100, and 300x600 gives 100x200. Points with y of zero or less are
     * returned untouched.
     */
    public Point limitSize(Point point) {
        if (mode == Mode.SAFE_MODE && (point.x > 200 || point.y > 200) && point.y > 0) {
            float proportion = (float) point.x / (float) point.y;
            int maxSize = 200;
            if (point.x >= point.y) {
                point.x = maxSize;
                point.y = (int) (200 / proportion);
            } else {
                point.x = (int) (maxSize * proportion);
                point.y = maxSize;
            }
        }

        return point;
    }

    public enum Mode {
        DEFAULT,
        SAFE_MODE,
    }

    private static SafeModeManager instance;
    private Mode mode;
    private int oomCount = 0;
}
