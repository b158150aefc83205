/*
 * Shows a bottom sheet with one slider row that sets MediaItem's playback speed from 0.5x to 2x in
 * 0.1x steps. The adapter's single item is the MediaItem singleton. Moving the slider maps its
 * 0–15 progress to a speed, applies it to the item and moves a text indicator above the thumb. A
 * reset button returns the speed to 1x and is shown only when the speed differs from 1.
 */
package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.widgets.AppBottomSheetDialog;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class PlaybackSpeedDialog extends AppBottomSheetDialog
{
    final private static class SpeedAdapter extends ArrayAdapter<MediaItem>
    {
        public SpeedAdapter(Context context, List<MediaItem> items)
        {
            super(context, R.layout.media_speed_control, items);
        }
        /**
         * Maps a speed to a step from 0 to 15. Values outside 0.5–2 clamp to the ends, and the
         * rest round (speed − 0.5) / 0.1; for example, 1.0 gives 5.
         */
        private int speedToProgress(float speed)
        {
            if (speed > 2)
                return 15;
            else if (speed < .5f)
                return 0;
            else
                return Math.round((speed - .5f) / .1f);
        }

        /**
         * Takes a fraction of the slider, from 0 to 1, not a step. The speed is 0.5 + fraction ×
         * 15 × 0.1, capped at 2; for example, progress 5 of max 15 is 0.333, giving 0.5 + 0.5 =
         * 1.0.
         */
        private float progressToSpeed(float progress)
        {
            if (progress < 0)
                return .5f;
            else
            {
                int numSteps = 15;
                float stepSize = .1f;
                return Math.min(2, .5f + (progress * numSteps * stepSize));
            }
        }

        /**
         * Moves the slider to match, sets the item's speed, then refreshes the indicator; a null
         * item does nothing.
         */
        private void applySpeed(MediaItem item, View row, float speed)
        {
            if (item == null)
                return;
            SeekBar seek = row.findViewById(R.id.seek);
            if (seek != null)
                seek.setProgress(speedToProgress(speed));
            item.setPlaybackSpeed(speed);
            updateIndicator(row);
        }

        private void updateIndicator(final View row)
        {
            if (row == null)
                return;
            final SeekBar seek = row.findViewById(R.id.seek);
            if (seek == null)
                return;
            // The speed is recomputed from the slider position rather than passed in, so the
            // indicator shows the snapped step value.
            final float progress = (float)seek.getProgress() / (float)seek.getMax();
            float speed = progressToSpeed(progress);
            ViewUtils.setVisible(row.findViewById(R.id.reset), speed != 1);
            final TextView indicator = row.findViewById(R.id.indicator_text);
            if (indicator != null)
            {
                indicator.setText(FormatUtil.formatMultiplier(speed));
                // Positioning waits for a pre-draw with a real width. The thumb sits at the track
                // start plus the fraction of the padded track width (width 300 at 1/3 is 100 px
                // in), and the label is centred there by subtracting half its own width.
                seek.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override public boolean onPreDraw()
                    {
                        if (seek.getWidth() > 0)
                        {
                            int w = seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight();
                            int x = (int)(seek.getLeft() + seek.getPaddingLeft() + (w * progress));
                            indicator.setX(x - indicator.getWidth()/2);
                            if (seek.getViewTreeObserver().isAlive())
                                seek.getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });
            }
        }

        @Override public View getView(int position, View convertView, ViewGroup parent)
        {
            if (position >= getCount())
                return null;

            View row = convertView;
            // Only a newly inflated row has its top and bottom padding reduced, so recycled rows
            // are not reduced again.
            if (row == null)
            {
                row = ViewUtils.inflate(R.layout.media_speed_control, null, getContext());
                int padding = TheChurchApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.bottom_sheet_vertical_padding);
                row.setPadding(row.getPaddingLeft(), row.getPaddingTop() - padding, row.getPaddingRight(), row.getPaddingBottom() - padding);
            }

            final View finalRow = row;

            final MediaItem item = getItem(position);

            Button reset = row.findViewById(R.id.reset);
            if (reset != null)
                reset.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { applySpeed(item, finalRow,1); } });

            ViewUtils.setText(row.findViewById(R.id.min_value), FormatUtil.formatMultiplier(.5f), false);
            ViewUtils.setText(row.findViewById(R.id.max_value), FormatUtil.formatMultiplier(2), false);
            SeekBar seek = row.findViewById(R.id.seek);
            if (seek != null)
            {
                // A max of 15 gives 15 steps of 0.1 between 0.5x and 2x.
                seek.setMax(15);
                seek.setProgress(speedToProgress(item.getPlaybackSpeed()));

                updateIndicator(row);
                ColorPalette colorPalette = ApplicationInstance.getCurrentInstance().displayOptions.getPalette("brand");
                // The brand primary colour is used when it is set, non-zero and contrasts with
                // white; otherwise a fixed fallback colour is used.
                int brandColor = colorPalette == null || colorPalette.primary == null ? 0 : ColorUtils.parseColor(colorPalette.primary);
                int accentColor = brandColor == 0 || !ColorUtils.hasContrast(brandColor, Color.WHITE) ? ColorUtils.parseColor("#323233") : brandColor;

                ViewUtils.setProgressColor(seek, accentColor);
                ViewUtils.setThumbColor(seek, accentColor);

                // The listener holds the adapter weakly and ignores non-user changes, so
                // applySpeed's own setProgress call does not loop back into it.
                final WeakReference<SpeedAdapter> ref = new WeakReference<>(this);
                seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        SpeedAdapter ad = ref.get();
                        if (ad == null)
                            return;
                        if (fromUser)
                        {
                            float newProgress = progress / (float)seekBar.getMax();
                            float newSpeed = progressToSpeed(newProgress);
                            ad.applySpeed(item, finalRow, newSpeed);
                        }
                    }

                    @Override public void onStartTrackingTouch(SeekBar seekBar) { }
                    @Override public void onStopTrackingTouch(SeekBar seekBar) { }
                });
            }
            return row;
        }
    }

    private SpeedAdapter adapter;

    public PlaybackSpeedDialog(Context context)
    {
        super(context);
        setContentView(R.layout.bottom_sheet);

        ListView listView = findViewById(android.R.id.list);
        if (listView != null)
            listView.setAdapter(ensureAdapter());
    }

    private SpeedAdapter ensureAdapter()
    {
        if (adapter == null)
            adapter = new SpeedAdapter(getContext(), Arrays.asList(MediaItem.getInstance()));
        return adapter;
    }

    public void clearAdapter()
    {
        adapter = null;
    }
}
