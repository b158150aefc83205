/*
 * Turns the feed loaded under the "app_shortcuts" key into dynamic launcher shortcuts on Android
 * 7.1 (API 25) and later. loadData defers to the parent loader only on those versions. After
 * parsing completes, a background task builds the shortcuts from the parsed items list. Each row
 * whose handler is a NavigationHandler becomes a view intent to SplashActivity that carries the
 * handler's JSON in its data URI, with a tinted icon drawn over a circle. The whole dynamic
 * shortcut set is then replaced, and any failure is logged instead of thrown.
 */
package com.lanmetra.util;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.SplashActivity;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.cache.LocalCache;

import java.util.ArrayList;

/**
 * Manager that loads the app_shortcuts feed and creates Android dynamic shortcuts from its navigation items.
 *
 * Each shortcut icon is the item's icon, tinted with the app tint colour, drawn over a coloured circle.
 */
public class AppShortcutManager extends ActionHandler {
    /**
     * Shared instance that getInstance creates on its first call and returns on later calls.
     */
    private static AppShortcutManager instance = null;

    public static AppShortcutManager getInstance() {
        if (instance == null) {
            instance = new AppShortcutManager();
        }
        return instance;
    }

    public AppShortcutManager() {
        // Selects which feed the inherited loading logic works with.
        feedCacheKey = "app_shortcuts";
    }

    @Expose
    private ArrayList<TableRow> items = null;


    /**
     * Called off the main thread from onParseCompleted. The version guard is needed because
     * ShortcutManager and ShortcutInfo exist only from API 25.
     */
    private void initializeAppShortcuts() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        final int size = TheChurchApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_shortcut_size);

        //Create the background with the given colour and make a circle shape.
        Bitmap backgroundBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backgroundBitmap);
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(TheChurchApp.getAppContext().getColor(R.color.app_shortcut_background));
        backgroundPaint.setAntiAlias(true);

        final int circleSize = TheChurchApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_shortcut_circle_size);

        final Rect rect = new Rect(0, 0, size, size);
        // The circle is centred in the size-by-size bitmap with radius circleSize/2, so the area
        // outside it keeps the new bitmap's transparent pixels.
        canvas.drawCircle(rect.centerX(), rect.centerY(), circleSize / 2F, backgroundPaint);

        // Holds only the shortcuts that were built, so skipped rows leave no gaps in the list.
        ArrayList<ShortcutInfo> entries = new ArrayList<>();

        for (TableRow row : items) {
            //Skip items whose handler is not a navigation handler.
            if (!(row.getHandler() instanceof NavigationHandler)) {
                continue;
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            intent.setComponent(new ComponentName(TheChurchApp.getAppContext().getPackageName(), SplashActivity.class.getName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The handler's JSON is Base64-encoded with the URL_SAFE alphabet, which uses '-' and
            // '_' in place of '+' and '/', so that it can sit in the URI path.
            String payload = row.getHandler().toJson();

            //Pass the encoded handler json in the intent data to launch the specific screen when the shortcut is touched.
            intent.setData(Uri.parse(String.format("%s://%s/%s", "sapjf2q5k", "sap", new String(Base64.encode(payload.getBytes(), Base64.URL_SAFE)))));

            //Get the bitmap for the current shortcut.
            int iconSize = TheChurchApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_shortcut_icon_size);

            // The same iconSize both picks the row's cache key and sizes the loaded bitmap.
            Bitmap iconBitmap = LocalCache.getCachedBitmap(row.getOptimalKey(iconSize, 0, null), iconSize);

            // Centres the icon in the background; for example, with a size of 96 and an icon 48
            // wide, left is (96 - 48) / 2 = 24 and the rect spans 24 to 72.
            int left = (size - iconBitmap.getWidth()) / 2;
            int top = (size - iconBitmap.getHeight()) / 2;
            final Rect iconRect = new Rect(left, top, left + iconBitmap.getWidth(), top + iconBitmap.getHeight());
            // The icon is drawn onto the shared background in iconRect, tinted with the root
            // instance's tint colour.
            final Bitmap src = ImageUtil.drawWithTint(backgroundBitmap, iconBitmap, iconRect, ApplicationInstance.getRootInstance().getTintColor());

            //Make the shortcut info object we will store.
            ShortcutInfo item = new ShortcutInfo.Builder(TheChurchApp.getAppContext(), row.sapId)
                    .setShortLabel(row.getName())
                    .setIcon(Icon.createWithBitmap(src))
                    .setIntent(intent)
                    .build();

            // After the loop, setDynamicShortcuts replaces every existing dynamic shortcut with
            // this list, so an empty list removes all of them.
            entries.add(item);
        }
        //Save the shortcuts.
        TheChurchApp.getAppContext().getSystemService(ShortcutManager.class).setDynamicShortcuts(entries);
    }

    @Override
    public boolean loadData() {
        // Below API 25, nothing is loaded and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return super.loadData();
        }
        return false;
    }

    @Override
    protected void onParseCompleted() {
        super.onParseCompleted();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        // Running on THREAD_POOL_EXECUTOR keeps the bitmap work and shortcut publishing off the
        // calling thread, rather than queuing it on the serial AsyncTask executor.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    initializeAppShortcuts();
                } catch (Exception ex) {
                    Log.e("ActionHandler", "Failed to initialize app shortcuts: " + ex.getMessage());
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
