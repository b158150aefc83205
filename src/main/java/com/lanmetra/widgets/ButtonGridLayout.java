/*
 * Builds a grid of buttons from navigation items and makes each button open its own item's
 * navigation when clicked. populateButtons can first shrink the column count to the number of
 * items, then inflates one themed button per visible item. Each button is added through the
 * overridden addView, which gives it a fixed cell size and margins based on its position. Button
 * width comes from the grid width, minus the gutters between columns, divided by the column count.
 * The grid width is either an explicit layout width or a share of the display width minus the
 * parent's side margins.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.gridlayout.widget.GridLayout;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.ViewUtils;

import java.util.List;

/**
 * The custom grid width ensures we're splitting/centering our grid evenly within the width of its container
 */
public class ButtonGridLayout extends GridLayout {

	public ButtonGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int getDimenPixelSize(int dimenId) {
		return TheChurchApp.getAppContext().getResources().getDimensionPixelSize(dimenId);
	}

	public void populateButtons(List<NavigationItem> navigationItems, boolean adjustColumnCount, Context context) {
		if (navigationItems != null) {
			if (adjustColumnCount) {
				int navigationItemCount = navigationItems.size();
				// Integer division: 3 items with 4 columns gives 3 / 4 = 0, so the column count
				// drops to 3 and one full row is used; 5 items give 5 / 4 = 1 and the count stays.
				// The item count here includes items that are skipped below by hideItem.
				if (getColumnCount() > 0 && navigationItemCount / getColumnCount() < 1) setColumnCount(navigationItemCount);
			}
			for (final NavigationItem item : navigationItems) {
				// A hidden item gets no button, so it takes no cell and no margin slot in addView.
				if (item.hideItem()) continue;
				// The button is inflated without a parent, so its grid layout params are created
				// when addView attaches it.
				Button button = (Button) ViewUtils.inflateLayout(R.layout.button, null, context);
				ViewUtils.setButtonBackground(button, ApplicationInstance.getThemePalette().block);
				ViewUtils.setButtonTextColor(button, ApplicationInstance.getThemePalette().primaryAccent);
				button.setText(item.getName());
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each listener captures its own final item, so every button navigates to
						// the handler of the item it was made from.
						NavigationHandler.navigateOrShowError(item.getNavigationHandler(), context);
					}
				});
				this.addView(button);
			}
		}
	}

	// Sizes each added button to its grid cell and spaces it from its neighbours through margins
	@Override
	public void addView(View child) {
		// Adding first gives the child GridLayout.LayoutParams to cast below, and makes
		// getChildCount include this child, so childCount is its 1-based position.
		super.addView(child);

		final GridLayout.LayoutParams params = (GridLayout.LayoutParams) child.getLayoutParams();
		params.setGravity(Gravity.CENTER);
		params.width = getButtonWidth();
		params.height = getButtonHeight();

		int columnCount = getColumnCount();
		int childCount = getChildCount();
		// With 4 columns, child 5 gives 5 / 4 = 1.25 > 1 and gets a top margin, while children 1
		// to 4 in the first row do not; this relies on children being added in order.
		if (columnCount > 0 && (float) childCount / columnCount > 1) params.topMargin = getButtonMarginTop();
		// Every child but the last in a row gets the gutter on its right: with 4 columns, child 3
		// gets a margin, while child 4 gives 4 % 4 = 0 and does not.
		if (columnCount > 0 && childCount % columnCount != 0) params.rightMargin = getGridColumnSpacing();
		child.setLayoutParams(params);
	}

	// Needed to subtract out the gutter (or row/column spacing)
	protected int getButtonWidth() {
		// For a width of 1000 px, a spacing of 20 px and 3 columns: (1000 - 20 * 2) / 3 = 320 px
		// per button.
		return (int) ((float) (getGridWidth() - getGridColumnSpacing() * (getColumnCount() - 1)) / getColumnCount());
	}

	protected int getButtonHeight() {
		return getDimenPixelSize(R.dimen.button_height);
	}

	protected int getButtonMarginTop() {
		return getDimenPixelSize(R.dimen.button_grid_spacing);
	}

	protected int getGridColumnSpacing() {
		return getDimenPixelSize(R.dimen.button_grid_spacing);
	}

	protected float getGridWidthRatio() {
		return AppUtil.getResourceFloat(R.dimen.button_grid_width_ratio);
	}

	protected int getGridWidth() {
		// Only a positive explicit width is used as is; MATCH_PARENT and WRAP_CONTENT are
		// negative, so they fall back to the display width, e.g. 1080 * 0.9 = 972, minus side
		// margins of 16 + 16 gives 940.
		return (((MarginLayoutParams) getLayoutParams()).width > 0)
			? ((MarginLayoutParams) getLayoutParams()).width
			: (int) (DeviceUtil.getDisplayMetrics().widthPixels * getGridWidthRatio()) - (getGridMarginLeft() + getGridMarginRight());
	}

	protected int getGridMarginLeft() {
		// The parent must exist and carry MarginLayoutParams, or the casts here and in
		// getGridMarginRight throw.
		return ((MarginLayoutParams) ((View) getParent()).getLayoutParams()).leftMargin;
	}

	protected int getGridMarginRight() {
		return ((MarginLayoutParams) ((View) getParent()).getLayoutParams()).rightMargin;
	}
}
