/*
 * Top-level settings menu: each row opens a sub-settings screen, the purchase dialog or the about
 * screen, and one row handles the default SMS app. As in BlockerSettings, the layout is rebuilt in
 * onResume. From API 19 the default-app row's labels depend on whether this package is the
 * system's default SMS package; below API 19 the row is hidden. Tapping that row asks the system
 * to make this app the default, and onActivityResult updates the labels from the outcome. If the
 * app is already the default, the row opens wireless settings instead. The purchase row is shown
 * only while ApplicationState.isPaid is false.
 */
package pk.branolia.texter.settings;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.AboutUsActivity;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.library.AlertDialogPurchaseActivity;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThemeUtils;

public class MainSettings extends Activity implements OnClickListener {

    RelativeLayout rSMSBackup;
    RelativeLayout rSMSSchedulerSettings;
    RelativeLayout rSMSBlockerSettings;
    RelativeLayout rPrivateInbox;
    RelativeLayout rGeneralSettings;
    RelativeLayout rAboutUs;
    RelativeLayout rPurshaseApp;

    RelativeLayout rDefaultApp;

    /**
     * Request code passed to startActivityForResult in setDefault.
     */
    int SETTINGS_APP_DEFAULT = 87613;

    TextView tDefaultAppTitle;
    TextView tDefaultAppSubTitle;


    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is built in onResume instead, so it is refreshed each time the screen
        // returns.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Rebuilds the whole screen. The checks below then run again after super.onResume, setting
        // the default-app labels and the purchase row visibility.
        OnCreateStuff();
        super.onResume();

        // getDefaultSmsPackage exists only from API 19. The package name is the receiver of
        // equals, so a null default package counts as not default and the "make default" title is
        // shown with the subtitle hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final String myPackageName = getPackageName();
            if (!myPackageName.equals(
                    Telephony.Sms.getDefaultSmsPackage(getApplicationContext()))) {
                tDefaultAppSubTitle.setVisibility(View.GONE);
                tDefaultAppSubTitle.setText(R.string.settings_main_txt_app_name);
                tDefaultAppTitle.setText(R.string.settings_main_make_default);
            } else {
                tDefaultAppSubTitle.setVisibility(View.VISIBLE);
                tDefaultAppSubTitle.setText(R.string.settings_main_txt_app_name);
                tDefaultAppTitle.setText(R.string.settings_main_default_app);
            }
        } else {

            // Below API 19 there is no default SMS app to query or change, so the whole row is
            // hidden.
            rDefaultApp.setVisibility(View.GONE);
        }
        // Static flag from ApplicationState, read again on every resume so the row follows its
        // current value.
        if (ApplicationState.isPaid)
            rPurshaseApp.setVisibility(View.GONE);
        else
            rPurshaseApp.setVisibility(View.VISIBLE);

    }

    void OnCreateStuff() {

        // Set the content view
        ThemeUtils.onActivityCreateSetTheme(MainSettings.this);

        setContentView(R.layout.settings_main);

        // Get tracker.
        ((ApplicationState) getApplication()).getTracker(ApplicationState.TrackerName.APP_TRACKER);

        // Same toolbar and status-bar setup as BlockerSettings: white text, themed background, and
        // the back icon finishes the activity.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.settings_main_toolbar_title);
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
        // The status bar colour needs API 21, with system bar backgrounds drawn and translucent
        // status cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Common.darkenColor(getResources().getColor(R.color.themeToolbarColor)));
        }

        // Must be bound before the visibility and label code below, which dereferences these
        // fields.
        tDefaultAppTitle = (TextView) findViewById(R.id.tDefaultAppTitle);
        tDefaultAppSubTitle = (TextView) findViewById(R.id.tDefaultAppSubTitle);
        rPrivateInbox = (RelativeLayout) findViewById(R.id.rPrivateInbox);
        rSMSBackup = (RelativeLayout) findViewById(R.id.rSMSBackup);
        rSMSSchedulerSettings = (RelativeLayout) findViewById(R.id.rSMSScheduler);
        rSMSBlockerSettings = (RelativeLayout) findViewById(R.id.rSMSnCallBlocker);
        rDefaultApp = (RelativeLayout) findViewById(R.id.rDefaultApp);
        rGeneralSettings = (RelativeLayout) findViewById(R.id.rGeneralSetting);
        rAboutUs = (RelativeLayout) findViewById(R.id.rAboutUs);
        rPurshaseApp = (RelativeLayout) findViewById(R.id.rPurshaseApp);


        if (ApplicationState.isPaid)
            rPurshaseApp.setVisibility(View.GONE);
        else
            rPurshaseApp.setVisibility(View.VISIBLE);

        // Every row routes to this activity's onClick, which dispatches on the view id.
        rPurshaseApp.setOnClickListener(this);
        rSMSBackup.setOnClickListener(this);
        rPrivateInbox.setOnClickListener(this);
        rGeneralSettings.setOnClickListener(this);
        rSMSSchedulerSettings.setOnClickListener(this);
        rDefaultApp.setOnClickListener(this);
        rAboutUs.setOnClickListener(this);
        rSMSBlockerSettings.setOnClickListener(this);

        // Same default-app check as in onResume, so the labels are correct right after the layout
        // is inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final String myPackageName = getPackageName();
            if (!myPackageName.equals(
                    Telephony.Sms.getDefaultSmsPackage(getApplicationContext()))) {
                tDefaultAppSubTitle.setVisibility(View.GONE);
                tDefaultAppSubTitle.setText(R.string.settings_main_txt_app_name);
                tDefaultAppTitle.setText(R.string.settings_main_make_default);
            } else {
                tDefaultAppSubTitle.setVisibility(View.VISIBLE);
                tDefaultAppSubTitle.setText(R.string.settings_main_txt_app_name);
                tDefaultAppTitle.setText(R.string.settings_main_default_app);
            }
        } else {
            rDefaultApp.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from the default-app row, which is visible only on API 19 and above. It does
     * nothing if this package is already the default. Otherwise it launches the system dialog to
     * make this package the default SMS app, and the answer comes back to onActivityResult under
     * SETTINGS_APP_DEFAULT.
     */
    @TargetApi(19)
    public void setDefault(Context context) {
        final String myPackageName = context.getPackageName();
        if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
            startActivityForResult(intent, SETTINGS_APP_DEFAULT);
        }
    }

    /**
     * success becomes true only for RESULT_OK. RESULT_CANCELED, or any other code, leaves it false
     * and shows the "make default" title with the subtitle hidden. The request code is not
     * examined.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean success = false;
        if (resultCode == Activity.RESULT_OK) {
            success = true;
        } else if (resultCode == Activity.RESULT_CANCELED) {
            success = false;
        }
        if (success) {
            tDefaultAppSubTitle.setVisibility(View.VISIBLE);
            tDefaultAppSubTitle.setText(R.string.settings_main_txt_app_name);
            tDefaultAppTitle.setText(R.string.settings_main_default_app);
        } else {
            tDefaultAppSubTitle.setVisibility(View.GONE);
            tDefaultAppSubTitle.setText(R.string.settings_main_txt_app_name);
            tDefaultAppTitle.setText(R.string.settings_main_make_default);
        }
    }

    /**
     * Each case starts the matching activity with a new explicit Intent; unknown ids reach the
     * empty default and do nothing.
     */
    @Override
    public void onClick(View arg0) {
        Intent i;

        switch (arg0.getId()) {
            case R.id.bPurchaseApp: {
                i = new Intent(this, AlertDialogPurchaseActivity.class);
                startActivity(i);
            }
            break;
            case R.id.bPurchaseApplayout: {
                i = new Intent(this, AlertDialogPurchaseActivity.class);
                startActivity(i);
            }
            break;
            case R.id.rAboutUs: {
                i = new Intent(this, AboutUsActivity.class);
                startActivity(i);
            }
            break;
            // If the app is already the default SMS app, wireless settings open under request code
            // 111; otherwise setDefault starts the change-default request.
            case R.id.rDefaultApp:
                if (ApplicationState.isAppDefault(getApplicationContext())) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    startActivityForResult(intent, 111);
                } else {
                    setDefault(getApplicationContext());
                }

                break;
            case R.id.rGeneralSetting: {
                i = new Intent(this, GeneralSettings.class);
                startActivity(i);
            }
            break;
            case R.id.rPrivateInbox: {
                i = new Intent(this, PinboxSetting.class);
                startActivity(i);
            }
            break;
            case R.id.rPurshaseApp: {
                i = new Intent(this, AlertDialogPurchaseActivity.class);
                startActivity(i);

            }
            break;
            case R.id.rSMSBackup: {
                i = new Intent(this, BackupSettings.class);
                startActivity(i);
            }
            break;
            case R.id.rSMSScheduler: {
                i = new Intent(this, SchedulerSettings.class);
                startActivity(i);
            }
            break;
            case R.id.rSMSnCallBlocker: {
                i = new Intent(this, BlockerSettings.class);
                startActivity(i);
            }
            break;
            default: {
            }
        }
    }

    /**
     * Pairs with reportActivityStart in onStart so analytics records when this screen stops being
     * visible.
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
