package pk.branolia.texter.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.apache.commons.lang3.ArrayUtils;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.ThemeSelectionActivity;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.HorizontalListView;
import pk.branolia.texter.library.ThemeUtils;
import pk.branolia.texter.listadapter.BackgroundPickerAdapter;
import pk.branolia.texter.vo.Theme;

/**
 * The activity is its own OnClickListener for the six toggle rows, dispatching on view id in
 * onClick(View); the checkboxes, APN rows, language, background and theme rows each get their own
 * anonymous listener in initialize.
 */
public class GeneralSettings extends Activity implements OnClickListener {

    /**
     * Variables for APN settings
     **/
    public static final int MMSC = 1;
    /**
     * Together with MMSC, Proxy and Port are the type codes that SaveApnSetting and
     * SaveApnSetting2 compare against to choose a key and a text view; any other int makes those
     * methods write nothing.
     */
    public static final int Proxy = 2;
    public static final int Port = 3;

    private static final int REQUEST_CODE = 6384;
    /**
     * Default shared preferences, assigned in OnCreateStuff and so still null until the first
     * onResume; assignValues, every setter and every dialog read and write through it, which is
     * why onCreate reads ApplicationState.getPrefs instead.
     */
    SharedPreferences getPrefs;
    /**
     * Set to this activity in OnCreateStuff; StoreBackground uses it for its ProgressDialog and
     * for saving, and the background and theme dialogs use it for inflation.
     */
    private Context mContext;
    private RelativeLayout rClearNotification;
    private RelativeLayout rNotification;
    private RelativeLayout rRingtune;
    private RelativeLayout rPopup;
    private RelativeLayout rPopupOnLockedScreen;
    private RelativeLayout rPopupDuringCall;

    private RelativeLayout rAPNSettingsMMSC;
    private RelativeLayout rAPNSettingsMMSC2;
    private RelativeLayout rAPNSettingsProxy;
    private RelativeLayout rAPNSettingsProxy2;
    private RelativeLayout rAPNSettingsPort;
    private RelativeLayout rAPNSettingsPort2;
    private RelativeLayout cGeneralApnSystemSettings;
    private RelativeLayout cGeneralApnSystemSettings2;
    private RelativeLayout cGeneralBackgroundContainer;
    private RelativeLayout rSettingTitle;
    /**
     * Section headers for the two SIMs' MMS rows; assignValues fills them only in multi-SIM mode,
     * as "MMS SETTINGS " followed by each subscription's display name.
     */
    private TextView SimTitle1;
    private TextView SimTitle2;
    private MaterialRippleLayout cGeneralLanguageContainer;
    private CheckBox cClearNotification;
    private CheckBox cPopupOnLockedScreenNotification;
    private CheckBox cRingtune;
    private CheckBox cPopup;
    private CheckBox cPopupDuringCall;
    private CheckBox cNotification;
    private CheckBox cAPNSystemSettings;
    private CheckBox cAPNSystemSettings2;
    /**
     * Preview of the current app background; every path that changes prefsAppBackground reloads it
     * through Common.loadImageFromStorageSerrings with the stored string.
     */
    private ImageView cBackgroundThreadSettings;
    private RelativeLayout cGeneralTheme;
    private RelativeLayout cGeneralLanguage;
    private TextView tBackgroundSubTitle;
    private TextView tThemeTitle;
    private TextView tNotificationSubTitle;
    private TextView tLanguageSubtitle;
    private TextView tRingtuneSubTitle;
    private TextView tPopupDuringCallSubTitle;
    private TextView tPopupClearSubTitle;
    private TextView tPopupClearTitle;
    private TextView tPopupDuringCallTitle;
    private TextView tPopupOnLockedScreenTitle;
    private TextView tPopupOnLockedScreenSubTitle;
    private TextView tApnSettingsUseSystemSettignsOnOff;
    private TextView tApnSettingsUseSystemSettignsOnOff2;
    private TextView tApnSettingsMMSC;
    private TextView tApnSettingsMMSC2;
    private TextView tApnSettingsproxy;
    private TextView tApnSettingsproxy2;
    private TextView tApnSettingsport;
    private TextView tApnSettingsport2;

    private TextView tApnSettingsMMSCtxt2;
    private TextView tApnSettingsMMSCtxt;
    private TextView tApnSettingsproxytxt;
    private TextView tApnSettingsproxytxt2;
    private TextView tApnSettingsporttxt;
    private TextView tApnSettingsporttxt2;
    /**
     * Holds the theme name stored when OpenDailogForThemeSelection1 opens, so a row click can
     * compare it with the value stored afterwards and tell whether the theme changed.
     */
    String lang;
    /**
     * Passed as the name argument to Common.saveToInternalStorage each time StoreBackground saves
     * a bitmap.
     */
    String App = "app";
    /**
     * Request code of the gallery pick; onActivityResult handles only this code, and both the
     * already-granted and the just-granted permission paths launch the picker with it.
     */
    private static final int RESULT_LOAD_IMG_BACKGROUND = 10;
    /**
     * Request code of the storage permission request made in CheckPermissions;
     * onRequestPermissionsResult acts only on this value.
     */
    private static final int RESULT_CHANGE_IMG_BACKGROUND = 81;

    /**
     * Adapter over ApplicationState.themes for the horizontal list in OpenDailogForThemeSelection;
     * the row count follows the list size at the moment the list asks for it.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {


        @Override
        public int getCount() {
            return ApplicationState.themes.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object or stable id is exposed, so getItemAtPosition yields null; each row's
            // behaviour comes only from the listeners set in getView.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderItem viewHolder;
            // Standard view recycling: a row is inflated and its children looked up once, then the
            // holder is kept in the view's tag and reused whenever the list hands back a recycled
            // view.
            if (convertView == null) {
                // inflate the theme item layout for each row
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.theme_list_view_item, null);
                viewHolder = new ViewHolderItem();
                viewHolder.button = (Button) convertView.findViewById(R.id.btn_getNow);
                // This id is taken from the fab library's R class rather than the app's, and
                // findViewById resolves it within the inflated theme row.
                viewHolder.imageView = (ImageView) convertView.findViewById(com.software.shell.fab.R.id.image);
                viewHolder.likes = (LinearLayout) convertView.findViewById(R.id.btn_likes);
                viewHolder.like = (TextView) convertView.findViewById(R.id.txt_like);
                viewHolder.themeNo = (TextView) convertView.findViewById(R.id.theme_no_txt);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderItem) convertView.getTag();
            }

            Theme themes = ApplicationState.themes.get(position);
            viewHolder.imageView.setImageResource(themes.getImage());
            viewHolder.like.setText(themes.getLikes());
            // Position label is one-based: with five themes, position 0 shows "1/5" and position 4
            // shows "5/5".
            viewHolder.themeNo.setText((position + 1) + "/" + ApplicationState.themes.size());
            // Listeners are set again on every bind, replacing those of the recycled row, so a
            // reused view never keeps a handler from an earlier position.
            viewHolder.likes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowToast("Like Clicked");
                }
            });
            viewHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowToast("Get now");
                }
            });
            return convertView;
        }
    };


    /**
     * Caches the child views of one theme row so getView does not repeat findViewById on recycled
     * rows.
     */
    static class ViewHolderItem {
        ImageView imageView;
        TextView like;
        LinearLayout likes;
        Button button;
        TextView themeNo;
    }

    /**
     * Background colour for the pressed state of the four options in the background chooser;
     * computed once in onCreate from the theme stored at that moment.
     */
    int pressedColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any stored theme other than "Light", compared case-insensitively, gets the darker of the
        // two pressed colours; a missing key counts as "Light".
        String currentTheme = ApplicationState.getPrefs.getString("prefsSelectedTheme", "Light");
        if (currentTheme.equalsIgnoreCase("Light"))
            pressedColor = Color.rgb(220, 219, 220);
        else
            pressedColor = Color.rgb(75, 72, 75);
    }

    @Override
    protected void onResume() {
        // The whole UI is rebuilt on each resume: the layout is inflated again, listeners are
        // wired again and values are reloaded, so changes made in ThemeSelectionActivity or
        // another screen show as soon as the user returns.
        OnCreateStuff();
        super.onResume();
        String Lang = getPrefs.getString("prefslanguage", getString(R.string.settings_general_language_en));
        tLanguageSubtitle.setText(Lang);
    }

    /**
     * Order matters: the theme has to be applied before setContentView to affect the inflated
     * views, and initialize must run before assignValues because assignValues writes into the
     * fields initialize looks up.
     */
    private void OnCreateStuff() {
        ThemeUtils.onActivityCreateSetTheme(this);
        mContext = this;
        setContentView(R.layout.settings_general);

        ((ApplicationState) getApplication()).getTracker(ApplicationState.TrackerName.APP_TRACKER);
        getPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_general_toolbar_title);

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
        // On Lollipop and later the status bar takes a darkened toolbar colour;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set and translucent status cleared for
        // setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Common.darkenColor(getResources().getColor(R.color.themeToolbarColor)));
        }

        initialize();
        assignValues();

        // The language row is shown only from API 18 up; this runs after initialize, which has
        // already found cGeneralLanguage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            cGeneralLanguage.setVisibility(View.VISIBLE);
        else
            cGeneralLanguage.setVisibility(View.GONE);

    }

    /**
     * Copies every stored setting into the widgets. Every boolean defaults to true, so on a fresh
     * install notification, ringtone, quick popup and its sub-options all show as on.
     */
    private void assignValues() {
        // Multi-SIM reads the first two entries of ApplicationState.subInfoList, so at least two
        // subscriptions are needed here; the second SIM's rows otherwise keep the visibility the
        // layout gives them.
        if (ApplicationState.isMultiSimEnabled) {
            SimTitle1.setText("MMS SETTINGS " + ApplicationState.subInfoList.get(0).getDisplayName());
            SimTitle2.setText("MMS SETTINGS " + ApplicationState.subInfoList.get(1).getDisplayName());
            rAPNSettingsMMSC2.setVisibility(View.VISIBLE);
            rAPNSettingsProxy2.setVisibility(View.VISIBLE);
            rAPNSettingsPort2.setVisibility(View.VISIBLE);
            cGeneralApnSystemSettings2.setVisibility(View.VISIBLE);
            rSettingTitle.setVisibility(View.VISIBLE);
        }
        //setting stored wallpaper to def background
        Common.loadImageFromStorageSerrings(getPrefs.getString("prefsAppBackground", ""), cBackgroundThreadSettings, mContext);

        //setting theme title;
        tThemeTitle.setText(getPrefs.getString("prefsSelectedTheme", "Light"));

// sets the value of checkbox and subtitle for Notification settings
        if (getPrefs.getBoolean("prefsGeneralNotification", true)) {
            cNotification.setChecked(true);
            tNotificationSubTitle.setText(R.string.settings_general_txt_on);
        } else {
            cNotification.setChecked(false);
            tNotificationSubTitle.setText(R.string.settings_general_txt_off);
        }

/// sets the value of checkbox and subtitle for Ringtune settings
        if (getPrefs.getBoolean("prefsGeneralRingtune", true)) {
            cRingtune.setChecked(true);
            tRingtuneSubTitle.setText(R.string.settings_general_txt_on);
        } else {
            cRingtune.setChecked(false);
            tRingtuneSubTitle.setText(R.string.settings_general_txt_off);
        }
// sets the value of checkbox and subtitle for popup quick reply settings
        if (getPrefs.getBoolean("prefsShowQuickPopup", true)) {
            cPopup.setChecked(true);
            // The quick popup switch also enables or disables the clear, locked-screen and
            // during-call rows through setEnabledOnPopup, so those options are greyed out while
            // the popup is off.
            setEnabledOnPopup(true);
        } else {
            cPopup.setChecked(false);
            setEnabledOnPopup(false);
        }
// sets the value of checkbox and subtitle for popup clear notification settings
        if (getPrefs.getBoolean("prefsGeneralPopupClearNotification", true)) {
            // Clear-notification and locked-screen have no on/off subtitle; only the checkbox
            // reflects the stored value.
            cClearNotification.setChecked(true);
        } else {
            cClearNotification.setChecked(false);
        }
// sets the value of checkbox and subtitle for locked screen  settings
        if (getPrefs.getBoolean("prefsGeneralPopupOnLockedScreen", true)) {
            cPopupOnLockedScreenNotification.setChecked(true);
        } else {
            cPopupOnLockedScreenNotification.setChecked(false);
        }
// sets the value of checkbox and subtitle for popup during call
        if (getPrefs.getBoolean("prefsGeneralHidePopupDuringCall", true)) {
            cPopupDuringCall.setChecked(true);
            tPopupDuringCallSubTitle.setText(R.string.settings_general_txt_on);
        } else {
            cPopupDuringCall.setChecked(false);
            tPopupDuringCallSubTitle.setText(R.string.settings_general_txt_off);
        }

// sets the value of checkbox and subtitle for popup use system sim settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // From Jelly Bean up, the "use system settings" rows are hidden and the first SIM's
            // manual rows are enabled, because the flag goes straight to setEnabled.
            // DisableApnSettigns2 is not called on this branch, so the second SIM's rows keep the
            // enabled state the layout gives them.
            cGeneralApnSystemSettings.setVisibility(View.GONE);
            cGeneralApnSystemSettings2.setVisibility(View.GONE);
            DisableApnSettigns(true);
        } else {
            cGeneralApnSystemSettings.setVisibility(View.VISIBLE);
            cGeneralApnSystemSettings2.setVisibility(View.VISIBLE);
            // Below Jelly Bean, a true "use system settings" value (the default) disables the
            // manual rows, and false enables them. SystemAPNSetttings writes the same value back
            // and sets the On/Off text.
            if (getPrefs.getBoolean("prefsAutoAPNSettings", true)) {
                SystemAPNSetttings(true);
                DisableApnSettigns(false);
                cAPNSystemSettings.setChecked(true);
            } else {
                SystemAPNSetttings(false);
                DisableApnSettigns(true);
                cAPNSystemSettings.setChecked(false);
            }
            if (getPrefs.getBoolean("prefsAutoAPNSettings2", true)) {
                SystemAPNSetttings2(true);
                DisableApnSettigns2(false);
                cAPNSystemSettings2.setChecked(true);
            } else {
                SystemAPNSetttings2(false);
                DisableApnSettigns2(true);
                cAPNSystemSettings2.setChecked(false);
            }
        }

        // sets the value of checkbox and subtitle for popup apn settings
        //mmsc
        String MMSc = getPrefs.getString("prefsAPNSettingsMMSC", getString(R.string.settings_general_txt_not_set));
        // The stored value, or the resource default, is shown as the localised "not set" text when
        // it equals "Not Set" ignoring case, and otherwise as it is. A stored port such as 8080
        // shows as "8080", and an empty string saved from the dialog shows as blank.
        if (MMSc.equalsIgnoreCase("Not Set")) {
            tApnSettingsMMSC.setText(R.string.settings_general_txt_not_set);
        } else
            tApnSettingsMMSC.setText(MMSc);

        //for second sim
        String MMSc2 = getPrefs.getString("prefsAPNSettingsMMSC2", getString(R.string.settings_general_txt_not_set));
        if (MMSc2.equalsIgnoreCase("Not Set")) {
            tApnSettingsMMSC2.setText(R.string.settings_general_txt_not_set);
        } else
            tApnSettingsMMSC2.setText(MMSc2);
        //proxy
        String Proxy = getPrefs.getString("prefsAPNSettingsProxy", getString(R.string.settings_general_txt_not_set));
        // Proxy here is the local String declared just above, which hides the int constant for the
        // rest of this method; Port below works the same way.
        if (Proxy.equalsIgnoreCase("Not Set")) {
            tApnSettingsproxy.setText(R.string.settings_general_txt_not_set);
        } else
            tApnSettingsproxy.setText(Proxy);

        String Proxy2 = getPrefs.getString("prefsAPNSettingsProxy2", getString(R.string.settings_general_txt_not_set));
        if (Proxy2.equalsIgnoreCase("Not Set")) {
            tApnSettingsproxy2.setText(R.string.settings_general_txt_not_set);
        } else
            tApnSettingsproxy2.setText(Proxy2);

        //proxy port
        String Port = getPrefs.getString("prefsAPNSettingsPort", getString(R.string.settings_general_txt_not_set));
        if (Port.equalsIgnoreCase("Not Set")) {
            tApnSettingsport.setText(R.string.settings_general_txt_not_set);
        } else
            tApnSettingsport.setText(Port);

        String Port2 = getPrefs.getString("prefsAPNSettingsPort2", getString(R.string.settings_general_txt_not_set));
        if (Port2.equalsIgnoreCase("Not Set")) {
            tApnSettingsport2.setText(R.string.settings_general_txt_not_set);
        } else
            tApnSettingsport2.setText(Port2);

        // Shows the stored language label, falling back to the English label resource when none is
        // stored.
        String Lang = getPrefs.getString("prefslanguage", getString(R.string.settings_general_language_en));
        tLanguageSubtitle.setText(Lang);
    }

    /**
     * Sets the enabled state of the first SIM's MMSC, proxy and port rows and of their value and
     * label texts. The flag goes directly to setEnabled, so true makes them usable; a disabled row
     * does not fire its click listener, so its edit dialog cannot open.
     */
    void DisableApnSettigns(boolean flag) {
        rAPNSettingsMMSC.setEnabled(flag);
        rAPNSettingsProxy.setEnabled(flag);
        rAPNSettingsPort.setEnabled(flag);

        tApnSettingsMMSC.setEnabled(flag);
        tApnSettingsproxy.setEnabled(flag);
        tApnSettingsport.setEnabled(flag);

        tApnSettingsMMSCtxt.setEnabled(flag);
        tApnSettingsproxytxt.setEnabled(flag);
        tApnSettingsporttxt.setEnabled(flag);
    }

    /**
     * Same as DisableApnSettigns but for the second SIM's rows and texts.
     */
    void DisableApnSettigns2(boolean flag) {
        rAPNSettingsMMSC2.setEnabled(flag);
        rAPNSettingsProxy2.setEnabled(flag);
        rAPNSettingsPort2.setEnabled(flag);

        tApnSettingsMMSC2.setEnabled(flag);
        tApnSettingsproxy2.setEnabled(flag);
        tApnSettingsport2.setEnabled(flag);

        tApnSettingsMMSCtxt2.setEnabled(flag);
        tApnSettingsproxytxt2.setEnabled(flag);
        tApnSettingsporttxt2.setEnabled(flag);
    }

    /**
     * Looks up every view in the freshly inflated layout and attaches listeners. Because it runs
     * on each resume, new listener objects are created each time and bound to the new views.
     */
    private void initialize() {
        rSettingTitle = (RelativeLayout) findViewById(R.id.rSettingTitle2);
        SimTitle1 = (TextView) findViewById(R.id.tSettingTitle);
        SimTitle2 = (TextView) findViewById(R.id.tSettingTitle2);
        rClearNotification = (RelativeLayout) findViewById(R.id.rGeneralPopupClearNotification);
        rNotification = (RelativeLayout) findViewById(R.id.rGeneralNotification);
        rRingtune = (RelativeLayout) findViewById(R.id.rGeneralRingTune);
        rPopup = (RelativeLayout) findViewById(R.id.rGeneralPopup);
        rPopupOnLockedScreen = (RelativeLayout) findViewById(R.id.rGeneralPopupOnLockedScreen);
        rPopupDuringCall = (RelativeLayout) findViewById(R.id.rGeneralHipePopupDuringCall);
        rAPNSettingsMMSC = (RelativeLayout) findViewById(R.id.rGeneralApnSettingsMMSC);
        rAPNSettingsMMSC2 = (RelativeLayout) findViewById(R.id.rGeneralApnSettingsMMSC2);
        rAPNSettingsProxy = (RelativeLayout) findViewById(R.id.rGeneralApnSettingsProxy);
        rAPNSettingsProxy2 = (RelativeLayout) findViewById(R.id.rGeneralApnSettingsProxy2);
        rAPNSettingsPort = (RelativeLayout) findViewById(R.id.rGeneralApnSettingsProt);
        rAPNSettingsPort2 = (RelativeLayout) findViewById(R.id.rGeneralApnSettingsProt2);
        cGeneralApnSystemSettings = (RelativeLayout) findViewById(R.id.cGeneralApnSystemSettings);
        cGeneralApnSystemSettings2 = (RelativeLayout) findViewById(R.id.cGeneralApnSystemSettings2);
        cGeneralLanguageContainer = (MaterialRippleLayout) findViewById(R.id.rGeneralLanguageContainer);
        cGeneralBackgroundContainer = (RelativeLayout) findViewById(R.id.rGeneralBackground);
        cGeneralTheme = (RelativeLayout) findViewById(R.id.rGeneralTheme);
        cGeneralLanguage = (RelativeLayout) findViewById(R.id.rGeneralLanguage);
        cClearNotification = (CheckBox) findViewById(R.id.cGeneralPopupClearNotification);
        cPopupOnLockedScreenNotification = (CheckBox) findViewById(R.id.cGeneralPopupOnLockedScreen);
        cNotification = (CheckBox) findViewById(R.id.cGeneralNotification);
        cRingtune = (CheckBox) findViewById(R.id.cGeneralRingTune);
        cPopup = (CheckBox) findViewById(R.id.cGeneralPopup);
        cPopupDuringCall = (CheckBox) findViewById(R.id.cGeneralHipePopupDuringCall);
        cAPNSystemSettings = (CheckBox) findViewById(R.id.rGeneralApnSettingsUseSystemSettignsCheckBox);
        cAPNSystemSettings2 = (CheckBox) findViewById(R.id.rGeneralApnSettingsUseSystemSettignsCheckBox2);
        cBackgroundThreadSettings = (ImageView) findViewById(R.id.cGeneralBackground);

        tPopupDuringCallSubTitle = (TextView) findViewById(R.id.tGeneralHipePopupDuringCallSubtitle);
        tNotificationSubTitle = (TextView) findViewById(R.id.tGeneralNotificationSubtitle);
        tRingtuneSubTitle = (TextView) findViewById(R.id.tGeneralRingTuneSubtitle);
        tBackgroundSubTitle = (TextView) findViewById(R.id.tGeneralBackgroundSubtitle);
        tPopupDuringCallTitle = (TextView) findViewById(R.id.tGeneralHipePopupDuringCallTitle);
        tThemeTitle = (TextView) findViewById(R.id.tGeneralThemeSubtitle);
        tPopupClearTitle = (TextView) findViewById(R.id.tGeneralPopupClearNotificationTitle);
        tPopupClearSubTitle = (TextView) findViewById(R.id.tGeneralPopupClearNotificationSubtitle);
        tPopupOnLockedScreenTitle = (TextView) findViewById(R.id.tGeneralPopupTitleOnLockedScreen);
        tPopupOnLockedScreenSubTitle = (TextView) findViewById(R.id.tGeneralPopupSubtitleOnLockedScreen);
        tApnSettingsUseSystemSettignsOnOff = (TextView) findViewById(R.id.rGeneralApnSettingsUseSystemSettignsOnOff);
        tApnSettingsUseSystemSettignsOnOff2 = (TextView) findViewById(R.id.rGeneralApnSettingsUseSystemSettignsOnOff2);
        tApnSettingsMMSC = (TextView) findViewById(R.id.rGeneralApnSettingsMMSCtxtpath);
        tApnSettingsMMSC2 = (TextView) findViewById(R.id.rGeneralApnSettingsMMSCtxtpath2);
        tApnSettingsproxy = (TextView) findViewById(R.id.rGeneralApnSettingsProxyPath);
        tApnSettingsproxy2 = (TextView) findViewById(R.id.rGeneralApnSettingsProxyPath2);
        tApnSettingsport = (TextView) findViewById(R.id.rGeneralApnSettingsProtno);
        tApnSettingsport2 = (TextView) findViewById(R.id.rGeneralApnSettingsProtno2);

        tApnSettingsMMSCtxt = (TextView) findViewById(R.id.rGeneralApnSettingsMMSCtxt);
        tApnSettingsMMSCtxt2 = (TextView) findViewById(R.id.rGeneralApnSettingsMMSCtxt2);
        tApnSettingsproxytxt = (TextView) findViewById(R.id.rGeneralApnSettingsProxytxt);
        tApnSettingsproxytxt2 = (TextView) findViewById(R.id.rGeneralApnSettingsProxytxt2);
        tApnSettingsporttxt = (TextView) findViewById(R.id.rGeneralApnSettingsProttxt);
        tApnSettingsporttxt2 = (TextView) findViewById(R.id.rGeneralApnSettingsProttxt2);

        tLanguageSubtitle = (TextView) findViewById(R.id.tGeneralLanguageSubtitle);

        // Clicking the row body goes to onClick(View), which reads the checkbox's current state
        // and passes its inverse to the setter.
        rNotification.setOnClickListener(this);
        rPopupDuringCall.setOnClickListener(this);
        rRingtune.setOnClickListener(this);
        rPopup.setOnClickListener(this);
        rClearNotification.setOnClickListener(this);
        rPopupOnLockedScreen.setOnClickListener(this);

        // A checkbox has already flipped itself before its listener runs, so these listeners pass
        // the new checked state straight to the setter; e.g. tapping an unchecked box calls the
        // setter with true.
        cPopupOnLockedScreenNotification.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cPopupOnLockedScreenNotification.isChecked())
                    showPopupOnLockedScreen(true);
                else
                    showPopupOnLockedScreen(false);
            }
        });

        cPopupDuringCall.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cPopupDuringCall.isChecked())
                    showPopupDuringCall(true);
                else
                    showPopupDuringCall(false);
            }
        });


        cNotification.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cNotification.isChecked())
                    smsNotification(true);
                else
                    smsNotification(false);
            }
        });
        cClearNotification.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cClearNotification.isChecked())
                    smsClearNotification(true);
                else
                    smsClearNotification(false);
            }
        });
        cRingtune.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cRingtune.isChecked())
                    smsRingtune(true);
                else
                    smsRingtune(false);
            }
        });
        cPopup.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cPopup.isChecked())
                    smsPopup(true);
                else
                    smsPopup(false);
            }
        });

        // Checked means "use system settings": the choice is stored and the manual MMSC, proxy and
        // port rows for the first SIM are disabled; unchecking stores false and enables them.
        cAPNSystemSettings.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cAPNSystemSettings.isChecked()) {
                    SystemAPNSetttings(true);
                    DisableApnSettigns(false);
                } else {
                    SystemAPNSetttings(false);
                    DisableApnSettigns(true);
                }
            }
        });

        // Same toggle for the second SIM, writing prefsAutoAPNSettings2 and switching the second
        // set of rows.
        cAPNSystemSettings2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cAPNSystemSettings2.isChecked()) {
                    SystemAPNSetttings2(true);
                    DisableApnSettigns2(false);
                } else {
                    SystemAPNSetttings2(false);
                    DisableApnSettigns2(true);
                }
            }
        });

        cBackgroundThreadSettings.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Each click builds a new dialog from apn_settings_dailog. The text field is prefilled
        // with the stored MMSC, or left empty when the key is missing or holds "Not Set". Save
        // stores whatever was typed, including an empty string, and Cancel closes without writing.
        rAPNSettingsMMSC.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(GeneralSettings.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.apn_settings_dailog);
                TextView title = (TextView) dialog.findViewById(R.id.dialogApnTitletxt);
                title.setText(R.string.settings_general_dailog_title_mmsc);
                final EditText path = (EditText) dialog.findViewById(R.id.dailog_apn_et);
                // The default here is the literal "Not Set", so a missing key and a stored "Not
                // Set" both lead to an empty field.
                if (getPrefs.getString("prefsAPNSettingsMMSC", "Not Set").equalsIgnoreCase("Not Set"))
                    path.setText("");
                else {
                    path.setText(getPrefs.getString("prefsAPNSettingsMMSC", ""));
                }
                TextView Save = (TextView) dialog.findViewById(R.id.dialogApnButtonOK);
                Save.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // MMSC is the int constant 1, so SaveApnSetting writes
                        // prefsAPNSettingsMMSC and updates tApnSettingsMMSC.
                        SaveApnSetting(MMSC, path.getText().toString());
                        dialog.dismiss();
                    }
                });

                TextView cancel = (TextView) dialog.findViewById(R.id.dialogApnButtonCencel);
                cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Second-SIM MMSC editor; it reads and writes the "2" keys through SaveApnSetting2 but
        // otherwise matches the first SIM's dialog.
        rAPNSettingsMMSC2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(GeneralSettings.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.apn_settings_dailog);
                TextView title = (TextView) dialog.findViewById(R.id.dialogApnTitletxt);
                title.setText(R.string.settings_general_dailog_title_mmsc);
                final EditText path = (EditText) dialog.findViewById(R.id.dailog_apn_et);
                if (getPrefs.getString("prefsAPNSettingsMMSC2", "Not Set").equalsIgnoreCase("Not Set"))
                    path.setText("");
                else {
                    path.setText(getPrefs.getString("prefsAPNSettingsMMSC2", ""));
                }
                TextView Save = (TextView) dialog.findViewById(R.id.dialogApnButtonOK);
                Save.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SaveApnSetting2(MMSC, path.getText().toString());
                        dialog.dismiss();
                    }
                });

                TextView cancel = (TextView) dialog.findViewById(R.id.dialogApnButtonCencel);
                cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Proxy editor for the first SIM, with the same prefill, save and cancel behaviour as the
        // MMSC dialog.
        rAPNSettingsProxy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(GeneralSettings.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.apn_settings_dailog);
                TextView title = (TextView) dialog.findViewById(R.id.dialogApnTitletxt);
                title.setText(R.string.settings_general_dailog_title_proxy);
                final EditText path = (EditText) dialog.findViewById(R.id.dailog_apn_et);
                if (getPrefs.getString("prefsAPNSettingsProxy", "Not Set").equalsIgnoreCase("Not Set"))
                    path.setText("");
                else
                    path.setText(getPrefs.getString("prefsAPNSettingsProxy", ""));
                TextView Save = (TextView) dialog.findViewById(R.id.dialogApnButtonOK);
                Save.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Inside this listener Proxy is the int constant 2, since the String local
                        // of that name exists only inside assignValues.
                        SaveApnSetting(Proxy, path.getText().toString());
                        dialog.dismiss();
                    }
                });

                TextView cancel = (TextView) dialog.findViewById(R.id.dialogApnButtonCencel);
                cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Proxy editor for the second SIM, stored under prefsAPNSettingsProxy2.
        rAPNSettingsProxy2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(GeneralSettings.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.apn_settings_dailog);
                TextView title = (TextView) dialog.findViewById(R.id.dialogApnTitletxt);
                title.setText(R.string.settings_general_dailog_title_proxy);
                final EditText path = (EditText) dialog.findViewById(R.id.dailog_apn_et);
                if (getPrefs.getString("prefsAPNSettingsProxy2", "Not Set").equalsIgnoreCase("Not Set"))
                    path.setText("");
                else
                    path.setText(getPrefs.getString("prefsAPNSettingsProxy2", ""));
                TextView Save = (TextView) dialog.findViewById(R.id.dialogApnButtonOK);
                Save.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SaveApnSetting2(Proxy, path.getText().toString());
                        dialog.dismiss();
                    }
                });

                TextView cancel = (TextView) dialog.findViewById(R.id.dialogApnButtonCencel);
                cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        // Port editor for the first SIM; the entered text is stored exactly as typed, and nothing
        // here checks that it is a number.
        rAPNSettingsPort.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(GeneralSettings.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.apn_settings_dailog);
                TextView title = (TextView) dialog.findViewById(R.id.dialogApnTitletxt);
                title.setText(R.string.settings_general_dailog_title_port);
                final EditText path = (EditText) dialog.findViewById(R.id.dailog_apn_et);
                if (getPrefs.getString("prefsAPNSettingsPort", "Not Set").equalsIgnoreCase("Not Set"))
                    path.setText("");
                else
                    path.setText(getPrefs.getString("prefsAPNSettingsPort", ""));
                TextView Save = (TextView) dialog.findViewById(R.id.dialogApnButtonOK);
                Save.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Port is the int constant 3, so the text goes to prefsAPNSettingsPort.
                        SaveApnSetting(Port, path.getText().toString());
                        dialog.dismiss();
                    }
                });

                TextView cancel = (TextView) dialog.findViewById(R.id.dialogApnButtonCencel);
                cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Port editor for the second SIM, stored under prefsAPNSettingsPort2.
        rAPNSettingsPort2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(GeneralSettings.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.apn_settings_dailog);
                TextView title = (TextView) dialog.findViewById(R.id.dialogApnTitletxt);
                title.setText(R.string.settings_general_dailog_title_port);
                final EditText path = (EditText) dialog.findViewById(R.id.dailog_apn_et);
                if (getPrefs.getString("prefsAPNSettingsPort2", "Not Set").equalsIgnoreCase("Not Set"))
                    path.setText("");
                else
                    path.setText(getPrefs.getString("prefsAPNSettingsPort2", ""));
                TextView Save = (TextView) dialog.findViewById(R.id.dialogApnButtonOK);
                Save.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SaveApnSetting2(Port, path.getText().toString());
                        dialog.dismiss();
                    }
                });

                TextView cancel = (TextView) dialog.findViewById(R.id.dialogApnButtonCencel);
                cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // The ripple container is always hidden; the language dialog opens from the separate
        // cGeneralLanguage row, whose visibility OnCreateStuff sets by API level.
        cGeneralLanguageContainer.setVisibility(View.GONE);
        cGeneralLanguage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the language picker. The checkbox matching the stored label is checked,
                // and if the label matches none of the three resource strings no box is checked.
                // Tapping a row whose box is not yet checked stores that label and calls
                // ApplicationState.setLanguage; tapping the current language only refreshes the
                // subtitle and closes the dialog.
                final Dialog dialog = new Dialog(GeneralSettings.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.language_settings_popup);
                final String lang = getPrefs.getString("prefslanguage", getString(R.string.settings_general_language_en));
                TextView title = (TextView) dialog.findViewById(R.id.dialogApnTitletxt);
                title.setText(getString(R.string.settings_general_language_title));
                TextView view = (TextView) dialog.findViewById(R.id.englishtxt);
                final CheckBox eng = (CheckBox) dialog.findViewById(R.id.englishch);
                final CheckBox arb = (CheckBox) dialog.findViewById(R.id.arabicch);
                final CheckBox urd = (CheckBox) dialog.findViewById(R.id.urduch);
                RelativeLayout reng = (RelativeLayout) dialog.findViewById(R.id.rEnglishLayout);
                RelativeLayout rarb = (RelativeLayout) dialog.findViewById(R.id.rArabicLayout);
                RelativeLayout rurdu = (RelativeLayout) dialog.findViewById(R.id.rUrduLayout);
                if (lang.equalsIgnoreCase(getString(R.string.settings_general_language_en))) {
                    eng.setChecked(true);
                    arb.setChecked(false);
                    urd.setChecked(false);
                } else if (lang.equalsIgnoreCase(getString(R.string.settings_general_language_ar))) {
                    arb.setChecked(true);
                    eng.setChecked(false);
                    urd.setChecked(false);
                } else if (lang.equalsIgnoreCase(getString(R.string.settings_general_language_ur))) {
                    arb.setChecked(false);
                    eng.setChecked(false);
                    urd.setChecked(true);
                }
                reng.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!eng.isChecked()) {
                            arb.setChecked(false);
                            eng.setChecked(true);
                            eng.setChecked(false);
                            // commit writes synchronously, so the new label is stored before
                            // ApplicationState.setLanguage runs and before the subtitle reads it
                            // back.
                            getPrefs.edit().putString("prefslanguage", getString(R.string.settings_general_language_en)).commit();
                            ApplicationState.setLanguage();
                        }
                        String Lang = getPrefs.getString("prefslanguage", getString(R.string.settings_general_language_en));
                        tLanguageSubtitle.setText(Lang);
                        dialog.dismiss();

                    }
                });

                rarb.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!arb.isChecked()) {
                            arb.setChecked(true);
                            eng.setChecked(false);
                            urd.setChecked(false);
                            // Stores the Arabic label from resources, the same string the
                            // comparison above uses to check the Arabic box the next time the
                            // dialog opens.
                            getPrefs.edit().putString("prefslanguage", getString(R.string.settings_general_language_ar)).commit();
                            ApplicationState.setLanguage();
                        }
                        String Lang = getPrefs.getString("prefslanguage", getString(R.string.settings_general_language_ar));
                        tLanguageSubtitle.setText(Lang);
                        dialog.dismiss();
                    }
                });

                rurdu.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!urd.isChecked()) {
                            arb.setChecked(false);
                            eng.setChecked(false);
                            urd.setChecked(true);
                            // Stores the Urdu label and applies it the same way as the other two
                            // rows.
                            getPrefs.edit().putString("prefslanguage", getString(R.string.settings_general_language_ur)).commit();
                            ApplicationState.setLanguage();
                        }
                        String Lang = getPrefs.getString("prefslanguage", getString(R.string.settings_general_language_ar));
                        tLanguageSubtitle.setText(Lang);
                        dialog.dismiss();
                    }
                });


                dialog.show();
            }
        });

        // Opens the bottom chooser with the four background options.
        cGeneralBackgroundContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenDailogForBackgroundSelection();
            }
        });
        // Moves to the separate theme screen; on return, onResume rebuilds this screen so the
        // theme subtitle shows the newly stored theme.
        cGeneralTheme.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateThemesPager();
            }
        });

    }

    /**
     * Starts ThemeSelectionActivity with no extras and no result; the new theme reaches this
     * screen only through preferences read on the next resume.
     */
    private void CreateThemesPager() {
        Intent i = new Intent(this, ThemeSelectionActivity.class);
        startActivity(i);
    }

    /**
     * Radio-style theme dialog built on themes_settings_popup, which uses the same view ids as the
     * language popup. The first row stores "Light" and calls ThemeUtils.changeToTheme with 0, and
     * the second stores "Dark" with 1, each also setting ApplicationState.currentTheme. The third
     * row writes the language preference rather than the theme.
     */
    private void OpenDailogForThemeSelection1() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.themes_settings_popup);
        lang = getPrefs.getString("prefsSelectedTheme", "Light");
        TextView view1 = (TextView) dialog.findViewById(R.id.dialogApnTitletxt);
        TextView view2 = (TextView) dialog.findViewById(R.id.englishtxt);
        final CheckBox eng = (CheckBox) dialog.findViewById(R.id.englishch);
        final CheckBox arb = (CheckBox) dialog.findViewById(R.id.arabicch);
        final CheckBox urd = (CheckBox) dialog.findViewById(R.id.urduch);
        RelativeLayout reng = (RelativeLayout) dialog.findViewById(R.id.rEnglishLayout);
        RelativeLayout rarb = (RelativeLayout) dialog.findViewById(R.id.rArabicLayout);
        RelativeLayout rurdu = (RelativeLayout) dialog.findViewById(R.id.rUrduLayout);
        if (lang.equalsIgnoreCase("Light")) {
            eng.setChecked(true);
            arb.setChecked(false);
            urd.setChecked(false);
        } else if (lang.equalsIgnoreCase("Dark")) {
            arb.setChecked(true);
            eng.setChecked(false);
            urd.setChecked(false);
        } else if (lang.equalsIgnoreCase(getString(R.string.settings_general_language_ur))) {
            arb.setChecked(false);
            eng.setChecked(false);
            urd.setChecked(true);
        }
        reng.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!eng.isChecked()) {
                    arb.setChecked(false);
                    eng.setChecked(true);
                    eng.setChecked(false);
                    getPrefs.edit().putString("prefsSelectedTheme", "Light").apply();
                    ApplicationState.currentTheme = "Light";
                    ThemeUtils.changeToTheme(GeneralSettings.this, 0);

                }
                // IsThemeChanged is raised only when the stored theme now differs from the one
                // captured when the dialog opened; e.g. "Dark" before and "Light" after sets it,
                // while choosing "Light" again does not.
                if (!lang.equalsIgnoreCase(getPrefs.getString("prefsSelectedTheme", "Light")))
                    ApplicationState.IsThemeChanged = true;
                lang = getPrefs.getString("prefsSelectedTheme", "Light");
                tThemeTitle.setText(lang);
                dialog.dismiss();

            }
        });

        rarb.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!arb.isChecked()) {
                    arb.setChecked(true);
                    eng.setChecked(false);
                    urd.setChecked(false);
                    getPrefs.edit().putString("prefsSelectedTheme", "Dark").apply();
                    ApplicationState.currentTheme = "Dark";
                    ThemeUtils.changeToTheme(GeneralSettings.this, 1);
                }
                if (!lang.equalsIgnoreCase(getPrefs.getString("prefsSelectedTheme", "Dark")))
                    ApplicationState.IsThemeChanged = true;
                lang = getPrefs.getString("prefsSelectedTheme", "Dark");
                tThemeTitle.setText(lang);
                dialog.dismiss();
            }
        });

        rurdu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!arb.isChecked()) {
                    arb.setChecked(false);
                    eng.setChecked(false);
                    urd.setChecked(true);
                    getPrefs.edit().putString("prefslanguage", getString(R.string.settings_general_language_ur)).commit();
                    ApplicationState.setLanguage();
                }
                String Lang = getPrefs.getString("prefslanguage", getString(R.string.settings_general_language_ar));
                tLanguageSubtitle.setText(Lang);
                dialog.dismiss();
            }
        });


        dialog.show();
    }


    /**
     * Bottom-anchored, full-width dialog that shows the themes in a horizontal list backed by
     * mAdapter; rows respond only through their own Like and Get buttons.
     */
    private void OpenDailogForThemeSelection() {

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View promptsView = layoutInflater.inflate(R.layout.app_theme_slider, null);

        final Dialog alertDialogBuilder = new Dialog(mContext, R.style.DialogSlideAnim);
        alertDialogBuilder.getWindow().setGravity(Gravity.BOTTOM);
        alertDialogBuilder.setContentView(promptsView);

        alertDialogBuilder.setCancelable(true);

        // A Dialog window wraps its content by default, so the current attributes are copied and
        // the width is widened to MATCH_PARENT after setContentView.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialogBuilder.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialogBuilder.getWindow().setAttributes(lp);


        TextView view = (TextView) promptsView.findViewById(R.id.background_slider_title);
        HorizontalListView listview = (HorizontalListView) promptsView.findViewById(R.id.listview);
        listview.setAdapter(mAdapter);

        alertDialogBuilder.show();
    }

    /**
     * Always uses mContext, which OnCreateStuff sets to this activity.
     */
    private void OpenDailogForBackgroundSelection() {
        ChangeAppsBackground(mContext);
    }

    /**
     * Every option closes the chooser before acting. The option backgrounds use pressedColor
     * through Common.setState, so touch feedback matches the theme read in onCreate.
     */
    void ChangeAppsBackground(final Context context) {
        /*
        * Code to change background
        * case 0) select from gallery
        * case 1) create solid using colors
        * case 2) select from app background
        * case 3) reset to default
        *
        * */

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptsView = layoutInflater.inflate(R.layout.app_background_slider, null);
        final Dialog alertDialogBuilder = new Dialog(context, R.style.DialogSlideAnim);
        alertDialogBuilder.getWindow().setGravity(Gravity.BOTTOM);
        alertDialogBuilder.setContentView(promptsView);
        alertDialogBuilder.setCancelable(true);

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialogBuilder.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialogBuilder.getWindow().setAttributes(lp);

        TextView title = (TextView) promptsView.findViewById(R.id.background_slider_title);

        LinearLayout gallery = (LinearLayout) promptsView.findViewById(R.id.app_background_layout_gallery);
        gallery.setBackgroundDrawable(Common.setState(pressedColor));
        gallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                // Gallery selection continues through the permission check, which either opens the
                // picker at once or waits for onRequestPermissionsResult.
                CheckPermissions();
            }
        });

        LinearLayout solid = (LinearLayout) promptsView.findViewById(R.id.app_background_layout_solid);
        solid.setBackgroundDrawable(Common.setState(pressedColor));
        solid.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                // Type 0 fills the picker with solid colours from
                // ApplicationState.threadBackgroundColorsArray.
                ShowBackgroundPicker(context, getString(R.string.background_selection_dialog_solid_color), 0);
            }
        });

        LinearLayout app = (LinearLayout) promptsView.findViewById(R.id.app_background_layout_app);
        app.setBackgroundDrawable(Common.setState(pressedColor));
        app.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                // Type 1 fills the picker with the bundled wallpapers in
                // ApplicationState.showableBackGrounds.
                ShowBackgroundPicker(context, getString(R.string.background_selection_dialog_solid_wallpaper), 1);
            }
        });


        LinearLayout reset = (LinearLayout) promptsView.findViewById(R.id.app_background_layout_default);
        reset.setBackgroundDrawable(Common.setState(pressedColor));
        reset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                // Reset sets ApplicationState.Recreate and stores an empty string as the
                // background, then reloads the preview with that empty value.
                ApplicationState.Recreate = true;
                ApplicationState.getPrefs.edit().putString("prefsAppBackground", "").apply();
                Common.loadImageFromStorageSerrings(getPrefs.getString("prefsAppBackground", ""), cBackgroundThreadSettings, mContext);
            }
        });

        alertDialogBuilder.show();
    }

    /**
     * When permission is missing, the request is made. When
     * shouldShowRequestPermissionRationale returns true, a toast explains the need first. With
     * permission granted, the picker opens directly.
     */
    private void CheckPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ShowToast(getString(R.string.permission_needed));
            }
            // The request uses RESULT_CHANGE_IMG_BACKGROUND so that onRequestPermissionsResult can
            // tell this request apart and open the gallery once access is granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    RESULT_CHANGE_IMG_BACKGROUND);
        } else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, RESULT_LOAD_IMG_BACKGROUND);
        }

    }

    /**
     * Only the storage request is handled. An empty grantResults array, which Android delivers
     * when a request is interrupted, counts as a denial and shows the same toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case RESULT_CHANGE_IMG_BACKGROUND: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(galleryIntent, RESULT_LOAD_IMG_BACKGROUND);
                } else {
                    ShowToast(getString(R.string.permission_needed));
                }
            }
        }
    }

    /**
     * Uses the application context, so the toast does not depend on this activity still existing;
     * showToast below does the same with the activity as context.
     */
    void ShowToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Returns at once when the picker sends back no Intent, as it usually does on cancel, and
     * ignores any request code other than the gallery pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // When an Image is picked

        if (data == null)
            return;
        if (requestCode == RESULT_LOAD_IMG_BACKGROUND) {
            // Get the Image from data
            Uri selectedImage = data.getData();
            if (selectedImage == null)
                return;
            // The MediaStore DATA column holds a filesystem path, which StoreBackground needs
            // because BitmapFactory.decodeFile takes a path rather than a content Uri.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();

            // Reads the path from the first row of the query result; the cursor is closed before
            // the background task starts, since only the string is needed.
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imgDecodableString = cursor.getString(columnIndex);
            cursor.close();
            // Type 1 makes the task decode and save the file at the given path; the single
            // argument is that path.
            StoreBackground storeBackground = new StoreBackground(1);
            storeBackground.execute(imgDecodableString);
        }
    }

    /**
     * Saves a chosen background and records its location. Type 1 decodes the file path it is
     * given, scales the bitmap and saves it; type 2 saves a snapshot of a picker cell taken in
     * onPreExecute. The resulting path goes into prefsAppBackground, and onPostExecute refreshes
     * the preview from that key.
     */
    private class StoreBackground extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        int type;
        /**
         * Set only by the three-argument constructor; it stays null for gallery images, which is
         * why onPostExecute checks it before freeing the drawing cache.
         */
        View v = null;
        int pos;
        /**
         * Snapshot of the tapped cell, captured on the UI thread so that doInBackground only saves
         * an existing bitmap and never touches the view.
         */
        Bitmap bm;


        /**
         * Used for gallery images; the file path arrives later as the execute argument.
         */
        public StoreBackground(int type) {
            this.type = type;
        }


        /**
         * Used for bundled wallpapers: v is the grid cell whose rendering becomes the background.
         */
        public StoreBackground(View v, int type, int pos) {
            this.v = v;
            this.type = type;
            this.pos = pos;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is created on the UI thread before work starts and stays up
            // until onPostExecute.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("Changing Background...");
            progressDialog.show();
            // Building the drawing cache touches the view, so it has to happen here on the UI
            // thread rather than in doInBackground.
            if (type == 2) {
                v.setDrawingCacheEnabled(true);
                v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                bm = v.getDrawingCache();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Starts as null, and a null string passed to putString removes the key, so any type
            // other than 1 or 2 would clear the stored background.
            String path = null;
            if (type == 1) {
                // params[0] is the gallery file path that onActivityResult passed to execute.
                Bitmap bitmap = BitmapFactory.decodeFile(params[0]);
                bitmap = Common.scaleDown(bitmap, 1024, true);
                // The returned path, not the bitmap, is what gets stored in preferences.
                path = Common.saveToInternalStorage(mContext, bitmap, App);

            } else if (type == 2) {
                path = Common.saveToInternalStorage(mContext, bm, App);
            }

            // Written from the worker thread; onPostExecute then reads it back through getPrefs to
            // reload the preview.
            ApplicationState.getPrefs.edit().putString("prefsAppBackground", path).apply();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismisses only while the dialog is still showing; the preview is reloaded after that
            // either way.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Common.loadImageFromStorageSerrings(getPrefs.getString("prefsAppBackground", ""), cBackgroundThreadSettings, mContext);
            // Releases the cell's drawing cache after its bitmap has been saved; gallery saves
            // have no view to release.
            if (v != null)
                v.destroyDrawingCache();
        }
    }


    /**
     * Shows a grid of backgrounds in a bottom dialog. Type 0 lists colours and stores the tapped
     * colour directly; type 1 lists wallpapers and saves the tapped cell through StoreBackground.
     * The grid positions match the list used to build the adapter, so pos indexes the same item in
     * both.
     */
    private void ShowBackgroundPicker(final Context context, String title, final int type) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptsView = layoutInflater.inflate(R.layout.app_background_picker, null);
        final Dialog alertDialogBuilder = new Dialog(context, R.style.DialogSlideAnim);
        alertDialogBuilder.getWindow().setGravity(Gravity.BOTTOM);
        alertDialogBuilder.setContentView(promptsView);
        alertDialogBuilder.setCancelable(true);

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialogBuilder.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialogBuilder.getWindow().setAttributes(lp);

        GridView gallery = (GridView) promptsView.findViewById(R.id.background_gridview);

        TextView titleName = (TextView) promptsView.findViewById(R.id.background_txt_title);
        titleName.setText(title);
        if (type == 0) {
            // Unboxes the Integer list into an int[] for the adapter; a list of three colours
            // gives an int[3]. ArrayUtils.toPrimitive throws a NullPointerException if any element
            // is null.
            int[] colors = ArrayUtils.toPrimitive(ApplicationState.threadBackgroundColorsArray.toArray(new Integer[ApplicationState.threadBackgroundColorsArray.size()]));
            BackgroundPickerAdapter backgroundPickerAdapter = new BackgroundPickerAdapter(context, colors, type);
            gallery.setAdapter(backgroundPickerAdapter);
        } else if (type == 1) {
            BackgroundPickerAdapter backgroundPickerAdapter = new BackgroundPickerAdapter(context, ApplicationState.showableBackGrounds, type);
            gallery.setAdapter(backgroundPickerAdapter);
        }
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
                if (type == 0) {
                    // The colour int is stored as its decimal string, so an opaque black,
                    // 0xFF000000, is saved as "-16777216"; Common.loadImageFromStorageSerrings
                    // then gets that string instead of a file path.
                    int Wall = ApplicationState.threadBackgroundColorsArray.get(pos);
                    ApplicationState.getPrefs.edit().putString("prefsAppBackground", Wall + "").apply();
                    // Clears the previous bitmap so the colour loaded next replaces any image
                    // still shown.
                    cBackgroundThreadSettings.setImageBitmap(null);
                    Common.loadImageFromStorageSerrings(getPrefs.getString("prefsAppBackground", ""), cBackgroundThreadSettings, mContext);
                    alertDialogBuilder.dismiss();
                } else if (type == 1) {
                    alertDialogBuilder.dismiss();
                    // save the picked wallpaper from the tapped cell's drawing cache
                    StoreBackground storeBackground = new StoreBackground(v, 2, pos);
                    // The empty argument is ignored, because type 2 saves the bitmap captured from
                    // the cell rather than reading a path.
                    storeBackground.execute("");

                }
            }
        });

        alertDialogBuilder.show();

    }

    void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Commits the first SIM's value under the key that matches the type code and puts the raw text
     * in its subtitle; an empty string shows as blank here, and assignValues later shows it the
     * same way.
     */
    void SaveApnSetting(int type, String Value) {
        if (type == MMSC) {
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putString("prefsAPNSettingsMMSC", Value);
            edit.commit();
            tApnSettingsMMSC.setText(Value);
        } else if (type == Proxy) {
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putString("prefsAPNSettingsProxy", Value);
            edit.commit();
            tApnSettingsproxy.setText(Value);
        } else if (type == Port) {
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putString("prefsAPNSettingsPort", Value);
            edit.commit();
            tApnSettingsport.setText(Value);
        }
    }

    /**
     * Second-SIM version of SaveApnSetting, writing the keys with the "2" suffix and their text
     * views.
     */
    void SaveApnSetting2(int type, String Value) {
        if (type == MMSC) {
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putString("prefsAPNSettingsMMSC2", Value);
            edit.commit();
            tApnSettingsMMSC2.setText(Value);
        } else if (type == Proxy) {
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putString("prefsAPNSettingsProxy2", Value);
            edit.commit();
            tApnSettingsproxy2.setText(Value);
        } else if (type == Port) {
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putString("prefsAPNSettingsPort2", Value);
            edit.commit();
            tApnSettingsport2.setText(Value);
        }
    }

    /**
     * Stores the first SIM's "use system settings" flag and sets its On/Off text only; callers
     * pair it with DisableApnSettigns(!flag) to switch the manual rows.
     */
    protected void SystemAPNSetttings(boolean flag) {
        if (flag) {
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsAutoAPNSettings", true);
            edit.commit();
            tApnSettingsUseSystemSettignsOnOff.setText(R.string.settings_general_txt_on);
        } else {
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsAutoAPNSettings", false);
            edit.commit();
            tApnSettingsUseSystemSettignsOnOff.setText(R.string.settings_general_txt_off);
        }
    }

    /**
     * Second-SIM version of SystemAPNSetttings, storing prefsAutoAPNSettings2 and updating its
     * On/Off text.
     */
    protected void SystemAPNSetttings2(boolean flag) {
        if (flag) {
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsAutoAPNSettings2", true);
            edit.commit();
            tApnSettingsUseSystemSettignsOnOff2.setText(R.string.settings_general_txt_on);
        } else {
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsAutoAPNSettings2", false);
            edit.commit();
            tApnSettingsUseSystemSettignsOnOff2.setText(R.string.settings_general_txt_off);
        }
    }

    /**
     * A checked box always matches a true value of prefsGeneralHidePopupDuringCall. Setting the
     * checkbox at the end lets a row click and a checkbox click end in the same state; for a
     * checkbox click it just sets the value it already has.
     */
    protected void showPopupDuringCall(boolean flag) {
        if (flag) {

            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsGeneralHidePopupDuringCall", true);
            edit.commit();
            tPopupDuringCallSubTitle.setText(R.string.settings_general_txt_on);
        } else {

            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsGeneralHidePopupDuringCall", false);
            edit.commit();
            tPopupDuringCallSubTitle.setText(R.string.settings_general_txt_off);
        }
        cPopupDuringCall.setChecked(flag);
    }

    /**
     * Stores the locked-screen popup flag and syncs the checkbox; this option has no subtitle to
     * update.
     */
    protected void showPopupOnLockedScreen(boolean flag) {
        if (flag) {
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsGeneralPopupOnLockedScreen", true);
            edit.commit();
        } else {
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsGeneralPopupOnLockedScreen", false);
            edit.commit();
        }
        cPopupOnLockedScreenNotification.setChecked(flag);
    }

    /**
     * Stores the clear-notification flag and syncs the checkbox, the same way as the locked-screen
     * setter.
     */
    protected void smsClearNotification(boolean flag) {
        if (flag) {
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsGeneralPopupClearNotification", true);
            edit.commit();
        } else {
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsGeneralPopupClearNotification", false);
            edit.commit();
        }
        cClearNotification.setChecked(flag);
    }

    /**
     * Each row inverts its checkbox's current state: with notifications checked, a row tap calls
     * smsNotification(false), which commits false and unchecks the box.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rGeneralNotification:
                if (cNotification.isChecked())
                    smsNotification(false);
                else
                    smsNotification(true);
                break;
            case R.id.rGeneralRingTune:
                if (cRingtune.isChecked())
                    smsRingtune(false);
                else
                    smsRingtune(true);
                break;
            case R.id.rGeneralPopupOnLockedScreen:

                if (cPopupOnLockedScreenNotification.isChecked())
                    showPopupOnLockedScreen(false);
                else
                    showPopupOnLockedScreen(true);
                break;
            case R.id.rGeneralPopupClearNotification:
                if (cClearNotification.isChecked())
                    smsClearNotification(false);
                else
                    smsClearNotification(true);
                break;
            case R.id.rGeneralHipePopupDuringCall:

                if (cPopupDuringCall.isChecked())
                    showPopupDuringCall(false);
                else
                    showPopupDuringCall(true);
                break;
            case R.id.rGeneralPopup:
                if (cPopup.isChecked())
                    smsPopup(false);
                else
                    smsPopup(true);
                break;
            // Only the six rows registered in initialize use this listener, so any other id falls
            // through here without action.
            default:
                break;
        }
    }

    /**
     * Besides storing the flag, the quick popup setter enables or disables the three dependent
     * popup rows through setEnabledOnPopup.
     */
    protected void smsPopup(boolean flag) {
        if (flag) {
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsShowQuickPopup", true);
            edit.commit();
        } else {
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsShowQuickPopup", false);
            edit.commit();
        }

        cPopup.setChecked(flag);
        setEnabledOnPopup(flag);
    }

    /**
     * Updates the On/Off subtitle, commits the notification flag, then syncs the checkbox.
     */
    private void smsNotification(boolean flag) {
        if (flag) {


            tNotificationSubTitle.setText(R.string.settings_general_txt_on);
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsGeneralNotification", true);
            edit.commit();
        } else {

            tNotificationSubTitle.setText(R.string.settings_general_txt_off);
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsGeneralNotification", false);
            edit.commit();
        }

        cNotification.setChecked(flag);
    }

    private void BackgroundThreadSettings(boolean flag) {

        if (flag) {

            tBackgroundSubTitle.setText(R.string.settings_general_txt_on);
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsAppBackground", true);
            edit.commit();
        } else {


            tBackgroundSubTitle.setText(R.string.settings_general_txt_off);
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsAppBackground", false);
            edit.commit();
        }


    }

    /**
     * Same pattern as smsNotification, for the ringtone flag and its subtitle.
     */
    private void smsRingtune(boolean flag) {
        if (flag) {
            tRingtuneSubTitle.setText(R.string.settings_general_txt_on);
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsGeneralRingtune", true);
            edit.commit();
        } else {
            tRingtuneSubTitle.setText(R.string.settings_general_txt_off);
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putBoolean("prefsGeneralRingtune", false);
            edit.commit();
        }

        cRingtune.setChecked(flag);
    }

    /**
     * Paired with reportActivityStart in onStart, so analytics sees one stop for each start of
     * this screen.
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

    /**
     * Toggles the three popup sub-options together: their rows, checkboxes, titles and subtitles.
     * Disabled rows and checkboxes ignore clicks, so their preferences cannot change while the
     * quick popup is off.
     */
    private void setEnabledOnPopup(boolean flag) {
        rClearNotification.setEnabled(flag);
        rPopupOnLockedScreen.setEnabled(flag);
        rPopupDuringCall.setEnabled(flag);
        cPopupDuringCall.setEnabled(flag);
        cClearNotification.setEnabled(flag);
        cPopupOnLockedScreenNotification.setEnabled(flag);
        tPopupDuringCallSubTitle.setEnabled(flag);
        tPopupDuringCallTitle.setEnabled(flag);
        tPopupClearTitle.setEnabled(flag);
        tPopupClearSubTitle.setEnabled(flag);
        tPopupOnLockedScreenTitle.setEnabled(flag);
        tPopupOnLockedScreenSubTitle.setEnabled(flag);
    }

}
