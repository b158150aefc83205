package com.lanmetra.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.ligonier.R;

import java.util.Arrays;

/** Draws an icon with a count badge over it. */
public final class BadgeDrawable extends Drawable {
  /** Holds a reference to the default icon for this drawable. */
  private final Drawable icon;

  /** The fill paint used to draw the badge shape. */
  private final Paint fillPaint;

  /** The fill paint used to draw the badge text. */
  private final Paint textPaint;

  /** The background color of this drawable's badge and icon. */
  private int backgroundColor;

  /** The text color of this drawable's badge. */
  private int textColor;

  /** The width and height of the badge. */
  private final float badgeSize;

  /** The horizontal and vertical offset of the badge. */
  private final float offsetX, offsetY;

  /** The horizontal padding (total, not per side). */
  private final float paddingHorizontal;

  /** A border around the badge, to make it appear separated from its background. */
  private final float borderWidth;

  /** The number being rendered in the badge. */
  private int count;

  /** Constructs the badge drawable. */
  public BadgeDrawable(int iconResId) {
    badgeSize =
        TheChurchApp.getContext().getResources().getDimension(R.dimen.chat_badge_size);

    fillPaint = new Paint();
    icon = AppCompatResources.getDrawable(TheChurchApp.getContext(), iconResId);

    textPaint = new Paint();
    Context context = TheChurchApp.getContext();
    Resources res = context.getResources();
    offsetX = res.getDimension(R.dimen.chat_badge_center_offset_x);
    offsetY = res.getDimension(R.dimen.chat_badge_center_offset_y);
    paddingHorizontal =
        TheChurchApp.getContext().getResources().getDimension(R.dimen.chat_badge_padding_horizontal);
    borderWidth =
        TheChurchApp.getContext().getResources().getDimension(R.dimen.chat_badge_gap_border_width);

    backgroundColor = Color.WHITE;
    textColor = Color.BLACK;

    // Enable anti-aliasing
    fillPaint.setAntiAlias(true);
    textPaint.setAntiAlias(true);

    // Set text properties
    textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    textPaint.setTextSize(
        TheChurchApp.getContext().getResources().getDimension(R.dimen.chat_badge_text_size));
    textPaint.setTextAlign(Paint.Align.CENTER);

    updatePaints();
  }

  /** Sets the background color. */
  public final void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
    updatePaints();
  }

  /** Sets the current count to show on the badge. */
  public final void setCount(int count) {
    // Takes effect on the next draw. Nothing here requests one.
    this.count = count;
  }

  /** Sets the foreground color. */
  public final void setTextColor(int textColor) {
    this.textColor = textColor;
    updatePaints();
  }

  /** Updates the installed paints. */
  public final void updatePaints() {
    fillPaint.setColor(backgroundColor);
    Drawable drawable = icon;
    if (drawable != null) {
      // SRC_IN tints the whole icon with the background colour, the same colour as the badge fill.
      drawable.setColorFilter(
          new PorterDuffColorFilter(fillPaint.getColor(), PorterDuff.Mode.SRC_IN));
    }
    textPaint.setColor(textColor);
  }

  /**
   * Draws the icon at its intrinsic size, centred on the canvas origin. The badge is placed at
   * offsetX/offsetY from that origin, so the caller must translate the canvas to the icon centre.
   * Nothing is drawn when the icon failed to load.
   */
  public void draw(Canvas canvas) {
    Drawable drawable = icon;
    if (drawable == null) {
      return;
    }

    canvas.save();
    int w = drawable.getIntrinsicWidth();
    int h = drawable.getIntrinsicHeight();
    canvas.translate(-((float) w) / 2, -((float) h) / 2);
    drawable.setBounds(new Rect(0, 0, w, h));
    drawable.draw(canvas);
    canvas.restore();

    // Draw badge count
    if (count <= 0) {
      // A zero or negative count shows the icon alone, with no badge.
      return;
    }

    String displayCount;
    displayCount = String.format("%d", Arrays.copyOf(new Object[]{Integer.valueOf(count)}, 1));
    // Counts above 9 are shown as "9+", for example 42 becomes "9+".
    if (count > 9) {
      displayCount = String.format("%d+", Arrays.copyOf(new Object[]{Integer.valueOf(9)}, 1));
    }

    // Get text dimensions for rect size
    Rect textBounds = new Rect();
    textPaint.getTextBounds(displayCount, 0, displayCount.length(), textBounds);

    // Draw the border around the badge
    canvas.save();
    // The outline is the badge pill grown by borderWidth on every side. For example, badgeSize 16,
    // text width 10 and padding 8 give max(16, 18) = 18, then 22 wide by 20 high with radius 10.
    float width = Math.max(badgeSize, textBounds.width() + paddingHorizontal);
    width += borderWidth * 2;
    float height = badgeSize + borderWidth * 2;
    float radius = height / 2;

    canvas.translate(-width / 2, -radius);
    canvas.translate(offsetX, offsetY);

    RectF outlineRect = new RectF(0, 0, width, height);
    // Drawn with the text paint, so the border ring takes the text colour and the pill is drawn
    // over its middle.
    canvas.drawRoundRect(outlineRect, radius, radius, textPaint);
    canvas.restore();

    // Draw pill-shaped background
    canvas.save();
    width = Math.max(badgeSize, textBounds.width() + paddingHorizontal);
    height = badgeSize;
    radius = height / 2;

    canvas.translate(-width / 2, -radius);
    canvas.translate(offsetX, offsetY);

    RectF pillRect = new RectF(0, 0, width, height);
    canvas.drawRoundRect(pillRect, radius, radius, fillPaint);
    canvas.restore();

    // Draw badge text
    canvas.save();
    canvas.translate(offsetX, offsetY);
    // Centre alignment centres the text horizontally. Using -exactCenterY as the baseline centres
    // the glyph bounds vertically on the offset point.
    canvas.drawText(displayCount, 0, -textBounds.exactCenterY(), textPaint);
    canvas.restore();
  }

  public void setAlpha(int alpha) {
    // Alpha is not supported
  }

  /**
   * Colour filters from callers are ignored. The icon keeps the tint set in updatePaints.
   */
  public void setColorFilter(ColorFilter colorFilter) {}

  public int getOpacity() {
    return PixelFormat.OPAQUE;
  }
}
