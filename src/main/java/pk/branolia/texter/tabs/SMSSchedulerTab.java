/*
 * Builds the scheduler screen: a two-page ViewPager under a tab strip, plus a banner shown while
 * the app is not the device's default SMS app. onCreateView saves the current drawer section title
 * to shared preferences, wires the pager and banner, and sets the banner's first visibility.
 * onResume and the static updateDefaultText refresh that visibility later. The banner and tab
 * strip are held in static fields, so those calls change the most recently inflated view. Tapping
 * the banner runs setDefault, which asks the system to make this package the default.
 */
package pk.branolia.texter.tabs;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.tabs.pageradapter.SMSSchedulerPagerAdapter;

public class SMSSchedulerTab extends Fragment implements View.OnClickListener {

    /**
     * Request code sent with the change-default intent. The intent is started from the activity
     * rather than the fragment, so the result arrives in the hosting activity's onActivityResult.
     */
    private final static int SCHEDULER_APP_DEFAULT = 1737;
    SharedPreferences getPrefs;
    View result;
    static PagerSlidingTabStrip tabsStrip;
    static TextView tDefaultApp;


    @TargetApi(Build.VERSION_CODES.KITKAT)
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((MaterialNavigationDrawer) getActivity()).getToolbar().setVisibility(View.VISIBLE);
        getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor edit = getPrefs.edit();
        // commit() writes synchronously, so the saved title is stored before the view is built.
        // The cast assumes the host activity is a MaterialNavigationDrawer with a current section.
        edit.putString("lastSectionTitleName", ((MaterialNavigationDrawer) getActivity()).getCurrentSection().getTitle().toString());
        edit.commit();
        result = inflater.inflate(R.layout.fragment_test_pager, container, false);
        ViewPager pager = (ViewPager) result.findViewById(R.id.pager);

        tDefaultApp = (TextView) result.findViewById(R.id.tDefaultApp);
        tDefaultApp.setOnClickListener(this);
        tDefaultApp.setBackgroundColor(getResources().getColor(R.color.SchedulerToolbarColor));


        // The adapter uses the child fragment manager, so the schedule and sent pages are nested
        // in this fragment and go away with it.
        pager.setAdapter(buildAdapter());

        tabsStrip = (PagerSlidingTabStrip) result.findViewById(R.id.tabs);
        tabsStrip.setViewPager(pager);
        tabsStrip.setBackgroundColor(getResources().getColor(R.color.SchedulerTabColor));
        tabsStrip.setTabSwitch(true);

        tabsStrip.setActivateTextColor(getResources().getColor(R.color.selectedTabsColor));
        tabsStrip.setDeactivateTextColor(getResources().getColor(R.color.unSelectedSchedulerTabColor));

        ApplicationState.checkSettings();

        // Telephony.Sms.getDefaultSmsPackage exists only from KitKat on. On older releases the
        // banner keeps the visibility set in the layout until onResume sets it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String myPackageName = getActivity().getPackageName();
            if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(getActivity())))
                tDefaultApp.setVisibility(View.VISIBLE);
        }
        return (result);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @SuppressWarnings("deprecation")
    public void setDefault(Context context) {
        String myPackageName = context.getPackageName();
        // The intent is sent only when another package is the default, so the system dialog never
        // appears when nothing would change.
        if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
            getActivity().startActivityForResult(intent, SCHEDULER_APP_DEFAULT);
        }
    }

    /**
     * Hides the banner when def is true and shows it otherwise. Call it only after onCreateView
     * has assigned tDefaultApp.
     */
    public static void updateDefaultText(boolean def) {
        if (def) {
            tDefaultApp.setVisibility(View.GONE);
            return;
        }
        tDefaultApp.setVisibility(View.VISIBLE);

    }

    private PagerAdapter buildAdapter() {
        return (new SMSSchedulerPagerAdapter(getActivity(), getChildFragmentManager()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tDefaultApp:
                setDefault(getActivity());
                break;

            default:
                break;
        }
    }

    /**
     * Rechecks default status each time the fragment resumes, so the banner reflects a choice made
     * in the system dialog or in settings while the screen was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ApplicationState.isAppDefault(getActivity())) {
            tDefaultApp.setVisibility(View.GONE);
        } else
            tDefaultApp.setVisibility(View.VISIBLE);
    }
}
