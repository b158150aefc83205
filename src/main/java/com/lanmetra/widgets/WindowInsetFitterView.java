package com.lanmetra.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;
import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.Styleables;
import com.lanmetra.util.Device;

/** A view that works with windowInsets to make sure its contents will not overlap the system UI. */
public final class WindowInsetFitterView extends ConstraintLayout {
  /** This view's boolean attribute controlling whether it fits its top to the window insets. */
  private boolean fitTop;

  /** This view's boolean attribute controlling whether it fits its bottom to the window insets. */
  private boolean fitBottom;

  /** This view's boolean attribute controlling whether it fits its left edge to the window inset. */
  private boolean fitLeft;

  /**
   * This view's boolean attribute controlling whether it fits its right edge to the window inset.
   */
  private boolean fitRight;

  /** This view's boolean attribute controlling whether it pads its child's top to the insets. */
  private boolean padChildTop;

  /** This view's boolean attribute controlling whether it pads its child's bottom to the insets. */
  private boolean padChildBottom;

  /** This view's boolean attribute controlling whether it pads its child's left to the insets. */
  private boolean padChildLeft;

  /** This view's boolean attribute controlling whether it pads its child's right to the insets. */
  private boolean padChildRight;

  /** The current window insets on each side. */
  private Rect windowInsets = new Rect();

  /** An instance variable storing its original top margin. */
  private int originalMarginTop = -1;

  /** An instance variable storing its original bottom margin. */
  private int originalMarginBottom = -1;

  /** An instance variable storing its original left margin. */
  private int originalMarginLeft = -1;

  /** An instance variable storing its original right margin. */
  private int originalMarginRight = -1;

  /** An instance variable storing the child's original padding top. */
  private int originalChildPaddingTop = -1;

  /** An instance variable storing the child's original padding bottom. */
  private int originalChildPaddingBottom = -1;

  /** An instance variable storing the child's original padding left. */
  private int originalChildPaddingLeft = -1;

  /** An instance variable storing the child's original padding right. */
  private int originalChildPaddingRight = -1;

  /** Constructs through code. */
  public WindowInsetFitterView(Context context) {
    super(context);
    commonInit(context, null);
  }

  /** Constructs through XML with an Android attribute set. */
  public WindowInsetFitterView(Context context, AttributeSet attrs) {
    super(context, attrs);
    commonInit(context, attrs);
  }

  /** Constructs through XML with an Android attribute set. */
  public WindowInsetFitterView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    commonInit(context, attrs);
  }

  /**
   * Applies this view's window insets compat. Only applies when the current activity is a
   * FullscreenFragmentActivity or a MainActivity.
   */
  private void applyWindowInsetsCompat() {
    // The view's context must itself be an Activity. Other activity types get no compat fitting.
    Activity context = (Activity) getContext();
    if ((!(context instanceof FullscreenFragmentActivity))
        && (!(context instanceof MainActivity))) {
      return;
    }

    // The decor view is captured once here. With no window, the listener below still removes
    // itself but fits nothing.
    final View decorView = context.getWindow() == null ? null : context.getWindow().getDecorView();

    getViewTreeObserver()
        .addOnPreDrawListener(
            new ViewTreeObserver.OnPreDrawListener() {
              @Override
              public boolean onPreDraw() {
                // Waits until the view has been laid out, then unregisters, so the insets are read
                // and applied once.
                if (getWidth() > 0) {
                  ViewTreeObserver viewTreeObserver = getViewTreeObserver();
                  if (viewTreeObserver.isAlive()) {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                  }

                  if (decorView != null) {
                    windowInsets = Device.getSystemUIInsets(decorView);
                    fitToWindowInsets();
                  }
                }

                // Returning true lets the current frame draw.
                return true;
              }
            });
  }

  /** Shared init code among all constructors. */
  private void commonInit(Context context, AttributeSet attrs) {
    // The indices must follow the order of Styleables.WindowInsetFitterView: 0-3 are the margin
    // flags bottom, left, right, top, and 4-7 are the child padding flags in the same order.
    TypedArray a = context.obtainStyledAttributes(attrs, Styleables.WindowInsetFitterView);
    fitTop = a.getBoolean(3, false);
    fitBottom = a.getBoolean(0, false);
    fitLeft = a.getBoolean(1, false);
    fitRight = a.getBoolean(2, false);
    padChildTop = a.getBoolean(7, false);
    padChildBottom = a.getBoolean(4, false);
    padChildLeft = a.getBoolean(5, false);
    padChildRight = a.getBoolean(6, false);
    a.recycle();
  }

  /** Re-applies existing windowInsets based on this view's attributes. */
  private void fitToWindowInsets() {
    if (padChildTop || padChildBottom || padChildLeft || padChildRight) {
      // Only the first child is padded. With no children, only the margins are fitted.
      View child = getChildAt(0);
      if (child != null) {
        // -1 means the value has not been captured yet. Recording the originals once means
        // repeated inset passes add to the originals rather than stacking. For example, top
        // padding 8 with a 24 inset stays 32 rather than growing to 56.
        if (originalChildPaddingTop == -1) {
          originalChildPaddingTop = child.getPaddingTop();
        }
        if (originalChildPaddingBottom == -1) {
          originalChildPaddingBottom = child.getPaddingBottom();
        }

        if (originalChildPaddingLeft == -1) {
          originalChildPaddingLeft = child.getPaddingLeft();
        }
        if (originalChildPaddingRight == -1) {
          originalChildPaddingRight = child.getPaddingRight();
        }

        // set padding values immediately
        int origPaddingTop = originalChildPaddingTop;
        int origPaddingBottom = originalChildPaddingBottom;
        int origPaddingLeft = originalChildPaddingLeft;
        int origPaddingRight = originalChildPaddingRight;
        int padTop = padChildTop ? origPaddingTop + windowInsets.top : origPaddingTop;
        int padBottom = padChildBottom ? origPaddingBottom + windowInsets.bottom : origPaddingBottom;
        int padLeft = padChildLeft ? origPaddingLeft + windowInsets.left : origPaddingLeft;
        int padRight = padChildRight ? origPaddingRight + windowInsets.right : origPaddingRight;

        child.setPadding(padLeft, padTop, padRight, padBottom);
      }
    }

    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    // Margins are fitted only when the parent's layout params carry margins.
    if (layoutParams instanceof MarginLayoutParams) {
      if (originalMarginTop == -1) {
        originalMarginTop = ((MarginLayoutParams) layoutParams).topMargin;
      }
      if (originalMarginBottom == -1) {
        originalMarginBottom = ((MarginLayoutParams) layoutParams).bottomMargin;
      }

      if (originalMarginLeft == -1) {
        originalMarginLeft = ((MarginLayoutParams) layoutParams).leftMargin;
      }
      if (originalMarginRight == -1) {
        originalMarginRight = ((MarginLayoutParams) layoutParams).rightMargin;
      }

      // set margins immediately
      int origTopMargin = originalMarginTop;
      int origBottomMargin = originalMarginBottom;
      int origLeftMargin = originalMarginLeft;
      int origRightMargin = originalMarginRight;
      if (fitTop) {
        ((MarginLayoutParams) layoutParams).topMargin = origTopMargin + windowInsets.top;
      }
      if (fitBottom) {
        ((MarginLayoutParams) layoutParams).bottomMargin = origBottomMargin + windowInsets.bottom;
      }
      if (fitLeft) {
        ((MarginLayoutParams) layoutParams).leftMargin = origLeftMargin + windowInsets.left;
      }
      if (fitRight) {
        ((MarginLayoutParams) layoutParams).rightMargin = origRightMargin + windowInsets.right;
      }
    }

    // Called on every pass so a new layout is requested with the updated margins.
    setLayoutParams(layoutParams);
  }

  @Override
  public WindowInsets onApplyWindowInsets(WindowInsets in) {
    WindowInsets insets = super.onApplyWindowInsets(in);
    // On API 28 and above, the dispatched insets drive fitting. Below 28, onAttachedToWindow reads
    // them from the decor view instead, so only one path runs per device.
    if (Build.VERSION.SDK_INT >= 28) {
      windowInsets.top = insets.getSystemWindowInsetTop();
      windowInsets.bottom = insets.getSystemWindowInsetBottom();
      windowInsets.left = insets.getSystemWindowInsetLeft();
      windowInsets.right = insets.getSystemWindowInsetRight();

      fitToWindowInsets();
    }

    return insets;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // In layout preview, no inset fitting is done.
    if (isInEditMode()) {
      return;
    }

    if (Build.VERSION.SDK_INT < 28) {
      applyWindowInsetsCompat();
    }
  }
}
