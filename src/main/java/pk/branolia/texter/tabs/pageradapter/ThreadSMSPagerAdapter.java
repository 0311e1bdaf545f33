/*
 * Provides the three compose-thread pages: frequent contacts, call logs and all contacts, each
 * with a title from resources. Unlike the contact picker and scheduler adapters, getItem keeps
 * each page's fragment in a field. Later calls for the same position on this adapter therefore
 * return the same instance rather than a new one.
 */
package pk.branolia.texter.tabs.pageradapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.fragment.ContactsFragmentForSMS;
import pk.branolia.texter.fragment.FrequentContactsFragment;
import pk.branolia.texter.fragment.RecentLogsFragment;

public class ThreadSMSPagerAdapter extends FragmentPagerAdapter {

	Context ctxt = null;
	/**
	 * Each stays null until getItem first asks for its position.
	 */
	Fragment freq, recent, all;

	public ThreadSMSPagerAdapter(Context ctxt, FragmentManager mgr) {
		super(mgr);
		this.ctxt = ctxt;
	}

	@Override
	public int getCount() {
		return (3);
	}

	@Override
	public Fragment getItem(int i) {

		Fragment fragment = null;

		switch (i) {
		case 0:
			if (freq == null) {
				freq = new FrequentContactsFragment();
			}
			fragment = freq;
			break;
		case 1:
			if (recent == null) {
				recent = new RecentLogsFragment();
			}
			fragment = recent;
			break;
		case 2:
			if (all == null) {
				all = new ContactsFragmentForSMS();
			}
			fragment = all;
			break;
		}
		// Any position outside 0 to 2 returns null.
		return fragment;
	}

	@Override
	public String getPageTitle(int position) {
		String pageTitle = null;
		switch (position) {
		case 0:
			pageTitle = ctxt
					.getString(R.string.compose_thread_tab_frequent);

			break;

		case 1:
			pageTitle = ctxt.getString(R.string.compose_thread_tab_cal_logs);
			break;

		case 2:
			pageTitle = ctxt.getString(R.string.compose_thread_tab_Contacts);
			break;
		}

		return pageTitle;
	}

}
