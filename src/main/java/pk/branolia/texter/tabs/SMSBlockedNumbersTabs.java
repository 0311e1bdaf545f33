/*
 * Shows the user's blocked numbers in a list, lets them add numbers by several routes, and lets
 * them unblock one or many numbers through a selection mode. The list is built off the UI thread
 * by RefreshTask or RefreshTask1. Each reads the blocked numbers from NumberModel, finds the SMS
 * thread of each number, and fills in message counts from the conversations provider. It then
 * stores the rows and their number ids in two index-aligned lists on ApplicationState and installs
 * a new adapter. Most views and the selection lists are static fields, so static helpers called
 * from the adapter and other screens can update them, but only after onCreateView has assigned
 * them. When ads are enabled, a native ad is inflated and inserted as the list's header row, which
 * shifts every item position by one.
 */
package pk.branolia.texter.tabs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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

import java.util.ArrayList;
import java.util.List;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.CallLogActivity;
import pk.branolia.texter.activity.ComposeThreadsActivity;
import pk.branolia.texter.activity.ContactPickerActivity;
import pk.branolia.texter.activity.InboxContactPickerActivity;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThreadsLib;
import pk.branolia.texter.listadapter.ListViewBlockedNumberAdaptor;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.services.UnreadCountService;
import pk.branolia.texter.vo.InboxVo;

public class SMSBlockedNumbersTabs extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Toolbar.OnMenuItemClickListener, View.OnClickListener, AdListener, NativeAdsManager.Listener {

    /**
     * Assigned in inialize; static helpers and both refresh tasks check or use it, so they only
     * work after onCreateView has run.
     */
    public static ListView listView;
    public static int count = 0;
    /**
     * Rows picked in selection mode; kept index-aligned with
     * ListViewBlockedNumberAdaptor.selectedNumberIdsList, so removing position i must remove i
     * from both lists.
     */
    public static ArrayList<InboxVo> selectedItemList;
    /**
     * True while the toolbar shows the selection count; it switches item taps from opening a
     * conversation to toggling selection, and the navigation icon from opening the drawer to
     * leaving selection.
     */
    public static boolean selectionMode = false;
    /**
     * Replaced with a new adapter on every refresh, so code holding an older instance will not see
     * later data.
     */
    public static ListViewBlockedNumberAdaptor customAdapter;
    public static Toolbar toolbar;
    static TextView tBlockedNumbersCount;
    public static TextView alert;
    private static final int RESULT_CODE_CONTACT_LIST_BLOCKED = 999;
    private static final int RESULT_CODE_INBOX_MESSAGES_BLOCKED = 888;
    private static final int RESULT_CODE_CALL_LOG_BLOCKED = 444;
    /**
     * Default shared preferences, also read by the tap gesture for the allowed-number limit and
     * written by clearNotification.
     */
    static SharedPreferences getPrefs;
    /**
     * Last contact-refresh tasks started by the refresh tasks; onDetach cancels uc if it is still
     * running.
     */
    static UpdateContactInfo uc;
    static UpdateContactInfo1 uc1;
    /**
     * Current list-loading task; startUpdatingList and startUpdatingList1 cancel it if it is
     * running before starting a new load.
     */
    static RefreshTask refreshTask;
    static RefreshTask1 refreshTask1;
    static String playStoreLink = "";
    /**
     * Activity context captured in inialize and used by static methods that have no fragment
     * instance.
     */
    static Context context;
    static TextView tDefaultApp;
    private static Activity activity;
    private static ProgressBar progressBar;
    private static TextView tProgress;
    /**
     * Request code passed with the default-SMS-app change request, so the result is delivered to
     * the hosting activity under this code.
     */
    private final static int BLOCKED_NUMBER_APP_DEFAULT=121;
    ActionButton actionButton;
    AlertDialog alertDialog = null;
    /**
     * Native ad now shown as the list header; addNativeAd unregisters it before a replacement
     * takes its place.
     */
    private NativeAd ad;

    Toolbar parentToolbar;
    View rootView;
    /**
     * First visible row from the previous scroll callback, compared with the new value to decide
     * whether to hide or show the action button.
     */
    int mLastFirstVisibleItem = 0;
    ApplicationState state;
    private NativeAdsManager listNativeAdsManager;
    /**
     * Tap count and start time of the current toolbar tap window; both reset once the window runs
     * past 3000 ms or the tenth tap is counted.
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
    AdRequest adRequest;
    AdView adView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_blocked_numbers, container, false);
        parentToolbar=((MaterialNavigationDrawer)getActivity()).getToolbar();
        parentToolbar.setVisibility(View.GONE);


        getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Must run before any toolbar or banner use below, because it assigns toolbar, tDefaultApp
        // and the other static views.
        inialize();
        toolbar.setVisibility(View.VISIBLE);
        // The default-SMS-app setting exists only from KitKat on, so on older versions the banner
        // stays in its layout state.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
            final String myPackageName = getActivity().getPackageName();
            if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(getActivity()))) {
                tDefaultApp.setVisibility(View.VISIBLE);
            }
        }
        // Ten taps on the toolbar within 3 seconds raise the blocked numbers limit by 5
        toolbar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean stop = false;

                int eventaction = event.getAction();
                if (eventaction == MotionEvent.ACTION_DOWN) {

                    long time = System.currentTimeMillis();
                    if (startMillis == 0 || (time - startMillis) > 3000) {
                        startMillis = time;
                        countTap = 1;
                    } else {
                        countTap++;
                    }

                    if (countTap == 10) {
                        int allowedBlockedNumbers = getPrefs.getInt("allowed_blocked_numbers", 50);
                        SharedPreferences.Editor edit = getPrefs.edit();
                        allowedBlockedNumbers+=5;
                        edit.putInt("allowed_blocked_numbers", allowedBlockedNumbers);
                        // commit writes synchronously, so the new limit is saved before the
                        // in-memory ApplicationState copy is updated and the toast is shown.
                        edit.commit();
                        ApplicationState.allowed_blocked_numbers =allowedBlockedNumbers;
                        Toast.makeText(context, context.getString(R.string.blocker_toast_allowed_backups)+ allowedBlockedNumbers, Toast.LENGTH_LONG).show();
                        startMillis = time;
                        countTap = 1;
                    }
                    stop = true;
                }

                return stop;
            }
        });


        refreshTask = new RefreshTask();
        refreshTask.execute();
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
        // Takes the next ad from the manager and clears its own listener before handing it to
        // addNativeAd, which builds the header view.
        NativeAd ad = listNativeAdsManager.nextNativeAd();
        ad.setAdListener(null);
        addNativeAd(ad);

    }

    @Override   
    public void onAdError(AdError adError) {

    }

 
    /**
     * Synchronized so two ad deliveries cannot interleave while swapping the current ad. A null ad
     * leaves the current header untouched. Relies on customAdapter already existing for its
     * inflater, so an ad that arrives before the first refresh finishes throws here.
     */
    public synchronized void addNativeAd(NativeAd nativeAd) {
        if (nativeAd == null) {
            return;
        }
        // Unregisters the previous ad's view before dropping the reference, so the old ad stops
        // tracking clicks on a view that is about to be replaced.
        if (ad != null) {
            ad.unregisterView();
            ad = null;
        }

        ad = nativeAd;
        final LayoutInflater inflater = customAdapter.inflater;

        // Inflate the Ad view.
        View adView = inflater.inflate(R.layout.ad_list, null);

        // Create native UI using the ad metadata.
        inflateAd(nativeAd, adView);

        if (adView != null) {
            // Both branches detach the adapter, add the ad view as a header, and reattach the
            // adapter. This keeps the header-before-adapter order that older ListView versions
            // require.
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(adView);
                adView.setVisibility(View.VISIBLE);

                listView.setAdapter(null);
                listView.addHeaderView(adView);

                listView.setAdapter(customAdapter);
            } else {
                adView.setVisibility(View.VISIBLE);

                listView.setAdapter(null);
                listView.addHeaderView(adView);
                listView.setAdapter(customAdapter);

            }


            // The icon is only resized after layout has given it a drawable. The listener is
            // removed only when getImage succeeds, so a failed attempt is retried on the next
            // layout pass.
            final ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
            ViewTreeObserver vto = nativeAdIcon.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    try {
                        getImage(nativeAdIcon);
                        nativeAdIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } catch (Exception e) {

                    }


                }
            });


        }
    }


    /**
     * Fills the ad row from the ad's title, body and icon. It blanks the status icons the row
     * layout also contains and registers the whole row so taps go to the ad.
     */
    private void inflateAd(NativeAd nativeAd, View adView) {
        ImageView muteNotificationFA = (ImageView) adView.findViewById(R.id.muteNotificationFA);
        ImageView iErrorrFA = (ImageView) adView.findViewById(R.id.iErrorrFA);
        ImageView iUnreadFA = (ImageView) adView.findViewById(R.id.iUnreadFA);
        ImageView mms_iconFA = (ImageView) adView.findViewById(R.id.mms_iconFA);

        // Apply Transparent color
        muteNotificationFA.setImageResource(android.R.color.transparent);
        iErrorrFA.setImageResource(android.R.color.transparent);
        iUnreadFA.setImageResource(android.R.color.transparent);
        mms_iconFA.setImageResource(android.R.color.transparent);


        // Set the Text.
        final ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);

        TextView adSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        adSocialContext.setText("Ad");

        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());


        // Download and display the ad icon.
        nativeAdIcon.setVisibility(View.GONE);
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Register the ad view to listen for clicks.
        nativeAd.registerViewForInteraction(adView);
    }

    /**
     * Draws the view's current bitmap onto a new bitmap of the same size and config, resizes that
     * copy with Common.getImageResize, and shows it after a 100 ms delay. Throws if the view has
     * no drawable or the drawable is not a BitmapDrawable; the caller catches this.
     */
    public void getImage(ImageView user) {
        BitmapDrawable drawable = (BitmapDrawable) user.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        Canvas canvas = new Canvas(bitmap1);
        canvas.drawBitmap(bitmap, 0, 0, null);

        bitmap = Common.getImageResize(bitmap1, context);
        user.setImageBitmap(bitmap);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                user.setVisibility(View.VISIBLE);
            }
        }, 100);
    }



    /**
     * Cancels the notification with id 1 and resets the stored blocker notification count to zero,
     * so opening this screen clears both the notification and its counter.
     */
    private void clearNotification() {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

        mNotificationManager.cancel(1);
        SharedPreferences.Editor editor = getPrefs.edit();
        editor.putInt("prefsBlockerNotificationCount", 0);
        editor.commit();

    }
    @Override
    public void onResume() {
        parentToolbar.setVisibility(View.GONE);
        clearNotification();
        super.onResume();
        if(ApplicationState.isAppDefault(getActivity())){
            tDefaultApp.setVisibility(View.GONE);
        }else {
            tDefaultApp.setVisibility(View.VISIBLE);
        }

    }
    @TargetApi(19)
    public  void setDefault(Context context) {
        final String myPackageName = context.getPackageName();
        if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            Intent intent=new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,myPackageName);
            getActivity().startActivityForResult(intent,BLOCKED_NUMBER_APP_DEFAULT);

        }
    }
    @Override
    public void onClick(View v) {
        // Only the default-app banner is routed here; other views set their own listeners.
        switch (v.getId()){
            case R.id.tDefaultApp:
                setDefault(getActivity());
                break;
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    /**
     * Lets other code update the banner without a fragment instance; it needs onCreateView to have
     * assigned tDefaultApp first.
     */
    public static void updateDefaultText(boolean isDefault){
        if(isDefault){
            tDefaultApp.setVisibility(View.GONE);
        }else{
            tDefaultApp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the static view fields, sets up the toolbar and the floating add button, and registers
     * listeners. It also starts a fresh, empty selection list, so selection from an earlier view
     * does not carry over.
     */
    private void inialize() {
        context = getActivity();
        activity = getActivity();

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.blocker_toolbar_title);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.BlockerTabToolbarColor));
        toolbar.setNavigationIcon(R.drawable.ic_action_drawer);
        // While selecting, the navigation button leaves selection mode; otherwise it opens the
        // drawer of the hosting MaterialNavigationDrawer.
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    removeAllItemOnSelectionOFF();
                } else {

                    ((MaterialNavigationDrawer) context).openDrawer();

                }

            }

        });

        toolbar.inflateMenu(R.menu.sms_blocker_main);
        // The delete_log item from the shared menu resource is hidden; this screen only uses
        // delete_blockede_number.
        toolbar.getMenu().findItem(R.id.delete_log).setVisible(false);
        toolbar.setOnMenuItemClickListener(this);


        tDefaultApp = (TextView) rootView.findViewById(R.id.tDefaultApp);
        tDefaultApp.setOnClickListener(this);
        tDefaultApp.setBackgroundColor(getResources().getColor(R.color.BlockerTabToolbarColor));

        listView = (ListView) rootView.findViewById(R.id.listNumber);

        tBlockedNumbersCount = (TextView) rootView.findViewById(R.id.tBlockedNumbersCount);
        alert = (TextView) rootView.findViewById(R.id.tNumberAlert);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        tProgress = (TextView) rootView.findViewById(R.id.tProgress);
        activity = getActivity();
        selectedItemList = new ArrayList<InboxVo>();

        actionButton = (ActionButton) rootView.findViewById(R.id.fab_activity_action_button);
        actionButton.setButtonColor(getResources().getColor(R.color.BlockerTabToolbarColor));
        actionButton.setButtonColorPressed(getResources().getColor(R.color.BlockerTabColor));
        actionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_new));
        actionButton.setHideAnimation(ActionButton.Animations.ROLL_TO_DOWN);
        actionButton.setShowAnimation(ActionButton.Animations.ROLL_FROM_DOWN);
        setListener();
    }


    private void setListener() {
        actionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ApplicationState.checkSettings();
                if (ApplicationState.isPaid) {
                    showSelectionDialog();
                } else {
                    NumberModel nm = new NumberModel(getActivity());

                    if (nm.getCount(ApplicationState.BLOCKED_NUMBERS) >= ApplicationState.allowed_blocked_numbers) {

                        Toast.makeText(getActivity(), context.getString(R.string.blocker_toast_block_limit), Toast.LENGTH_LONG).show();
                    } else {
                        showSelectionDialog();
                    }

                }

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Hides the button when the first visible row index rises (scrolling down) and
                // shows it when it falls; an equal index leaves it as it is.
                if (firstVisibleItem > mLastFirstVisibleItem) {
                    actionButton.hide();
                } else if (firstVisibleItem < mLastFirstVisibleItem) {
                    actionButton.show();
                }
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });

    }

    public static void invalidateContactInfo() {

    }

    /**
     * Opens the system contact picker filtered to phone entries. The result returns to the
     * activity under RESULT_CODE_CONTACT_LIST_BLOCKED, not to this fragment.
     */
    public void ShowContactActivity() {
        Intent intent1 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent1.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

        getActivity().startActivityForResult(intent1, RESULT_CODE_CONTACT_LIST_BLOCKED);

    }


    /**
     * Offers four ways to add a number; t1 to t4 take items[0] to items[3] in order: inbox picker,
     * contact picker, call log and manual entry. Nothing is shown when the fragment is not
     * attached to an activity.
     */
    public void showSelectionDialog() {
        CharSequence[] items = {context.getString(R.string.blocker_dailog_add_num_inbox), context.getString(R.string.blocker_dailog_add_num_contact), context.getString(R.string.blocker_dailog_add_num_call_log), context.getString(R.string.blocker_dailog_add_num_manual)};
        if (getActivity() != null) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.add_selection_dailog);


            TextView tTitle = (TextView) dialog.findViewById(R.id.tTitle);
            tTitle.setText(R.string.blocker_dailog_add_title);

            TextView t1 = (TextView) dialog.findViewById(R.id.t1);
            t1.setText(items[0]);


            TextView t2 = (TextView) dialog.findViewById(R.id.t2);
            t2.setText(items[1]);

            TextView t3 = (TextView) dialog.findViewById(R.id.t3);
            t3.setText(items[2]);

            TextView t4 = (TextView) dialog.findViewById(R.id.t4);
            t4.setText(items[3]);

            t1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pickers receive ApplicationState.BLOCKED_NUMBERS as number_type so they
                    // add to the blocked list rather than another number list.
                    Intent intent1 = new Intent(getActivity(), InboxContactPickerActivity.class);
                    intent1.putExtra("number_type", ApplicationState.BLOCKED_NUMBERS);
                    startActivity(intent1);

                    dialog.dismiss();

                }
            });
            t2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The contact picker is driven by boolean flags; only blockedNumberFlag is
                    // true, which selects the blocked-number mode.
                    Intent contactpickerintent = new Intent(getActivity(), ContactPickerActivity.class);
                    contactpickerintent.putExtra("blockedNumberFlag", true);
                    contactpickerintent.putExtra("privateNumberFlag", false);
                    contactpickerintent.putExtra("privateInboxFlag", false);
                    contactpickerintent.putExtra("mainInboxFlag", false);
                    contactpickerintent.putExtra("replyActivity", false);
                    startActivity(contactpickerintent);
                    dialog.dismiss();

                }
            });
            t3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent3 = new Intent(getActivity(), CallLogActivity.class);
                    intent3.putExtra("number_type", ApplicationState.BLOCKED_NUMBERS);
                    startActivity(intent3);
                    dialog.dismiss();

                }
            });
            t4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInputDialog(getActivity());
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

    /**
     * Cancels a running load, hides the list until the new load's onPostExecute shows it again,
     * and starts a fresh RefreshTask. Depends on the static context, so it only works after
     * onCreateView.
     */
    public static void startUpdatingList() {
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshTask.cancel(true);

        }
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        refreshTask = new RefreshTask();
        refreshTask.execute();
    }

    /**
     * Like startUpdatingList but starts RefreshTask1 with the caller's context. It cancels a
     * running RefreshTask, not a running RefreshTask1.
     */
    public static void startUpdatingList1(Context c) {
        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshTask.cancel(true);

        }
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        refreshTask1 = new RefreshTask1(c);
        refreshTask1.execute();
    }

    /**
     * Shows a phone-number input dialog and stores the typed number as blocked. The contact name
     * and id come from Common lookups on the same text, so an unknown number is saved with
     * whatever those lookups return.
     */
    public void showInputDialog(Context cont) {

        final Dialog dialog = new Dialog(cont);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.apn_settings_dailog);

        TextView textView = (TextView) dialog.findViewById(R.id.dialogApnTitletxt);
        textView.setText(R.string.blocker_dailog_input_num_block);


        final EditText path = (EditText) dialog.findViewById(R.id.dailog_apn_et);
        path.setInputType(InputType.TYPE_CLASS_PHONE);
        path.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // The keyboard is toggled open and then hidden from the input's window token; each dialog
        // button toggles it again on close.
        imm.hideSoftInputFromWindow(path.getWindowToken(), 0);
        TextView Save = (TextView) dialog.findViewById(R.id.dialogApnButtonOK);
        Save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // Empty input saves nothing and just closes the dialog.
                if (path.getText().length() > 0) {
                    NumberModel nm = new NumberModel(getActivity().getApplicationContext());
                    boolean res = nm.AddNumberByManual(path.getText().toString(), Common.getContactName(getActivity().getApplicationContext(), path.getText().toString()), Common.fetchContactIdFromPhoneNumber(cont, path.getText().toString()), ApplicationState.BLOCKED_NUMBERS, "");

                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    // On success the list is reloaded; when AddNumberByManual returns false, an
                    // error dialog is shown instead.
                    if (res) {
                        startUpdatingList();
                        ArrayList<String> numbers = new ArrayList<String>();
                        numbers.add(path.getText().toString());
                        numbers.add(nm.getLastInsertedNumber(ApplicationState.BLOCKED_NUMBERS));
                    } else {
                        showCustomDialog(context.getString(R.string.blocker_error), context.getString(R.string.blocker_dailog_num_exists));
                    }
                } else {
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                }

                dialog.dismiss();
            }
        });
        TextView cancel = (TextView) dialog.findViewById(R.id.dialogApnButtonCencel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                dialog.dismiss();
            }
        });


        dialog.show();

    }

    /**
     * Single-button message dialog built from the shared popup layout, with the cancel button
     * hidden.
     */
    private void showCustomDialog(String messageTitle, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.import_backup_popup);

        TextView title = (TextView) dialog.findViewById(R.id.tTitle);
        title.setText(messageTitle);

        TextView mess = (TextView) dialog.findViewById(R.id.tText);
        mess.setText(message);

        TextView Save = (TextView) dialog.findViewById(R.id.tOk);
        Save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView cancel = (TextView) dialog.findViewById(R.id.tCancel);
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
     * Static so the adapter can call it. number_id is either one id or ids joined by commas, as
     * built in onMenuItemClick. Each id is removed on its own and only successes are counted.
     * Example: "4,9" where only 4 is removed gives count 1 and the single-success toast.
     */
    public static void showDialogToDelete(String messageTitle, String message, final String number_id) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.import_backup_popup);

        TextView title = (TextView) dialog.findViewById(R.id.tTitle);
        title.setText(messageTitle);

        TextView mess = (TextView) dialog.findViewById(R.id.tText);
        mess.setText(message);

        TextView Save = (TextView) dialog.findViewById(R.id.tOk);
        Save.setText(R.string.blocker_dailog_btn_yes);
        Save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                NumberModel nm = new NumberModel(activity.getApplicationContext());
                int count = 0;
                boolean res;
                if (number_id.contains(",")) {
                    String a[] = number_id.split(",");
                    for (String i : a) {
                        res = nm.RemoveNumber(i);
                        if (res) {
                            count++;
                        }
                    }
                } else {
                    res = nm.RemoveNumber(number_id);
                    if (res) {
                        count++;
                    }
                }
                // Selection ends before the toast and the reload whatever the outcome, so the
                // toolbar returns to its normal state even when nothing was removed.
                removeAllItemOnSelectionOFF();
                if (count == 0) {
                    Toast.makeText(activity.getApplicationContext(), R.string.blocker_toast_unblock_again, Toast.LENGTH_SHORT).show();
                } else if (count == 1) {
                    Toast.makeText(activity.getApplicationContext(), R.string.blocker_toast_unblock_successfully_single, Toast.LENGTH_SHORT).show();
                } else if (count > 1) {
                    Toast.makeText(activity.getApplicationContext(), count + activity.getString(R.string.blocker_toast_unblock_successfully_multiple), Toast.LENGTH_SHORT).show();
                }
                startUpdatingList();
                dialog.dismiss();
            }
        });
        TextView cancel = (TextView) dialog.findViewById(R.id.tCancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        selectionMode = false;
        if (selectedItemList != null) {
            selectedItemList.clear();
        }
        if (ListViewBlockedNumberAdaptor.selectedNumberIdsList != null) {
            ListViewBlockedNumberAdaptor.selectedNumberIdsList.clear();
        }

        if (refreshTask != null && refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshTask.cancel(true);
            Log.d("blocker refresh remove", "onDetachBlocker");
        }
        if (uc != null && uc.getStatus() == AsyncTask.Status.RUNNING) {
            uc.cancel(true);
            Log.d("blocker refresh remove", "onDetachBlocker");
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Static accessors for the shared row list and id list on ApplicationState. The two lists are
     * index-aligned, so replacing one without the other breaks the id lookups used in selection.
     */
    public static ArrayList<InboxVo> getArrayListInbox() {
        return ApplicationState.blockersListInboxNumbers;
    }

    public static void setArrayListInbox(ArrayList<InboxVo> list) {
        ApplicationState.blockersListInboxNumbers = list;
    }

    public static ArrayList<String> getNumbersIdsArray() {
        return ApplicationState.blockersNumberIdsArray;
    }

    public static void setNumbersIdsArray(ArrayList<String> list) {
        ApplicationState.blockersNumberIdsArray = list;
    }

    /**
     * Shows the count in the title, e.g. 3 selected rows give "3" followed by the selected text.
     * An empty selection leaves the title unchanged, because removeSelectedItem resets it in that
     * case.
     */
    public static void setTitleQuantity() {
        if (selectedItemList.size() != 0) {
            toolbar.setTitle(selectedItemList.size() + activity.getString(R.string.blocker_txt_selected));
        }
    }

    /**
     * Enters selection mode with a new selectedItemList, then adds the row whose id is found in
     * blockersNumberIdsArray. The row is taken from blockersListInboxNumbers at the same index,
     * relying on the two lists being aligned.
     */
    public static void addfirstSelectedItemOnLongClickListener(String number_id) {
        toolbar.setNavigationIcon(R.drawable.ic_action_remove);
        selectionMode = true;
        selectedItemList = new ArrayList<InboxVo>();
        if (ApplicationState.blockersNumberIdsArray.contains(number_id)) {
            ListViewBlockedNumberAdaptor.selectedNumberIdsList.add(number_id);
            selectedItemList.add(ApplicationState.blockersListInboxNumbers.get(ApplicationState.blockersNumberIdsArray.indexOf(number_id)));


        }
    }

    /**
     * Adds a row to both selection lists only when its id is in the current id list, so the two
     * lists stay the same length.
     */
    public static void addSelectedItemOnClickListener(String number_id) {
        if (ApplicationState.blockersNumberIdsArray.contains(number_id)) {
            ListViewBlockedNumberAdaptor.selectedNumberIdsList.add(number_id);
            selectedItemList.add(ApplicationState.blockersListInboxNumbers.get(ApplicationState.blockersNumberIdsArray.indexOf(number_id)));


        }
    }

    /**
     * Leaves selection mode and restores the toolbar colour, icon and title. It clears both
     * selection lists and redraws rows so their selected icons revert. Needs toolbar, context and
     * customAdapter to be set.
     */
    public static void removeAllItemOnSelectionOFF() {

        toolbar.setBackgroundColor(context.getResources().getColor(R.color.BlockerTabToolbarColor));
        selectionMode = false;
        toolbar.setNavigationIcon(R.drawable.ic_action_drawer);
        toolbar.setTitle(context.getString(R.string.blocker_toolbar_title));
        selectedItemList.clear();
        ListViewBlockedNumberAdaptor.selectedNumberIdsList.clear();
        customAdapter.notifyDataSetChanged();

    }

    /**
     * Removes the same index from both aligned selection lists; an out-of-range index removes
     * nothing. Emptying the selection ends selection mode.
     */
    public static void removeSelectedItem(int position) {
        if (position < selectedItemList.size()) {
            ListViewBlockedNumberAdaptor.selectedNumberIdsList.remove(position);
            selectedItemList.remove(position);
        }

        if (selectedItemList.size() < 1) {
            removeAllItemOnSelectionOFF();

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        if(listView.getHeaderViewsCount()>0) {
            position--;
        }
         position = position < 0 ? 0 : position;
        InboxVo inboxVo = ApplicationState.blockersListInboxNumbers.get(position);
        ImageView view = (ImageView) itemView.findViewById(R.id.userIcon);
        if (selectionMode) {
            if (ListViewBlockedNumberAdaptor.selectedNumberIdsList.contains(inboxVo.getNumberId())) {
                removeSelectedItem(ListViewBlockedNumberAdaptor.selectedNumberIdsList.indexOf(inboxVo.getNumberId()));
                int type;
                // Image type 0 is used when the row has no sender name and 1 when it has one, so
                // the adapter can restore the unselected icon for that row.
                if(inboxVo.getSenderName().equals("")){
                    type = 0;
                }else{
                    type = 1;
                }
                ListViewBlockedNumberAdaptor.getImage(inboxVo, view, type, context, true);
                setTitleQuantity();
            } else {
                addSelectedItemOnClickListener(inboxVo.getNumberId());
                // A newly selected row shows the selected icon, resized and animated in by the
                // adapter's helpers.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_icon);
                bitmap = ListViewBlockedNumberAdaptor.getImageResize(bitmap);
                ListViewBlockedNumberAdaptor.ImageViewAnimatedChange(context, view, bitmap);
                setTitleQuantity();
            }
        } else {
            // Outside selection mode a tap opens the conversation for the number.
            // getOrCreateThreadId supplies the thread id, and flagUnblockMenu marks it as opened
            // from the blocked list.
            Intent intent = new Intent(context, ComposeThreadsActivity.class);
            String threadId = String.valueOf(ThreadsLib.getOrCreateThreadId(context, inboxVo.getMessageNumber()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("name", inboxVo.getSenderName());
            intent.putExtra("number", inboxVo.getMessageNumber());
            intent.putExtra("contactID", inboxVo.getContact_id());
            intent.putExtra("flagComposeMessages", false);
            intent.putExtra("thread_id", threadId);
            intent.putExtra("flagComposeMessages", false);
            intent.putExtra("flagUnblockMenu", true);
            // Requires getSms_id to hold an integer string; Integer.valueOf throws on anything
            // else.
            intent.putExtra("color", Integer.valueOf(inboxVo.getSms_id()));
            intent.putExtra("number_id", inboxVo.getNumberId());
            context.startActivity(intent);

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
        return false;
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.delete_blockede_number:
                int count = 0;
                String number_id = "";
                // Joins the non-empty number ids of the selected rows with commas and counts them.
                // Example: ids "4" and "9" give "4,9" and a count of 2, which picks the plural
                // confirmation text.
                for (InboxVo vo : selectedItemList) {
                    if (vo.getNumberId() != null && !vo.getNumberId().equalsIgnoreCase("")) {
                        count++;
                        if (number_id.equalsIgnoreCase("")) {
                            number_id = vo.getNumberId();
                        } else {
                            number_id = number_id + "," + vo.getNumberId();
                        }
                    }

                }
                // With no usable ids, selection ends and a hint toast is shown; 1 and more than 1
                // differ only in the confirmation text passed to showDialogToDelete.
                if (count == 0) {
                    Toast.makeText(getActivity(), context.getString(R.string.blocker_toast_select_by_tap), Toast.LENGTH_LONG).show();
                    removeAllItemOnSelectionOFF();
                } else if (count == 1) {

                    showDialogToDelete(context.getString(R.string.blocker_dailog_title), context.getString(R.string.blocker_dailog_title_msg), number_id);
                } else if (count > 1) {

                    showDialogToDelete(context.getString(R.string.blocker_dailog_title), context.getString(R.string.blocker_dailog_txt_sure_to_unloack) + count + context.getString(R.string.blocker_dailog_from_blocklist), number_id);
                }
                break;

        }

        return true;
    }




    /**
     * Requests ads only for unpaid users when the bottom-ads setting is on and the ad type is
     * "BOTTOM_ADS". The manager is asked for 2 ads, which are delivered to onAdsLoaded or
     * onAdError.
     */
    private void LoadAdds(View head) {


        if (!ApplicationState.isPaid && ApplicationState.BOTTOM_ADS && ApplicationState.AD_TYPE() == "BOTTOM_ADS") {
            listNativeAdsManager = new NativeAdsManager(getActivity(), getString(R.string.facebookNativeAd_placement), 2);
            listNativeAdsManager.setListener(this);
            listNativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);


        }




    }
    /**
     * Loads adRequest into adView; both must be assigned before this is called.
     */
    private void initAdView(){

        adView.loadAd(adRequest);
    }


    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * Refreshes the contact name and id of every row in the shared list on a background thread,
     * both on the row and in storage through NumberModel.updateContact. Cancellation is checked
     * before each row, so a cancelled task stops between rows.
     */
    public static class UpdateContactInfo extends AsyncTask<Void, String, String> {
        protected String doInBackground(Void... urls) {

            for (InboxVo inboxVo : ApplicationState.blockersListInboxNumbers) {
                if (isCancelled()) {
                    break;
                }
                String number = inboxVo.getMessageNumber();
                String name = Common.getContactName(context, number);
                String contactId = Common.fetchContactIdFromPhoneNumber(context, number);
                inboxVo.setSenderName(name);
                inboxVo.setContact_id(contactId);
                NumberModel.updateContact(name, inboxVo.getNumberId(), contactId);

            }


            return null;
        }

        /**
         * Redraws rows with the updated names; this assumes customAdapter is set, unlike
         * UpdateContactInfo1 which checks for null.
         */
        protected void onPostExecute(String title) {
            super.onPostExecute(title);
            customAdapter.notifyDataSetChanged();


        }

    }

    /**
     * Same per-row contact refresh as UpdateContactInfo, but uses the context it is given instead
     * of the static context.
     */
    public static class UpdateContactInfo1 extends AsyncTask<Void, String, String> {
        Context mcontxet;

        UpdateContactInfo1(Context contxet) {
            mcontxet = contxet;

        }

        protected String doInBackground(Void... urls) {

            for (InboxVo inboxVo : ApplicationState.blockersListInboxNumbers) {
                if (isCancelled()) {
                    break;
                }
                String number = inboxVo.getMessageNumber();
                String name = Common.getContactName(mcontxet, number);
                String contactId = Common.fetchContactIdFromPhoneNumber(mcontxet, number);
                inboxVo.setSenderName(name);
                inboxVo.setContact_id(contactId);
                NumberModel.updateContact(name, inboxVo.getNumberId(), contactId);

            }


            return null;
        }

        protected void onPostExecute(String title) {
            super.onPostExecute(title);
            if (customAdapter != null) {
                customAdapter.notifyDataSetChanged();
            }


        }

    }


    /**
     * Same load as RefreshTask but uses the given context and does not update the blocked-count
     * text. Started by startUpdatingList1.
     */
    public static class RefreshTask1 extends AsyncTask<Void, Integer, ArrayList<InboxVo>> {

        ArrayList<String> dummyNumberIds;
        Context cxt;

        RefreshTask1(Context c) {
            cxt = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null && tProgress != null) {
                progressBar.setVisibility(View.VISIBLE);
                tProgress.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected ArrayList<InboxVo> doInBackground(Void... params) {

            // dummyNumberIds first holds each row's thread id at the row's index, so cursor rows
            // can be matched back to rows. It is refilled with number ids once the counts are set.
            final ArrayList<InboxVo> listArray = new ArrayList<InboxVo>();

            dummyNumberIds = new ArrayList<String>();

            NumberModel vm = new NumberModel(cxt);
            List<InboxVo> numberListObj = vm.getAllBlockedNumbersWithCount(ApplicationState.BLOCKED_NUMBERS, "");

            String whereClause = "";
            String thread_id = null;
            String[] args;
            ArrayList<String> ids = new ArrayList<String>();
            for (InboxVo vo : numberListObj) {
                if (vo.getMessageNumber() != null) {
                    thread_id = String.valueOf(ThreadsLib.getOrCreateThreadId(cxt, vo.getMessageNumber()));

                    if (thread_id != null) {
                        vo.setThread_id(thread_id);
                        ids.add(thread_id);
                        // The selection grows by one "thread_id=?" per row, joined with " or ",
                        // and ids supplies the values. Example: three rows give "thread_id=? or
                        // thread_id=? or thread_id=?" with three arguments. Rows with no number
                        // are skipped and never listed.
                        if (whereClause.equalsIgnoreCase("")) {
                            whereClause = "thread_id=?";
                        } else {
                            whereClause = whereClause + " or thread_id=?";
                        }
                        listArray.add(vo);
                        dummyNumberIds.add(vo.getThread_id());
                    }
                }

            }
            args = ids.toArray(new String[ids.size()]);

            // Fetch the SMS count of each blocked number's thread
            Uri uriSms = Uri.parse("content://sms/conversations/");
            Cursor c = cxt.getContentResolver().query(uriSms, null, whereClause, args, null);
            if (c != null && c.moveToFirst()) {
                do {

                    // Only threads with a positive msg_count set a count, and only when the thread
                    // id matches a listed row; other rows keep the count NumberModel returned.
                    int count = c.getInt(c.getColumnIndex("msg_count"));
                    if (count > 0) {


                        String thread_iD = c.getString(c.getColumnIndex("thread_id"));
                        if (dummyNumberIds.contains(thread_iD)) {
                            listArray.get(dummyNumberIds.indexOf(thread_iD)).setSmsCount(String.valueOf(count));
                        }
                    }

                }
                while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
            // Refilled with number ids in row order, so it stays index-aligned with listArray when
            // it is published as blockersNumberIdsArray.
            dummyNumberIds.clear();
            for( InboxVo vo :listArray ){
                dummyNumberIds.add(vo.getNumberId());
            }
            return listArray;
        }

        protected void onPostExecute(ArrayList<InboxVo> result) {

            super.onPostExecute(result);

            // The result is published only while the views exist. Fresh lists are assigned instead
            // of editing the old ones in place.
            if (result != null && listView != null && progressBar != null) {

                ApplicationState.blockersListInboxNumbers = new ArrayList<InboxVo>();
                ApplicationState.blockersListInboxNumbers.addAll(result);
                ApplicationState.blockersNumberIdsArray = new ArrayList<String>();
                ApplicationState.blockersNumberIdsArray.addAll(dummyNumberIds);



                // With no rows the list is hidden and the empty alert is shown instead.
                if (ApplicationState.blockersListInboxNumbers.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    alert.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    alert.setVisibility(View.VISIBLE);
                }
                customAdapter = new ListViewBlockedNumberAdaptor(activity, R.layout.row_list_number_name, ApplicationState.blockersListInboxNumbers, ApplicationState.BLOCKED_NUMBERS);

                listView.setAdapter(customAdapter);
                progressBar.setVisibility(View.GONE);
                tProgress.setVisibility(View.GONE);

            } else {
                if (progressBar != null) {
                    tProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }
            // The contact refresh and the unread count service start whether or not the result was
            // published.
            uc1 = new UpdateContactInfo1(cxt);
            uc1.execute();
            if (cxt != null) {
                Intent intent = new Intent(cxt, UnreadCountService.class);
                cxt.startService(intent);
            }


        }


    }

    /**
     * Default list loader started on creation and by startUpdatingList. Builds the rows in
     * doInBackground, then publishes them in onPostExecute; both use the static context and views.
     */
    public static class RefreshTask extends AsyncTask<Void, Integer, ArrayList<InboxVo>> {

        ArrayList<String> dummyNumberIds;

        @Override
        protected void onPostExecute(ArrayList<InboxVo> result) {

            super.onPostExecute(result);
            if (result != null && listView != null && progressBar != null) {

                ApplicationState.blockersListInboxNumbers = new ArrayList<InboxVo>();
                ApplicationState.blockersListInboxNumbers.addAll(result);
                ApplicationState.blockersNumberIdsArray = new ArrayList<String>();
                ApplicationState.blockersNumberIdsArray.addAll(dummyNumberIds);

                if (ApplicationState.blockersListInboxNumbers.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    alert.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    alert.setVisibility(View.VISIBLE);
                }
                customAdapter = new ListViewBlockedNumberAdaptor(activity, R.layout.row_list_number_name, ApplicationState.blockersListInboxNumbers, ApplicationState.BLOCKED_NUMBERS);

                listView.setAdapter(customAdapter);
                int rowCount = customAdapter.getCount();

                if (rowCount == 0) {
                    tBlockedNumbersCount.setVisibility(View.GONE);
                } else {
                    tBlockedNumbersCount.setVisibility(View.VISIBLE);
                    tBlockedNumbersCount.setText(context.getResources().getQuantityString(R.plurals.blocker_blocked_count_message, rowCount, rowCount));

                }
                progressBar.setVisibility(View.GONE);
                tProgress.setVisibility(View.GONE);

            } else {
                if (progressBar != null) {
                    tProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }
            // Contact details are refreshed after the list is shown, so rows appear first and
            // their names update when UpdateContactInfo finishes.
            uc = new UpdateContactInfo();
            uc.execute();
            if (context != null) {
                Intent intent = new Intent(context, UnreadCountService.class);
                context.startService(intent);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null && tProgress != null) {
                progressBar.setVisibility(View.VISIBLE);
                tProgress.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected ArrayList<InboxVo> doInBackground(Void... params) {
            final ArrayList<InboxVo> listArray = new ArrayList<InboxVo>();
            dummyNumberIds = new ArrayList<String>();

            NumberModel vm = new NumberModel(context);
            List<InboxVo> numberListObj = vm.getAllBlockedNumbersWithCount(ApplicationState.BLOCKED_NUMBERS, "");
            String whereClause = "";
            String thread_id = null;
            ArrayList<String> ids = new ArrayList<String>();
            String[] args;
            for (InboxVo vo : numberListObj) {
                if (vo.getMessageNumber() != null) {
                    thread_id = String.valueOf(ThreadsLib.getOrCreateThreadId(context, vo.getMessageNumber()));

                    if (thread_id != null) {
                        vo.setThread_id(thread_id);
                        ids.add(thread_id);
                        if (whereClause.equalsIgnoreCase("")) {
                            whereClause = "thread_id=?";
                        } else {
                            whereClause = whereClause + " or thread_id=?";
                        }
                        listArray.add(vo);
                        dummyNumberIds.add(vo.getThread_id());
                    }
                }

            }
            args = ids.toArray(new String[ids.size()]);

            // Fetch the SMS count of each blocked number's thread
            Uri uriSms = Uri.parse("content://sms/conversations/");
            // With no rows, whereClause stays empty and args has no elements.
            Cursor c = context.getContentResolver().query(uriSms, null, whereClause, args, null);
            if (c != null && c.moveToFirst()) {
                do {

                    int count = c.getInt(c.getColumnIndex("msg_count"));
                    if (count > 0) {


                        String thread_iD = c.getString(c.getColumnIndex("thread_id"));
                        if (dummyNumberIds.contains(thread_iD)) {
                            listArray.get(dummyNumberIds.indexOf(thread_iD)).setSmsCount(String.valueOf(count));
                        }
                    }

                }
                while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }
            // Switched from thread ids to number ids only after all cursor rows have been matched,
            // because the lookup above depends on the thread ids.
            dummyNumberIds.clear();
            for( InboxVo vo :listArray ){
                dummyNumberIds.add(vo.getNumberId());
            }

            return listArray;
        }


    }


}
