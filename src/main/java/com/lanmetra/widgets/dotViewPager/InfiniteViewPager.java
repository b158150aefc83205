/*
 * ViewPager that, when paired with an InfinitePagerAdapter, starts deep inside the adapter's
 * endless range and translates page indexes in both directions: setCurrentItem shifts a real index
 * by an offset, and getCurrentItem folds the pager position back to a real index.
 */
package com.lanmetra.widgets.dotViewPager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: with 4 wrapped pages the offset is 400, which maps to real page 0 and leaves room
     * to scroll backward.
     */
    private int getOffsetAmount() {
        if (getAdapter().getCount() == 0) {
            return 0;
        } else if (getAdapter() instanceof InfinitePagerAdapter) {
            InfinitePagerAdapter adapter = (InfinitePagerAdapter ) getAdapter();
            // start a hundred rounds into the looped range
            return 100 * adapter.getWrappedCount();
        } else {
            return 0;
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (getAdapter().getCount() == 0) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }

        // With an InfinitePagerAdapter getCount is Integer.MAX_VALUE, so the modulo leaves small
        // indexes unchanged: item 2 with 4 wrapped pages becomes 402. Other adapters get offset 0
        // and the index wrapped by their own count.
        item = getOffsetAmount() + (item % getAdapter().getCount());
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public int getCurrentItem() {
        if (getAdapter().getCount() == 0) {
            return super.getCurrentItem();
        } else {
            int position = super.getCurrentItem();
            if (getAdapter() instanceof InfinitePagerAdapter) {
                InfinitePagerAdapter infAdapter = (InfinitePagerAdapter ) getAdapter();
                // Example: 402 % 4 = 2 gives back the real index.
                position = position % infAdapter.getWrappedCount();
                return position;
            } else {
                return super.getCurrentItem();
            }
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        if (adapter != null) {
            // Jumps straight, without animation, to the offset position for real page 0; the null
            // check matters because setCurrentItem reads the adapter.
            setCurrentItem(0);
        }
    }

    @Override
    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }
}
