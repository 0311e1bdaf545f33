/*
 * Shows the SMS and call blocker settings as five toggle rows, each backed by one boolean key in
 * the default SharedPreferences. The whole screen is rebuilt in onResume: theme, layout, toolbar,
 * view binding in initialize, then loading stored values in assignValues. A setting can be changed
 * by tapping its row, which inverts the current checkbox state, or by tapping the checkbox itself,
 * which passes the state it already toggled to. Both paths end in one setter per key, which
 * commits the preference and brings the checkbox and subtitle into line. The master blocker switch
 * enables or disables the block-SMS and block-call rows.
 */
package pk.branolia.texter.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThemeUtils;

public class BlockerSettings extends Activity implements OnClickListener {

    /**
     * Row containers; each is clickable and routed to this activity's onClick, separately from its
     * checkbox.
     */
    private RelativeLayout rSMSBlocker;
    private RelativeLayout rBlockSMS;
    private RelativeLayout rBlockCall;
    private RelativeLayout rNotification;
    private RelativeLayout rRingtune;

    private CheckBox cSMSBlocker;
    private CheckBox cBlockSMS;
    private CheckBox cBlockCall;
    private CheckBox cNotification;
    private CheckBox cRingtune;

    private TextView tSMSBlockerSubTitle;
    private TextView tBlockSMSSubTitle;
    private TextView tBlockCallSubTitle;
    private TextView tNotificationSubTitle;
    private TextView tRingtuneSubTitle;
    /**
     * Titles exist only for the two rows that depend on the master switch, because
     * setEnabledBlocker greys them out.
     */
    private TextView tBlockSMSTitle;
    private TextView tBlockCallTitle;
    /**
     * Assigned in OnCreateStuff before any listener is attached, so every setter can use it
     * without a null check.
     */
    SharedPreferences getPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Nothing is built here; the layout is created in onResume so it is rebuilt each time the
        // activity comes back to the foreground.
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        // Runs on every resume, so setContentView replaces the view tree and initialize rebinds
        // every field to the new views.
        OnCreateStuff();
        super.onResume();
    }

    private void OnCreateStuff() {
        // The theme has to be applied before setContentView so the inflated views pick it up.
        ThemeUtils.onActivityCreateSetTheme(BlockerSettings.this);
        setContentView(R.layout.settings_blocker);

        // Get tracker.
        ((ApplicationState) getApplication()).getTracker(ApplicationState.TrackerName.APP_TRACKER);
        // All five keys below are read from and written to this default preferences file.
        getPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.settings_blocker_toolbar_title);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.themeToolbarColor));
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Setting a status bar colour only takes effect from API 21 with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and translucent status cleared; the colour is a
        // darkened toolbar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Common.darkenColor(getResources().getColor(R.color.themeToolbarColor)));
        }

        // Order matters: assignValues dereferences the fields that initialize binds, so calling it
        // first would throw a NullPointerException.
        initialize();
        assignValues();

    }

    /**
     * Greys out or restores both dependent rows: container, title, subtitle and checkbox. Disabled
     * views deliver no clicks, so while b is false neither onClick nor the checkbox listeners can
     * change those two preferences. Their stored values are left as they are.
     */
    private void setEnabledBlocker(boolean b) {
        rBlockSMS.setEnabled(b);
        tBlockSMSSubTitle.setEnabled(b);
        tBlockSMSTitle.setEnabled(b);
        cBlockSMS.setEnabled(b);
        rBlockCall.setEnabled(b);
        cBlockCall.setEnabled(b);
        tBlockCallSubTitle.setEnabled(b);
        tBlockCallTitle.setEnabled(b);
    }


    /**
     * Keys never written read as their defaults: master on, block calls on, block SMS from unknown
     * off, notification on, ringtone off. On a fresh install the master switch is therefore
     * checked and both dependent rows are enabled. Only the master, notification and ringtone
     * subtitles get on/off text; the block-SMS and block-call subtitles keep their layout text.
     */
    private void assignValues() {
        if (getPrefs.getBoolean("prefsSmsBlocker", true)) {
            cSMSBlocker.setChecked(true);
            tSMSBlockerSubTitle.setText(R.string.settings_blocker_btn_on);
            setEnabledBlocker(true);
        } else {
            cSMSBlocker.setChecked(false);
            tSMSBlockerSubTitle.setText(R.string.settings_blocker_btn_off);
            setEnabledBlocker(false);
        }
        if (getPrefs.getBoolean("prefsBlockCallFromBlockedNumbers", true)) {
            cBlockCall.setChecked(true);
        } else {
            cBlockCall.setChecked(false);
        }
        if (getPrefs.getBoolean("prefsBlockSMSFromUnknown", false)) {
            cBlockSMS.setChecked(true);
        } else {
            cBlockSMS.setChecked(false);
        }
        if (getPrefs.getBoolean("prefsSMSBlockerNotification", true)) {
            cNotification.setChecked(true);
            tNotificationSubTitle.setText(R.string.settings_blocker_btn_on);
        } else {
            cNotification.setChecked(false);
            tNotificationSubTitle.setText(R.string.settings_blocker_btn_off);
        }
        if (getPrefs.getBoolean("prefsSmsBlockerRingtune", false)) {
            cRingtune.setChecked(true);
            tRingtuneSubTitle.setText(R.string.settings_blocker_btn_on);
        } else {
            cRingtune.setChecked(false);
            tRingtuneSubTitle.setText(R.string.settings_blocker_btn_off);
        }
    }

    /**
     * Binds every view from the freshly inflated layout, then attaches two click paths per
     * setting: the row goes to this activity's onClick, and the checkbox gets its own listener.
     */
    private void initialize() {
        rSMSBlocker = (RelativeLayout) findViewById(R.id.rSMSBlocker);
        rBlockSMS = (RelativeLayout) findViewById(R.id.rBlockSMS);
        rBlockCall = (RelativeLayout) findViewById(R.id.rBlockCalls);
        rNotification = (RelativeLayout) findViewById(R.id.rSMSBlockNotification);
        rRingtune = (RelativeLayout) findViewById(R.id.rSMSBlockRingTune);
        cSMSBlocker = (CheckBox) findViewById(R.id.cSMSBlocker);
        cBlockSMS = (CheckBox) findViewById(R.id.cBlockSMS);
        cBlockCall = (CheckBox) findViewById(R.id.cBlockCalls);
        cNotification = (CheckBox) findViewById(R.id.cSMSBlockNotification);
        cRingtune = (CheckBox) findViewById(R.id.cSMSBlockRingTune);
        tSMSBlockerSubTitle = (TextView) findViewById(R.id.tSMSBlockerSubTitle);
        tBlockSMSSubTitle = (TextView) findViewById(R.id.tBlockSMSSubTitle);
        tBlockCallSubTitle = (TextView) findViewById(R.id.tBlockCallsSubtitle);
        tNotificationSubTitle = (TextView) findViewById(R.id.tSMSBlockNotificationSubtitle);
        tRingtuneSubTitle = (TextView) findViewById(R.id.tSMSBlockRingTuneSubtitle);
        tBlockSMSTitle = (TextView) findViewById(R.id.tBlockSMSTitle);
        tBlockCallTitle = (TextView) findViewById(R.id.tBlockCallsTitle);


        rSMSBlocker.setOnClickListener(this);
        rBlockCall.setOnClickListener(this);
        rBlockSMS.setOnClickListener(this);
        rNotification.setOnClickListener(this);
        rRingtune.setOnClickListener(this);

        // A CheckBox has already toggled itself by the time its click listener runs, so
        // isChecked() is the new state and is passed through unchanged. The row handler in onClick
        // inverts instead.
        cSMSBlocker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cSMSBlocker.isChecked()) {
                    smsBlocker(true);
                } else {
                    smsBlocker(false);
                }
            }
        });
        cBlockCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cBlockCall.isChecked()) {
                    blockCall(true);
                } else {
                    blockCall(false);
                }
            }
        });
        cBlockSMS.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cBlockSMS.isChecked()) {
                    blockSMS(true);
                } else {
                    blockSMS(false);
                }
            }
        });
        cNotification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cNotification.isChecked()) {
                    smsNotification(true);
                } else {
                    smsNotification(false);
                }
            }
        });
        cRingtune.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cRingtune.isChecked()) {
                    smsRingtune(true);
                } else {
                    smsRingtune(false);
                }
            }
        });

    }

    /**
     * Row taps do not toggle the checkbox, so each case asks for the opposite of the current
     * state. For example, with cBlockCall checked, tapping rBlockCalls calls blockCall(false),
     * which stores false and unchecks the box. Ids other than the five rows fall through with no
     * action.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.rBlockCalls:
                if (cBlockCall.isChecked()) {
                    blockCall(false);
                } else {
                    blockCall(true);
                }
                break;
            case R.id.rBlockSMS:
                if (cBlockSMS.isChecked()) {
                    blockSMS(false);
                } else {
                    blockSMS(true);
                }
                break;
            case R.id.rSMSBlockNotification:
                if (cNotification.isChecked()) {
                    smsNotification(false);
                } else {
                    smsNotification(true);
                }
                break;
            case R.id.rSMSBlockRingTune:
                if (cRingtune.isChecked()) {
                    smsRingtune(false);
                } else {
                    smsRingtune(true);
                }
                break;
            case R.id.rSMSBlocker:
                if (cSMSBlocker.isChecked()) {
                    smsBlocker(false);
                } else {
                    smsBlocker(true);
                }
                break;
        }

    }

    /**
     * commit() writes synchronously, so the value is stored before the checkbox changes.
     * setChecked keeps the box in line when the call came from a row tap. It does not fire the
     * OnClickListener, so there is no loop back into this method.
     */
    private void blockCall(boolean check) {
        if (check) {
            SharedPreferences.Editor editor = getPrefs.edit();
            editor.putBoolean("prefsBlockCallFromBlockedNumbers", true);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = getPrefs.edit();
            editor.putBoolean("prefsBlockCallFromBlockedNumbers", false);
            editor.commit();
        }
        cBlockCall.setChecked(check);
    }

    /**
     * Same pattern as blockCall for the unknown-sender SMS key; no subtitle text is changed here.
     */
    private void blockSMS(boolean check) {
        if (check) {
            SharedPreferences.Editor editor = getPrefs.edit();
            editor.putBoolean("prefsBlockSMSFromUnknown", true);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = getPrefs.edit();
            editor.putBoolean("prefsBlockSMSFromUnknown", false);
            editor.commit();
        }
        cBlockSMS.setChecked(check);
    }

    /**
     * Besides storing the key and setting the on/off subtitle, passes the same value to
     * setEnabledBlocker. Turning the master off greys out the dependent rows without changing
     * their stored values.
     */
    private void smsBlocker(boolean check) {
        if (check) {

            tSMSBlockerSubTitle.setText(R.string.settings_blocker_btn_on);
            SharedPreferences.Editor editor = getPrefs.edit();
            editor.putBoolean("prefsSmsBlocker", true);
            editor.commit();
        } else {
            tSMSBlockerSubTitle.setText(R.string.settings_blocker_btn_off);
            SharedPreferences.Editor editor = getPrefs.edit();
            editor.putBoolean("prefsSmsBlocker", false);
            editor.commit();
        }
        cSMSBlocker.setChecked(check);
        setEnabledBlocker(check);
    }

    /**
     * Stores the notification key and mirrors it in the subtitle and checkbox; this row is not
     * affected by the master switch.
     */
    private void smsNotification(boolean check) {
        if (check) {

            tNotificationSubTitle.setText(R.string.settings_blocker_btn_on);
            SharedPreferences.Editor editor = getPrefs.edit();
            editor.putBoolean("prefsSMSBlockerNotification", true);
            editor.commit();
        } else {

            tNotificationSubTitle.setText(R.string.settings_blocker_btn_off);
            SharedPreferences.Editor editor = getPrefs.edit();
            editor.putBoolean("prefsSMSBlockerNotification", false);
            editor.commit();
        }
        cNotification.setChecked(check);
    }

    /**
     * Same as smsNotification for the ringtone key, whose stored default is off.
     */
    private void smsRingtune(boolean check) {
        if (check) {

            tRingtuneSubTitle.setText(R.string.settings_blocker_btn_on);
            SharedPreferences.Editor editor = getPrefs.edit();
            editor.putBoolean("prefsSmsBlockerRingtune", true);
            editor.commit();
        } else {
            tRingtuneSubTitle.setText(R.string.settings_blocker_btn_off);
            SharedPreferences.Editor editor = getPrefs.edit();
            editor.putBoolean("prefsSmsBlockerRingtune", false);
            editor.commit();
        }
        cRingtune.setChecked(check);
    }


    /**
     * Pairs with reportActivityStart in onStart so analytics sees when this screen is visible.
     */
    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
}
