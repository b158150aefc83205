/*
 * TableActivity variant that picks the grouped layout, row layout and background in setLayout and
 * reports the grouped table style; header subclasses build on it.
 */
package com.lanmetra.thechurchapp;

import com.lanmetra.thechurchapp.ligonier.R;

public class GroupedTableActivity extends TableActivity {
	private static final String TAG = "GroupedTableActivity";

	@Override
	protected void setLayout() {
        layout = R.layout.table_grouped;
        rowLayout = R.layout.table_row_grouped;
		
        backgroundResource = R.color.grouped_background;
	}

	@Override
	protected TableStyle getTableStyle() {
		return TableStyle.TABLE_STYLE_GROUPED;
	}
}
