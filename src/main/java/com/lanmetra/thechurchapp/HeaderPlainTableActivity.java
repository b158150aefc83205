/*
 * Plain table with a non-selectable banner header inflated above the rows and loaded from the
 * inherited table's banner image.
 */
package com.lanmetra.thechurchapp;

import android.view.View;
import android.widget.ImageView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ViewUtil;

public class HeaderPlainTableActivity extends TableActivity {
	private static final String TAG = "HeaderPlainTableActivity";
	
	@Override
	protected void configureContentForDisplay() {
		View header = ViewUtil.inflate(R.layout.table_header, null, this);
		
		ImageView banner = (ImageView) header.findViewById(R.id.table_banner);
		
		getImageLoader().load(banner, table.bannerImage.getImageSource(), true);
		
		getListView().addHeaderView(header, null, false);
	}
	
	/**
	 * The banner takes list position 0, so list position 1 maps to row index 0.
	 */
	protected int getRowPositionOffset(int index) {
		return index-1;
	}
}
