/*
 * Wraps another PagerAdapter so its pages appear as an endless loop: getCount reports
 * Integer.MAX_VALUE whenever the wrapped adapter has pages. Positions are folded back onto the
 * wrapped range with modulo before pages are instantiated or titles fetched. Most other calls,
 * including data-set observers and saved state, go straight to the wrapped adapter.
 */
package com.lanmetra.widgets.dotViewPager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class InfinitePagerAdapter extends ViewListPagerAdapter implements PagerCountProvider {

    private PagerAdapter wrappedAdapter;

    public InfinitePagerAdapter(PagerAdapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    @Override
    public int getRealPosition(int position) {
        // Example: with 3 wrapped pages, pager position 7 maps to 7 % 3 = 1. At least one wrapped
        // page is required, since modulo by zero throws ArithmeticException.
        return (position % getWrappedCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Do nothing
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        wrappedAdapter.finishUpdate(container);
    }

    @Override
    public int getCount() {
        // An empty wrapped adapter reports zero pages, so the pager has nothing to instantiate.
        if (getWrappedCount() == 0) {
            return 0;
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public int getItemPosition(Object object) {
        return wrappedAdapter.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int realPosition = position % getWrappedCount();
        return wrappedAdapter.getPageTitle(realPosition);
    }

    @Override
    public float getPageWidth(int position) {
        return wrappedAdapter.getPageWidth(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = position % getWrappedCount();
        return wrappedAdapter.instantiateItem(container, realPosition);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return wrappedAdapter.isViewFromObject(view, o);
    }

    @Override
    public void notifyDataSetChanged() {
        // Only the wrapped adapter is notified; observers were registered on it through
        // registerDataSetObserver, so they still receive the change.
        wrappedAdapter.notifyDataSetChanged();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        wrappedAdapter.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        return wrappedAdapter.saveState();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        wrappedAdapter.setPrimaryItem(container, position, object);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        wrappedAdapter.startUpdate(container);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    public int getWrappedCount() {
        return wrappedAdapter.getCount();
    }

    @Override
    public int getRealCount() {
        // Reports the wrapped count, so a dot indicator shows one dot per real page rather than
        // Integer.MAX_VALUE.
        return getWrappedCount();
    }
}
