// Stand-in for com.tokenautocomplete.FilteredArrayAdapter: the served 2.0.8 copy (left off the class
// path by the pom) has neither getViewFromActivity nor checkObjectForNumber, which the schedule
// screens override. An ArrayAdapter whose rows come from getViewFromActivity and whose filter keeps
// the objects keepObject accepts, plus the object checkObjectForNumber makes of the typed text.
package com.tokenautocomplete;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public abstract class FilteredArrayAdapter<T> extends ArrayAdapter<T> {

    private final List<T> sourceObjects;
    private Filter filter;

    /**
     * The adapter shows and filters its own copy of objects, so filtering never changes the
     * caller's list.
     */
    public FilteredArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, new ArrayList<T>(objects));
        sourceObjects = new ArrayList<T>(objects);
    }

    /** Whether obj matches the typed text mask. Called on the filter's worker thread. */
    protected abstract boolean keepObject(T obj, String mask);

    /**
     * An extra object for the typed text mask (e.g. a typed-in number), or null for none. Called on
     * the filter's worker thread.
     */
    protected abstract T checkObjectForNumber(String mask);

    protected abstract View getViewFromActivity(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewFromActivity(position, convertView, parent);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<T> kept = new ArrayList<T>();
                    if (constraint == null || constraint.length() == 0) {
                        kept.addAll(sourceObjects);
                    } else {
                        String mask = constraint.toString();
                        // The object made of the typed text comes first, then the matches.
                        T typed = checkObjectForNumber(mask);
                        if (typed != null) {
                            kept.add(typed);
                        }
                        for (T obj : sourceObjects) {
                            if (keepObject(obj, mask)) {
                                kept.add(obj);
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = kept;
                    results.count = kept.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    setNotifyOnChange(false);
                    clear();
                    addAll((List<T>) results.values);
                    // notifyDataSetChanged turns notify-on-change back on.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return filter;
    }
}
