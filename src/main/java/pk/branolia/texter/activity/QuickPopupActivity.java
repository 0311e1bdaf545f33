/*
 * Shows a popup of quick-reply pages, one QuickPopupFragment per message thread, which can appear
 * over the lock screen and wake the screen. Page fragments and their thread ids live in two
 * parallel lists on ApplicationState that must stay index-aligned. onCreate seeds these lists from
 * the intent extras on a fresh start and fills the static view, adapter and manager fields. The
 * static helpers removeItem, setTitle, adjustMainLayout and getCurrentIndex rely on those fields,
 * so they only work once onCreate has run. Removing the last page finishes the activity, and
 * onDestroy clears the lists when finishing and restarts UnreadCountService.
 */
package pk.branolia.texter.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;

import java.util.ArrayList;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.fragment.QuickPopupFragment;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThemeUtils;
import pk.branolia.texter.services.UnreadCountService;
import pk.branolia.texter.tabs.pageradapter.QuickReplyPagerAdapter;

/**
 * The Places client is connected in onStart and disconnected in onStop; its three connection
 * callbacks below are empty, so connection results are ignored.
 */
public class QuickPopupActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code matched in onActivityResult; a result carrying thread_id and contactString
     * extras under this code is appended to that thread's reply text.
     */
    final private int CONTACT_PICKER_ID = 2323;
    /**
     * The static fields hold the most recently created instance's views and managers so static
     * methods can reach them; they stay null until onCreate assigns them.
     */
    public static ViewPager pager;
    /**
     * Holds the activity itself; adjustMainLayout and removeItem cast it back to Activity.
     */
    public static Context context;
    public static QuickReplyPagerAdapter customAdapter;
    private GoogleApiClient mGoogleApiClient;
    static RelativeLayout mainLayout;
    static SharedPreferences getPrefs;
    AdRequest adRequest;
    AdView adView;
    public static TextView tTitle;
    public static View rootView;
    public static FragmentManager fm;
    private int currentPage = 0;
    static NotificationManager mNotificationManager;

    /**
     * These wake locks are only set by createWakeLocks, which must run before wakeDevice or
     * fullWakeLock is still null.
     */
    PowerManager.WakeLock fullWakeLock;
    PowerManager.WakeLock partialWakeLock;
    KeyguardManager.KeyguardLock keyguardLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.onActivityCreateSetTheme(this);
        // The preference defaults to true, so the lock-screen behaviour applies unless the user
        // has turned it off.
        if (ApplicationState.getPrefs.getBoolean("prefsGeneralPopupOnLockedScreen", true)) {
            // Dismiss Key guard.
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            boolean isPhoneLocked = km.inKeyguardRestrictedInputMode();

            // The lock object is created whenever the preference is on, even when the phone is
            // unlocked, so onDestroy's reenableKeyguard call has something to act on.
            keyguardLock = km.newKeyguardLock("QuickPopupActivity");

            if (isPhoneLocked) {
                {
                    keyguardLock.disableKeyguard();
                }
            }

            // set flags for window to be on in case the screen is off
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        // The layout is set only after the theme and window flags, because those have to be
        // applied before the content view exists.
        setContentView(R.layout.fragment_quick_popup);
        context = QuickPopupActivity.this;
        ApplicationState state = (ApplicationState) getApplication();
        // Called only for its side effect; the returned tracker is not kept.
        state.getTracker(ApplicationState.TrackerName.APP_TRACKER);

        tTitle = (TextView) this.findViewById(R.id.tCount);
        pager = (ViewPager) this.findViewById(R.id.pager);
        mainLayout = (RelativeLayout) this.findViewById(R.id.mainLayout);
        rootView = this.findViewById(R.id.root_view);


        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        fm = getSupportFragmentManager();
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only a fresh start seeds the page lists; on recreation the lists on ApplicationState are
        // kept as they were, together with their pages.
        if (savedInstanceState == null) {
            // New lists replace whatever a previous popup left behind, so the new popup starts
            // with exactly one page.
            ApplicationState.listFragments = new ArrayList<QuickPopupFragment>();
            ApplicationState.threadListFragments = new ArrayList<String>();
            Bundle tBundle = getIntent().getExtras();
            tBundle = getIntent().getExtras();
            // If the intent has no extras, one page is still added, with empty name, number,
            // contact id and thread id.
            String number = "", name = "", contactId = "", thread_id = "";

            if (tBundle != null) {
                number = tBundle.getString("number");
                name = tBundle.getString("name");
                contactId = tBundle.getString("contactID");
                thread_id = tBundle.getString("thread_id");
                // Missing extras come back as null and are turned into empty strings; thread_id is
                // left as read, so it can be null.
                if (number == null) {
                    number = "";
                }
                if (name == null) {
                    name = "";
                }
                if (contactId == null) {
                    contactId = "";
                }
                // The name is then also cleared when Common.stringCheck rejects it, or when it
                // equals "noname" in any letter case, so "NoName" becomes "".
                if (name != null && !Common.stringCheck(name)) {
                    name = "";
                } else if (name != null && name.equalsIgnoreCase("noname")) {
                    name = "";
                }
            }
            // The thread id and the fragment are appended together, so index i of
            // threadListFragments names the thread of page i in listFragments.
            ApplicationState.threadListFragments.add(thread_id);
            ApplicationState.listFragments.add(QuickPopupFragment.newInstance(name, number, thread_id, contactId));
        }

        // The adapter wraps the shared fragment list itself; removeItem builds a new adapter over
        // the same list after a page is removed.
        customAdapter = new QuickReplyPagerAdapter(getApplicationContext(), getSupportFragmentManager(), ApplicationState.listFragments);
        pager.setAdapter(customAdapter);
        customAdapter.notifyDataSetChanged();
        setTitle();
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // setTitle reads the pager's current item, which already points at the selected
                // position when this callback runs.
                setTitle();
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // A transparent window background leaves only mainLayout visible, so the activity looks
        // like a popup over what lies beneath it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Any exception thrown while setting up ads is swallowed, so ad problems never stop the
        // popup from opening.
        try {
            LoadAdds();
        } catch (Exception ex) {
        }
    }

    /**
     * Ads are set up only for unpaid users and only when ApplicationState.BOTTOM_ADS is set;
     * otherwise adView stays null.
     */
    private void LoadAdds() {
        if (!ApplicationState.isPaid) {
            if (ApplicationState.BOTTOM_ADS) {
                adView = (AdView) this.findViewById(R.id.adView);
                adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        // The banner is made visible only after an ad loads, and it is hidden
                        // again if loading fails.
                        if (adView != null) {
                            adView.setVisibility(View.VISIBLE);
                        }
                        // Code to be executed when an ad finishes loading.
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        adView.setVisibility(View.GONE);// Code to be executed when an ad request fails.
                    }
                });
                Runnable updateAdds = new Runnable() {
                    public void run() {
                        initAdView();
                    }
                };
                // onCreate already runs on the UI thread, so runOnUiThread runs initAdView
                // straight away.
                runOnUiThread(updateAdds);
            }
        }
    }

    private void initAdView() {
        adView.loadAd(adRequest);
    }

    /**
     * Both locks are only created here, not acquired.
     */
    protected void createWakeLocks() {

        // Here we create a new wake lock using the wake lock
        // manager.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // create the actual WAKE LOCKS

        // PARTIAL_WAKE_LOCK will keep the CPU (only) awake
        // FULL_WAKE_LOCK WILL keep the screen fully ON brightly with
        // keyboard/touch-screen brightness
        fullWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Loneworker - FULL WAKE LOCK");
        partialWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "Loneworker - PARTIAL WAKE LOCK");
    }

    // with the full wake lock we wake the device up
    public void wakeDevice() {

        // Acquired with no timeout, so the screen stays on until this lock is released.
        fullWakeLock.acquire(); // wake up!
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // The lock from onCreate is reused when there is one; otherwise a new one is made, so
        // onDestroy can re-enable the keyguard either way.
        if (keyguardLock == null)
            keyguardLock = km.newKeyguardLock("TAG");
        keyguardLock.disableKeyguard();
    }

    @Override
    protected void onDestroy() {
        // The shared page lists are emptied when the popup goes away (not when it is recreated,
        // which keeps them). The unread count is then recomputed by the service.
        if (isFinishing()) {
            ApplicationState.listFragments.clear();
            ApplicationState.threadListFragments.clear();
        }
        // The lock screen comes back once the popup is gone.
        if (keyguardLock != null)
            keyguardLock.reenableKeyguard();
        Intent intent = new Intent(getApplicationContext(), UnreadCountService.class);
        startService(intent); // update all unread messages count.
        // The superclass is called last, after the lists are cleared and the service is started.
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("", true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with connect in onStart, so the client is only connected while the activity is
        // visible.
        mGoogleApiClient.disconnect();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        mGoogleApiClient.connect();
        // Resizing on every start lets the popup follow the current display size, for example
        // after a rotation.
        adjustMainLayout();
        setTitle();
    }

    /**
     * Sizes the popup as a fraction of the screen. In portrait, 1080x1920 gives height 1920/1.4 =
     * 1371 and width 1080/1.2 = 900. In landscape, 1920x1080 gives height 1080/1.2 = 900 and width
     * 1920/1.5 = 1280. A square display takes the landscape branch. The layout-param fields are
     * changed in place.
     */
    public static void adjustMainLayout() {

        if (mainLayout != null) {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            double heightRatio;
            double widthRatio;
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;

            if (height > width) {
                heightRatio = 1.4;
                widthRatio = 1.2;
            } else {
                heightRatio = 1.2;
                widthRatio = 1.5;
            }
            height = (int) (height / heightRatio);
            width = (int) (width / widthRatio);
            mainLayout.getLayoutParams().height = height;
            mainLayout.getLayoutParams().width = width;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Relies on pager having been set by onCreate.
     */
    public static int getCurrentIndex() {
        return pager.getCurrentItem();
    }

    /**
     * Removes the page for a thread. It looks up the page index, cancels the thread's
     * notifications if the preference allows it, and removes the entry at the same index from both
     * lists. It then restarts the unread-count service and either finishes the activity or
     * rebuilds the adapter. An unknown thread_id changes nothing.
     */
    public static void removeItem(String thread_id) {
        if (ApplicationState.threadListFragments != null && ApplicationState.listFragments != null) {
            if (ApplicationState.threadListFragments.contains(thread_id)) {
                int index = ApplicationState.threadListFragments.indexOf(thread_id);
                if (getPrefs.getBoolean("prefsGeneralPopupClearNotification", true)) {
                    // Two notification ids are derived from the thread id by appending five zeros,
                    // so thread "42" cancels 42 and 4200000. thread_id must parse as an int, or
                    // Integer.valueOf throws NumberFormatException.
                    mNotificationManager.cancel(Integer.valueOf(thread_id));
                    mNotificationManager.cancel(Integer.valueOf((thread_id + "00000")));
                }
                // Removing at the same index from both lists keeps them aligned; the bound check
                // skips removal when the fragment list is shorter.
                if (index < ApplicationState.listFragments.size()) {
                    ApplicationState.listFragments.remove(index);
                    ApplicationState.threadListFragments.remove(index);
                }
                Intent intent = new Intent(context, UnreadCountService.class);
                context.startService(intent); // update all unread messages count.

                if (ApplicationState.listFragments.size() == 0) {
                    ((Activity) context).finish();
                } else {

                    // A new adapter is built over the shortened list rather than only notifying
                    // the old one, and the title is then recomputed from the pager.
                    customAdapter = new QuickReplyPagerAdapter(context, fm, ApplicationState.listFragments);
                    pager.setAdapter(customAdapter);
                    customAdapter.notifyDataSetChanged();
                    setTitle();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Appends a picked contact string on a new line to the reply box of the matching thread's
        // page, so "Hi" with contact "Ann" becomes "Hi\nAnn".
        if (requestCode == CONTACT_PICKER_ID) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String thread_id = bundle.getString("thread_id");
                    String contactString = bundle.getString("contactString");
                    if (thread_id != null && contactString != null) {
                        if (ApplicationState.threadListFragments.contains(thread_id)) {
                            int index = ApplicationState.threadListFragments.indexOf(thread_id);
                            // The index found in threadListFragments is used on listFragments,
                            // which works only because the two lists stay aligned.
                            QuickPopupFragment frag = ApplicationState.listFragments.get(index);
                            if (frag != null) {
                                if (frag.eWriteSMStoSend != null) {
                                    frag.eWriteSMStoSend.setText(frag.eWriteSMStoSend.getText() + "\n" + contactString);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The superclass still receives every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the position as "current/total", so the second of three pages reads "2/3". The counter
     * is hidden when there are no pages.
     */
    public static void setTitle() {
        if (tTitle != null) {
            if (ApplicationState.listFragments.size() > 0) {
                tTitle.setVisibility(View.VISIBLE);
                int count = getCurrentIndex() + 1;
                tTitle.setText(count + "/" + ApplicationState.listFragments.size());
                // The counter is hidden only when there is exactly one page and it is the current
                // one, so "1/1" never shows.
                tTitle.setVisibility((count != 1 || ApplicationState.listFragments.size() != 1) ? View.VISIBLE : View.GONE);
            } else {
                tTitle.setVisibility(View.GONE);
            }
        }
    }
}
