/*
 * Pages through a list of QuickPopupFragment instances that callers can grow or shrink at run
 * time. Each change calls notifyDataSetChanged so the pager rebuilds.
 */
package pk.branolia.texter.tabs.pageradapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import pk.branolia.texter.fragment.QuickPopupFragment;

public class QuickReplyPagerAdapter extends FragmentStatePagerAdapter {

	Context ctxt = null;
	/**
	 * Static, so every adapter instance shares the list passed to the most recent constructor.
	 */
	public static ArrayList<QuickPopupFragment> listFragment;

	public QuickReplyPagerAdapter(Context ctxt, FragmentManager mgr,
			ArrayList<QuickPopupFragment> listFragment) {
		super(mgr);
		this.ctxt = ctxt;
		this.listFragment = listFragment;
	}

	@Override
	public int getCount() {

		return listFragment.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged, so
		// removals show up.
		return POSITION_NONE;
	}

	@Override
	public QuickPopupFragment getItem(int i) {
		return listFragment.get(i);
	}

	public void addFragment(QuickPopupFragment param) {
		listFragment.add(param);
		notifyDataSetChanged();
	}

	public void removeFragment(int id) {
		// An id at or beyond the list size leaves the list unchanged, but the pager is still
		// notified.
		if (id < listFragment.size()) {
			listFragment.remove(id);
		}
		notifyDataSetChanged();
	}
}
