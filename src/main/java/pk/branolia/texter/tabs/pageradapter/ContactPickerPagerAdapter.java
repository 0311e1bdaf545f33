/*
 * Supplies the contact picker's three pages in order: frequent contacts, call logs and all
 * contacts, each with a title from string resources. getCount fixes the range at 0 to 2, and
 * getItem and getPageTitle return null outside it. getItem creates a new fragment on each call.
 * FragmentPagerAdapter calls it only when the manager holds no fragment for that position.
 */
package pk.branolia.texter.tabs.pageradapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.fragment.ContactPickerAllFragment;
import pk.branolia.texter.fragment.ContactPickerCallLogsFragment;
import pk.branolia.texter.fragment.ContactPickerFrequentFragment;

public class ContactPickerPagerAdapter extends FragmentPagerAdapter {

    /**
     * Used only to look up page titles, so it must be non-null before getPageTitle runs.
     */
    Context ctxt = null;

    public ContactPickerPagerAdapter(Context ctxt, FragmentManager mgr) {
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
                fragment = new ContactPickerFrequentFragment();
                break;
            case 1:
                fragment = new ContactPickerCallLogsFragment();
                break;
            case 2:
                fragment = new ContactPickerAllFragment();
                break;
        }
        return fragment;
    }

    @Override
    public String getPageTitle(int position) {
        String pageTitle = null;
        switch (position) {
            case 0:
                pageTitle = ctxt.getString(R.string.contact_picker_tab_name_frequent);
                break;

            case 1:
                pageTitle = ctxt.getString(R.string.contact_picker_tab_name_logs);
                break;

            case 2:
                pageTitle = ctxt.getString(R.string.contact_picker_tab_name_contacts);
                break;
        }

        return pageTitle;
    }

}
