// Stand-in for ExpandablePagerAdapter of the ExpandablePager library (com.fenvovel.expandablepager),
// which is not served: a PagerAdapter over a list of items whose subclass builds each page in
// instantiateItem and hands it to attach().
package com.fenvovel.expandablepager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ExpandablePagerAdapter<T> extends PagerAdapter {

    protected List<T> items;

    public ExpandablePagerAdapter(List<T> items) {
        this.items = items;
    }

    /** Adds the page view built for position to the pager and returns it as the page's key. */
    protected Object attach(ViewGroup container, View view, int position) {
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
