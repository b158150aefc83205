/*
 * Draws a row of dots that follows a ViewPager, with the dot for the current page shown in the
 * selected drawable and animated. setViewPager must be given a pager whose adapter implements
 * PagerCountProvider. That call builds the dots and registers both a page listener and a data
 * observer on the pager and adapter. The provider maps pager positions to dot positions, so
 * several pages may share one dot. A page change animates only the old and new dots. A change in
 * the dot count rebuilds every dot using zero-duration animator copies, so each dot lands in its
 * end state at once.
 */
package com.lanmetra.widgets;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.lanmetra.thechurchapp.Styleables;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.widgets.dotViewPager.PagerCountProvider;

public class DotIndicator extends LinearLayout {

	/**
	 * A value of -1 marks the size as unset; initDefaults replaces any negative size with 5dp.
	 */
	private int dotMargin = -1;

	private int dotWidth = -1;
	private int dotHeight = -1;

	private int selectedAnimatorRes = R.anim.scale_with_alpha;

	private int unselectedAnimatorRes = 0;

	private int selectedDrawable = R.drawable.white_radius;

	private int unselectedDrawable = R.drawable.white_radius;

	private ViewPager viewPager;

	/**
	 * Child index of the dot that is drawn as selected, or -1 when no dot is selected.
	 */
	private int currentPosition = -1;

	private PagerCountProvider adapter;

	private Animator selectedAnimator;

	private Animator unselectedAnimator;

	private Animator selectedInstantAnimator;

	private Animator unselectedInstantAnimator;

	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			int selectedViewPosition = adapter.getDotPosition(position);
			// Pages that map to the dot that is already selected cause no change or animation.
			if (selectedViewPosition == currentPosition) {
				return;
			}

			if (viewPager.getAdapter() != null && adapter.getDotCount() > 0) {

				// end() before cancel() jumps a running animation to its final values, so a dot
				// caught mid-animation is not left half scaled before the animator is retargeted.
				if (unselectedAnimator.isRunning()) {
					unselectedAnimator.end();
					unselectedAnimator.cancel();
				}

				if (selectedAnimator.isRunning()) {
					selectedAnimator.end();
					selectedAnimator.cancel();
				}

				// After a rebuild that left the position at -1, there is no previous dot to
				// animate out.
				if (currentPosition >= 0) {
					View currentSelectedDot = getChildAt(currentPosition);
					currentSelectedDot.setBackgroundResource(unselectedDrawable);
					unselectedAnimator.setTarget(currentSelectedDot);
					unselectedAnimator.start();
				}

				View newSelectedDot = getChildAt(selectedViewPosition);
				newSelectedDot.setBackgroundResource(selectedDrawable);
				selectedAnimator.setTarget(newSelectedDot);
				selectedAnimator.start();

				currentPosition = selectedViewPosition;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			int count = adapter.getDotCount();
			// Only a change in the dot count triggers a rebuild; the same count keeps the existing
			// dots and their selection.
			if (count == getChildCount()) {
				return;
			}

			// currentPosition is set before refreshDots, so that a following page change knows
			// which dot to animate out, or -1 when there are no dots.
			int selectedPosition = (count > 0 && currentPosition < count) ? adapter.getDotPosition(viewPager.getCurrentItem()) : -1;
			currentPosition = selectedPosition;
			refreshDots();
		}
	};

	public DotIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void addDot(int backgroundDrawableRes, Animator animator) {
		// The instant animators are shared by all dots in a rebuild, so each run is ended before
		// it is retargeted to the new dot.
		if (animator.isRunning()) {
			animator.end();
			animator.cancel();
		}
		View dot = new View(getContext());

		dot.setBackgroundResource(backgroundDrawableRes);
		addView(dot, dotWidth, dotHeight);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dot.getLayoutParams();
		lp.rightMargin = lp.leftMargin = dotMargin;
		dot.setLayoutParams(lp);

		animator.setTarget(dot);
		animator.start();
	}

	private void initDefaults(Context context) {
		final int defaultDotSize = ViewUtils.dpToPx(5);
		dotWidth = dotWidth < 0 ? defaultDotSize : dotWidth;
		dotHeight = dotHeight < 0 ? defaultDotSize : dotHeight;
		dotMargin = dotMargin < 0 ? defaultDotSize : dotMargin;

		selectedAnimatorRes = selectedAnimatorRes == 0 ? R.anim.scale_with_alpha : selectedAnimatorRes;

		selectedAnimator = loadSelectedAnimator(context);
		selectedInstantAnimator = loadSelectedAnimator(context);
		// These zero-duration copies let refreshDots show each dot in its final state without a
		// visible animation.
		selectedInstantAnimator.setDuration(0);

		unselectedAnimator = loadUnselectedAnimator(context);
		unselectedInstantAnimator = loadUnselectedAnimator(context);
		unselectedInstantAnimator.setDuration(0);

		selectedDrawable = selectedDrawable == 0 ? R.drawable.white_radius : selectedDrawable;
		// With no unselected drawable, unselected dots look the same as selected ones and differ
		// only through the animators.
		unselectedDrawable = unselectedDrawable == 0 ? selectedDrawable : unselectedDrawable;
	}

	private Animator loadUnselectedAnimator(Context context) {
		Animator unselectedAnimator;
		if (unselectedAnimatorRes == 0) {
			// With no unselected animator resource, the selected animator is reused and played
			// backwards through ReverseInterpolator.
			unselectedAnimator = AnimatorInflater.loadAnimator(context, selectedAnimatorRes);
			unselectedAnimator.setInterpolator(new ReverseInterpolator());
		} else {
			unselectedAnimator = AnimatorInflater.loadAnimator(context, unselectedAnimatorRes);
		}
		return unselectedAnimator;
	}

	private Animator loadSelectedAnimator(Context context) {
		return AnimatorInflater.loadAnimator(context, selectedAnimatorRes);
	}

	private void refreshDots() {
		// Every rebuild starts from an empty row; when the count is zero or below, the indicator
		// stays empty.
		removeAllViews();

		int count = adapter.getDotCount();
		if (count <= 0) {
			return;
		}

		int currentItem = adapter.getDotPosition(viewPager.getCurrentItem());
		for (int i = 0; i < count; i++) {

			int backgroundDrawableRes;
			Animator animator;

			// Only the dot mapped from the pager's current item gets the selected drawable.
			if (currentItem == i) {
				backgroundDrawableRes = selectedDrawable;
				animator = selectedInstantAnimator;
			} else {
				backgroundDrawableRes = unselectedDrawable;
				animator = unselectedInstantAnimator;
			}

			addDot(backgroundDrawableRes, animator);
		}
	}

	private void readAttributes(Context context, AttributeSet attrs) {

		if (attrs == null) {
			return;
		}

		TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.DotIndicator);

		// Indexes refer to positions in Styleables.DotIndicator. The margin defaults to 4dp here,
		// while it becomes 5dp only when no attributes are given at all.
		dotWidth = typedArray.getDimensionPixelSize(6, -1);
		dotHeight = typedArray.getDimensionPixelSize(4, -1);
		dotMargin = typedArray.getDimensionPixelSize(5, ViewUtils.dpToPx(4));

		selectedAnimatorRes = typedArray
				.getResourceId(0, R.anim.scale_with_alpha);

		unselectedAnimatorRes = typedArray.getResourceId(1, 0);

		selectedDrawable = typedArray.getResourceId(2, R.drawable.white_radius);

		unselectedDrawable = typedArray.getResourceId(3, selectedDrawable);

		typedArray.recycle();
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		readAttributes(context, attrs);
		// readAttributes has to run first: initDefaults fills in only the values that are still
		// unset and loads the animators from the resources that result.
		initDefaults(context);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;

		// The pager must be non-null, and a non-null adapter must implement PagerCountProvider, or
		// the cast throws.
		adapter = (PagerCountProvider) pager.getAdapter();
		if (viewPager != null && adapter != null) {
			currentPosition = 0;
			refreshDots();
			// Removing the listener before adding it keeps repeated calls with the same pager from
			// registering it twice.
			viewPager.removeOnPageChangeListener(pageChangeListener);
			viewPager.addOnPageChangeListener(pageChangeListener);
			adapter.registerDataSetObserver(dataObserver);
		}
	}

	private class ReverseInterpolator implements Interpolator {
		@Override
		public float getInterpolation(float value) {
			// Maps progress 0 to 1 and 1 to 0, so an animator plays from its end back to its
			// start.
			return Math.abs(1.0f - value);
		}
	}

}
