/*
 * Lays out table rows in a RecyclerView as a grid, stacked cards or rows, depending on the list
 * display options. applyOptions stores the options, reads the display width and calls
 * computeLayoutMetrics to derive columnCount, gutter and cellWidth. It then installs the item
 * decoration and a GridLayoutManager, and refreshes or notifies depending on whether anything
 * changed. createItemView sizes each cell from computeCellHeight and getCellWidth, and
 * bindItemView lets the superclass bind before bindGridCell applies colors and overlay text. The
 * decoration, the sizing methods and the overlay text sizes all read the same computed metrics, so
 * those metrics must be computed before cells are created.
 */
package com.lanmetra.thechurchapp.handlers.grid;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.BaseArrayAdapter;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.dataObjects.ItemDisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.ListDisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.DisplayMode;
import com.lanmetra.thechurchapp.handlers.table.TableAdapter;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.AppRequestManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Table adapter that wraps each cell in a container view and sizes and decorates it according to
 * ListDisplayOptions.
 */
public class GridCellAdapter<T> extends TableAdapter<T> {

	/**
	 * Stays null if the constructor's RecyclerView is null, since applyOptions then returns early;
	 * the null checks throughout guard that case.
	 */
	public ListDisplayOptions listOptions;
	/**
	 * Span count of the layout manager and the modulus the decoration uses to find first and last
	 * columns.
	 */
	protected int columnCount;
	/**
	 * Display width in pixels at the last applyOptions; a change forces a full refresh.
	 */
	private int containerWidth;
	/**
	 * Space added around cells, or 0 when it would be under about 1dp per gap.
	 */
	private int gutter;
	private int cellWidth;
	/**
	 * Updated only when text is overlaid on the indicator; otherwise the previous values stay.
	 */
	private float titleTextSize;
	private float subtitleTextSize;

	public GridCellAdapter(Context context, RecyclerView rv, View.OnClickListener onClickListener, ListDisplayOptions listOptions, AppRequestManager requestManager, List<T> rows, Header headerView)
	{
		// The outer item layout is the grid container; the actual cell is built separately by
		// createCellView.
		super(context, onClickListener, requestManager, R.layout.grid_item_container, rows, headerView);
		// Measures, installs the layout manager and decoration, and attaches this adapter to rv on
		// the first call.
		applyOptions(listOptions, rv);
	}

	// template methods
	@Override
	protected boolean topMarginViewEnabled()
	{
		// The top margin view exists only when cells have a gutter to space them from the top.
		return gutter > 0;
	}

	@Override
	protected int getLoaderContainerId()
	{
		return R.id.row_indicator;
	}

	@Override
	protected int getBlockColor()
	{
		return listOptions != null ? ColorUtils.parseColor(themePalette().block) : 0;
	}

	@Override
	protected int getBlockAccentColor2()
	{
		return listOptions != null ? ColorUtils.parseColor(themePalette().blockAccent) : 0;
	}

	protected int getPrimaryAccentColor()
	{
		if (listOptions == null) return 0;
		return ColorUtils.parseColor(themePalette().primaryAccent);
	}

	@Override
	protected int getThumbnailWidth()
	{
		// Rows: height times aspect ratio, capped at half the cell width; e.g. height 100 at ratio
		// 1.78 gives 178, and with a 300px cell 178/300 > 0.5, so it becomes 150. Other styles
		// fill the cell width.
		if (listOptions == null) return 0;

		if (listOptions.style == DisplayOptions.Style.Rows)
		{
			int thumbnailWidth = (int) (getThumbnailHeight() * listOptions.itemOptions.indicatorAspectRatio);

			// cap the thumbnail at half the cell width
			if ((float) thumbnailWidth / getCellWidth() > 0.5f)
			{
				thumbnailWidth = (int) (getCellWidth() * 0.5f);
			}

			return thumbnailWidth;
		}
		else
		{
			return getCellWidth();
		}
	}

	@Override
	protected int getThumbnailHeight()
	{
		// Grid/Stacked derive height from width (360px at ratio 1.78 gives 202). Rows use the cell
		// height less the content margin top and bottom. Each style's path never calls back into
		// itself through computeCellHeight, so there is no recursion.
		if (listOptions == null) return 0;

		switch (listOptions.style)
		{
			case Grid:
			case Stacked:
				return (int) (getCellWidth() / listOptions.itemOptions.indicatorAspectRatio);
		}

		return computeCellHeight() - getDimensionPixels(R.dimen.list_rows_cell_content_margin) * 2;
	}

	protected int computeCellHeight()
	{
		// Grid/Stacked: thumbnail height plus a gutter above and below, plus an offset when text
		// sits below the image. Rows: a fixed dimension, switched to a taller one when it is under
		// 130dp and the indicator is wider than tall.
		if (listOptions == null) return 0;

		int height;
		switch (listOptions.style)
		{
			case Grid:
			case Stacked:
				height = getThumbnailHeight() + gutter * 2;
				if (listOptions.itemOptions.textPosition == ItemDisplayOptions.TextPosition.Below)
				{
					height += getDimensionPixels(R.dimen.list_cell_text_below_vertical_offset);
				}
				break;

			default:
				// Rows
				float density = getContext().getResources().getDisplayMetrics().density;
				height = getDimensionPixels(R.dimen.list_rows_cell_height);
				// Dividing by density converts the pixel height to dp before comparing with 130.
				if (height / density < 130 && listOptions.itemOptions.indicatorAspectRatio > 1)
				{
					height = getDimensionPixels(R.dimen.list_rows_cell_height_for_wide_indicator);
				}

				break;
		}

		return height;
	}

	protected int getCellLayoutId()
	{
		// Rows use their own cell layout; every other style, and no options, use the grid item
		// layout.
		return listOptions != null && listOptions.style == DisplayOptions.Style.Rows ? R.layout.list_rows_cell : R.layout.grid_item;
	}

	protected int getCellWidth()
	{
		return cellWidth;
	}

	protected void computeLayoutMetrics()
	{
		// Expects listOptions to be set. Example: width 1080, ratio 0.9, max 400dp at density 3
		// (1200px) gives allowed 972 and 1 column. Padding is (1080-972)/2/2 = 27, minPadding is
		// 6, so gutter is 27 and cellWidth is 972.
		int allowedWidth = (int) (containerWidth * listOptions.contentWidthRatio);
		int maxCellWidth = ViewUtils.dpToPx(listOptions.itemOptions.maxWidth);
		columnCount = (int) Math.ceil((double) allowedWidth / maxCellWidth);
		float fittedCellWidth = (float) allowedWidth / columnCount;
		int padding = (int) (containerWidth - columnCount * fittedCellWidth) / (columnCount + 1) / 2;
		float minPadding = (columnCount + 1) * getContext().getResources().getDisplayMetrics().density;
		gutter = (padding < minPadding ? 0 : padding);
		// With no gutter the width is rounded up so the columns cover the width with no seams;
		// with a gutter it is truncated.
		cellWidth = (gutter > 0 ? (int) fittedCellWidth : (int) Math.ceil(fittedCellWidth));

		if (listOptions.isXMLFallbackEnabledForIndicatorAspectRatio)
		{
			// Overwrites the aspect ratio in the shared options object (1.78 on large screens,
			// otherwise 1). Thumbnail sizes computed afterwards use this value.
			listOptions.itemOptions.indicatorAspectRatio = DeviceUtil.isLargeScreen(containerWidth, DeviceUtil.getDisplayMetrics().heightPixels) ? 1.78f : 1f;
		}

		// Overlay text sizes depend on cellWidth, so they must be computed after it.
		updateOverlayTextSizes();
	}

	// grid cell creator/applicator
	protected View createCellView()
	{
		// Inflated without a parent; createItemView adds it to the container with explicit
		// dimensions.
		View cellView = ViewUtils.inflate(getCellLayoutId(), null, getContext());

		// apply some sizing stuff
		int indicatorHeight = getThumbnailHeight();
		int indicatorWidth = getThumbnailWidth();

		// indicator must be a fixed size
		setViewSize(cellView, R.id.row_indicator, indicatorWidth, indicatorHeight);
		setViewSize(cellView, R.id.row_thumbnail, indicatorWidth, indicatorHeight);
		setViewSize(cellView, R.id.row_thumbnail_shadow, indicatorWidth, indicatorHeight);

		return cellView;
	}

	protected void setViewSize(View parentView, int viewId, int width, int height)
	{
		// Missing views are skipped. Params are changed in place without setLayoutParams, which
		// suits views that have not been laid out yet, as in createCellView.
		View v = parentView.findViewById(viewId);
		if (v != null)
		{
			ViewGroup.LayoutParams layoutParams = v.getLayoutParams();

			layoutParams.width = width;
			layoutParams.height = height;
		}
	}

	private void bindGridCell(View view, TableRow row)
	{
		// The instanceof check also rejects null, so later code can dereference row.
		if (!(row instanceof TableRow)) row = null;
		if (row == null) return;
		if (listOptions == null) return;

		ColorPalette p = listOptions.getPalette("theme");

		// apply some colors
		ViewUtils.setTextColor(view, R.id.row_name, p.primaryAccent);
		ViewUtils.setTextColor(view, R.id.row_alt, p.secondaryAccent);

		// Date and position labels use the block accent in Rows and the secondary accent in
		// Grid/Stacked.
		String secondaryColor = p.blockAccent;
		if (listOptions.style == DisplayOptions.Style.Grid || listOptions.style == DisplayOptions.Style.Stacked)
		{
			secondaryColor = p.secondaryAccent;
		}

		ViewUtils.setTextColor(view, R.id.row_dayOfMonth, secondaryColor);
		ViewUtils.setTextColor(view, R.id.row_month, secondaryColor);
		ViewUtils.setTextColor(view, R.id.row_position, secondaryColor);

		if (listOptions.style == DisplayOptions.Style.Grid || listOptions.style == DisplayOptions.Style.Stacked)
		{
			// apply text side margins for certain styles.
			int[] topMarginViewIds = { R.id.row_name, R.id.row_alt };
			for (int ID : topMarginViewIds)
			{
				View topMarginView = view.findViewById(ID);
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topMarginView.getLayoutParams();

				int marginId = R.dimen.list_grid_cell_text_below_margin;
				// Full-width stacked cells use a different side margin from grid cells.
				if (listOptions.style == DisplayOptions.Style.Stacked && listOptions.contentWidthRatio >= 1)
				{
					marginId = R.dimen.list_stacked_cell_text_below_margin;
				}
				int margin = getDimensionPixels(marginId);

				AppUtil.setMarginStart(params, margin);
				AppUtil.setMarginEnd(params, margin);

				topMarginView.setLayoutParams(params);
			}

			// handle text overlay display
			boolean showNames = listOptions.itemOptions.textPosition == ItemDisplayOptions.TextPosition.Overlay;
			boolean textBelow = listOptions.itemOptions.textPosition == ItemDisplayOptions.TextPosition.Below;

			ViewUtils.setVisible(view.findViewById(R.id.row_name), textBelow);
			ViewUtils.setVisible(view.findViewById(R.id.row_alt), textBelow);

			String name = showNames ? row.getName() : null;
			String alt = showNames ? row.getAlternative() : null;

			ViewUtils.setText(view, R.id.grid_indicator_name, name, true);
			ViewUtils.setText(view, R.id.grid_indicator_alt, alt, true);

			// set the text sizes
			if (showNames)
			{
				ViewUtils.setTextSize(view, R.id.grid_indicator_name, titleTextSize);
				ViewUtils.setTextSize(view, R.id.grid_indicator_alt, subtitleTextSize);
			}

			// apply the tint.
			View indicatorTintView = view.findViewById(R.id.indicator_tint);
			// The tint darkens the indicator only when there is overlay text to read.
			ViewUtils.setVisible(indicatorTintView, StringUtils.isNotEmpty(name) || StringUtils.isNotEmpty(alt));
		}
	}

	private ColorPalette themePalette()
	{
		return listOptions != null ? listOptions.getPalette("theme") : null;
	}

	// adapter implementation

	public void applyOptions(ListDisplayOptions listOptions, RecyclerView rv)
	{
		// With no RecyclerView nothing is stored, so listOptions can stay null.
		if (rv == null) return;

		// save the new options.
		ListDisplayOptions oldValue = this.listOptions;
		this.listOptions = listOptions;

		// recompute the layout metrics
		int lastContainerWidth = containerWidth;
		containerWidth = DeviceUtil.getDisplayMetrics().widthPixels;
		// Metrics must come first, because the decoration and layout manager both read columnCount
		// and gutter.
		computeLayoutMetrics();

		// apply the item decs
		while (rv.getItemDecorationCount() > 0)
		{
			rv.removeItemDecorationAt(0);
		}
		rv.addItemDecoration(itemDecoration);

		// at this point we're pretty ready to assign a layout manager
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), columnCount);
		// Weak references keep the span lookup from holding the adapter or manager strongly; if
		// either is collected, the lookup returns 0.
		WeakReference<BaseArrayAdapter> adapterRef = new WeakReference<>(this);
		WeakReference<GridLayoutManager> managerRef = new WeakReference<>(gridLayoutManager);

		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override
			public int getSpanSize(int position)
			{
				BaseArrayAdapter adapter = adapterRef.get();
				GridLayoutManager manager = managerRef.get();
				if (adapter == null || manager == null) return 0;

				// view types 1 to 3 span the whole row
				int itemViewType = adapter.getItemViewType(position);
				if (itemViewType == 1 || itemViewType == 2 || itemViewType == 3)
				{
					return manager.getSpanCount();
				}
				else
				{
					return 1;
				}
			}
		});
		rv.setLayoutManager(gridLayoutManager);

		// should we reload all of our data?
		boolean shouldRefresh = lastContainerWidth != containerWidth || !listOptions.equals(oldValue);
		if (shouldRefresh)
		{
			rv.setAdapter(this);
			onRefresh();
		}
		else
		{
			// go fix the list.
			notifyDataSetChanged();
		}
	}

	/** Called once new options have changed the layout and the list is set up again. */
	protected void onRefresh()
	{
	}

	@Override
	protected DisplayMode bindIndicator(int position, View parentView, TableRow row)
	{
		// call super
		DisplayMode mode = super.bindIndicator(position, parentView, row);

		// sweet, do our part
		applyIndicatorElevation(parentView, mode);

		// return the mode
		return mode;
	}

	@Override
	protected void bindItemView(final int position, View view, T item)
	{
		// Non-TableRow items are left unbound.
		if (!(item instanceof TableRow)) return;

		ViewGroup itemContainer = (ViewGroup) view;
		// The first child is the cell that createItemView added to the container.
		View cellContainer = itemContainer.getChildAt(0);
		TableRow row = (TableRow) item;

		// get the row container, set its visibility
		View rowContainer = cellContainer.findViewById(R.id.row_container);
		// row is non-null after the instanceof check, so the row container is shown.
		ViewUtils.setVisible(rowContainer, row != null);

		// call super
		super.bindItemView(position, cellContainer, item);
		bindGridCell(cellContainer, row);

		// make sure that the cell is enabled.
		cellContainer.setEnabled(true);
	}

	@Override
	public View createItemView(ViewGroup parent, int viewType)
	{
		ViewGroup itemContainer = (ViewGroup) ViewUtils.inflate(getItemLayoutResourceId(), null, getContext());
		// Corner radius and selection tint are applied here once, so they reflect the options
		// current when the view was created.
		int cellHeight = computeCellHeight();
		ViewGroup cellContainer = (ViewGroup) createCellView();

		// layout it up son
		itemContainer.addView(cellContainer, getCellWidth(), cellHeight);

		// apply roundness.
		applyIndicatorCornerRadius(cellContainer);

		// apply selection
		applySelectionTint(cellContainer);

		// return the cell we want.
		return itemContainer;
	}

	@Override
	protected boolean isIndicatorVisible(DisplayMode mode)
	{
		// When the superclass would hide the indicator, Grid and Stacked still show it, since the
		// image is the cell's main content.
		boolean alwaysShow = !super.isIndicatorVisible(mode);
		if (alwaysShow)
		{
			return listOptions != null && (listOptions.style == DisplayOptions.Style.Grid || listOptions.style == DisplayOptions.Style.Stacked);
		}

		return true;
	}

	@Override
	protected boolean isIndicatorTypeEnabled(DisplayMode mode)
	{
		// NONE is allowed only in Rows (or with no options), and POSITION and DATE are off in
		// Stacked; every other mode is enabled.
		switch (mode)
		{
			case NONE:
				return listOptions == null || listOptions.style == DisplayOptions.Style.Rows;
			case POSITION:
			case DATE:
				return listOptions == null || listOptions.style != DisplayOptions.Style.Stacked;
		}

		return true;
	}

	@Override
	protected View createTopMarginView(ViewGroup parent)
	{
		View topMarginView = super.createTopMarginView(parent);

		// the top margin is at least twice the gutter high.
		topMarginView.setMinimumHeight(gutter * 2);

		return topMarginView;
	}

	// misc. cosmetic functions
	private void applyIndicatorCornerRadius(View cellContainer)
	{
		if (listOptions == null) return;

		View indicatorContainer = cellContainer.findViewById(R.id.row_indicator);
		if (indicatorContainer != null && indicatorContainer instanceof CardView)
		{
			float radius = getDimensionPixels(R.dimen.list_cell_indicator_corner_radius);

			// Full-width Grid and Stacked cells get square corners so images meet the screen
			// edges.
			if (listOptions.contentWidthRatio >= 1)
			{
				if (listOptions.style == DisplayOptions.Style.Grid || listOptions.style == DisplayOptions.Style.Stacked)
				{
					radius = 0f;
				}
			}

			((CardView) indicatorContainer).setRadius(radius);
		}
	}

	private void applySelectionTint(View cellContainer)
	{
		// The background of the selection view, when present, is tinted with the primary accent.
		Drawable selectionIndicator = null;
		View selView = cellContainer.findViewById(R.id.selection_indicator);
		if (selView != null) selectionIndicator = selView.getBackground();

		if (selectionIndicator != null)
		{
			int primaryAccent = getPrimaryAccentColor();

			if (selectionIndicator instanceof RippleDrawable)
			{
				// Ripple color is the primary accent with the alpha of the tintable selection
				// color; e.g. an alpha of 51 gives 0.2.
				int selectedAlpha = Color.alpha(ContextCompat.getColor(getContext(), R.color.selection_background_tintable_color));
				float alpha = (float) selectedAlpha / 255f;
				int tintedAccent = ColorUtils.applyAlpha(primaryAccent, alpha);

				int[][] states = new int[][] {
					new int[] { android.R.attr.state_enabled },
				};

				int[] colors = new int[] {
					tintedAccent
				};

				ColorStateList list = new ColorStateList(states, colors);
				((RippleDrawable) selectionIndicator).setColor(list);
			}
			else
			{
				// non-ripple background: tint for the pressed and selected states
				int[][] states = new int[][] {
					new int[] { -android.R.attr.state_selected, android.R.attr.state_pressed },
					new int[] { android.R.attr.state_selected },
				};

				int[] colors = new int[] {
					primaryAccent,
					primaryAccent
				};

				ViewCompat.setBackgroundTintList(selView, new ColorStateList(states, colors));
			}
		}
	}

	private void applyIndicatorElevation(View parentView, DisplayMode mode)
	{
		if (listOptions == null) return;

		View indicatorContainer = parentView.findViewById(R.id.row_indicator);
		if (indicatorContainer != null && indicatorContainer instanceof CardView)
		{
			float adjustedElevation = getDimensionPixels(R.dimen.list_cell_indicator_elevation);
			// Elevation is dropped when shadows are disabled, and always for position and date
			// badges in Rows.
			boolean hideElevation = !listOptions.itemOptions.indicatorShadowEnabled;

			// position and date badges get no elevation in rows mode.
			if (mode == DisplayMode.POSITION || mode == DisplayMode.DATE)
			{
				if (listOptions.style == DisplayOptions.Style.Rows)
				{
					hideElevation = true;
				}
			}

			if (hideElevation)
			{
				adjustedElevation = 0f;
			}

			((CardView) indicatorContainer).setCardElevation(adjustedElevation);
		}
	}

	private void updateOverlayTextSizes()
	{
		if (listOptions.itemOptions.textPosition == ItemDisplayOptions.TextPosition.Overlay)
		{
			final float density = getContext().getResources().getDisplayMetrics().density;
			// Cell width in dp picks the size tier; e.g. 1080px at density 3 is 360dp, so the
			// defaults apply. At least 450dp picks medium and at least 650dp picks large.
			int dpWidth = (int) (cellWidth / density);

			// defaults
			int titleSizeId = R.dimen.list_cell_text_overlay_title_size;
			int subtitleSizeId = R.dimen.list_cell_text_overlay_subtitle_size;

			// see if we can adjust values
			if (dpWidth >= 650)
			{
				titleSizeId = R.dimen.list_cell_text_overlay_title_size_large;
				subtitleSizeId = R.dimen.list_cell_text_overlay_subtitle_size_large;
			}
			else if (dpWidth >= 450)
			{
				titleSizeId = R.dimen.list_cell_text_overlay_title_size_medium;
				subtitleSizeId = R.dimen.list_cell_text_overlay_subtitle_size_medium;
			}

			// compute the final text sizes
			titleTextSize = ViewUtils.getDimension(getContext(), titleSizeId);
			subtitleTextSize = ViewUtils.getDimension(getContext(), subtitleSizeId);
		}
	}

	@Override
	public String getBlockColorHex()
	{
		// Null when there are no options; otherwise the theme palette's raw color string.
		return themePalette() != null ? themePalette().block : null;
	}

	@Override
	public String getBlockAccentColorHex()
	{
		return themePalette() != null ? themePalette().blockAccent : null;
	}

	// our item decoration
	RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
		// Loaded once per adapter; its stroke color is reset on every draw.
		private LayerDrawable separatorDrawable = (LayerDrawable) ContextCompat.getDrawable(TheChurchApp.getAppContext(), R.drawable.item_separator_border);

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
		{
			// update our values.
			int position = parent.getChildAdapterPosition(view);
			// Header positions before the first item get no offsets, and neither does a footer in
			// the last position.
			int itemPosition = position - itemIndexOffset();
			if (itemPosition < 0) return;
			if (footerViewEnabled() && position == getItemCount() - 1) return;

			// sync up all of our margins.
			int padding = gutter;
			// First column gets a double gutter on the left, last column none on the right. With 2
			// columns and gutter 10, item 0 gets left 20 and right 10, and item 1 gets left 10 and
			// right 0.
			outRect.left = (itemPosition % columnCount == 0 ? padding + padding : padding);
			outRect.right = (itemPosition % columnCount >= columnCount - 1 ? 0 : padding);
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
		{
			DisplayOptions opts = listOptions;
			// Separators are drawn only in Rows style.
			if (!(opts != null && opts.style == DisplayOptions.Style.Rows)) return;

			int firstChild = 0;
			int lastChild = parent.getChildCount();
			boolean shouldChopLast = footerViewEnabled();

			// Converts the child count to a last index, because the loop bound is inclusive.
			lastChild = lastChild - 1;

			for (int i = firstChild; i <= lastChild; i++)
			{
				View child = parent.getChildAt(i);
				int position = parent.getChildAdapterPosition(child);
				int adaptedIndex = position - itemIndexOffset();
				if (adaptedIndex < 0 || (shouldChopLast && position == getItemCount() - 1)) continue;
				// The first column's border starts 1dp further left.
				int left = child.getLeft() + (adaptedIndex % columnCount == 0 ? -ViewUtils.dpToPx(1) : 0);
				int top = child.getTop();
				int right = child.getRight();
				int bottom = child.getBottom();
				int color = ColorUtils.parseColor(opts.getPalette("theme").block);

				// set the color on our separator and then draw.
				((GradientDrawable) separatorDrawable.getDrawable(0)).setStroke(ViewUtils.dpToPx(1), color);
				separatorDrawable.setBounds(left, top, right, bottom);
				separatorDrawable.draw(c);
			}
		}
	};
}
