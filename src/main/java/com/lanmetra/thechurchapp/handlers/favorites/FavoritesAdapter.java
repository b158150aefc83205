/*
 * Shows the favorited apps in a table adapter as a fixed header view, an optional "FAVORITES" top
 * margin row, then one row per item. Rows are read from the APPS favorites handler when the
 * adapter is built. They are read again when a local "favoritesEvent" broadcast reports REFRESHED
 * while the host activity is active, which only happens between paired register and unregister
 * calls. Search availability decides whether the top margin row exists and which header layout,
 * title and tap action are used.
 */
package com.lanmetra.thechurchapp.handlers.favorites;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmetra.thechurchapp.BaseActivity;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.handlers.app.AppHandler;
import com.lanmetra.thechurchapp.handlers.table.TableAdapter;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.AppRequestManager;
import com.lanmetra.widgets.appMenu.AppMenuController;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter<T> extends TableAdapter<T> {

	/**
	 * Kept in a field so unregister removes the same receiver instance that register added.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onFavoritesEvent(intent);
		}
	};
	
	public FavoritesAdapter(Context context, View.OnClickListener onItemClickListener, AppRequestManager appRequestManager) {
		super(context, onItemClickListener, appRequestManager,
				R.layout.favorites_item, new ArrayList<T>(), null);

		// The superclass receives an empty list first; the rows from the APPS handler replace it
		// here.
		this.setItems(loadAppRows());
	}

	/**
	 * Hands over the handler's tableRows list cast to List<T>, without copying it in this method.
	 */
	@SuppressWarnings("unchecked")
	private List<T> loadAppRows() {
		FavoritesHandler h = FavoritesHandlerRegistry.getInstance().getHandler(FavoritesType.APPS);
		return (List<T>)h.tableRows;
	}
	
	/**
	 * A row with no handler is treated as a section header row: header text style, wider letter
	 * spacing, and never shown as selected.
	 */
	private boolean hasNoHandler(TableRow row) {
		return row.getHandler() == null;
	}
	
	@Override protected boolean headerViewEnabled() {
		return true;
	}
	
	@Override protected boolean topMarginViewEnabled() {
		return !ApplicationInstance.getSearchProviderInstance().isSearchEnabled();
	}
	
	/**
	 * Counts the non-item rows before the first item: the header always, plus the top margin row
	 * when search is disabled, giving 1 or 2.
	 */
	@Override protected int itemIndexOffset() {
		int count = 1;
		if (topMarginViewEnabled()) {
			count += 1;
		}
		return count;
	}

	/**
	 * Position 0 is the header (type 1). Position 1 is the top margin (type 2) only when that row
	 * is enabled; otherwise it falls out of the switch as item type 0, like every later position.
	 * With search enabled, position 1 is therefore the first item.
	 */
	@Override
	public int getItemViewType(int position) {
		switch (position) {
			case 0:
				return 1;
			case 1:
				if (topMarginViewEnabled()) {
					return 2;
				}
		}
		
		return 0;
	}
	
	/**
	 * Reads the serializable "eventType" extra. Only REFRESHED reloads the rows, and only while
	 * the context is an active BaseActivity, so an inactive screen keeps its old rows. The event
	 * type is returned either way.
	 */
	private FavoritesHandler.FavoritesEventType onFavoritesEvent(Intent intent) {
		FavoritesHandler.FavoritesEventType eventType = (FavoritesHandler.FavoritesEventType)intent.getSerializableExtra("eventType");
		
		switch (eventType) {
			case REFRESHED:
				
				if(getContext() instanceof BaseActivity && ((BaseActivity) getContext()).isActive()) {
					this.setItems(loadAppRows());
				}
				break;
		}
		
		return eventType;
	}

	
	/**
	 * Uses the LocalBroadcastManager of the adapter's context, the same one unregister uses.
	 */
	public void register() {
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("favoritesEvent"));
	}
	
	public void unregister() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
	}
	
	/**
	 * The click listener and tag are set for every item; the styling below applies only to
	 * TableRow items.
	 */
	@Override protected void bindItemView(int position, View root, T item) {
		root.setOnClickListener(getOnItemClickListener());
		root.setTag(item);
		if (!(item instanceof TableRow)) {
			return;
		}
		
		TableRow row = (TableRow)item;
		boolean headerRow = hasNoHandler(row);
		// Selected means the position equals itemCountHint and the row is not a header row.
		boolean selected = position == itemCountHint && !headerRow;

		ImageView indicatorView = (ImageView) root.findViewById(R.id.row_indicator);
		int widthPx = getContext().getResources().getDimensionPixelSize(R.dimen.favorites_icon_size);
		// Requests an image sized to the favorites icon dimension for both width and height; a
		// null URL is passed to loadThumbnail as null.
		URL imageUrl = row.getOptimalUrl(widthPx, widthPx, null);
		String url = imageUrl != null ? imageUrl.toString() : null;
		loadThumbnail(position, indicatorView, url);

		// The home badge and its shadow show only for rows that have an image URL and whose
		// handler is an AppHandler with isHome set.
		boolean isHome = false;
		if (url != null && row.getHandler() instanceof AppHandler) {
			isHome = ((AppHandler)row.getHandler()).isHome;
		}
		
		ViewUtils.setVisible(root.findViewById(R.id.home_indicator), isHome);
		ViewUtils.setVisible(root.findViewById(R.id.home_indicator_shadow), isHome);

		root.setContentDescription(row.getName());
		ViewUtils.setText(root, R.id.row_name, row.getName(),false);
		
		TextView textView = (TextView) root.findViewById(R.id.row_name);
		if (textView != null) {
			// Header rows get the header style, selected rows the checked style, and the rest the
			// plain style. The color set next replaces the style's text color.
			TextViewCompat.setTextAppearance(textView,
					headerRow ? R.style.FavoritesItemTitle_Header :
							selected ? R.style.FavoritesItemTitle_Checked : R.style.FavoritesItemTitle);

			ColorPalette palette = ApplicationInstance.getRootInstance().displayOptions.getPalette("theme");

			textView.setTextColor(ColorUtils.parseColor(selected ?
					palette.primaryAccent : palette.secondaryAccent));

			// Spacing is set in both cases, so a reused view does not keep an earlier row's value.
			textView.setLetterSpacing(headerRow ? 0.1f : 0);
		}
	}
	
	@Override protected void bindTopMarginView(View view) {
		ViewUtils.setText(view, R.id.row_name, "FAVORITES",false);
	}
	
	@Override
	protected View createHeaderView(ViewGroup parent, Header.HeaderStyle headerStyle) {
		// closeOnly is true when search is disabled. It selects the favorites_menu_header layout,
		// a "Search" title in the secondary accent, and a container tap that opens search.
		// Otherwise the other layout is used, with a "Favorites" title in the primary accent and
		// no container action.
		boolean closeOnly = !ApplicationInstance.getSearchProviderInstance().isSearchEnabled();

		int layoutId = closeOnly ? R.layout.favorites_menu_header : R.layout.favorites_menu_header_without_search_action;
		View headerView = ViewUtils.inflate(layoutId, null, getContext());
		
		AppMenuController menuController = null;
		if (getContext() instanceof BaseActivity) {
			menuController = ((BaseActivity) getContext()).getAppMenuController();
		}
		
		ColorPalette p = ApplicationInstance.getSideMenuThemePalette();
		headerView.setBackgroundColor(ColorUtils.parseColor(p.primary));

		TextView textView = (TextView)headerView.findViewById(R.id.title);
		if (textView != null) {
			textView.setTextColor(ColorUtils.parseColor(closeOnly ? p.secondaryAccent : p.primaryAccent));
			String text = closeOnly ? "Search" : "Favorites";
			textView.setText(text);
		}
		
		if (menuController != null) {
			// The listeners hold only weak references, so the header view does not keep the menu
			// controller or activity reachable.
			final WeakReference<AppMenuController> menuRef = new WeakReference<>(menuController);
			View container = headerView.findViewById(R.id.content_container);
			if (container != null && closeOnly) {
				container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						AppMenuController menu = null;
						// showSearch runs before closeMenu.
						if (menuRef != null && (menu = menuRef.get()) != null) {
							menu.showSearch();
							menu.closeMenu();
						}
					}
				});
			}
		}
		
		final BaseActivity baseActivity = (getContext() instanceof BaseActivity) ? (BaseActivity)getContext() : null;

		if (baseActivity != null) {
			final WeakReference<BaseActivity> activityRef = new WeakReference<>(baseActivity);

			ImageButton closeButton = (ImageButton) headerView.findViewById(R.id.close_button);
			if (closeButton != null) {
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseActivity activity = null;
						if (activityRef != null && (activity = activityRef.get()) != null) {
							// Passes false to ViewUtils.showView for the activity's favorites_list
							// view.
							ViewUtils.showView(activity.findViewById(R.id.favorites_list), false, activity);
						}
					}
				});
			}
		}

		return headerView;
	}

	/**
	 * Each inflated item row is set to the favorites item height and has its indicator image
	 * shown.
	 */
	@Override protected View createItemView(ViewGroup parent, int resId) {
		View view = super.createItemView(parent, resId);
		
		View row_container = view.findViewById(R.id.row_container);
		if (row_container != null) {
			ViewGroup.LayoutParams layoutParams = row_container.getLayoutParams();
			layoutParams.height = getDimensionPixels(R.dimen.favorites_item_height);
			row_container.setLayoutParams(layoutParams);
		}

		ViewUtils.setVisible((ImageView)view.findViewById(R.id.row_indicator), true);
		
		return view;
	}
	
	@Override
	protected View createTopMarginView(ViewGroup parent) {
		// Reuses the item layout for the top margin row, with the header height and the indicator
		// hidden; bindTopMarginView then writes "FAVORITES" into it.
		View root = ViewUtils.inflate(getItemLayoutResourceId(), null, getContext());

		View row_container = root.findViewById(R.id.row_container);
		if (row_container != null) {
			ViewGroup.LayoutParams layoutParams = row_container.getLayoutParams();
			layoutParams.height = getDimensionPixels(R.dimen.favorites_item_header_height);
			row_container.setLayoutParams(layoutParams);
		}

		ViewUtils.setVisible(root.findViewById(R.id.row_indicator), false);
		
		return root;
	}
}
