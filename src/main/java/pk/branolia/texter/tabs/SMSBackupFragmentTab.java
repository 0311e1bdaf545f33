/*
 * Lists the SMS backup files found in a chosen folder and lets the user add, import, restore,
 * send, view and delete them. onCreateView builds the views and stores them, the list data and the
 * activity context in static fields, then resolves the backup folder with updateUri. onViewCreated
 * then starts a RefreshBackupListAsyncTask, which reads the leading "count" element of each XML
 * file and rebuilds both the list and the parallel filesPath list. Static methods such as
 * updateList, validateImportedBackupFile and importSMSBackup work on those shared fields, so they
 * depend on onCreateView having run first. On KitKat and later, restoring needs the app to be the
 * default SMS app, so a banner and a dialog lead the user to the system prompt. For unpaid users a
 * native ad is inserted as a list header, which shifts click positions by one.
 */
package pk.branolia.texter.tabs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Telephony.Sms;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.Toolbar.OnMenuItemClickListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.software.shell.fab.ActionButton;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.AddBackupActivity;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.BackupRestoreActivity;
import pk.branolia.texter.activity.BackupViewActivity;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ImportBackupDialog;
import pk.branolia.texter.listadapter.ListViewBackupAdapter;
import pk.branolia.texter.model.BackupModel;
import pk.branolia.texter.settings.BackupSettings;
import pk.branolia.texter.vo.BackupVo;

/**
 * Fragment for the backup tab. It is its own listener for list item clicks, the default-app
 * banner, toolbar menu items and the native ads manager, so those callbacks are all methods of
 * this class.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SMSBackupFragmentTab extends Fragment implements OnItemClickListener, OnClickListener,
        OnMenuItemClickListener, AdListener, NativeAdsManager.Listener {

    public static int count = 0;
    /**
     * The adapter and the backup list are static so the static refresh and import methods can
     * reach them. RefreshBackupListAsyncTask.onPostExecute replaces both each time a listing
     * finishes.
     */
    public static ListViewBackupAdapter adapter;
    public static ArrayList<BackupVo> data;
    public static Toolbar toolbar;
    public static TextView alert;
    /**
     * A new listing cancels this task first if it is still RUNNING, so a stale result does not
     * overwrite a newer one.
     */
    static RefreshBackupListAsyncTask refreshTask;
    public static ListView listView;
    static ProgressBar progressBar;
    /**
     * Holds the hosting activity, set in onCreateView. Static helpers cast it to
     * MaterialNavigationDrawer and use it for dialogs, toasts, strings and media scans, so they
     * fail if called before that assignment.
     */
    static Context context;
    /**
     * The parser is shared by validateImportedBackupFile and the refresh task. Each creates a
     * fresh factory and parser before reading, overwriting these fields.
     */
    static XmlPullParserFactory pullParserFactory;
    static XmlPullParser parser;
    public static TextView tLastBackupDate;
    static TextView tLoading;
    public static String lastBackupDate;
    static TextView tDefaultApp;
    Toolbar parentToolbar;

    static SharedPreferences getPrefs;
    ActionButton actionButton;

    /**
     * Backup folder path, always ending in a slash once updateUri has run. Paths are built both as
     * uri + name and as new File(uri, name), and the concatenated form relies on that trailing
     * slash.
     */
    static String uri = "";

    /**
     * A name must consist entirely of letters, digits, underscore, hyphen or dot. For example,
     * "my_backup.1" matches but "my backup" fails because of the space.
     */
    private static final String FILE_NAME_PATTERN = "[_a-zA-Z0-9\\-\\.]+";
    /**
     * Request code that onActivityResult handles by restoring the pending backup, or by asking
     * again about the default SMS app.
     */
    private static final int DEF_SMS_REQ = 0;
    /**
     * Request code passed with the system change-default-SMS-app intent in setDefault.
     */
    private static final int BACKUP_TAB_APP_DEFAULT = 209;
    private static final int FILE_SELECT_CODE_SMS = 423;

    private Matcher matcher;
    private Pattern pattern;
    /**
     * Name and message count of the backup chosen for restore while the app was not yet the
     * default SMS app. onActivityResult reads them once the user agrees.
     */
    private static String backupNameToSendToIntent = "";
    private static String backupCountToSendToIntent = "";
    private static String currentPackageName = "";

    /**
     * Incremented on every updateList call that starts a listing.
     */
    static int firstResume = 0;
    /**
     * Paths parallel to data after sorting, so the index of a list row is also its index here.
     * showConfirmationDialog relies on this to find the file to delete.
     */
    private static ArrayList<String> filesPath;
    static String playStoreLink="";
    ApplicationState state;

    AlertDialog alertDialog = null;

    /**
     * First visible row seen on the previous scroll callback. The scroll listener compares against
     * it to tell scrolling down from scrolling up.
     */
    int mLastFirstVisibleItem = 0;

    /**
     * Tap counter for the hidden allowance gesture. startMillis marks the first tap of the current
     * series, and 0 means no series has started.
     */
    private int countTap = 0;
    private long startMillis = 0;


    String adMsg = "";
    String adTitle = "";
    String adHtml = "";
    String adImageLink = "";
    String adId = "";
    String adIcon = "";
    String adDownloads = "";


    /**
     * Inflates the tab, wires up the toolbar, list, banner and tap gesture, and stores the views
     * in static fields. The order matters: getPrefs and context must be set before updateUri runs,
     * and the adapter is attached before ads are requested so addNativeAd can use its inflater.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_backup_tab_pager, container, false);
        getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The drawer's own toolbar is hidden while this tab shows its own coloured toolbar.
        // onResume hides it again after other screens.
        parentToolbar = ((MaterialNavigationDrawer) getActivity()).getToolbar();
        parentToolbar.setVisibility(View.GONE);


        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.backup_toolbar_title);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.BackupTabToolbarColor));
        toolbar.setNavigationIcon(R.drawable.ic_action_drawer);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MaterialNavigationDrawer) context).openDrawer();
            }
        });
        toolbar.inflateMenu(R.menu.menu_add_backup);
        toolbar.setOnMenuItemClickListener(this);

        // Records the title of the current drawer section in preferences under
        // "lastSectionTitleName".
        SharedPreferences.Editor edit = getPrefs.edit();
        edit.putString("lastSectionTitleName", ((MaterialNavigationDrawer) getActivity()).getCurrentSection().getTitle().toString());
        edit.commit();
        listView = (ListView) rootView.findViewById(R.id.listBackup);
        alert = (TextView) rootView.findViewById(R.id.tBackupAlert);
        tLastBackupDate = (TextView) rootView.findViewById(R.id.tBackupDate);
        listView.setOnItemClickListener(this);

        tLoading = (TextView) rootView.findViewById(R.id.tMessageLoading);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);

        tDefaultApp = (TextView) rootView.findViewById(R.id.tDefaultApp);
        tDefaultApp.setOnClickListener(this);
        tDefaultApp.setBackgroundColor(getResources().getColor(R.color.BackupTabToolbarColor));

        // Compiled once here; isValidBackupName reuses it for every name check.
        pattern = Pattern.compile(FILE_NAME_PATTERN);
        data = new ArrayList<BackupVo>();
        filesPath = new ArrayList<String>();
        // context is assigned before updateUri because updateUri uses it for file paths, scans and
        // navigation.
        context = getActivity();
        updateUri();

        // ten taps within three seconds raise the number of allowed backups
        tLastBackupDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean handled = false;
                int eventaction = event.getAction();
                switch (eventaction) {

                    case MotionEvent.ACTION_DOWN:
                        long time = System.currentTimeMillis();

                        // A series restarts when more than 3000 ms have passed since its first
                        // tap, not since the previous tap. With taps every 400 ms, the tenth tap
                        // lands 3600 ms after the first, so the series restarts and no reward is
                        // given.
                        if (startMillis == 0 || (time - startMillis > 3000)) {
                            startMillis = time;
                            countTap = 1;
                        } else {
                            ++countTap;
                        }

                        // On the tenth tap the stored allowance rises by 5, defaulting to 5. For
                        // example 5 becomes 10, which is written to preferences and to
                        // ApplicationState.allowed_backups so the limit checks see it at once.
                        if (countTap == 10) {
                            int increment = 5;
                            int previousBackups = getPrefs.getInt("allowed_backups", 5);
                            SharedPreferences.Editor edit = getPrefs.edit();
                            edit.putInt("allowed_backups", previousBackups + increment);
                            edit.commit();
                            ApplicationState.allowed_backups = previousBackups + increment;
                            Toast.makeText(context, context.getString(R.string.backup_toast_msg_allowed) + (previousBackups + increment), Toast.LENGTH_LONG).show();
                            // The rewarding tap becomes tap 1 of a new series, so another ten
                            // quick taps are needed for the next increase.
                            startMillis = time;
                            countTap = 1;
                        }
                        // Returning true for ACTION_DOWN consumes the touch; every other action
                        // falls through with false.
                        handled = true;
                        break;

                    default:
                        break;
                }

                return handled;
            }
        });

        actionButton = (ActionButton) rootView.findViewById(R.id.fab_activity_action_button);


        // Hides the floating add button while the list scrolls down and shows it again when it
        // scrolls up.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The index going from 3 to 5 means scrolling down, so the button hides. Going
                // from 5 to 2 shows it. An unchanged index leaves the button as it is.
                if (firstVisibleItem > mLastFirstVisibleItem) {
                    actionButton.hide();
                } else if (firstVisibleItem < mLastFirstVisibleItem) {
                    actionButton.show();
                }
                mLastFirstVisibleItem = firstVisibleItem;

            }
        });
        // Before KitKat there is no default SMS app, so the banner stays in its layout state. From
        // KitKat on, it is shown when another package is the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String myPackageName = getActivity().getPackageName();
            if (!myPackageName.equals(Sms.getDefaultSmsPackage(getActivity()))) {
                tDefaultApp.setVisibility(View.VISIBLE);
            }
        }


        // Starts with the empty data list; the refresh task later swaps in a new adapter with the
        // loaded backups.
        adapter = new ListViewBackupAdapter(context, android.R.layout.simple_list_item_1, R.layout.row_list_backup, data);
        listView.setAdapter(adapter);

        // Any failure while setting up ads is ignored so the tab still opens.
        try {
            LoadAdds(rootView);
        } catch (Exception e) {
        }




        return rootView;
    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onAdsLoaded() {
        // Called once the manager has finished loading. The ad's own listener is cleared, and it
        // is shown as a list header through addNativeAd.
        NativeAd ad=listNativeAdsManager.nextNativeAd();
        ad.setAdListener(null);
        addNativeAd(ad);
    }

    @Override
    public void onAdError(AdError adError) {

    }

    /**
     * Shows a native ad as the list header. A previously shown ad is unregistered first so it
     * stops tracking its old view. The adapter is detached while the header is added and then
     * attached again, because older platforms only accept header views before setAdapter.
     */
    public synchronized void addNativeAd(NativeAd ad)
    {
        if (ad != null) {
            // Unregistering before replacing keeps only one ad bound to a view at a time.
            if (this.ad != null) {
                this.ad.unregisterView();
                this.ad = null;
            }


            this.ad = ad;
            // Uses the list adapter's inflater, so the adapter must already exist; onCreateView
            // creates it before requesting ads.
            View adView= this.adapter.mFactory.inflate(R.layout.ad_list, null);
            inflateAd(ad, adView);


            if (adView != null) {
                // Both branches end with the new view as a visible header and the adapter attached
                // again. onItemClick then subtracts 1 from positions whenever a header exists.
                if(listView.getHeaderViewsCount()>0)
                {
                    listView.removeHeaderView(adView);
                    adView.setVisibility(View.VISIBLE);
                    listView.setAdapter(null);
                    listView.addHeaderView(adView);
                    listView.setAdapter(this.adapter);
                }
                else
                {
                    adView.setVisibility(View.VISIBLE);
                    listView.setAdapter(null);
                    listView.addHeaderView(adView);
                    listView.setAdapter(this.adapter);
                }
                final ImageView nativeAdIcon= (ImageView) adView.findViewById(R.id.native_ad_icon);
                ViewTreeObserver vto = nativeAdIcon.getViewTreeObserver();
                // The icon is resized only after a layout pass, once it holds a drawable. If
                // getImage throws, for example because no bitmap has arrived yet, the listener
                // stays registered and tries again on the next layout.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            getImage(nativeAdIcon);
                            nativeAdIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        }
                        catch(Exception e){}


                    }

                });


            }
        }
    }
    /**
     * Fills the ad row: it clears four status icons in the row layout to transparent, sets title,
     * body and an "Ad" label, starts the icon download, and registers the whole view so a click
     * anywhere on it counts for the ad.
     */
    private void inflateAd(NativeAd nativeAd, View adView) {
        ImageView muteNotificationFA = (ImageView) adView.findViewById(R.id.muteNotificationFA);
        ImageView iErrorrFA = (ImageView) adView.findViewById(R.id.iErrorrFA);
        ImageView iUnreadFA = (ImageView) adView.findViewById(R.id.iUnreadFA);
        ImageView mms_iconFA = (ImageView) adView.findViewById(R.id.mms_iconFA);

        // The four status icons are blanked so only ad content shows in the row.
        muteNotificationFA.setImageResource(android.R.color.transparent);
        iErrorrFA.setImageResource(android.R.color.transparent);
        iUnreadFA.setImageResource(android.R.color.transparent);
        mms_iconFA.setImageResource(android.R.color.transparent);


        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        TextView sponsoredTextView = (TextView) adView.findViewById(R.id.native_ad_social_context);
        sponsoredTextView.setText("Ad");
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());


        // The icon stays GONE while it downloads; getImage makes it visible after resizing.
        nativeAdIcon.setVisibility(View.GONE);
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);


        // Register the whole ad view to listen for clicks.

        nativeAd.registerViewForInteraction(adView);
    }



    /**
     * Copies the icon's bitmap into a new bitmap of the same size and config, resizes it with
     * Common.getImageResize, and shows it. It throws if the drawable is not a BitmapDrawable or is
     * null, which addNativeAd's layout listener catches.
     */
    public void getImage(final ImageView imageView) {

        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        // Drawing onto a canvas needs a mutable bitmap, so a blank one of the same width, height
        // and config is created and the source is drawn onto it at 0,0.
        Bitmap bitmapImg = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(bitmapImg);
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmapImg = Common.getImageResize(bitmapImg, context);
        imageView.setImageBitmap(bitmapImg);

        // The icon is made visible 100 ms later on the main thread, after the resized bitmap is
        // set.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.setVisibility(View.VISIBLE);
            }
        }, 100);

    }

    /**
     * Styles the floating add button and starts the first listing. This runs after onCreateView,
     * so actionButton and the static views are already set.
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        actionButton.setButtonColor(getResources().getColor(R.color.BackupTabToolbarColor));
        actionButton.setButtonColorPressed(getResources().getColor(R.color.BackupTabColor));
        actionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_new));
        actionButton.setHideAnimation(ActionButton.Animations.ROLL_TO_DOWN);
        actionButton.setShowAnimation(ActionButton.Animations.ROLL_FROM_DOWN);

        actionButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                boolean flagCount = false;


                // checkSettings runs before isPaid and allowed_backups are read. Paid users are
                // never limited.
                ApplicationState.checkSettings();

                if (ApplicationState.isPaid) {
                    flagCount = true;
                } else {

                    // An unpaid user with allowed_backups 5 and 5 listed backups gets the limit
                    // toast and no dialog; with 4 listed, the name dialog opens.
                    if (data.size() >= ApplicationState.allowed_backups) {
                        Toast.makeText(getActivity(), R.string.backup_toast_msg_allowed_limit, Toast.LENGTH_LONG).show();
                    } else {
                        flagCount = true;
                    }

                }
                if (flagCount) {
                    // The chosen name, the type "sms" and the current folder go to
                    // AddBackupActivity, which creates the backup.
                    showInputDialogForBackupName(new PromptRunnable() {
                        @Override
                        public void run() {
                            String value = getValue();
                            Intent intent2 = new Intent(getActivity(), AddBackupActivity.class);
                            intent2.putExtra("name", value);
                            intent2.putExtra("type", "sms");
                            intent2.putExtra("uri", uri);
                            startActivity(intent2);

                        }
                    });
                }
            }

        });

        // updating list on activity created

        if (uri != null && !uri.equalsIgnoreCase("")) {
            tLoading.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // Nothing is listed when updateUri left the folder empty; otherwise loading indicators
            // show until onPostExecute hides them.
            refreshTask = new RefreshBackupListAsyncTask(getActivity(), 1);
            refreshTask.execute(uri);

        }

    }

    /**
     * Returns true only when the whole name matches FILE_NAME_PATTERN. Because matches() is used
     * rather than find(), a single character outside the pattern rejects the name.
     */
    public boolean isValidBackupName(final String target) {
        matcher = pattern.matcher(target);
        return matcher.matches();
    }

    /**
     * Opens ImportBackupDialog; onMenuItemClick calls this only after the backup-count limit check
     * passes.
     */
    private void showImportDialog() {


        Intent intent = new Intent(getActivity().getBaseContext(), ImportBackupDialog.class);
        startActivity(intent);


    }

    /**
     * Opens the system prompt to make this app the default SMS app, and does nothing if it already
     * is. The request goes through the hosting activity with BACKUP_TAB_APP_DEFAULT, so the result
     * arrives at the activity.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setDefault(Context context) {
        String myPackageName = context.getPackageName();
        if (!myPackageName.equals(Sms.getDefaultSmsPackage(context))) {
            // app is not default, ask to make it the default SMS app
            Intent setSmsAppIntent = new Intent(Sms.Intents.ACTION_CHANGE_DEFAULT);
            setSmsAppIntent.putExtra(Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
            getActivity().startActivityForResult(setSmsAppIntent, BACKUP_TAB_APP_DEFAULT);
        }
    }

    /**
     * Non-cancellable question about becoming the default SMS app. "Yes" calls setDefault and "No"
     * only closes the dialog. From Lollipop on, the material light alert theme is used.
     */
    public void showSMSAppDialog() {
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setTitle(R.string.backup_dailog_title_app_name)

                .setMessage(R.string.backup_dailog_txt_set_default)
                .setCancelable(false)
                .setNegativeButton(R.string.backup_btn_no, new DialogInterface.OnClickListener() {
                    @SuppressLint("CommitPrefEdits")
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.backup_btn_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        setDefault(getActivity());

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only DEF_SMS_REQ is handled; every other request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case DEF_SMS_REQ:
                boolean isDefault = false;
                // Any result other than RESULT_OK counts as refusal and shows the default-app
                // dialog again. RESULT_OK starts the restore with the pending name and count.
                if (resultCode == Activity.RESULT_OK) {
                    isDefault = true;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    isDefault = false;
                }

                if (isDefault) {
                    Intent intent = new Intent(getActivity(), BackupRestoreActivity.class);
                    intent.putExtra("name", backupNameToSendToIntent);
                    intent.putExtra("count", backupCountToSendToIntent);
                    intent.putExtra("type", "sms");
                    intent.putExtra("currentPackageName", currentPackageName);
                    intent.putExtra("uri", uri);
                    startActivity(intent);

                } else {
                    showSMSAppDialog();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Accepts an imported file only if its name ends in ".xml" and its first "count" element has
     * backup_type "sms". Such a file is copied into the backup folder by importSMSBackup; every
     * other outcome shows the generic import error dialog.
     */
    public static void validateImportedBackupFile(File file) {
        boolean flag = false;


        // The extension check is case-sensitive, so "backup.XML" is rejected before any parsing.
        if (file.getName().endsWith(".xml")) {

            BackupVo currentMessage = null;
            try {
                pullParserFactory = XmlPullParserFactory.newInstance();
                parser = pullParserFactory.newPullParser();
                try {
                    InputStream in_s = new FileInputStream(file.getPath());
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    parser.setInput(in_s, null);

                    int eventType = 0;
                    try {
                        eventType = parser.getEventType();
                    } catch (XmlPullParserException e) {
                    }

                    // Walks events until the first "count" start tag or the end of the document.
                    // Only that element's attributes are read, so the rest of a large file is
                    // never parsed.
                    while (true) {
                        if (eventType == XmlPullParser.END_DOCUMENT) {
                            break;
                        }
                        String name = null;
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                name = parser.getName();
                                // The entry's name comes from the imported file's name, not from
                                // the XML. The counts, date and type come from attributes of the
                                // "count" element.
                                if (name.equalsIgnoreCase("count")) {
                                    currentMessage = new BackupVo();
                                    currentMessage.setbackupName(file.getName());
                                    currentMessage
                                            .setMessageCount(parser.getAttributeValue(null, "message_count"));
                                    currentMessage.setconversationCount(parser.getAttributeValue(null,
                                            "conversation_count"));
                                    currentMessage.setBackupDate(parser.getAttributeValue(null, "date"));
                                    currentMessage.setBackupType(parser.getAttributeValue(null, "backup_type"));
                                    flag = true;
                                }
                                break;
                        }

                        // A parse or read error ends the walk as if the document had ended,
                        // leaving flag false unless a "count" element was already read.
                        try {
                            eventType = parser.next();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                            eventType = XmlPullParser.END_DOCUMENT;
                        } catch (IOException e) {
                            e.printStackTrace();
                            eventType = XmlPullParser.END_DOCUMENT;
                        }

                        // Stops right after the step that found "count", so later events are
                        // skipped.
                        if (flag) {
                            break;
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            // The type comparison ignores case, so "SMS" and "sms" both pass.
            if (flag) {
                if (currentMessage.getBackupType().equalsIgnoreCase("sms")) {
                    if (currentMessage.getBackupName() != null) {

                        importSMSBackup(currentMessage.getBackupName(), file);
                    } else {
                        showErrorDialog(context.getString(R.string.backup_dailog_txt_error_importing));
                    }
                } else {
                    showErrorDialog(context.getString(R.string.backup_dailog_txt_error_importing));
                }
            } else {
                showErrorDialog(context.getString(R.string.backup_dailog_txt_error_importing));
            }
        } else {
            showErrorDialog(context.getString(R.string.backup_dailog_txt_error_importing));
        }
    }

    /**
     * Copies the file into the backup folder under backupName unless a listed backup already has
     * that name, comparing without case, so "Backup.xml" clashes with "backup.xml". After copying,
     * it scans the new file, shows a toast and relists without resolving the folder again. Any
     * exception shows the generic import error.
     */
    public static void importSMSBackup(String backupName, File file) {

        try {
            File f = new File(uri, backupName);
            boolean flagSameFileName = true;

            // The check runs against the in-memory list, so a file added since the last listing is
            // not seen.
            for (BackupVo vo : data) {
                if (vo.getBackupName().equalsIgnoreCase(backupName)) {
                    flagSameFileName = false;
                }
            }

            if (flagSameFileName) {
                // Common.copy writes to the folder held in uri at the time of the call.
                Common.copy(file, f);
                MediaScannerConnection.scanFile(context.getApplicationContext(),
                        new String[]{f.getPath().toString()}, null, null);
                Toast.makeText(context.getApplicationContext(), R.string.backup_toast_successfully_imported, Toast.LENGTH_SHORT).show();

                // updating list after import
                updateList(false);


            } else {
                showErrorDialog(context.getString(R.string.backup_dailog_import_error_already_same_name_exists));
            }
        } catch (Exception e) {
            showErrorDialog(context.getString(R.string.backup_dailog_txt_error_importing));
        }

    }

    /**
     * Shows an error using the import popup layout with the title "Error" and only the OK button.
     * It needs the static context, so it cannot be used before onCreateView.
     */
    private static void showErrorDialog(String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.import_backup_popup);

        TextView title = (TextView) dialog.findViewById(R.id.tTitle);
        title.setText("Error");

        TextView mess = (TextView) dialog.findViewById(R.id.tText);
        mess.setText(message);

        TextView Save = (TextView) dialog.findViewById(R.id.tOk);
        Save.setText(R.string.backup_btn_ok);
        Save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView cancel = (TextView) dialog.findViewById(R.id.tCancel);
        // The cancel button is hidden, so OK is the only way to close the dialog from its buttons.
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens a bottom dialog with the tapped backup's details and four actions: restore, delete,
     * send and view. The adapter position is first converted to an index into data.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

         // With an ad header, adapter position 0 is the ad. Tapping the first backup gives 1,
         // which becomes index 0.
         if(listView.getHeaderViewsCount()>0)
        {
            pos=pos-1;
        }


        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.options_backup, null);

        // The dialog sits at the bottom of the screen at full width and wraps its content height.
        // The width is set through copied window attributes after setContentView.
        final Dialog alertDialogBuilder = new Dialog(getActivity(), R.style.DialogSlideAnim);
        alertDialogBuilder.getWindow().setGravity(Gravity.BOTTOM);
        alertDialogBuilder.setContentView(promptsView);
        alertDialogBuilder.setCancelable(true);


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialogBuilder.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialogBuilder.getWindow().setAttributes(lp);



        RelativeLayout rRestore = (RelativeLayout) promptsView.findViewById(R.id.rRestore);


        // bVo and position are captured by all four action listeners, so each action works on the
        // backup that was tapped.
        final BackupVo bVo = data.get(pos);
        TextView tName = (TextView) promptsView.findViewById(R.id.TbackupName);
        TextView tDate = (TextView) promptsView.findViewById(R.id.TMessageTime);
        TextView tMsgCount = (TextView) promptsView.findViewById(R.id.TMessagesCount);
        TextView tConversationCount = (TextView) promptsView.findViewById(R.id.TconversationCount);

        tName.setText(bVo.getBackupName());
        // Common.checkDayString formats the stored backup date for display.
        String dateString = Common.checkDayString(bVo.getBackupDate(), 0, context);
        tDate.setText(dateString);
        tMsgCount.setText(bVo.getMessageCount());
        tConversationCount.setText(bVo.getConversationCount());

        // Restore starts BackupRestoreActivity with the backup name, message count, type "sms" and
        // folder.
        rRestore.setOnClickListener(new OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String myPackageName = getActivity().getApplicationContext().getPackageName();
                    // If another app is the default SMS app, the name and count are stored for
                    // onActivityResult and the default-app dialog is shown. In this branch the
                    // options dialog stays open.
                    if (!myPackageName.equals(Sms.getDefaultSmsPackage(getActivity().getApplicationContext()))) {

                        backupCountToSendToIntent = bVo.getMessageCount();
                        backupNameToSendToIntent = bVo.getBackupName();
                        showSMSAppDialog();

                    } else {
                        Intent intent = new Intent(getActivity(), BackupRestoreActivity.class);
                        intent.putExtra("name", bVo.getBackupName());
                        intent.putExtra("count", bVo.getMessageCount());
                        intent.putExtra("type", "sms");
                        intent.putExtra("uri", uri);
                        startActivity(intent);
                        alertDialogBuilder.dismiss();

                    }
                } else {
                    Intent intent = new Intent(getActivity(), BackupRestoreActivity.class);
                    intent.putExtra("name", bVo.getBackupName());
                    intent.putExtra("count", bVo.getMessageCount());
                    intent.putExtra("type", "sms");
                    intent.putExtra("uri", uri);
                    startActivity(intent);
                    alertDialogBuilder.dismiss();

                }
            }
        });

        // Delete goes through a confirmation dialog carrying the list index, which selects the
        // matching file path in filesPath.
        RelativeLayout rArchive = (RelativeLayout) promptsView.findViewById(R.id.rArchive);
        final int position = pos;
        rArchive.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showConfirmationDialog(getActivity().getString(R.string.backup_dailog_title_delete_backup), getActivity().getString(R.string.backup_dailog_txt_sure_to_del) + bVo.getBackupName() + "\"", position, bVo);
                alertDialogBuilder.dismiss();
            }


        });

        RelativeLayout rSend = (RelativeLayout) promptsView.findViewById(R.id.rSend);

        // Send attaches the backup and the sms.xsl stylesheet to a multi-file send intent. Both
        // are first placed in the shared external folder so the file URIs point there.
        rSend.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                sendIntent.setType("*/*");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "TEXTER, Backup file");
                ArrayList<Uri> uris = new ArrayList<>();
                File f = new File(uri + bVo.getBackupName());
                AssetManager assetManager = getActivity().getApplicationContext().getAssets();
                InputStream input = null;
                // the stylesheet from the assets is written next to the backups if missing
                if (!new File(uri + "sms.xsl").exists()) {
                    try {
                        input = assetManager.open("sms.xsl");


                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The asset is read one byte at a time through a 1024-byte buffered stream
                    // into a growing byte buffer. It is then written in one call to sms.xsl inside
                    // the backup folder.
                    BufferedInputStream bis = new BufferedInputStream(input, 1024);
                    ByteArrayBuffer baf = new ByteArrayBuffer(1024);
                    int current = 0;
                    try {
                        while ((current = bis.read()) != -1) {
                            baf.append((byte) current);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    byte[] bitmapdata = baf.toByteArray();
                    FileOutputStream fos = null;

                    // The stylesheet is written into the backup folder and scanned, so the copy
                    // step below can take it from uri + "sms.xsl".
                    File destFile = new File(uri, "sms.xsl");

                    try {
                        fos = new FileOutputStream(destFile);

                        fos.write(bitmapdata);
                        MediaScannerConnection.scanFile(getActivity().getApplicationContext(),
                                new String[]{destFile.getPath().toString()}, null, null);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                    } catch (IOException e) {
                    }
                }

                // If the backup file is gone, for example after deletion elsewhere, the user gets
                // a toast instead of a send chooser.
                if (f.exists()) {
                    int MY_PERMISSIONS_REQUEST_READ_STORAGE = 12345;


                    // requestPermissions returns at once without waiting for an answer, and the
                    // copies below run in the same click.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_STORAGE);

                    // The folder is created if needed, and the base path ends with a slash so file
                    // names can be appended.
                    String externalDirBasePath = Environment.getExternalStorageDirectory().getPath();
                    File externalDir = new File(externalDirBasePath + "/TEXTER");
                    externalDir.mkdirs();
                    externalDirBasePath = externalDirBasePath + "/TEXTER/";
                    // backups already in the shared folder are sent from there: copying a file onto itself empties it
                    if (!externalDirBasePath.equals(uri)) {
                    File Filedir = new File(externalDirBasePath + "sms.xsl");
                    Filedir.delete();
                    copyFile(f.getAbsolutePath(), externalDirBasePath + f.getName());
                    copyFile(uri + "sms.xsl", externalDirBasePath + "sms.xsl");
                    }
                    // Both attachments use file URIs in the shared folder, whether or not the
                    // files were copied there.
                    uris.add(Uri.parse("file://" + externalDirBasePath + f.getName()));
                    uris.add(Uri.parse("file://" + externalDirBasePath + "sms.xsl"));

                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getString(R.string.backup_intent_put_msg_attachment));
                    startActivity(Intent.createChooser(sendIntent, "Send backup using:"));
                    alertDialogBuilder.dismiss();

                } else {
                    // The dialog closes in both outcomes.
                    alertDialogBuilder.dismiss();
                    Toast.makeText(getActivity().getApplicationContext(), R.string.backup_toast_removed_already, Toast.LENGTH_LONG).show();

                }

            }
        });


        RelativeLayout rView = (RelativeLayout) promptsView.findViewById(R.id.rView);

        // View opens BackupViewActivity with the name, folder and type of the backup.
        rView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BackupViewActivity.class);
                intent.putExtra("name", bVo.getBackupName());
                intent.putExtra("uri", uri);
                intent.putExtra("type", "sms");
                startActivity(intent);
                alertDialogBuilder.dismiss();
            }
        });
        alertDialogBuilder.show();

    }

    /**
     * Copies from one path to another in 1444-byte chunks, writing exactly the bytes each read
     * returns. It returns true when the source does not exist, without writing anything, and false
     * only when an exception occurs.
     */
    public boolean copyFile(String from, String to) {
        try {
            File oldfile = new File(from);
            if (oldfile.exists()) {
                int bytesum = 0;
                int byteread = 0;
                InputStream inStream = new FileInputStream(from);

                FileOutputStream fs = new FileOutputStream(to);
                byte[] buffer = new byte[1444];

                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread;

                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
            // Reached both after a full copy and when the source was missing.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows a yes/no dialog for deleting a backup. Yes removes the record through BackupModel,
     * deletes the file at filesPath[position], scans the deleted path and relists the folder.
     */
    public void showConfirmationDialog(String messageTitle, String message, final int position, final BackupVo bVo) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.import_backup_popup);

        TextView title = (TextView) dialog.findViewById(R.id.tTitle);
        title.setText(messageTitle);

        TextView mess = (TextView) dialog.findViewById(R.id.tText);
        mess.setText(message);

        TextView Save = (TextView) dialog.findViewById(R.id.tOk);
        Save.setText(R.string.dailog_btn_yes);
        Save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BackupModel bm = new BackupModel(getActivity());
                // The record is removed by backup id before the file is deleted, and the success
                // toast shows whether or not the file deletion works.
                bm.RemoveBackup(bVo.getBackupId());
                Toast.makeText(
                        getActivity(),
                        getActivity().getString(R.string.backup_txt_backup) + bVo.getBackupName()
                                + getActivity().getString(R.string.backup_txt_deleted_successfully), Toast.LENGTH_LONG)
                        .show();

                try {
                    // Any exception here, such as an index outside filesPath, is printed and the
                    // flow continues to the refresh.
                    File file = new File(filesPath.get(position));
                    String filePath = file.getPath();
                    boolean deleted = file.delete();
                    if (deleted) {
                        MediaScannerConnection.scanFile(getActivity(),
                                new String[]{file.getPath().toString()}, null, null);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (uri != null && !uri.equalsIgnoreCase("")) {
                    // A running listing is cancelled so its result cannot restore the deleted
                    // entry.
                    if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
                        refreshTask.cancel(true);
                    }
                    // Loading type 0 marks this refresh as coming from a deletion; updateList and
                    // onViewCreated pass 1.
                    refreshTask = new RefreshBackupListAsyncTask(getActivity(), 0);
                    tLoading.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    refreshTask.execute(uri);
                }
                dialog.dismiss();
            }
        });
        // Cancel only closes the dialog; nothing is deleted.
        TextView cancel = (TextView) dialog.findViewById(R.id.tCancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Prompts for a backup name and calls postrun with it once it passes isValidBackupName.
     * Nothing happens when the fragment is not attached to an activity.
     */
    public void showInputDialogForBackupName(final PromptRunnable postrun) {
        if (getActivity() != null) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.apn_settings_dailog);

            TextView title = (TextView) dialog.findViewById(R.id.dialogApnTitletxt);
            title.setText(R.string.backup_dailog_title_backup_name);


            final EditText userInput = (EditText) dialog.findViewById(R.id.dailog_apn_et);


            // Gives the field the callback from ApplicationState for the text-selection action
            // mode.
            userInput.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);

            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);


            // The default name is a prefix string plus the current time as year-month-day
            // hour:minute. The space becomes a hyphen and the colon a dot, so the date part itself
            // fits FILE_NAME_PATTERN.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String dateSystem = df.format(Calendar.getInstance().getTime());
            dateSystem = dateSystem.replace(" ", "-");
            dateSystem = dateSystem.replace(":", ".");

            userInput.setText(context.getString(R.string.backup_txt_backiup) + dateSystem);

            // Forces the soft keyboard to toggle and then asks it to hide for the input's window.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
            TextView Save = (TextView) dialog.findViewById(R.id.dialogApnButtonOK);
            Save.setText(context.getString(R.string.backup_btn_ok));
            Save.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    // An empty field closes the dialog without a callback. An invalid name shows a
                    // toast and also closes the dialog, so the user must start over.
                    if (userInput.getText().length() > 0) {
                        if (isValidBackupName(userInput.getText().toString())) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);

                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                            dialog.dismiss();
                            postrun.setValue(userInput.getText().toString());
                            postrun.run();
                            return;
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), R.string.backup_toast_invalid,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    // Reached for an empty or invalid name; a valid name returns earlier.
                    dialog.dismiss();
                }
            });
            TextView cancel = (TextView) dialog.findViewById(R.id.dialogApnButtonCencel);
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Carries the entered name from the dialog to the code that handles it. Callers override run,
     * and setValue is called before run so getValue returns the name.
     */
    class PromptRunnable implements Runnable {
        private String value;

        void setValue(String inValue) {
            value = inValue;
        }

        String getValue() {
            return value;
        }

        @Override
        public void run() {
            run();
        }
    }

    /**
     * Sets uri to the backup folder chosen in preferences. The internal flag wins, then the
     * external flag (default true), then the custom path. The chosen folder is created through a
     * probe path named sms.xml, which is then deleted. If that fails, or external storage is not
     * mounted, the user gets a toast, BackupSettings opens and the drawer switches to the inbox
     * section.
     */
    public static void updateUri() {
        // The internal option is the app's files directory plus "/TEXTER/".
        if (getPrefs.getBoolean("prefBackupPathInternal", false)) {
            try {
                uri = context.getFilesDir() + "/TEXTER/";
                File file = new File(uri, "sms.xml");
                // mkdirs creates the missing folders along the probe path, and the probe is
                // deleted afterwards. An IOException from createNewFile is the failure signal.
                file.mkdirs();
                file.createNewFile();
                MediaScannerConnection.scanFile(context,
                        new String[]{uri, "sms.xml"}, null, null);
                file.delete();
            } catch (IOException e) {
                // On failure uri keeps its previous value, so callers still see an older folder or
                // an empty string.
                Toast.makeText(context.getApplicationContext(), R.string.backup_toast_msg_path, Toast.LENGTH_LONG).show();
                e.printStackTrace();
                Intent intent1 = new Intent(context, BackupSettings.class);
                context.startActivity(intent1);
                ((MaterialNavigationDrawer) context).setSection(((MaterialNavigationDrawer) context).getSectionByTitle("Inbox"));
            }
        } else if (getPrefs.getBoolean("prefBackupPathExternal", true)) {
            // Writes the internal flag as false, matching the external branch the code is in.
            SharedPreferences.Editor editor = getPrefs.edit();
            editor.putBoolean("prefBackupPathInternal", false);
            editor.commit();

            // External storage counts as usable only when its state is exactly MEDIA_MOUNTED;
            // read-only media take the no-storage branch.
            Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);

            if (isSDPresent) {
                try {
                    uri = Environment.getExternalStorageDirectory() + "/TEXTER/";
                    File file = new File(uri, "sms.xml");
                    file.mkdirs();
                    file.createNewFile();
                    MediaScannerConnection.scanFile(context,
                            new String[]{uri, "sms.xml"}, null, null);
                    file.delete();

                } catch (IOException e) {
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.backup_toast_msg_path), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    Intent intent1 = new Intent(context, BackupSettings.class);
                    context.startActivity(intent1);
                    ((MaterialNavigationDrawer) context).setSection(((MaterialNavigationDrawer) context).getSectionByTitle("Inbox"));
                }
            } else {
                Toast.makeText(context.getApplicationContext(), R.string.backup_toast_msg_external_storage, Toast.LENGTH_LONG).show();
                Intent intent1 = new Intent(context, BackupSettings.class);
                context.startActivity(intent1);
                ((MaterialNavigationDrawer) context).setSection(((MaterialNavigationDrawer) context).getSectionByTitle(context.getString(R.string.backup_title_inbox)));

            }
        } else {
            // The custom path is read as stored, defaulting to an empty string when the preference
            // is unset.
            uri = getPrefs.getString("prefBackupPathCustom", "");
            // A slash is appended when missing, so "/sdcard/backups" becomes "/sdcard/backups/"
            // and uri + name forms a proper path.
            if (!uri.endsWith("/")) {
                uri = uri + "/";
            }
            try {
                File file = new File(uri, "sms.xml");
                file.mkdirs();
                file.createNewFile();
                MediaScannerConnection.scanFile(context,
                        new String[]{uri, "sms.xml"}, null, null);
                file.delete();
            } catch (IOException e) {
                Toast.makeText(context.getApplicationContext(), context.getString(R.string.backup_toast_msg_path), Toast.LENGTH_LONG).show();
                e.printStackTrace();
                Intent intent1 = new Intent(context, BackupSettings.class);
                context.startActivity(intent1);
                ((MaterialNavigationDrawer) context).setSection(((MaterialNavigationDrawer) context).getSectionByTitle("Inbox"));
            }
        }
    }

    /**
     * Relists the backup folder, first resolving it again when isUpdateUri is true. A running
     * listing is cancelled, and the list is hidden behind the loading indicators until the new
     * task's onPostExecute. Nothing happens when the folder is empty.
     */
    public static void updateList(boolean isUpdateUri) {

        if (isUpdateUri) {
            updateUri();
        }
        if (uri != null && !uri.equalsIgnoreCase("")) {
            if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
                refreshTask.cancel(true);
            }

            firstResume = firstResume + 1;
            // The list stays hidden until onPostExecute shows it, and only when at least one
            // backup is found.
            listView.setVisibility(View.GONE);
            tLoading.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            refreshTask = new RefreshBackupListAsyncTask(context, 1);
            refreshTask.execute(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);


    }

    /**
     * Dismisses the alertDialog field if it holds a dialog, so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * true means this app is the default SMS app, which hides the banner; false shows it.
     */
    public static void updateDefaultText(boolean flag) {
        if (flag) {
            tDefaultApp.setVisibility(View.GONE);
        } else {
            tDefaultApp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a click on the default-app banner is handled; it calls setDefault to open the system
     * prompt.
     */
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
     * Hides the drawer toolbar again and refreshes the banner, since the default SMS app may have
     * changed while the user was away.
     */
    @Override
    public void onResume() {
        super.onResume();

        parentToolbar.setVisibility(View.GONE);
        if (ApplicationState.isAppDefault(getActivity())) {
            tDefaultApp.setVisibility(View.GONE);
        } else {
            tDefaultApp.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Handles the toolbar's import item and returns false for every other item, so those are not
     * reported as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        boolean flagSuccess = true;
        switch (item.getItemId()) {
            case R.id.ImportBackup:

                boolean flagCountt = false;


                ApplicationState.checkSettings();

                if (ApplicationState.isPaid) {
                    flagCountt = true;
                } else {

                    // Same limit as the add button. For an unpaid user with allowed_backups 5, a
                    // fifth listed backup blocks importing a sixth.
                    if (data.size() >= ApplicationState.allowed_backups) {
                        Toast.makeText(getActivity(), context.getString(R.string.backup_toast_msg_allowed_limit), Toast.LENGTH_LONG).show();
                    } else {
                        flagCountt = true;
                    }

                }
                if (flagCountt) {
                    showImportDialog();
                }

                break;
            default:
                flagSuccess = false;
                break;
        }
        return flagSuccess;
    }

    /**
     * Lists backups off the main thread. doInBackground reads the summary of every file in the
     * folder, and onPostExecute replaces data, filesPath and the adapter on the main thread. It is
     * static, so it reaches the fragment's views only through the static fields.
     */
    public static class RefreshBackupListAsyncTask extends AsyncTask<String, Integer, ArrayList<BackupVo>> {
        Context context;
        String uriString;
        int loadingType = 0;

        public RefreshBackupListAsyncTask(Context context, int loading) {
            super();
            this.context = context;
            this.loadingType = loading;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * A null result, which comes from a cancelled task, leaves the list untouched. The loading
         * indicators are hidden either way.
         */
        @Override
        protected void onPostExecute(ArrayList<BackupVo> result) {
            super.onPostExecute(result);
            if (result != null) {
                data = new ArrayList<>();
                data.addAll(result);
                if (data.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    tLastBackupDate.setVisibility(View.VISIBLE);
                    // The last-backup text comes from the "lastbackupDateSMS" preference and falls
                    // back to "no backup yet".
                    String prefs = PreferenceManager.getDefaultSharedPreferences(context).getString("lastbackupDateSMS", "no backup yet");
                    tLastBackupDate.setText(context.getString(R.string.backup_txt_last_backup) + prefs);
                    alert.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                } else {
                    tLastBackupDate.setVisibility(View.GONE);
                    alert.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                // Sorted with BackupVo's natural order before filesPath is rebuilt, so both lists
                // share indices.
                Collections.sort(data);
                // filesPath gets the stored path of every entry, including those that were not
                // typed sms.
                filesPath = new ArrayList<String>();
                filesPath.clear();
                for (BackupVo backupVo : data) {
                    filesPath.add(backupVo.getBackupPath());
                }
                // A new adapter is attached. Any ad header already added to the list is kept,
                // because headers belong to the ListView, not the adapter.
                adapter = new ListViewBackupAdapter(context, android.R.layout.simple_list_item_1, R.layout.row_list_backup, data);
                listView.setAdapter(adapter);
            }
            tLoading.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Returns one BackupVo per file whose first relevant start tag is "count"; files without
         * one add nothing. It returns null as soon as cancellation is seen, either between files
         * or before an entry is built.
         */
        @Override
        protected ArrayList<BackupVo> doInBackground(String... params) {
            uriString = params[0];
            ArrayList<BackupVo> result = new ArrayList<>();
            try {
                pullParserFactory = XmlPullParserFactory.newInstance();
                parser = pullParserFactory.newPullParser();
                // Common.getListFiles supplies the files of the folder passed to execute.
                List<File> files = Common.getListFiles(new File(uriString));
                for (int i = 0; i < files.size(); i++) {
                    // Cancellation is checked before each file, so cancelling stops the scan at
                    // the next file.
                    if (isCancelled()) {
                        return null;
                    }
                    try {
                        InputStream in_s = new FileInputStream(files.get(i).getPath());
                        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                        parser.setInput(in_s, null);
                        int eventType = 0;
                        try {
                            eventType = parser.getEventType();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        }
                        boolean flag = false;
                        // only the leading "count" element of each backup file is read
                        while (true) {
                            if (eventType == XmlPullParser.END_DOCUMENT) {
                                break;
                            }
                            String name = null;
                            switch (eventType) {
                                case XmlPullParser.START_DOCUMENT:
                                    break;
                                case XmlPullParser.START_TAG:
                                    name = parser.getName();
                                    // Only a "count" element creates an entry, and the file name
                                    // becomes the backup name. For example, a file whose first
                                    // element is "count" with backup_type "sms" yields an entry
                                    // with that file's path.
                                    if (name != null && name.equalsIgnoreCase("count")) {
                                        if (isCancelled()) {
                                            return null;
                                        }
                                        BackupVo currentMessage = new BackupVo();
                                        currentMessage.setbackupName(files.get(i).getName());
                                        currentMessage.setMessageCount(parser.getAttributeValue(null, "message_count"));
                                        currentMessage.setconversationCount(parser.getAttributeValue(null, "conversation_count"));
                                        currentMessage.setBackupDate(parser.getAttributeValue(null, "date"));
                                        currentMessage.setBackupType(parser.getAttributeValue(null, "backup_type"));
                                        flag = true;
                                        // Only sms entries get a path; the type comparison ignores
                                        // case.
                                        if (currentMessage.getBackupType().equalsIgnoreCase("sms")) {
                                            currentMessage.setBackupPath(files.get(i).getPath());
                                        }

                                        result.add(currentMessage);
                                    } else if (name == null) {
                                        flag = true;
                                    }
                                    break;
                            }

                            // Any error while advancing ends this file's scan; entries already
                            // added for it stay in the result.
                            try {
                                eventType = parser.next();
                            } catch (XmlPullParserException e) {
                                e.printStackTrace();
                                eventType = XmlPullParser.END_DOCUMENT;
                            } catch (IOException e) {
                                e.printStackTrace();
                                eventType = XmlPullParser.END_DOCUMENT;
                            } catch (Exception e) {
                                eventType = XmlPullParser.END_DOCUMENT;
                            }

                            // Stops after the "count" element, so the remaining messages of each
                            // file are never parsed.
                            if (flag) {
                                break;
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

            // Returned to onPostExecute; an XmlPullParserException from creating the parser gives
            // an empty list.
            return result;
        }
    }


    //Adds Code Here
    AdView adView;
    AdRequest adRequest;
    private NativeAdsManager listNativeAdsManager;
    private NativeAd ad;
    /**
     * Requests native ads only for unpaid users when bottom ads are enabled and the ad type check
     * passes. The manager loads two ads with all media cached, and its callbacks arrive at this
     * fragment, where onAdsLoaded shows the next ad as the list header.
     */
    private void LoadAdds(final View head) {
        if (!ApplicationState.isPaid) {

            if (ApplicationState.BOTTOM_ADS && ApplicationState.AD_TYPE() == "BOTTOM_ADS") {

            // The placement id comes from a string resource, and the manager is kept in a field so
            // onAdsLoaded can take the next ad from it.
            listNativeAdsManager = new NativeAdsManager(getActivity(), getString(R.string.facebookNativeAd_placement), 2);
            listNativeAdsManager.setListener(this);
            listNativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);


            }


        }
    }

    private void initAdView() {
        adView.loadAd(adRequest);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
