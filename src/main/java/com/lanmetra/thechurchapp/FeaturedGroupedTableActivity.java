/*
 * Grouped table screen that puts a non-selectable header holding two featured images above the
 * rows. Each image is loaded through the inherited image loader with rounded corners, opens its
 * own navigation handler from table when tapped, and carries an overlay whose title and subtitle
 * hide individually when empty, with the whole overlay hidden when both are. Because the header
 * takes list position 0, row positions are shifted back by one.
 */
package com.lanmetra.thechurchapp;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ViewUtil;
import com.lanmetra.widgets.BetterImageView;

public class FeaturedGroupedTableActivity extends GroupedTableActivity {
	private static final String TAG = "FeaturedGroupedTableActivity";
	
	private static final double CORNER_RADIUS = 8.0f;
	
	@Override
	protected void configureContentForDisplay() {			
		View header = ViewUtil.inflate(R.layout.table_header_featured, null, this);
		
		ViewGroup featured1Overlay = (ViewGroup) header.findViewById(R.id.table_featured1_overlay);
		ViewGroup featured2Overlay = (ViewGroup) header.findViewById(R.id.table_featured2_overlay);
		
		BetterImageView featured1 = (BetterImageView) header.findViewById(R.id.table_featured1);
		BetterImageView featured2 = (BetterImageView) header.findViewById(R.id.table_featured2);
		
		featured1.setCornerRadius(CORNER_RADIUS);
		featured2.setCornerRadius(CORNER_RADIUS);
		
		// Reads both featured images from the inherited table, so table and its two images must be
		// set before this method runs.
		getImageLoader().load(featured1, table.firstFeaturedImage.getImageSource(), true);
		getImageLoader().load(featured2, table.secondFeaturedImage.getImageSource(), true);
		
		featured1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NavigationHandler.loadHandler(TAG, table.firstFeaturedHandler, FeaturedGroupedTableActivity.this);
			}
		});
		
		featured2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				NavigationHandler.loadHandler(TAG, table.secondFeaturedHandler, FeaturedGroupedTableActivity.this);
			}
		});
		
		setupFeaturedGroupedOverlay(featured1Overlay, table.firstFeaturedTitle, R.id.table_featured1_title, table.firstFeaturedSubtitle, R.id.table_featured1_subtitle);
		setupFeaturedGroupedOverlay(featured2Overlay, table.secondFeaturedTitle, R.id.table_featured2_title, table.secondFeaturedSubtitle, R.id.table_featured2_subtitle);
		
		// Passing false for isSelectable keeps the header out of list item selection; the two
		// images handle their own taps.
		getListView().addHeaderView(header, null, false);
	}
	
	/**
	 * The header sits at list position 0, so list position 3 maps to row index 2.
	 */
	protected int getRowPositionOffset(int index) {
		return index-1;
	}
	
	private void setupTextView(ViewGroup overlay, int textViewId, String text) {
		TextView textView = (TextView) overlay.findViewById(textViewId);
		
		// Null and the empty string are treated alike and hide the view.
		if (text == null || text.equals("")) {
			textView.setVisibility(View.GONE);
			
			return;
		}
		
		textView.setText(text);
		textView.setVisibility(View.VISIBLE);
	}
	
	private void setupFeaturedGroupedOverlay(ViewGroup overlay, String title, int titleViewId, String caption, int captionViewId) {
		boolean hasTitle = (title != null) && !title.equals("");
		boolean hasCaption = (caption != null) && !caption.equals("");
	
		// For title "Easter" and a null caption, the overlay is shown with the title visible and
		// the caption view gone; only when both are empty is the overlay hidden.
		boolean shouldSkip = !hasTitle && !hasCaption;

		if (shouldSkip) {
			overlay.setVisibility(View.GONE);
			
			return;
		}
			
		overlay.setVisibility(View.VISIBLE);
			
		setupTextView(overlay, titleViewId, title);
		setupTextView(overlay, captionViewId, caption);
	}
}
