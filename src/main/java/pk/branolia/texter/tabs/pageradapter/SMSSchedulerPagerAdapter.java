/*
 * Feeds the scheduler's two pages: position 0 gets a new ScheduleFragment and position 1 a new
 * SentFragment. Titles come from string resources through the stored Context. Any other position
 * gives a null fragment and a null title, and the count of 2 keeps the pager from asking for
 * those.
 */
package pk.branolia.texter.tabs.pageradapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.fragment.ScheduleFragment;
import pk.branolia.texter.fragment.SentFragment;

public class SMSSchedulerPagerAdapter extends FragmentPagerAdapter {
    Context ctxt = null;

    public SMSSchedulerPagerAdapter(Context ctxt, FragmentManager mgr) {
        super(mgr);
        this.ctxt = ctxt;
    }

    /**
     * Creates a fresh fragment on each call. FragmentPagerAdapter reuses any fragment the manager
     * already holds for a position, so this runs once per page while the child manager keeps that
     * page.
     */
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new ScheduleFragment();
                break;
            case 1:
                fragment = new SentFragment();
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    public int getCount() {
        return 2;
    }

    public String getPageTitle(int position) {
        String title = null;
        switch (position) {
            case 0:
                title = ctxt.getString(R.string.scheduler_tab_schedule);
                break;
            case 1:
                title = ctxt.getString(R.string.scheduler_tab_sent);
                break;

            default:
                break;
        }

        return title;
    }
}
