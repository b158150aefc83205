/*
 * Shows a TableHandler's rows as a plain list, and tapping a row navigates with that row's
 * handler. initializeContent applies the background and header title, installs or updates the row
 * adapter, restores the scroll position and then shows the content.
 */
package com.lanmetra.thechurchapp.handlers.table;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetra.thechurchapp.handlers.common.HandlerListFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.glide.GlideProvider;

public class TableFragment extends HandlerListFragment {

	private static final String TAG = "TableFragment";
	/**
	 * Kept across initializeContent calls so new rows can be swapped into the same adapter; it is
	 * cleared in onDestroy.
	 */
	private TableAdapter adapter = null;

	protected ViewGroup containerView;

	public TableFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public TableFragment(NavigationHandler handler) {
		super(handler);
	}

	@Override
	public int getBackgroundResourceId() {
		return R.color.plain_background;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.table_plain;
	}

	@Override
	public int getRowLayoutResourceId() {
		return R.layout.table_row_plain;
	}

	@Override
	public void initializeContent() {
		if(handler != null) {
			TableHandler tableHandler = (TableHandler)handler;
			updateBackground();
			setTitle(tableHandler.getHeaderTitle());
			setupTableRowAdapter();
			// The scroll position is restored after the adapter is set, so the rows it refers to
			// exist.
			loadScrollPosition();
			showContent();
		}
	}

	@Override
	public void onClick(View v) {
		if(canClickItem(v)) {
	        // canClickItem gates the click, and the clicked view's tag must hold its TableRow.
	        TableRow row = (TableRow)v.getTag();
	        NavigationHandler.navigate(row, getActivity());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter = null;
	}

	protected void setupTableRowAdapter() {
		TableHandler tableHandler = (TableHandler)handler;

		// With no rows, no adapter is created or set.
		if(tableHandler.tableRows != null) {

			// always build a new adapter in this case
			if(DeviceUtil.isTablet(getActivity())) {
				adapter = null;
			}

			if(adapter != null) {
                adapter.setHeader(tableHandler.header);
				adapter.setItems(tableHandler.tableRows);
			} else {
				adapter = new TableAdapter(getActivity(), this, GlideProvider.withFragment(this), getRowLayoutResourceId(), tableHandler.tableRows, tableHandler.header);
			}

			setRecyclerViewAdapter(adapter);
		}
	}
}
