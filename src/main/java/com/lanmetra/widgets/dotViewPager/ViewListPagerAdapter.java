/*
 * PagerAdapter backed by a list of ready-made views, where each page object is the view itself and
 * positions index the list directly.
 */
package com.lanmetra.widgets.dotViewPager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ViewListPagerAdapter extends PagerAdapter implements PagerCountProvider {
	
	private ArrayList<View> views = new ArrayList<View> (); 

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		// A view can have only one parent, so it is detached from any earlier container before
		// being added.
		if ((ViewGroup) v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		container.addView(v);
		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}
	
	public void addView(View view, int index) {
		views.add(index, view);
		// The notification lets an attached pager pick up the new page count.
		notifyDataSetChanged();
	}

    @Override
    public int getRealPosition(int position) {
        return position;
    }
	
	@Override
	public int getRealCount() {
		return getCount();
	}
	
}
