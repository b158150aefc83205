/*
 * Lets dot indicators read a pager's real page count and map pager positions to real pages, with
 * one dot per real page by default.
 */
package com.lanmetra.widgets.dotViewPager;

import android.database.DataSetObserver;

public interface PagerCountProvider {
	
	public int getRealCount();
	
	public void registerDataSetObserver(DataSetObserver observer);

    public int getRealPosition(int position);

    // the dots show the real pages
    default int getDotCount() {
        return getRealCount();
    }

    default int getDotPosition(int position) {
        return getRealPosition(position);
    }
}
