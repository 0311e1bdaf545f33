/*
 * Shows and edits two switches for the pinbox whose pincode is held in
 * ApplicationState.LOGIN_PINBOX_PINCODE: notification display and notification ringtone. It also
 * opens PinboxReset to change that pin. The screen is built in onResume, not onCreate, so every
 * return to it inflates the layout again, binds the views again and reads both settings from
 * PinboxSettingModel again. Clicks on a row or on its checkbox end in smsNotification or
 * smsRingtune, which set the subtitle, the stored "true"/"false" string and the checkbox state
 * together.
 */
package pk.branolia.texter.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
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
import pk.branolia.texter.model.PinboxSettingModel;

public class PinboxDetailSettings extends Activity implements View.OnClickListener {
    SharedPreferences getPrefs;

    private RelativeLayout rNotification;
    private RelativeLayout rRingtune;

    private RelativeLayout rPinboxReset;
    /**
     * Static so that the static smsNotification can reach it; this field and tNotificationSubTitle
     * point at the views of whichever instance last ran initialize.
     */
    private static CheckBox cNotification;
    private CheckBox cRingtune;
    private static TextView tNotificationSubTitle;
    private TextView tRingtuneSubTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Building the UI here means settings keyed by a pincode are read again each time the user
        // comes back, for example after PinboxReset changed the logged-in pincode.
        OnCreateStuff();
        super.onResume();

    }

    private void OnCreateStuff() {

        // The theme is applied before setContentView because views take their styling when they
        // are inflated.
        ThemeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.settings_pinbox_detail);

        ((ApplicationState) getApplication()).getTracker(ApplicationState.TrackerName.APP_TRACKER);
        getPrefs = PreferenceManager.getDefaultSharedPreferences(this);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_pinbox_detail_toolbar_title);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.themeToolbarColor));

        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Coloring the status bar needs API 21; the window must draw system bar backgrounds and
        // not be translucent for the darkened toolbar color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Common.darkenColor(getResources().getColor(R.color.themeToolbarColor)));
        }

        // initialize must run before assignValues, which writes into the checkbox and subtitle
        // fields that initialize looks up.
        initialize();


        assignValues();

    }

    private void assignValues() {


        // Notification display defaults to on: only "false", in any letter case, turns it off, so
        // "FALSE" shows off while "" or "yes" shows on.
        if (PinboxSettingModel.getNotificationShow(ApplicationState.LOGIN_PINBOX_PINCODE).equalsIgnoreCase("false")) {
            cNotification.setChecked(false);
            tNotificationSubTitle.setText(R.string.settings_pinbox_detail_txt_off);
        } else {
            cNotification.setChecked(true);
            tNotificationSubTitle.setText(R.string.settings_pinbox_detail_txt_on);
        }

        // Ringtone works the other way: it is on only for "true" in any case, so an empty or
        // unknown value shows off.
        if (PinboxSettingModel.getNotificationRingtone((ApplicationState.LOGIN_PINBOX_PINCODE)).equalsIgnoreCase("true")) {
            cRingtune.setChecked(true);
            tRingtuneSubTitle.setText(R.string.settings_pinbox_detail_txt_on);
        } else {
            cRingtune.setChecked(false);
            tRingtuneSubTitle.setText(R.string.settings_pinbox_detail_txt_off);
        }
    }

    private void initialize() {
        rNotification = (RelativeLayout) findViewById(R.id.rGeneralNotification);
        rRingtune = (RelativeLayout) findViewById(R.id.rGeneralRingTune);
        rPinboxReset = (RelativeLayout) findViewById(R.id.rPinboxReset);

        cNotification = (CheckBox) findViewById(R.id.cGeneralNotification);
        cRingtune = (CheckBox) findViewById(R.id.cGeneralRingTune);

        tNotificationSubTitle = (TextView) findViewById(R.id.tGeneralNotificationSubtitle);
        tRingtuneSubTitle = (TextView) findViewById(R.id.tGeneralRingTuneSubtitle);

        // Whole rows are clickable as well as their checkboxes, and the two are handled
        // differently because only a checkbox flips its own state.
        rNotification.setOnClickListener(this);
        rPinboxReset.setOnClickListener(this);
        rRingtune.setOnClickListener(this);


        cNotification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When this listener runs, the CheckBox has already toggled, so isChecked is the
                // state the user just chose and is passed on unchanged.
                if (cNotification.isChecked()) {
                    smsNotification(true);
                } else {
                    smsNotification(false);
                }
            }
        });

        cRingtune.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cRingtune.isChecked()) {
                    smsRingtune(true);
                } else {
                    smsRingtune(false);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rGeneralNotification: {
                // A row click leaves the checkbox untouched, so the current state is inverted
                // here: checked becomes off, unchecked becomes on.
                if (cNotification.isChecked()) {
                    smsNotification(false);
                } else {
                    smsNotification(true);
                }

                break;
            }
            case R.id.rGeneralRingTune: {
                if (cRingtune.isChecked()) {
                    smsRingtune(false);

                } else {
                    smsRingtune(true);

                }

                break;
            }
            case R.id.rPinboxReset: {
                // The "resetPin" extra opens PinboxReset in change-pin mode for the logged-in
                // pinbox rather than in email recovery.
                Intent in = new Intent(getApplicationContext(), PinboxReset.class);
                in.putExtra("resetPin", true);
                startActivity(in);
                break;
            }
            default:
                break;
        }
    }


    /**
     * Stores "true" or "false" under the logged-in pincode, the same strings assignValues reads
     * back, then syncs the checkbox; after a checkbox click, setChecked just repeats the value it
     * already holds.
     */
    private static void smsNotification(boolean flag) {
        if (flag) {
            tNotificationSubTitle.setText(R.string.settings_pinbox_detail_txt_on);
            PinboxSettingModel.updateNotificationShow("true", ApplicationState.LOGIN_PINBOX_PINCODE);
        } else {

            tNotificationSubTitle.setText(R.string.settings_pinbox_detail_txt_off);
            PinboxSettingModel.updateNotificationShow("false", ApplicationState.LOGIN_PINBOX_PINCODE);
        }
        cNotification.setChecked(flag);
    }

    /**
     * Same pattern as smsNotification, applied to the ringtone setting through
     * updateNotificationRigntone.
     */
    private void smsRingtune(boolean flag) {
        if (flag) {

            tRingtuneSubTitle.setText(R.string.settings_pinbox_detail_txt_on);
            PinboxSettingModel.updateNotificationRigntone("true", ApplicationState.LOGIN_PINBOX_PINCODE);
        } else {

            tRingtuneSubTitle.setText(R.string.settings_pinbox_detail_txt_off);
            PinboxSettingModel.updateNotificationRigntone("false", ApplicationState.LOGIN_PINBOX_PINCODE);
        }
        cRingtune.setChecked(flag);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the start report in onStart, so analytics records the span this screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


    @Override
    protected void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }
}
