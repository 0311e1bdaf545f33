/*
 * Shows and edits the SMS backup settings: the storage folder, whether automatic backup is on, its
 * interval and time of day, a recovery email, and the last and next backup status. Every value
 * lives in the default SharedPreferences held in getPrefs. The layout is built and filled on each
 * resume: OnCreateStuff inflates the layout, initialize binds the view fields and listeners, then
 * assignValues copies the preferences into the labels. Row taps go through onClick to dialogs or
 * toggles that commit preferences, update the matching label, and call
 * ApplicationState.autoBackupAlarm with false before setNextBackupDateTextView redraws the
 * next-backup line. The view fields and getPrefs are only usable after OnCreateStuff has run.
 */
package pk.branolia.texter.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThemeUtils;
import pk.branolia.texter.tabs.SMSBackupFragmentTab;

/**
 * Allows SimpleDateFormat to be built with a fixed pattern and no explicit locale in
 * setNextBackupDateTextView.
 */
@SuppressLint("SimpleDateFormat")
public class BackupSettings extends Activity implements android.view.View.OnClickListener {
    /**
     * Assigned in OnCreateStuff, so it is null until the first onResume.
     */
    SharedPreferences getPrefs;
    /**
     * The view fields below are bound by initialize after setContentView and are rebound on every
     * resume.
     */
    private CheckBox cAutoBackup, cAutoBackupEmail;
    private ImageView iAutoBackupTime, iAutoBackupInterval;
    private RelativeLayout rAutoBackupEmail, rAutoBackup, rAutoBackupInterval, rAutoBackupTime, rBackupPath;
    private TextView tBackupPathSubTitle, tAutoBackupSubTitle, tAutoBackupIntervalSubTitle, tAutoBackupTimeSubTitle, tAutoBackupEmailSubTitle, tLastAutoBackup, tAutoBackupIntervalTitle, tAutoBackupTimeTitle, tAutoBackupEmailTitle, tNextAutoBackup;
    /**
     * Passed to showDialog by the time row and matched in onCreateDialog.
     */
    static final int TIME_DIALOG_ID = 1112;
    /**
     * Handles the time chosen in the picker: it stores the hour and minute, reschedules, and
     * refreshes both time labels.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
            // For example, hourOfDay 21 and minutes 5 give "9:" plus the zero string and "5",
            // followed by the PM string.
            String time = updateTime(hourOfDay, minutes);
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putInt("prefsAutoBackupMinutes", minutes);
            edit.putInt("prefsAutoBackupHourOfDay", hourOfDay);
            // commit writes synchronously, so the autoBackupAlarm call below already reads the new
            // hour and minute.
            edit.commit();

            ApplicationState.autoBackupAlarm(getApplicationContext(), false);

            // The next-backup line is redrawn after rescheduling so it reflects the new time.
            setNextBackupDateTextView();
            tAutoBackupTimeSubTitle.setText(time);
        }
    };

    /**
     * Only calls super; the layout is built in onResume instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the layout is inflated again and preference changes made while
        // the screen was paused show up when it returns. It runs before super.onResume.
        OnCreateStuff();
        super.onResume();
    }

    /**
     * Applies the theme, inflates the layout, styles the toolbar and status bar, then binds and
     * fills the views.
     */
    private void OnCreateStuff() {
        // The theme has to be set before setContentView, because views take their theme at
        // inflation.
        ThemeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.settings_backup);
        ((ApplicationState) this.getApplication()).getTracker(ApplicationState.TrackerName.APP_TRACKER);
        getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.settings_backup_toolbar_title);
        // 0xffffffff is opaque white for the subtitle and title text.
        myToolbar.setSubtitleTextColor(0xffffffff);
        myToolbar.setTitleTextColor(0xffffffff);
        myToolbar.setBackgroundColor(getResources().getColor(R.color.themeToolbarColor));
        myToolbar.setNavigationIcon(R.drawable.ic_action_back);
        // The back arrow closes this screen.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // The status bar uses a darker shade of the toolbar color.
            window.setStatusBarColor(Common.darkenColor(getResources().getColor(R.color.themeToolbarColor)));
        }
        // initialize must come first, because assignValues writes into the view fields it binds.
        initialize();
        assignValues();
    }

    /**
     * Copies every stored setting into its label; it uses the same path precedence as
     * setBackupPath.
     */
    private void assignValues() {
        // Internal wins over external, and custom is shown only when both flags are false.
        // Example: internal false and external false show the stored custom path, or an empty
        // label if none is saved.
        if (getPrefs.getBoolean("prefBackupPathInternal", false)) {
            tBackupPathSubTitle.setText(getFilesDir().getPath() + "/TEXTER");
        } else if (getPrefs.getBoolean("prefBackupPathExternal", true)) {
            tBackupPathSubTitle.setText(Environment.getExternalStorageDirectory().getPath() + "/TEXTER");
        } else {
            tBackupPathSubTitle.setText(getPrefs.getString("prefBackupPathCustom", ""));
        }
        // The checkbox, the on/off text and the enabled state of the dependent rows all follow the
        // single prefsAutoBackup flag.
        if (getPrefs.getBoolean("prefsAutoBackup", false)) {
            cAutoBackup.setChecked(true);
            tAutoBackupSubTitle.setText(R.string.settings_backup_txt_on);
            setEnabledAutoBackupOption(true);
        } else {
            cAutoBackup.setChecked(false);
            tAutoBackupSubTitle.setText(R.string.settings_backup_txt_off);
            setEnabledAutoBackupOption(false);
        }
        // A missing interval is read as "Weekly"; the comparisons ignore case, and any other value
        // lands on the monthly text.
        if (getPrefs.getString("prefsAutoBackupInterval", "Weekly").equalsIgnoreCase("Weekly")) {
            tAutoBackupIntervalSubTitle.setText(R.string.settings_backup_txt_every_day);

        } else if (getPrefs.getString("prefsAutoBackupInterval", "Weekly").equalsIgnoreCase("Daily")) {
            tAutoBackupIntervalSubTitle.setText(R.string.settings_backup_txt_daily);
        } else {
            tAutoBackupIntervalSubTitle.setText(R.string.settings_backup_txt_1st_day_month);
        }
        // The placeholder text appears when no email is stored.
        tAutoBackupEmailSubTitle.setText(getPrefs.getString("prefsAutoBackupEmail", getString(R.string.settings_backup_no_mail_provided)));
        // Defaults to 21:00, which updateTime shows as 9:00 with the PM string.
        tAutoBackupTimeSubTitle.setText(updateTime(getPrefs.getInt("prefsAutoBackupHourOfDay", 21), getPrefs.getInt("prefsAutoBackupMinutes", 0)));
        // last auto backup status
        boolean lastBackup = getPrefs.getBoolean("lastAutoBackupSMSUnsuccessfull", false);
        // When the failure flag is set, the last-backup line shows the limit message as white text
        // on a red background instead of the stored status text.
        if (lastBackup) {
            tLastAutoBackup.setText(R.string.settings_backup_auto_backup_limit_exceeds);
            tLastAutoBackup.setBackgroundColor(0xffff0000);
            tLastAutoBackup.setTextColor(0xffffffff);
        } else {

            tLastAutoBackup.setText(getPrefs.getString("lastAutoBackupSMS", getString(R.string.settings_backup_no_auto_backup_yet)));
        }
        // Only the checkbox comes from prefsAutoBackupEmailEnabled; the subtitle above shows the
        // address even when the option is off.
        cAutoBackupEmail.setChecked(getPrefs.getBoolean("prefsAutoBackupEmailEnabled", false));
        setNextBackupDateTextView();
    }

    /**
     * Turns the interval, time and email rows, their texts and the email checkbox on or off
     * together with automatic backup.
     */
    private void setEnabledAutoBackupOption(boolean flag) {
        rAutoBackupEmail.setEnabled(flag);
        rAutoBackupInterval.setEnabled(flag);
        rAutoBackupTime.setEnabled(flag);
        tAutoBackupEmailSubTitle.setEnabled(flag);
        tAutoBackupIntervalSubTitle.setEnabled(flag);
        tAutoBackupTimeSubTitle.setEnabled(flag);
        tAutoBackupEmailTitle.setEnabled(flag);
        tAutoBackupIntervalTitle.setEnabled(flag);
        tAutoBackupTimeTitle.setEnabled(flag);
        cAutoBackupEmail.setEnabled(flag);
        if (flag) {
            // 255 is fully opaque.
            iAutoBackupInterval.setImageAlpha(255);
            iAutoBackupTime.setImageAlpha(255);
            // setNextBackupDateTextView can still hide this line afterwards if autoBackupAlarm
            // returns null.
            tNextAutoBackup.setVisibility(View.VISIBLE);
        } else {
            // Integer math gives 255 * 40 / 100 = 10200 / 100 = 102, about 40 percent opacity for
            // the dimmed icons.
            iAutoBackupInterval.setImageAlpha(255 * 40 / 100);
            iAutoBackupTime.setImageAlpha(255 * 40 / 100);
            // While automatic backup is off, the next-backup line stays hidden.
            tNextAutoBackup.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view field and attaches the click handlers; it must run after setContentView.
     */
    private void initialize() {
        cAutoBackupEmail = (CheckBox) findViewById(R.id.cAutoBackupEmail);
        iAutoBackupTime = (ImageView) findViewById(R.id.iAutoBackupTime);
        iAutoBackupInterval = (ImageView) findViewById(R.id.iAutoBackupInterval);
        rAutoBackupEmail = (RelativeLayout) findViewById(R.id.rAutoBackupEmail);
        rAutoBackup = (RelativeLayout) findViewById(R.id.rAutoBackup);
        rAutoBackupInterval = (RelativeLayout) findViewById(R.id.rAutoBackupInterval);
        rAutoBackupTime = (RelativeLayout) findViewById(R.id.rAutoBackupTime);
        rBackupPath = (RelativeLayout) findViewById(R.id.rBackupPath);
        tBackupPathSubTitle = (TextView) findViewById(R.id.tBackupPathSubTitle);
        tAutoBackupSubTitle = (TextView) findViewById(R.id.tAutoBackupSubtitle);
        tAutoBackupIntervalSubTitle = (TextView) findViewById(R.id.tAutoBackupIntervalSubTitle);
        tAutoBackupTimeSubTitle = (TextView) findViewById(R.id.tAutoBackupTimeSubTitle);
        tAutoBackupEmailSubTitle = (TextView) findViewById(R.id.tAutoBackupEmailSubTitle);
        tLastAutoBackup = (TextView) findViewById(R.id.tLastBackupDate);
        tNextAutoBackup = (TextView) findViewById(R.id.tNextBackupDate);
        tAutoBackupIntervalTitle = (TextView) findViewById(R.id.tAutoBackupIntervalTitle);
        tAutoBackupTimeTitle = (TextView) findViewById(R.id.tAutoBackupTimeTitle);
        tAutoBackupEmailTitle = (TextView) findViewById(R.id.tAutoBackupEmailTitle);
        cAutoBackup = (CheckBox) findViewById(R.id.cAutoBackup);
        // These rows go to this activity's onClick.
        rBackupPath.setOnClickListener(this);
        rAutoBackup.setOnClickListener(this);
        rAutoBackupTime.setOnClickListener(this);
        rAutoBackupInterval.setOnClickListener(this);
        rAutoBackupEmail.setOnClickListener(this);
        // The checkbox has already toggled when this runs, so its new state is passed straight on.
        // A row tap, by contrast, inverts the state in onClick.
        cAutoBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cAutoBackup.isChecked()) {
                    setAutoBackup(true);
                } else {
                    setAutoBackup(false);
                }
            }
        });
        // Checking the box only opens the email dialog, and that dialog decides the final checked
        // state. Unchecking turns the option off but keeps the stored address.
        cAutoBackupEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cAutoBackupEmail.isChecked()) {
                    set_recovery_email(false);
                } else {
                    cAutoBackupEmail.setChecked(false);
                    SharedPreferences.Editor edit = getPrefs.edit();
                    edit.putBoolean("prefsAutoBackupEmailEnabled", false);
                    edit.commit();
                }
            }
        });
    }

    /**
     * Turns a 24-hour time into 12-hour text. Hour 0 becomes 12 AM, 1 to 11 stay AM, 12 stays PM,
     * and 13 to 23 lose 12 and become PM.
     */
    private String updateTime(int hours, int mins) {
        String timeSet = "";
        if (hours > 12) {
            hours -= 12;
            timeSet = getString(R.string.settings_backup_time_pm);
        }
        else if (hours == 0) {
            hours += 12;
            timeSet = getString(R.string.settings_backup_time_am);
        }
        else if (hours == 12) {
            timeSet = getString(R.string.settings_backup_time_pm);
        }
        else {
            timeSet = getString(R.string.settings_backup_time_am);
        }

        String minutes = "";
        // Minutes below 10 get the zero string as a prefix, so the text keeps two digits.
        if (mins < 10) {
            minutes = getString(R.string.settings_backup_zero_time) + mins;
        } else {

            minutes = String.valueOf(mins);
        }

        return hours + ":" + minutes + " " + timeSet;
    }

    /**
     * Builds the managed dialog for showDialog. The activity creates it once per id and reuses it,
     * so the starting hour and minute come from the Calendar returned when it is first shown.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TIME_DIALOG_ID:
                Calendar date = ApplicationState.autoBackupAlarm(this, true);
                // Create a new TimePickerDialog and return it
                return new TimePickerDialog(this, timePickerListener, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), false);
        }
        // Any other id gets no dialog.
        return null;
    }

    /**
     * Sends a tap on each settings row to its action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // A row tap does not toggle the checkbox, so the setting is inverted from the
            // checkbox's current state.
            case R.id.rAutoBackup:
                if (cAutoBackup.isChecked()) {
                    setAutoBackup(false);
                } else {
                    setAutoBackup(true);
                }
                break;
            // Tapping the email row while the option is on only turns it off. While it is off, the
            // tap opens the email dialog, which turns it on only for a valid address.
            case R.id.rAutoBackupEmail:
                if (cAutoBackupEmail.isChecked()) {
                    cAutoBackupEmail.setChecked(false);
                    SharedPreferences.Editor edit = getPrefs.edit();
                    edit.putBoolean("prefsAutoBackupEmailEnabled", false);
                    edit.commit();
                } else {
                    set_recovery_email(false);
                }
                break;
            case R.id.rAutoBackupInterval:
                setAutoBackupInterval();
                break;
            case R.id.rAutoBackupTime:
                // Opens the picker built in onCreateDialog.
                showDialog(TIME_DIALOG_ID);
                break;
            case R.id.rBackupPath:
                setBackupPath();
                break;
        }
    }

    /**
     * Saves the automatic-backup flag and syncs the subtitle, checkbox and dependent rows, then
     * reschedules and redraws the next-backup line.
     */
    private void setAutoBackup(boolean flag) {

        if (flag) {
            tAutoBackupSubTitle.setText(getString(R.string.settings_backup_txt_on));
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsAutoBackup", true);
            edit.commit();

        } else {
            tAutoBackupSubTitle.setText(getString(R.string.settings_backup_txt_off));
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsAutoBackup", false);
            edit.commit();
            // The off branch also calls cancelRepeatingTimer in addition to the autoBackupAlarm
            // call below.
            ApplicationState.cancelRepeatingTimer(false);

        }
        // This is needed on the row path, where the checkbox was not touched directly.
        cAutoBackup.setChecked(flag);
        setEnabledAutoBackupOption(flag);

        // Runs for both states after the flag is committed, so the alarm code reads the new value.
        ApplicationState.autoBackupAlarm(getApplicationContext(), false);
        setNextBackupDateTextView();
    }

    /**
     * Shows the next backup moment returned by autoBackupAlarm(this, true), or hides the line when
     * it returns null.
     */
    private void setNextBackupDateTextView() {
        Calendar cal = ApplicationState.autoBackupAlarm(this, true);
        if (cal != null) {
            // The pattern gives the abbreviated weekday, the day, the abbreviated month, a
            // four-digit year, then a 12-hour hh:mm with the AM/PM marker, in the default locale.
            DateFormat readableDateFormat = new SimpleDateFormat("EEE, d MMM yyyy, hh:mm a");
            String dateSystem = readableDateFormat.format(cal.getTime());
            tNextAutoBackup.setText(getString(R.string.settings_backup_txt_schedule_time) + dateSystem);
            tNextAutoBackup.setVisibility(View.VISIBLE);
        } else {
            tNextAutoBackup.setVisibility(View.GONE);
        }

    }

    /**
     * Offers internal, external or custom storage as a single-choice list. The preselected entry
     * follows the same precedence as assignValues.
     */
    private void setBackupPath() {

        final CharSequence[] items = {getString(R.string.settings_backup_path_internal), getString(R.string.settings_backup_path_external), getString(R.string.settings_backup_path_coustom)};
        int i = 0;
        if (getPrefs.getBoolean("prefBackupPathInternal", false)) {
            i = 0;
        } else if (getPrefs.getBoolean("prefBackupPathExternal", true)) {
            i = 1;
        } else {
            i = 2;
        }
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.settings_backup_dailog_title);
        // A choice takes effect at once, with no confirm button.
        builder.setSingleChoiceItems(items, i, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        // Creates the TEXTER folder and its Log Backup subfolder in app-private
                        // storage; any exception in the block shows a toast and leaves the
                        // preferences as they were.
                        try {
                            File texterDir = new File(getFilesDir().getPath().toString() + "/TEXTER");
                            texterDir.mkdirs();
                            File logBackupDir = new File(getFilesDir().getPath().toString() + "/TEXTER" + "/Log Backup");
                            logBackupDir.mkdirs();

                            SharedPreferences.Editor editor = getPrefs.edit();
                            // Both flags are written, so the precedence check reads this as
                            // internal storage.
                            editor.putBoolean("prefBackupPathInternal", true);
                            editor.putBoolean("prefBackupPathExternal", false);
                            editor.commit();
                            tBackupPathSubTitle.setText(getFilesDir().getPath().toString() + "/TEXTER");

                            // The backup list tab is refreshed only when its static adapter and
                            // list view exist.
                            if (SMSBackupFragmentTab.adapter != null && SMSBackupFragmentTab.listView != null) {
                                SMSBackupFragmentTab.updateList(true);
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), R.string.settings_backup_path_not_avalabile, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        break;
                    case 1:

                        try {
                            // Same steps as the internal case, but under the external storage
                            // root.
                            File texterDir = new File(Environment.getExternalStorageDirectory().getPath() + "/TEXTER");
                            texterDir.mkdirs();
                            File logBackupDir = new File(Environment.getExternalStorageDirectory().getPath() + "/TEXTER" + "/Log Backup");
                            logBackupDir.mkdirs();
                            SharedPreferences.Editor editor = getPrefs.edit();
                            // External true with internal false selects external storage in the
                            // precedence check.
                            editor.putBoolean("prefBackupPathExternal", true);
                            editor.putBoolean("prefBackupPathInternal", false);
                            editor.commit();
                            tBackupPathSubTitle.setText(Environment.getExternalStorageDirectory().getPath() + "/TEXTER");

                            if (SMSBackupFragmentTab.adapter != null && SMSBackupFragmentTab.listView != null) {
                                SMSBackupFragmentTab.updateList(true);
                            }
                        } catch (Exception e) {

                            Toast.makeText(getApplicationContext(), R.string.settings_backup_path_not_avalabile, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // The custom path is stored only when the user confirms it in the input
                        // dialog.
                        showInputDialog(BackupSettings.this);
                        break;
                }

                // The list closes for every choice, including custom, before the input dialog
                // takes over.
                dialog.dismiss();
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Shows a one-field dialog for the recovery email. When flagError is true, the field is
     * refilled with the rejected text saved earlier under a key taken from a string resource.
     */
    public void set_recovery_email(boolean flagError) {


        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.apn_settings_dailog);

        TextView dialogApnTitletxt = (TextView) dialog.findViewById(R.id.dialogApnTitletxt);
        dialogApnTitletxt.setText(R.string.settings_backup_dailog_title_set_mail);

        final EditText ePinEmail = (EditText) dialog.findViewById(R.id.dailog_apn_et);
        ePinEmail.setHint(R.string.settings_backup_dailog_hint_pin);
        // With flagError false, the field starts with the stored address, or empty if none is
        // stored.
        if (flagError) {
            ePinEmail.setText(getPrefs.getString(getString(R.string.settings_backup_dailog_pin_error), ""));
        } else {
            ePinEmail.setText(getPrefs.getString("prefsAutoBackupEmail", ""));
        }
        ePinEmail.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
        final TextView Save = (TextView) dialog.findViewById(R.id.dialogApnButtonOK);
        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On save, empty input clears the address and disables the option. A valid address
                // is stored and enables it. Anything else saves the text for the retry, disables
                // the option and opens the dialog again.
                String emailString = ePinEmail.getText().toString();
                SharedPreferences.Editor edit = getPrefs.edit();
                // Comparing with "" while ignoring case amounts to an empty-string check.
                if (emailString.equalsIgnoreCase("")) {
                    edit.putString("prefsAutoBackupEmail", emailString);
                    edit.putBoolean("prefsAutoBackupEmailEnabled", false);
                    edit.commit();

                    tAutoBackupEmailSubTitle.setText(getString(R.string.settings_backup_no_mail_provided));
                    Toast.makeText(getApplicationContext(), R.string.settings_backup_mail_removed, Toast.LENGTH_LONG).show();
                    cAutoBackupEmail.setChecked(false);
                } else if (Common.isValidEmail(emailString)) {
                    edit.putString("prefsAutoBackupEmail", emailString);
                    edit.putBoolean("prefsAutoBackupEmailEnabled", true);
                    edit.commit();

                    tAutoBackupEmailSubTitle.setText(emailString);
                    cAutoBackupEmail.setChecked(true);
                    Toast.makeText(getApplicationContext(), R.string.settings_backup_set_recovery_mail, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.settings_backup_toast_valid_mail, Toast.LENGTH_LONG).show();
                    // The rejected text is stored under the same resource-string key that the
                    // retry dialog reads.
                    edit.putString(getString(R.string.settings_backup_dailog_pin_error), emailString);
                    edit.putBoolean("prefsAutoBackupEmailEnabled", false);
                    edit.commit();

                    // Opens a new dialog that starts with the rejected text; the current dialog is
                    // dismissed below.
                    set_recovery_email(true);
                    cAutoBackupEmail.setChecked(false);

                }
                // Every save path ends here, so the dialog closes whatever the outcome.
                dialog.dismiss();
            }
        });
        final TextView Cancel = (TextView) dialog.findViewById(R.id.dialogApnButtonCencel);
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel disables the option but keeps any stored address.
                SharedPreferences.Editor edit = getPrefs.edit();
                edit.putBoolean("prefsAutoBackupEmailEnabled", false);
                edit.commit();
                cAutoBackupEmail.setChecked(false);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Picks the automatic-backup interval. The preselection is 1 for "Weekly" or a missing value,
     * 0 for "Daily", and 2 for anything else, all compared ignoring case.
     */
    private void setAutoBackupInterval() {
        final CharSequence[] items = {getString(R.string.settings_backup_dailog_daily), getString(R.string.settings_backup_dailog_weekly), getString(R.string.settings_backup_dailog_monthly)};
        int i = 0;
        if (getPrefs.getString("prefsAutoBackupInterval", "Weekly").equalsIgnoreCase("Weekly")) {
            i = 1;
        } else if (getPrefs.getString("prefsAutoBackupInterval", "").equalsIgnoreCase("Daily")) {
            i = 0;
        } else {
            i = 2;
        }
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(R.string.settings_backup_dailog_title_auto_backup_interval);
        builder.setSingleChoiceItems(items, i, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {

                SharedPreferences.Editor edit = getPrefs.edit();

                // The stored value is the resource text of the chosen item. The checks below match
                // "Weekly" or "Daily" only if that text equals those words ignoring case; any
                // other text takes the monthly branch.
                switch (item) {
                    case 0:
                        edit.putString("prefsAutoBackupInterval", getString(R.string.settings_backup_dailog_daily));
                        edit.commit();
                        break;
                    case 1:
                        edit.putString("prefsAutoBackupInterval", getString(R.string.settings_backup_dailog_weekly));
                        edit.commit();
                        break;
                    case 2:
                        edit.putString("prefsAutoBackupInterval", getString(R.string.settings_backup_dailog_monthly));
                        edit.commit();
                        break;
                }
                // The subtitle is worked out again from what was just stored, not from the chosen
                // index.
                if (getPrefs.getString("prefsAutoBackupInterval", "Weekly").equalsIgnoreCase("Weekly")) {
                    tAutoBackupIntervalSubTitle.setText(R.string.settings_backup_txt_evry_monday);
                } else if (getPrefs.getString("prefsAutoBackupInterval", "Weekly").equalsIgnoreCase("Daily")) {
                    tAutoBackupIntervalSubTitle.setText(getString(R.string.settings_backup_dailog_daily));
                } else {
                    tAutoBackupIntervalSubTitle.setText(R.string.settings_backup_txt_1st_every_month);
                }
                // Reschedules with the new interval, then redraws the next-backup line and closes
                // the list.
                ApplicationState.autoBackupAlarm(getApplicationContext(), false);
                setNextBackupDateTextView();
                dialog.dismiss();
            }
        });
        builder.create();

        builder.show();
    }

    /**
     * Asks for a custom backup folder. The context parameter is only used to reopen this dialog
     * after a failure.
     */
    @SuppressLint("InflateParams")
    public void showInputDialog(Context cont) {
        final Context context = cont;
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.add_backup_name, null);
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setCancelable(true);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        TextView mms_design_audio_duration = (TextView) promptsView.findViewById(R.id.mms_design_audio_duration);
        mms_design_audio_duration.setText(R.string.settings_backup_dailog_title_set_path);
        userInput.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        userInput.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
        // Starts with the saved custom path, or the app-private files folder if none is saved.
        String uri = getPrefs.getString("prefBackupPathCustom", getFilesDir().getPath().toString());
        userInput.setText(uri);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(R.string.settings_backup_btn_ok,
                        new DialogInterface.OnClickListener() {
                            // Tests the typed path by making folders there and in its Log Backup
                            // subfolder, creating and deleting sms.xml entries, and asking the
                            // media scanner to index the paths. After that it stores the path.
                            public void onClick(DialogInterface dialog, int id) {


                                File file = new File(userInput.getText().toString(), "sms.xml");
                                file.mkdirs();
                                File file2 = new File(userInput.getText().toString() + "/Log Backup", "sms.xml");
                                file2.mkdirs();
                                try {
                                    file.createNewFile();
                                    file2.createNewFile();
                                    MediaScannerConnection.scanFile(BackupSettings.this, new String[]{userInput.getText().toString(), "sms.xml"}, null, null);

                                    SharedPreferences.Editor editor = getPrefs.edit();
                                    // The text is also stored under the keys summary and
                                    // customPath, apart from prefBackupPathCustom.
                                    editor.putString("summary", userInput.getText().toString());
                                    editor.putString("customPath", userInput.getText().toString());
                                    editor.commit();
                                    file.delete();
                                    file2.delete();
                                    SharedPreferences.Editor editorr = getPrefs.edit();
                                    editorr.putString("prefBackupPathCustom", userInput.getText().toString());
                                    // Setting both flags to false makes the precedence check fall
                                    // through to the custom path.
                                    editorr.putBoolean("prefBackupPathInternal", false);
                                    editorr.putBoolean("prefBackupPathExternal", false);
                                    editorr.commit();
                                    tBackupPathSubTitle.setText(userInput.getText().toString());

                                    if (SMSBackupFragmentTab.adapter != null && SMSBackupFragmentTab.listView != null) {
                                        SMSBackupFragmentTab.updateList(true);
                                    }
                                } catch (IOException e) {

                                    showInputDialog(context);
                                    Toast.makeText(getApplicationContext(), R.string.settings_backup_toast_illegal_other_path, Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(R.string.settings_backup_btn_cancel,
                        new DialogInterface.OnClickListener() {
                            // Cancel changes nothing, and the path shown stays as it was.
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
        // Back and outside taps cannot close the dialog, so only OK or Cancel ends it.
        alertDialogBuilder.setCancelable(false);
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops analytics activity tracking; this pairs with the start call in onStart.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts analytics tracking after super.onStart, balanced by the stop call in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
}
