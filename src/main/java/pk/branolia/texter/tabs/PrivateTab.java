/*
 * Implements the PIN-protected private inbox as a fragment. Until a pin code is accepted it shows
 * only the pin form; once ApplicationState.LOGIN_PINBOX_PINCODE is set, it lists that pinbox's
 * private conversations from LogModel cursors. ProgressTask loads the list, and updateList reloads
 * it after broadcasts, adapter changes, menu actions and finished tasks. Most state lives in
 * static fields (context, views, the adapter, selection lists and search flags) so static helpers
 * and AsyncTasks can reach the UI, which means onCreateView must run first. CleanInbox moves a
 * number's messages from the system SMS provider into the private log, and MoveToInbox moves them
 * back.
 */
package pk.branolia.texter.tabs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.CallLogActivity;
import pk.branolia.texter.activity.ContactPickerActivity;
import pk.branolia.texter.activity.InboxContactPickerActivity;
import pk.branolia.texter.activity.MainActivity;
import pk.branolia.texter.activity.Messages;
import pk.branolia.texter.library.AlertDialogForAddContact;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThreadsLib;
import pk.branolia.texter.listadapter.PinboxAdapter;
import pk.branolia.texter.model.LogModel;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.model.PinboxSettingModel;
import pk.branolia.texter.settings.PinboxReset;
import pk.branolia.texter.settings.PinboxSetting;
import pk.branolia.texter.vo.InboxVo;

/**
 * Hosts the private inbox inside a MaterialNavigationDrawer activity. It receives its own view
 * clicks, list taps, toolbar menu items and native ad callbacks, so these handlers work on the
 * shared static views below.
 */
public class PrivateTab extends Fragment implements View.OnClickListener, DialogInterface.OnCancelListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Toolbar.OnMenuItemClickListener, AdListener, NativeAdsManager.Listener {

    public static int count = 0;
    /**
     * Request codes are passed to getActivity().startActivityForResult, so their results arrive at
     * the host activity rather than at this fragment.
     */
    private static final int RESULT_CODE_PRIVATE_CONTACT_PICKER = 313, RESULT_CODE_CALL_LOG = 777, PRIVATE_DEFAULT_APP = 9;
    /**
     * Request code for the message-log picker, delivered to the host activity like the others.
     */
    private static final int RESULT_CODE_INBOX_MESSAGES = 555;
    /**
     * activity and context are set in onCreateView. The static tasks and helpers below read them,
     * so none of those may run before the fragment's view has been created.
     */
    static Activity activity;
    /**
     * The current list-loading task. updateList cancels it while it runs and then starts a new
     * one, so an older load does not overwrite a newer one.
     */
    static ProgressTask pt;
    static ProgressBar progressBar;
    static Context context;
    /**
     * The running CleanInbox, kept so its dialog's cancel listener and onDestroy can cancel it.
     */
    static CleanInbox ci;
    static TextView tDefaultApp;
    static UpdateContactInfo uc;
    static String uri = "";
    public static PinboxAdapter customAdapter;
    public static ListView listView;
    public static TextView alert;
    /**
     * selectionMode is on from the first long-press until removeAllItemOnSelectionOFF, and
     * flagSearchIsInProgress is on while the search bar shows. Together they choose the toolbar
     * navigation icon and menu, and the navigation click handler checks search first.
     */
    public static boolean selectionMode = false, flagSearchIsInProgress = false;
    /**
     * Holds the selected conversations, index-aligned with PinboxAdapter.selectedSMSIdsList: entry
     * i of both lists is the same row. removeSelectedItem and onItemClick rely on this alignment.
     */
    public static ArrayList<InboxVo> selectedItemList;
    public static Toolbar toolbar;
    public static boolean flag = false;
    public static TextView tEmptySearch;
    public static LinearLayout searchContainer;
    /**
     * True between onCreateView and the first onResume, so that onResume does not reload a list
     * that setLoggedInComponents has just started loading.
     */
    private static boolean firstLaunch = false;
    public static EditText toolbarSearchView;
    static ProgressDialog dialog;
    /**
     * A MoveToInbox task must be stored here for the progress dialog's cancel controls and
     * onDetach to be able to stop it.
     */
    public static MoveToInbox moveToInbox;
    static String playStoreLink = "";
    ActionButton actionButton;
    AlertDialog alertDialog = null;
    AdRequest adRequest;
    TextView reset, tInvalidPin ;
    NotificationManager mNotificationManager;
    /**
     * Reloads the whole list whenever the adapter reports that its content changed.
     */
    private final PinboxAdapter.OnContentChangedListener mContentChangedListener = new PinboxAdapter.OnContentChangedListener() {
        public void onContentChanged(PinboxAdapter adapter) {
            updateList();
        }

    };
    Button login;
    EditText ePincode;
    ProgressDialog progressD;
    SharedPreferences getPrefs;
    ImageView searchClearButton;
    AdView adView;
    String adMsg = "", adTitle = "";
    String adHtml = "";
    String adImageLink = "";
    String adId = "";
    String adIcon = "";
    String adDownloads = "";
    RelativeLayout contetntLayout;
    int pos;
    LinearLayout layout;
    TextView tCreatePincode;
    ApplicationState state;
    BroadcastReceiver mIntentReceiver;
    RelativeLayout pincodeLayout;
    Toolbar parentToolbar;

    /**
     * Requests native ads and hands them to onAdsLoaded; it is created only in LoadAdds.
     */
    private NativeAdsManager listNativeAdsManager;

    /**
     * The ad currently shown in the list header. addNativeAd unregisters its view before a new ad
     * takes its place.
     */
    private NativeAd ad;

    /**
     * Builds the view, stores the static context and views, and wires the search, selection and
     * add controls. It then shows either the pin form or the logged-in list, depending on whether
     * a pin code is stored.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = inflater.inflate(R.layout.activity_private_inbox_tab, container, false);
        // The drawer's own toolbar is hidden while this tab is shown, and onResume hides it again
        // each time the tab returns.
        parentToolbar = ((MaterialNavigationDrawer) getActivity()).getToolbar();
        flagSearchIsInProgress = false;
        parentToolbar.setVisibility(View.GONE);
        context = getActivity();
        activity = getActivity();
        // Marks the first launch so the coming onResume skips its reload, because
        // setLoggedInComponents already starts one.
        firstLaunch = true;

        toolbar = (Toolbar) result.findViewById(R.id.toolbar);
        tInvalidPin = (TextView) result.findViewById(R.id.tInvalidPin);
        toolbar.setTitle(R.string.private_inbox_toolbar_title);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.privateToolbarColor));
        toolbar.setNavigationIcon(R.drawable.ic_action_drawer);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The order matters: an open search closes first, then an active selection is
                // cleared, and the drawer opens only when neither is active.
                if (flagSearchIsInProgress) {
                    displaySearchView(false);
                } else if (selectionMode) {
                    removeAllItemOnSelectionOFF();
                } else {
                    ((MaterialNavigationDrawer) context).openDrawer();
                }
            }
        });
        tDefaultApp = (TextView) result.findViewById(R.id.tDefaultApp);
        tDefaultApp.setOnClickListener(this);
        tDefaultApp.setBackgroundColor(getResources().getColor(R.color.privateToolbarColor));

        // Pin Layout
        pincodeLayout = (RelativeLayout) result.findViewById(R.id.pincodeLayout);
        contetntLayout = (RelativeLayout) result.findViewById(R.id.contetntLayoutt);

        // Search data
        searchContainer = (LinearLayout) result.findViewById(R.id.search_container);
        toolbarSearchView = (EditText) result.findViewById(R.id.search_view);
        searchClearButton = (ImageView) result.findViewById(R.id.search_clear);
        toolbarSearchView.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
        toolbarSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Queries run only from two characters on. Typing a single letter shows the clear
                // button but keeps the current list; a second letter runs getSearchedList.
                // Clearing the text hides the button without reloading, and
                // displaySearchView(false) restores the full list.
                if (s.length() > 1) {
                    getSearchedList(String.valueOf(s));
                }
                if (s.length() == 0) {
                    searchClearButton.setVisibility(View.GONE);
                } else {
                    searchClearButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text passes through onTextChanged with length 0, which only hides
                // the clear button.
                toolbarSearchView.setText("");
            }
        });
        searchContainer.setVisibility(View.GONE);

        // Called before ApplicationState values are read here; each click handler below calls it
        // again.
        ApplicationState.checkSettings();

        getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        toolbar.setVisibility(View.VISIBLE);
        layout = (LinearLayout) result.findViewById(R.id.layout_center);

        progressD = new ProgressDialog(getActivity());
        progressD.setMessage(context.getString(R.string.private_inbox_pin_email));
        progressD.setIndeterminate(true);
        progressD.setCancelable(false);

        ePincode = (EditText) result.findViewById(R.id.ePincode);
        login = (Button) result.findViewById(R.id.bPincode);
        login.setOnClickListener(this);

        reset = (TextView) result.findViewById(R.id.tResetPincode);
        tCreatePincode = (TextView) result.findViewById(R.id.tCreatePincode);
        tCreatePincode.setOnClickListener(this);

        reset.setOnClickListener(this);

        // Telephony.Sms.getDefaultSmsPackage exists from KitKat on. When another app is the
        // default SMS app, the banner inviting the user to switch is shown. From KitKat only the
        // default SMS app may write to the SMS provider, which CleanInbox and MoveToInbox do.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String myPackageName = getActivity().getPackageName();
            if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(getActivity()))) {
                tDefaultApp.setVisibility(View.VISIBLE);
            }
        }


        progressBar = (ProgressBar) result.findViewById(R.id.progressBar1);
        getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        listView = (ListView) result.findViewById(R.id.lLog);
        alert = (TextView) result.findViewById(R.id.tLogAlert);
        alert.setText(R.string.private_inbox_no_private_convers);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        tEmptySearch = (TextView) result.findViewById(R.id.tEmptySearch);

        // Starts a fresh selection list for this view instead of reusing the static list left by
        // an earlier instance.
        selectedItemList = new ArrayList<InboxVo>();
        SharedPreferences.Editor edit = getPrefs.edit();
        edit.putInt("callNotificationCount", 1);
        edit.commit();
        // The adapter starts with no cursor, and ProgressTask supplies one once a pinbox is open.
        // The content-changed listener turns later data changes into updateList calls.
        customAdapter = new PinboxAdapter(getActivity(), null);
        customAdapter.setOnContentChangedListener(mContentChangedListener);
        // Registering the adapter as recycler listener means it is told whenever a row view is
        // moved to the scrap heap.
        listView.setRecyclerListener(customAdapter);
        customAdapter.changeCursor(null);
        listView.setAdapter(customAdapter);
        setHasOptionsMenu(true);
        actionButton = (ActionButton) result.findViewById(R.id.fab_activity_action_button);
        actionButton.setButtonColor(getResources().getColor(R.color.privateToolbarColor));
        actionButton.setButtonColorPressed(getResources().getColor(R.color.privateTabColor));
        actionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_new));
        actionButton.setHideAnimation(ActionButton.Animations.ROLL_TO_DOWN);
        actionButton.setShowAnimation(ActionButton.Animations.ROLL_FROM_DOWN);
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ApplicationState.checkSettings();
                // Paid users go straight to the add dialog. Otherwise the dialog opens only while
                // the count of private numbers is below ApplicationState.allowed_blocked_numbers;
                // with a limit of 5 and 5 numbers stored, the limit toast shows instead.
                if (ApplicationState.isPaid) {
                    showSelectionDialog();
                } else {
                    NumberModel nm = new NumberModel(getActivity());
                    int count = nm.getCount(ApplicationState.PRIVATE_NUMBERS);
                    if (count >= ApplicationState.allowed_blocked_numbers) {
                        Toast.makeText(getActivity(), R.string.private_inbox_toast_block_limit, Toast.LENGTH_LONG).show();
                    } else {
                        showSelectionDialog();
                    }
                }
            }
        });

        // An empty stored pin code means no pinbox is open. In that case only the pin form shows,
        // the list and add button are hidden, and orientation is locked with NOSENSOR;
        // setLoggedInComponents undoes all of this.
        if (ApplicationState.LOGIN_PINBOX_PINCODE.equalsIgnoreCase("")) {
            pincodeLayout.setVisibility(View.VISIBLE);
            contetntLayout.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        } else {
            setLoggedInComponents();
        }
        // Ad setup errors are swallowed so that a failing ad request cannot keep the view from
        // being returned.
        try {
            LoadAdds(result);
        } catch(Exception e){}
        return result;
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

    /**
     * The manager was asked for two ads, but only the next one is used. Its listener is cleared
     * before it goes into the list header.
     */
    @Override
    public void onAdsLoaded() {
        NativeAd ad = listNativeAdsManager.nextNativeAd();
        ad.setAdListener(null);
        addNativeAd(ad);
    }

    @Override
    public void onAdError(AdError adError) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }


    /**
     * Puts a view for the given ad at the top of the list; a null ad is ignored. The method is
     * synchronized so two calls cannot interleave the swap of this.ad.
     */
    public synchronized void addNativeAd(NativeAd ad) {
        if (ad != null) {
            if (this.ad != null) {
                this.ad.unregisterView();
                this.ad = null;
            }
            this.ad = ad;

            // Inflated through the adapter's mFactory, the same way the list rows are.
            final View adView = customAdapter.mFactory.inflate(R.layout.ad_list, null);

            inflateAd(ad, adView);

            if (adView != null) {
                if (listView.getHeaderViewsCount() > 0) {
                    listView.removeHeaderView(adView);

                    adView.setVisibility(View.VISIBLE);
                    // The adapter is detached before addHeaderView and set again afterwards,
                    // because before KitKat ListView throws when a header is added after an
                    // adapter has been set.
                    listView.setAdapter(null);
                    listView.addHeaderView(adView);
                    listView.setAdapter(customAdapter);

                } else {
                    adView.setVisibility(View.VISIBLE);
                    listView.setAdapter(null);
                    listView.addHeaderView(adView);
                    listView.setAdapter(customAdapter);
                }

                // The icon starts hidden in inflateAd and is shown by getImage once its bitmap has
                // arrived.
                final ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                ViewTreeObserver observer = nativeAdIcon.getViewTreeObserver();

                // This listener fires on each layout pass until getImage succeeds, then removes
                // itself. Until the icon download has set a bitmap, getImage throws and the
                // exception is ignored.
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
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
    }

    /**
     * Fills the ad row's title, body and "Ad" label, and blanks the status icons the layout shares
     * with conversation rows. It then starts the icon download and registers the row with the ads
     * library for interaction tracking.
     */
    private void inflateAd(NativeAd nativeAd, View adView) {

        final ImageView muteNotificationFA, iErrorrFA, iUnreadFA, mms_iconFA;
        muteNotificationFA = (ImageView) adView.findViewById(R.id.muteNotificationFA);
        iErrorrFA = (ImageView) adView.findViewById(R.id.iErrorrFA);
        iUnreadFA = (ImageView) adView.findViewById(R.id.iUnreadFA);
        mms_iconFA = (ImageView) adView.findViewById(R.id.mms_iconFA);
        muteNotificationFA.setImageResource(android.R.color.transparent);
        iErrorrFA.setImageResource(android.R.color.transparent);
        iUnreadFA.setImageResource(android.R.color.transparent);
        mms_iconFA.setImageResource(android.R.color.transparent);
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_social_context);
        sponsoredLabel.setText("Ad");
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        // The icon stays GONE until getImage has resized the downloaded bitmap.
        nativeAdIcon.setVisibility(View.GONE);

        NativeAd.Image adIcon = nativeAd.getAdIcon();

        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        nativeAd.registerViewForInteraction(adView);
    }

    /**
     * Copies the view's current bitmap onto a new bitmap of the same size and config, replaces the
     * image with Common.getImageResize of that copy, and makes the view visible 100 ms later. It
     * throws while the view holds no BitmapDrawable, which the layout listener in addNativeAd uses
     * to retry.
     */
    public void getImage(final ImageView user) {

        BitmapDrawable drawable = (BitmapDrawable) user.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        // Create copy of the drawable image
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas c = new Canvas(newBitmap);
        c.drawBitmap(bitmap, 0, 0, null);
        bitmap = Common.getImageResize(newBitmap, context);
        user.setImageBitmap(bitmap);

        // A Handler created here binds to the calling thread's looper; this runs from a layout
        // callback on the UI thread.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                user.setVisibility(View.VISIBLE);
            }
        };

        handler.postDelayed(r, 100);
    }

    /**
     * Switches from the pin form to the pinbox. It unlocks orientation, adds the pinbox menu to
     * the fragment toolbar, and shows the list and add button. It then loads the list with the
     * progress bar and clears the pinbox notifications.
     */
    private void setLoggedInComponents() {
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        toolbar.inflateMenu(R.menu.private_inbox_tab);
        pincodeLayout.setVisibility(View.GONE);
        contetntLayout.setVisibility(View.VISIBLE);

        actionButton.setVisibility(View.VISIBLE);
        pt = new ProgressTask(true);
        pt.execute();
        clearNotifications();
    }

    /**
     * Resets the stored pinbox notification counter to 0 and cancels the notification posted with
     * id 11.
     */
    private void clearNotifications() {
        SharedPreferences.Editor edit = getPrefs.edit();
        edit.putInt("prefsPinboxNotificationCount", 0);
        edit.apply();
        String ns = Context.NOTIFICATION_SERVICE;
        mNotificationManager = (NotificationManager) context.getSystemService(ns);
        mNotificationManager.cancel(11);
    }

    /**
     * Runs the search synchronously on the calling thread and swaps the resulting cursor into the
     * adapter. The pinbox type of the stored pin code picks the query: the primary pinbox uses
     * getSearchedCursorPrimary, and any other uses the secondary query, which also receives the
     * pin code.
     */
    protected void getSearchedList(String searchedString) {

        Cursor cursor;
        if (PinboxSettingModel.getPinboxType(ApplicationState.LOGIN_PINBOX_PINCODE).equalsIgnoreCase(ApplicationState.PRIMARY_PRIVATE_NUMBERS)) {
            cursor = LogModel.getSearchedCursorPrimary(ApplicationState.PRIVATE_NUMBERS, String.valueOf(searchedString));
        } else {
            cursor = LogModel.getSearchedCursorSecondary(ApplicationState.PRIVATE_NUMBERS, String.valueOf(searchedString), ApplicationState.LOGIN_PINBOX_PINCODE);
        }

        PinboxAdapter.searchedString = searchedString;
        // Setting this flag also tells the selection helpers to hide the search menu item.
        flagSearchIsInProgress = true;
        customAdapter.changeCursor(cursor);
        customAdapter.notifyDataSetChanged();

        // The empty-results label appears only when a query of two or more characters finds no
        // rows; every other result hides it.
        if (searchedString.length() > 1 && cursor.getCount() == 0) {
            setEmptySearchText(String.valueOf(searchedString));
            setEmptyStringVisible(true);
        } else
            setEmptyStringVisible(false);
    }

    /**
     * Shows a four-option add dialog: from the message log, from contacts, from the call log, or
     * typed by hand. Each picker is started from the host activity, which receives the result
     * codes. Nothing happens while the fragment is detached from its activity.
     */
    public void showSelectionDialog() {
        CharSequence c[] = {
                context.getString(R.string.private_inbox_dailog_add_num_msg_log),
                context.getString(R.string.private_inbox_dailog_add_num_contact),
                context.getString(R.string.private_inbox_dailog_add_num_call_log),
                context.getString(R.string.private_inbox_dailog_add_num_manual)
        };

        if (getActivity() != null) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.add_selection_dailog);

            TextView tTitle = (TextView) dialog.findViewById(R.id.tTitle);
            tTitle.setText(R.string.private_inbox_dailog_add_title);
            TextView t1 = (TextView) dialog.findViewById(R.id.t1);
            t1.setText(c[0]);
            TextView t2 = (TextView) dialog.findViewById(R.id.t2);
            t2.setText(c[1]);
            TextView t3 = (TextView) dialog.findViewById(R.id.t3);
            t3.setText(c[2]);
            TextView t4 = (TextView) dialog.findViewById(R.id.t4);
            t4.setText(c[3]);

            t1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent pickerIntent = new Intent(getActivity(), InboxContactPickerActivity.class);
                    pickerIntent.putExtra("number_type", ApplicationState.PRIVATE_NUMBERS);
                    // Marks the picked numbers as private; the dialog closes after each choice.
                    getActivity().startActivityForResult(pickerIntent, RESULT_CODE_INBOX_MESSAGES);
                    dialog.dismiss();
                }
            });

            t4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showInputDialog(getActivity());
                    dialog.dismiss();
                }
            });

            t2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent pickerIntent = new Intent(getActivity(), ContactPickerActivity.class);
                    // Of the four flags, only privateNumberFlag is true.
                    pickerIntent.putExtra("blockedNumberFlag", false);
                    pickerIntent.putExtra("privateNumberFlag", true);
                    pickerIntent.putExtra("mainInboxFlag", false);
                    pickerIntent.putExtra("privateInboxFlag", false);
                    getActivity().startActivityForResult(pickerIntent, RESULT_CODE_PRIVATE_CONTACT_PICKER);
                    dialog.dismiss();
                }
            });


            t3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent callLogIntent = new Intent(getActivity(), CallLogActivity.class);
                    callLogIntent.putExtra("number_type", ApplicationState.PRIVATE_NUMBERS);
                    getActivity().startActivityForResult(callLogIntent, RESULT_CODE_CALL_LOG);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Opens a dialog for typing a number by hand. Save adds the number to the open pinbox and
     * refreshes the list. If this app is the default SMS app, it then offers to move that number's
     * existing SMS here. If adding fails, an error dialog says the number already exists.
     */
    public void showInputDialog(final Context cont) {

        final Dialog dialog = new Dialog(cont);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.apn_settings_dailog);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.dialogApnTitletxt);
        tvTitle.setText(R.string.private_inbox_dailog_add_private_contact);


        final EditText userInput = (EditText) dialog.findViewById(R.id.dailog_apn_et);
        userInput.setInputType(InputType.TYPE_CLASS_PHONE);
        userInput.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
        // Forces the soft keyboard open for typing; the Save and Cancel handlers toggle it away
        // with HIDE_IMPLICIT_ONLY.
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
        TextView Save = (TextView) dialog.findViewById(R.id.dialogApnButtonOK);
        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input does nothing except close the dialog, which every Save tap
                // dismisses.
                if (userInput.getText().length() > 0) {

                    String pincode = "";
                    boolean flag = false;
                    // This local flag shadows the static field. It is set only when a pin code is
                    // stored, and the number is then attached to that pin code's pinbox id.
                    if (!ApplicationState.LOGIN_PINBOX_PINCODE.equalsIgnoreCase("")) {
                        flag = true;
                        PinboxSettingModel.getPinboxType(ApplicationState.LOGIN_PINBOX_PINCODE);

                        pincode = ApplicationState.LOGIN_PINBOX_PINCODE;
                    }

                    if (flag) {
                        NumberModel nm = new NumberModel(getActivity().getApplicationContext());
                        // Looks up the contact name and contact id for the typed number before
                        // storing it. A false result leads to the "number exists" error dialog
                        // below.
                        boolean res = nm.AddNumberByManualWithwallpaper(
                                userInput.getText().toString(),
                                Common.getContactName(getActivity().getApplicationContext(), userInput.getText().toString()),
                                Common.fetchContactIdFromPhoneNumber(cont, userInput.getText().toString()),
                                ApplicationState.PRIVATE_NUMBERS,
                                PinboxSettingModel.getPinboxId(pincode),
                                0,
                                ""
                        );

                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

                        if (res) {
                            updateList();
                            final ArrayList<String> numbers = new ArrayList<String>();
                            numbers.add(userInput.getText().toString());
                            // The confirmation dialog receives both the typed number and the
                            // number that NumberModel reports as last inserted for private
                            // numbers.
                            numbers.add(nm.getLastInsertedNumber(ApplicationState.PRIVATE_NUMBERS));

                            if (ApplicationState.isAppDefault(getActivity())) {
                                AlertDialogForAddContact al = new AlertDialogForAddContact(context);
                                al.showConfirmationDialogForSMS(numbers, context.getString(R.string.inbox_dailog_move_sms_title), context.getString(R.string.inbox_dailog_move_sms_to_ptivate_msg));
                            }
                        } else {
                            showCustomDialog(context.getString(R.string.inbox_dailog_msg_error), context.getString(R.string.inbox_dailog_num_exists));
                        }
                    } else {
                        // Reached only when no pin code is stored.
                        Toast.makeText(context, R.string.private_inbox_toast_error_again, Toast.LENGTH_LONG).show();
                    }
                }
                dialog.dismiss();
            }
        });
        TextView cancel = (TextView) dialog.findViewById(R.id.dialogApnButtonCencel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Shows a simple message dialog whose OK button only closes it. The later setCancelable(true)
     * overrides the earlier false, so Back also closes it. From Lollipop on it uses the Material
     * light alert theme.
     */
    private void showCustomDialog(final String messageTitle, final String message) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        builder.setTitle(messageTitle)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.private_inbox_dailog_ok_btn,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                .setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Starts moving the given numbers' messages from the system SMS store into the private log,
     * keeping the task in ci so it can be cancelled.
     */
    public static void showDialog(ArrayList<String> numbers) {
        ci = new CleanInbox();
        ci.execute(numbers);
    }

    /**
     * Moves messages into the pinbox. For each number it reads the system conversation, copies
     * each SMS into LogModel under the number's private id, and deletes the copied rows from the
     * SMS provider in batches. A dialog shows progress, and cancelling the dialog cancels the
     * task.
     */
    public static class CleanInbox extends AsyncTask<ArrayList<String>, Integer, String> {
        ProgressBar pr;
        TextView tit, prec, tot;
        ArrayList<String> numbers;
        int countSMS = 0;
        /**
         * The dialog is built when the task is constructed, so the static context must already be
         * set by onCreateView before showDialog runs.
         */
        Dialog dialogbox = new Dialog(context);

        /**
         * The values are (threads done, total numbers): with 2 of 5, the title reads the move text
         * followed by "  2/5". The percent label shows the bar's value as it stood before this
         * update.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            tit.setText(context.getString(R.string.private_inbox_dailog_msg_move) + "  " + values[0] + "/" + values[1]);
            tot.setText(pr.getProgress() + "%");
            pr.setProgress(values[0]);
        }

        /**
         * Locks orientation while the dialog is up; onPostExecute unlocks it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

            dialogbox.setContentView(R.layout.move_to_inbox);
            tit = (TextView) dialogbox.findViewById(R.id.tTitle);
            prec = (TextView) dialogbox.findViewById(R.id.tOk);
            tot = (TextView) dialogbox.findViewById(R.id.tCancel);
            tot.setVisibility(View.VISIBLE);
            prec.setVisibility(View.GONE);
            pr = (ProgressBar) dialogbox.findViewById(R.id.tProgress);
            pr.setVisibility(View.VISIBLE);
            tit.setText(context.getString(R.string.private_inbox_dailog_msg_move));
            dialogbox.setCancelable(true);
            // The maximum starts at 0 and is reset for each conversation to that conversation's
            // message count in doInBackground.
            pr.setMax(0);
            dialogbox.setCancelable(true);
            // Cancelling the dialog cancels the task through the static ci, which holds this task
            // when it was started by showDialog.
            dialogbox.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (ci != null) {
                        ci.cancel(true);
                    }
                }
            });
            pr.setProgress(0);
            dialogbox.show();
        }

        /**
         * Closes the dialog, reports how many messages moved, and reloads the list only when at
         * least one message moved.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialogbox != null) {
                if (dialogbox.isShowing()) {
                    dialogbox.dismiss();
                }
            }
            if (countSMS == 0) {
                Toast.makeText(context, context.getString(R.string.private_inbox_toast_no_msg_inbox), Toast.LENGTH_LONG).show();
            } else if (countSMS == 1) {
                updateList();
                Toast.makeText(context, context.getString(R.string.private_inbox_toast_one_move_msg), Toast.LENGTH_LONG).show();
            } else if (countSMS > 1) {
                Toast.makeText(context, countSMS + context.getString(R.string.private_inbox_toast_msg_moved), Toast.LENGTH_LONG).show();
                updateList();
            }
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        /**
         * Returns an empty string when finished and null when stopped by cancellation.
         */
        @Override
        protected String doInBackground(ArrayList<String>... params) {
            ArrayList<String> privateNumbers = params[0];
            NumberModel nm = new NumberModel(context);
            int countThread = 0;
            for (String s : privateNumbers) {

                // A thread id of -1 skips the number, and only found threads advance the counter.
                // With numbers A, B and C where B has no thread, the progress shows 1/3 and then
                // 2/3.
                long thread_id = ThreadsLib.getOrCreateThreadId(context, s);
                if (thread_id != -1) {
                    countThread++;
                    publishProgress(countThread, privateNumbers.size());
                    // Reads the whole conversation, with the listed columns, from the SMS
                    // provider's per-thread URI.
                    Uri uri = Uri.parse("content://sms/conversations/" + thread_id);
                    Cursor cur = context.getContentResolver().query(uri,
                            new String[]{"_id", "thread_id", "address", "person", "date", "body", "type", "read"}, null, null, null);
                    LogModel lm = new LogModel(context);
                    pr.setMax(cur.getCount());
                    StringBuilder whereCluse = new StringBuilder("");
                    String number_id;
                    // Takes the number's private id from the primary or secondary private list,
                    // matching the pinbox type of the stored pin code. A missing or empty id means
                    // nothing is copied or deleted for this number.
                    if (PinboxSettingModel.getPinboxType(ApplicationState.LOGIN_PINBOX_PINCODE).equalsIgnoreCase(ApplicationState.PRIMARY_PRIVATE_NUMBERS)) {
                        number_id = nm.getNumberId(s, ApplicationState.PRIVATE_NUMBERS, ApplicationState.PRIMARY_PRIVATE_NUMBERS);
                    } else {
                        number_id = nm.getNumberId(s, ApplicationState.PRIVATE_NUMBERS, ApplicationState.SECONDARY_PRIVATE_NUMBERS);
                    }

                    //number_id here represents the ID of number in private number database
                    if (number_id != null && !number_id.equalsIgnoreCase("")) {
                        if (cur != null && cur.moveToFirst()) {
                            do {
                                pr.setProgress(cur.getPosition());
                                // On cancellation, the ids gathered since the last flush are
                                // deleted at once through a direct onCancelled call, so messages
                                // already copied to the log are removed from the provider too. The
                                // method then returns null.
                                if (isCancelled()) {
                                    onCancelled(whereCluse.toString());
                                    cur.moveToLast();
                                    return null;
                                }

                                // Rows without an address or an _id are neither copied nor
                                // deleted.
                                if (cur.getString(cur.getColumnIndex("address")) != null && !number_id.equalsIgnoreCase("") &&
                                        cur.getString(cur.getColumnIndex("_id")) != null && !cur.getString(cur.getColumnIndex("_id")).equalsIgnoreCase("")) {
                                    countSMS++;
                                    lm.AddLog(number_id, cur.getString(cur.getColumnIndex("body")), cur.getString(cur.getColumnIndex("date")), cur.getString(cur.getColumnIndex("type")), "sms", cur.getString(cur.getColumnIndex("read")));
                                    // Builds a where clause such as _id='12' OR _id='15' from the
                                    // copied rows, for the batch delete.
                                    if (whereCluse.toString().equalsIgnoreCase("")) {
                                        whereCluse = whereCluse.append("_id='" + cur.getString(cur.getColumnIndex("_id")) + "'");
                                    } else {
                                        whereCluse = whereCluse.append(" OR " + "_id='" + cur.getString(cur.getColumnIndex("_id")) + "'");
                                    }
                                }

                                // Flushes the pending ids at positions 0, 350, 700 and so on.
                                // Position 0 flushes only the first row, and every later batch
                                // holds at most 350 ids.
                                if (cur.getPosition() % 350 == 0) {
                                    if (!whereCluse.toString().equalsIgnoreCase("")) {
                                        Log.d("inWhereClause", "inWhereClause");
                                        context.getContentResolver().delete(
                                                Uri.parse("content://sms/"), whereCluse.toString(), null);
                                        whereCluse = new StringBuilder("");
                                    }
                                }
                            } while (cur.moveToNext());

                            cur.close();
                            // Deletes whatever the last partial batch collected.
                            if (!whereCluse.toString().equalsIgnoreCase("")) {
                                Log.d("inWhereClause", "inWhereClause");
                                context.getContentResolver().delete(
                                        Uri.parse("content://sms/"), whereCluse.toString(), null);
                            }
                        }
                    }
                }
            }
            return "";
        }

        /**
         * The framework also calls this with a null result after a cancelled doInBackground
         * returns. The null and empty checks make that call do nothing, while the direct call from
         * the loop deletes the pending ids.
         */
        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            if (result != null && !result.equalsIgnoreCase("")) {
                if (context != null) {
                    context.getContentResolver().delete(Uri.parse("content://sms/"), result, null);
                    Log.d("onCanccelled", result);
                }
            }

        }

    }

    /**
     * Shows the set-default banner when isDefault is false and hides it when isDefault is true.
     */
    public static void updateDefaultText(boolean isDefault) {
        if (isDefault) {
            tDefaultApp.setVisibility(View.GONE);
        } else {
            tDefaultApp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the pinbox list without the progress bar. It first cancels a running load or contact
     * update, because a task cancelled this way does not reach onPostExecute, so only the newest
     * load reaches the adapter.
     */
    public static void updateList() {
        if (pt != null) {
            if (pt.getStatus() == AsyncTask.Status.RUNNING) {
                pt.cancel(true);
            }
        }
        if (uc != null) {
            if (uc.getStatus() == AsyncTask.Status.RUNNING) {
                uc.cancel(true);
            }
        }
        pt = new ProgressTask(false);
        pt.execute();
    }

    /**
     * Loads the pinbox cursor in the background and binds it on the UI thread. In this class, only
     * setLoggedInComponents passes true to show the progress bar.
     */
    public static class ProgressTask extends AsyncTask<Void, Void, Cursor> {
        boolean showProgress = false;

        public ProgressTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The primary pinbox uses getCursorPrimaryPin; any other uses the secondary query, which
         * also receives the stored pin code.
         */
        @Override
        protected Cursor doInBackground(Void... params) {
            LogModel vm = new LogModel(context.getApplicationContext());
            Cursor cursor;
            if (PinboxSettingModel.getPinboxType(ApplicationState.LOGIN_PINBOX_PINCODE).equalsIgnoreCase(ApplicationState.PRIMARY_PRIVATE_NUMBERS)) {
                cursor = vm.getCursorPrimaryPin(ApplicationState.PRIVATE_NUMBERS);
            } else {
                cursor = vm.getCursorSecondary(ApplicationState.PRIVATE_NUMBERS, ApplicationState.LOGIN_PINBOX_PINCODE);
            }
            return cursor;
        }

        /**
         * With rows, the list replaces the "no conversation" text; with none, the list hides and
         * the text shows. changeCursor swaps in the new cursor. If no adapter exists yet, a new
         * one is made, without the content-changed listener that onCreateView attaches.
         */
        @Override
        protected void onPostExecute(Cursor result) {
            super.onPostExecute(result);
            if (result.getCount() > 0) {
                listView.setVisibility(View.VISIBLE);
                alert.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                alert.setText(R.string.private_inbox_txt_no_conversation);
                alert.setVisibility(View.VISIBLE);
            }
            if (customAdapter != null) {
                customAdapter.changeCursor(result);
            } else {
                customAdapter = new PinboxAdapter(context, result);
            }
            // Setting the adapter again keeps any header views, so an ad header added by
            // addNativeAd stays at the top.
            listView.setAdapter(customAdapter);
            Log.d("returns", "result announced");
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Adds menu_sms_tab to the activity's options menu and hides its first item; the pinbox's own
     * actions are on the fragment toolbar instead.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_sms_tab, menu);
        MenuItem item = menu.getItem(0);
        item.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Looks up contacts matching the number and returns the _ID of the last match that has a
     * photo, or an empty string if none has one. With two matches where only the first has a
     * PHOTO_ID, the first match's id is returned.
     */
    public static String fetchContactIdFromPhoneNumber(Context context, String phoneNumber) {
        String id = "";
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String proj[] = {ContactsContract.Data.DISPLAY_NAME, ContactsContract.Contacts._ID, ContactsContract.Contacts.PHOTO_ID};
        String sortOrder = ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
        Cursor crsr = context.getContentResolver().query(uri,
                proj,
                null, null, sortOrder);

        if (crsr.moveToFirst()) {
            do {
                // This variable holds PHOTO_ID and is used only to test whether the contact has a
                // photo.
                String name = crsr.getString(crsr.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                String currentId = crsr.getString(crsr.getColumnIndex(ContactsContract.Contacts._ID));
                if (name != null) {
                    id = currentId;
                }
            } while (crsr.moveToNext());
        }
        crsr.close();
        return id;
    }

    /**
     * Refreshes each row's stored name and contact id from the current contacts, keyed by the
     * row's _id. The cursor is left open for whoever owns it.
     */
    public static void invalidateContactInfo(Cursor cursor) {
        Cursor cur = cursor;
        if (cur.getCount() > 0) {
            if (cur.moveToFirst()) {
                do {
                    String number = cur.getString(cur.getColumnIndex("number"));
                    String name = Common.getContactName(context, number);
                    String contactId = Common.fetchContactIdFromPhoneNumber(context, number);

                    NumberModel.updateContact(name, cur.getString(cur.getColumnIndex("_id")), contactId);

                } while (cur.moveToNext());
            }
        }
    }

    /**
     * Asks the system to make this app the default SMS app when it is not already; the result goes
     * to the host activity under PRIVATE_DEFAULT_APP.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setDefault(Context context) {
        String myPackageName = context.getPackageName();
        if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
            getActivity().startActivityForResult(intent, PRIVATE_DEFAULT_APP);
        }
    }

    /**
     * Resets what the static fields would otherwise carry into the next instance. It unlocks
     * orientation, stops a running MoveToInbox, and clears the selection and search state.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (moveToInbox != null) {
            if (moveToInbox.getStatus() == AsyncTask.Status.RUNNING) {
                moveToInbox.cancel(true);
            }
        }

        if (PinboxAdapter.selectedSMSIdsList != null) {
            PinboxAdapter.selectedSMSIdsList.clear();
        }
        if (selectedItemList != null) {
            selectedItemList.clear();
        }
        selectionMode = false;
        flagSearchIsInProgress = false;
    }

    /**
     * Handles taps on the pin form and the banner, after refreshing the ApplicationState settings.
     */
    @Override
    public void onClick(View v) {
        ApplicationState.checkSettings();
        switch (v.getId()) {

            case R.id.tCreatePincode:
                startActivity(new Intent(getActivity(), PinboxSetting.class));
                break;

            case R.id.bPincode:

                String pinCode = ePincode.getText().toString();
                // The typed digits are wrapped before checking, so 1234 becomes *1234#.
                pinCode = "*" + pinCode + "#";
                if (PinboxSettingModel.isValidPincode(pinCode)) {

                    // Storing the pin code opens the pinbox; every list, search and read query in
                    // this class uses it to choose the pinbox.
                    ApplicationState.LOGIN_PINBOX_PINCODE = pinCode;
                    setLoggedInComponents();
                    ePincode.setText("");
                    ePincode.clearFocus();
                    //hide the keyboard too
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ePincode.getWindowToken(), 0);
                } else {
                    // A wrong pin code only shows the invalid label, and the form stays as it is.
                    tInvalidPin.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.tResetPincode:
                //reset the whole pincode here
                startActivity(new Intent(getActivity(), PinboxReset.class));
                break;

            case R.id.tDefaultApp:
                setDefault(getActivity());
                break;

            default:
                break;

        }
    }

    /**
     * After the first resume, each return to the tab reloads the list and clears notifications. It
     * also re-hides the drawer toolbar, syncs the default-app banner, and registers a receiver
     * that reloads on broadcasts with the ApplicationState.PRIVATE_NUMBERS action.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (!firstLaunch) {
            updateList();
            clearNotifications();
        } else {
            firstLaunch = false;
        }

        parentToolbar.setVisibility(View.GONE);

        if (ApplicationState.isAppDefault(getActivity())) {
            tDefaultApp.setVisibility(View.GONE);
        } else {
            tDefaultApp.setVisibility(View.VISIBLE);
        }
        IntentFilter intentFilter = new IntentFilter(ApplicationState.PRIVATE_NUMBERS);

        // A new receiver is created on each resume and unregistered in onPause, which keeps
        // registrations paired one to one.
        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // notify activity to update layout UI
                updateList();
                clearNotifications();
            }

        };

        // Register broadcast receiver
        getActivity().registerReceiver(mIntentReceiver, intentFilter);

    }

    /**
     * Stores firstTime as "0", clears the pin field, and stops running list and move tasks. It
     * also closes the backup-name dialog and unlocks orientation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences.Editor edit = getPrefs.edit();
        edit.putString("firstTime", "0");
        edit.commit();
        if (ePincode != null) {
            ePincode.setText("");
        }
        if (pt != null) {
            if (pt.getStatus() == AsyncTask.Status.RUNNING) {
                pt.cancel(true);
            }
        }
        if (ci != null) {
            if (ci.getStatus() == AsyncTask.Status.RUNNING) {
                ci.cancel(true);
            }
        }

        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Hides the keyboard from the pin field and unregisters the receiver that onResume registered.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (ePincode != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ePincode.getWindowToken(), 0);
        }
        getActivity().unregisterReceiver(mIntentReceiver);
    }

    /**
     * Returns the contact's photo thumbnail bytes as a stream. It returns null when the provider
     * gives no cursor, no row or no data. A cursor that was opened is closed by the finally block,
     * including on the early return.
     */
    @SuppressLint("InlinedApi")
    public InputStream openPhoto(long contactId) {
        ByteArrayInputStream stream = null;
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return stream;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return new ByteArrayInputStream(data);
                }
            }
        } finally {
            cursor.close();
        }
        return stream;
    }

    /**
     * Its onPostExecute redraws the adapter rows; updateList cancels the task while it runs.
     */
    public static class UpdateContactInfo extends AsyncTask<Cursor, String, String> {

        @Override
        protected String doInBackground(Cursor... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            customAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Carries the name entered in showInputDialogForBackupName through setValue and getValue.
     */
    class PromptRunnable implements Runnable {
        private String v;

        void setValue(String value) {
            v = value;
        }

        String getValue() {
            return v;
        }

        public void run() {
            run();
        }

    }

    /**
     * Asks for a backup name, pre-filled with a localized prefix and the current time as
     * yyyy-MM-dd-HH.mm. OK with non-empty text hides the keyboard, stores the text in postrun and
     * runs it. OK with empty text closes the dialog without running it.
     */
    public void showInputDialogForBackupName(final PromptRunnable postrun) {

        if (getActivity() != null) {
            LayoutInflater li = LayoutInflater.from(getActivity());
            View promptsView = li.inflate(R.layout.add_backup_name, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
            } else {
                alertDialog = new AlertDialog.Builder(getActivity()).create();
            }

            alertDialog.setView(promptsView);
            alertDialog.setCancelable(true);

            final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
            userInput.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
            final InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Spaces become dashes and colons become dots, so the time part reads HH.mm.
            final String dateSystem = df.format(Calendar.getInstance().getTime()).replace(" ", "-").replace(":", ".");
            userInput.setText(context.getString(R.string.private_inbox_user_export_date) + dateSystem);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
            alertDialog.setButton(context.getString(R.string.private_inbox_dailog_ok_btn),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            if (userInput.getText().length() > 0) {
                                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                                dialog.dismiss();
                                postrun.setValue(userInput.getText().toString());
                                postrun.run();
                            }
                        }
                    });
            alertDialog.setButton2(context.getString(R.string.private_inbox_dailog_cancel_btn),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                        }
                    });
            // This overrides the earlier setCancelable(true): Back and outside taps do not close
            // the dialog, only its two buttons do.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

    }

    /**
     * Builds the no-results text from a string resource, the search text and a closing quote.
     */
    public static void setEmptySearchText(String search) {
        tEmptySearch.setText(context.getString(R.string.private_inbox_dailog_cancel_btn) + search + "'");
    }

    public static void setEmptyStringVisible(boolean flag) {
        if (flag) {
            tEmptySearch.setVisibility(View.VISIBLE);
        } else {
            tEmptySearch.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the selected count in front of a suffix string, so three selected rows give 3 followed
     * by that string. An empty selection leaves the title unchanged.
     */
    public static void setTitleQuantity() {
        if (selectedItemList.size() != 0) {
            toolbar.setTitle(selectedItemList.size() + context.getString(R.string.private_inbox_set_title_txt));
        }
    }

    /**
     * Enters selection mode with the long-pressed row as the only item of a new list. It swaps the
     * navigation icon, unless search keeps its back icon, and the toolbar menu.
     */
    public static void addfirstSelectedItemOnLongClickListener(String number_id, Cursor cursor) {
        if (!flagSearchIsInProgress) {
            ((Toolbar) (toolbar)).setNavigationIcon(R.drawable.ic_action_remove);
        }
        selectionMode = true;
        selectedItemList = new ArrayList<InboxVo>();

        InboxVo inboxVo = converCursorToInboxVo(cursor);

        // Both lists receive their entry at the same index, which keeps them aligned.
        PinboxAdapter.selectedSMSIdsList.add(number_id);
        selectedItemList.add(inboxVo);

        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.pinbox_selection_menu);
        // During search, the selection menu's search item is hidden.
        if (flagSearchIsInProgress) {
            toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
        }
    }

    /**
     * Keeps only the row's _id and number, which is what the delete, read and move actions read.
     */
    private static InboxVo converCursorToInboxVo(Cursor cursor) {
        InboxVo vo = new InboxVo();
        vo.setNumberId(cursor.getString(cursor.getColumnIndex("_id")));
        vo.setMessageNumber(cursor.getString(cursor.getColumnIndex("number")));
        return vo;
    }

    /**
     * Adds a row to an existing selection, following the same aligned-list rule as the first
     * selection.
     */
    public static void addSelectedItemOnClickListener(String number_id, Cursor cursor) {
        InboxVo inboxVo = converCursorToInboxVo(cursor);
        PinboxAdapter.selectedSMSIdsList.add(number_id);
        selectedItemList.add(inboxVo);

        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.pinbox_selection_menu);
        if (flagSearchIsInProgress) {
            toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
        }

    }

    /**
     * Leaves selection mode. It restores the back icon and search bar when searching, or the
     * drawer icon otherwise, then resets the title and menu, empties both selection lists and
     * redraws the rows.
     */
    public static void removeAllItemOnSelectionOFF() {
        selectionMode = false;
        if (flagSearchIsInProgress) {
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            searchContainer.setVisibility(View.VISIBLE);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_action_drawer);
        }

        toolbar.setTitle(context.getString(R.string.private_inbox_toolbar_title));
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.private_inbox_tab);
        if (flagSearchIsInProgress) {
            toolbar.getMenu().findItem(R.id.action_search).setVisible(true);
        }
        selectedItemList.clear();
        PinboxAdapter.selectedSMSIdsList.clear();
        customAdapter.notifyDataSetChanged();
    }

    /**
     * position is an index into the aligned lists, taken from indexOf on the id list; an index
     * past the end removes nothing. With one item left the selection menu is re-inflated, and with
     * none left selection mode ends.
     */
    public static void removeSelectedItem(int position) {
        if (position < selectedItemList.size()) {
            PinboxAdapter.selectedSMSIdsList.remove(position);
            selectedItemList.remove(position);
        }

        if (selectedItemList.size() == 1) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.pinbox_selection_menu);
            if (flagSearchIsInProgress) {
                toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
            }
        } else if (selectedItemList.size() < 1) {
            removeAllItemOnSelectionOFF();
        }
    }

    /**
     * With true, it opens the search bar, hides the search item and simulates a tap after 200 ms
     * to raise the keyboard. With false, it closes search and picks the icon by selection mode.
     * After 200 ms it clears and hides the bar; it also hides the keyboard and reloads the full
     * list.
     */
    public static void displaySearchView(boolean visible) {
        if (visible) {

            toolbar.setNavigationIcon(R.drawable.ic_action_back);

            flagSearchIsInProgress = true;
            toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
            searchContainer.setVisibility(View.VISIBLE);
            toolbarSearchView.requestFocus();
            // Simulate a tap so the keyboard opens on the search field
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toolbarSearchView.dispatchTouchEvent(MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_DOWN, 0, 0, 0));
                    toolbarSearchView.dispatchTouchEvent(MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 200);
        } else {
            tEmptySearch.setVisibility(View.GONE);
            flagSearchIsInProgress = false;
            if (selectionMode) {
                toolbar.setNavigationIcon(R.drawable.ic_action_remove);
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_action_drawer);
            }

            toolbarSearchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing the text here triggers onTextChanged with length 0, which runs no
                    // query.
                    toolbarSearchView.setText("");
                    searchContainer.setVisibility(View.GONE);
                    if (toolbar.getMenu().findItem(R.id.action_search) != null) {
                        toolbar.getMenu().findItem(R.id.action_search).setVisible(true);
                    }
                }
            }, 200);

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(toolbarSearchView.getWindowToken(), 0);
            // Replaces the search cursor with the full pinbox list.
            updateList();
        }
    }

    /**
     * In selection mode, a tap toggles the row's selection and its icon; otherwise it opens the
     * conversation in Messages.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // An ad header takes list position 0, so positions shift down by one. With a header,
        // position 3 becomes adapter item 2, and a tap on the header itself gives -1, which is
        // clamped to 0.
        if (listView.getHeaderViewsCount() > 0)
            position--;
        if (position < 0)
            position = 0;
        final Intent intent = new Intent(context, Messages.class);
        Cursor cursor = (Cursor) customAdapter.getItem(position);
        if (selectionMode) {
            int type;
            // Type 0 for rows with an empty name, and 1 otherwise, is passed to
            // PinboxAdapter.getImage when the row's icon is restored.
            if (cursor.getString(cursor.getColumnIndex("name")).equals("")) {
                type = 0;
            } else {
                type = 1;
            }
            ImageView view = (ImageView) itemView.findViewById(R.id.userIcon);
            // Selected rows are found by _id in the id list, whose index matches selectedItemList.
            if (PinboxAdapter.selectedSMSIdsList.contains(cursor.getString(cursor.getColumnIndex("_id")))) {
                removeSelectedItem(PinboxAdapter.selectedSMSIdsList.indexOf(cursor.getString(cursor.getColumnIndex("_id"))));
                PinboxAdapter.getImage(cursor, view, type, context, true);
                setTitleQuantity();

            } else {
                addSelectedItemOnClickListener(cursor.getString(cursor.getColumnIndex("_id")), cursor);
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_icon);
                bitmap = PinboxAdapter.getImageResize(bitmap);
                Common.ImageViewAnimatedChange(context, view, bitmap);
                setTitleQuantity();

            }
        } else {
            // Any open Messages screen is finished before the new one starts.
            if (Messages.messageActivity != null) {
                Messages.messageActivity.finish();
            }
            intent.putExtra("name", cursor.getString(cursor.getColumnIndex("name")));
            intent.putExtra("number", cursor.getString(cursor.getColumnIndex("number")));
            intent.putExtra("contactID", cursor.getString(cursor.getColumnIndex("contact_id")));
            intent.putExtra("number_type", ApplicationState.PRIVATE_NUMBERS);
            intent.putExtra("number_id", cursor.getString(cursor.getColumnIndex("_id")));
            context.startActivity(intent);
        }
    }

    /**
     * Only the first long-press starts selection; during selection it returns false and leaves the
     * press unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
        boolean consumed;
        if (!selectionMode) {
            ImageView view = (ImageView) itemView.findViewById(R.id.userIcon);

            // getItemAtPosition goes through the list's header-aware adapter, so unlike
            // onItemClick no offset is applied here.
            Cursor cursor = (Cursor) listView.getItemAtPosition(position);
            addfirstSelectedItemOnLongClickListener(cursor.getString(cursor.getColumnIndex("_id")), cursor);

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_icon);
            bitmap = PinboxAdapter.getImageResize(bitmap);
            Common.ImageViewAnimatedChange(context, view, bitmap);
            setTitleQuantity();
            consumed = true;
        } else {
            consumed = false;
        }
        return consumed;
    }

    /**
     * Both arguments are ignored, and the whole list is reloaded.
     */
    public static void updateAfterReadStatus(String number_id, String read) {
        updateList();
    }

    /**
     * Handles toolbar actions, and reports every item as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                displaySearchView(true);
                break;

            // An empty selection only shows a hint and leaves selection mode; one or more items go
            // to the same delete confirmation.
            case R.id.delete_private_log:
                AlertDialogForAddContact all = new AlertDialogForAddContact(getActivity());
                if (selectedItemList.size() == 0) {
                    Toast.makeText(getActivity(), R.string.private_inbox_toast_select_by_tap, Toast.LENGTH_LONG).show();
                    removeAllItemOnSelectionOFF();
                } else if (selectedItemList.size() == 1) {
                    all.showDialogToDelete(context.getString(R.string.private_inbox_dailog_title_pinbox), context.getString(R.string.private_inbox_dailog_msg_no_more_private), selectedItemList);
                } else if (selectedItemList.size() > 1) {
                    all.showDialogToDelete(context.getString(R.string.private_inbox_dailog_title_pinbox), context.getString(R.string.private_inbox_dailog_msg_no_more_private), selectedItemList);
                }
                break;

            // Marks every selected conversation with a non-empty id as read, then leaves selection
            // mode and reloads.
            case R.id.read_all_selected:
                if (selectedItemList != null && selectedItemList.size() > 0) {

                    ArrayList<String> ids = new ArrayList<String>();
                    for (InboxVo in : selectedItemList) {
                        if (in.getNumberId() != null && !in.getNumberId().equalsIgnoreCase("")) {
                            LogModel.updateReadStatus("1", in.getNumberId());
                            ids.add(in.getNumberId());
                        }
                    }
                    removeAllItemOnSelectionOFF();
                    updateList();
                    Toast.makeText(context, R.string.private_inbox_toast_successfully_mark, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.private_inbox_toast_empty_selection, Toast.LENGTH_LONG).show();
                }


                break;

            // Marks all unread conversations of the open pinbox as read. The toast and reload
            // happen only when at least one id was found.
            case R.id.read_all_main:
                LogModel vm = new LogModel(context.getApplicationContext());
                ArrayList<String> numberIds;
                if (PinboxSettingModel.getPinboxType(ApplicationState.LOGIN_PINBOX_PINCODE).equalsIgnoreCase(ApplicationState.PRIMARY_PRIVATE_NUMBERS)) {
                    numberIds = vm.getAllUnreadIdsPrimary(ApplicationState.PRIVATE_NUMBERS);

                } else {
                    numberIds = vm.getAllUnreadIds(ApplicationState.PRIVATE_NUMBERS, ApplicationState.LOGIN_PINBOX_PINCODE);

                }

                boolean flag = false;
                for (String id : numberIds) {
                    flag = true;
                    LogModel.updateReadStatus("1", id);
                }
                if (flag) {
                    Toast.makeText(context, getString(R.string.private_inbox_toast_successfully_mark_read), Toast.LENGTH_SHORT).show();
                    updateList();
                }

                break;

            // Clearing the pin code closes the pinbox, and the drawer then switches to the main
            // inbox section.
            case R.id.log_out_pinbox:
                ApplicationState.LOGIN_PINBOX_PINCODE = "";
                ((MaterialNavigationDrawer) getActivity()).setSection(MainActivity.inboxSection);
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Drops private numbers and their logged threads without restoring any messages. Comma-joined
     * ids such as 4,9 remove each number while counting as one conversation. The count picks the
     * toast, after which selection ends and the list reloads.
     */
    public static void removeNumbers(Context context, ArrayList<InboxVo> selectedInboxVo) {
        NumberModel nm = new NumberModel(context);
        int countSMS = 0;
        for (InboxVo vo : selectedInboxVo) {
            if (vo.getNumberId() != null && !vo.getNumberId().equalsIgnoreCase("")) {
                countSMS++;
                if (vo.getNumberId().contains(",")) {
                    String[] parts = vo.getNumberId().split(",");
                    for (String str : parts) {
                        nm.RemoveNumber(str);
                    }
                } else {
                    nm.RemoveNumber(vo.getNumberId());
                }
                // Called with the full id, which may be comma-joined.
                LogModel.deleteThreadByNumberID(vo.getNumberId(), ApplicationState.PRIVATE_NUMBERS);
            }
        }

        if (countSMS == 0) {
            Toast.makeText(context, R.string.private_inbox_toast_no_num_again, Toast.LENGTH_LONG).show();
        } else if (countSMS == 1) {
            Toast.makeText(context, R.string.private_inbox_toast_convsation_moved_inbox_single, Toast.LENGTH_LONG).show();
        } else if (countSMS > 1) {
            Toast.makeText(context, countSMS + context.getString(R.string.private_inbox_toast_convsation_moved_inbox_multi), Toast.LENGTH_LONG).show();
        }
        removeAllItemOnSelectionOFF();
        updateList();
    }

    /**
     * Moves the selected conversations back to the system SMS store. Each stored message is
     * inserted into the SMS provider, then the number is removed and its logged thread is deleted.
     */
    public static class MoveToInbox extends AsyncTask<Object, Integer, Void> {

        int countSMS = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the static field so that doInBackground can update it.
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.private_inbox_dailog_msg_moving));
            dialog.setCancelable(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(0);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (moveToInbox != null) {
                        moveToInbox.cancel(true);
                    }
                }
            });
            // The negative button cancels the task; its label uses the same string as the dialog
            // message.
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.private_inbox_dailog_msg_moving), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (moveToInbox != null) {
                        moveToInbox.cancel(true);
                    }
                }
            });

            // This overrides the earlier setCancelable(true), so Back does not close the dialog
            // and only the button cancels the task.
            dialog.setCancelable(false);
            dialog.setProgress(0);
            dialog.show();
        }

        /**
         * Reports the number of moved conversations, ends selection and reloads the list.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            if (countSMS == 0) {
                Toast.makeText(context, context.getString(R.string.private_inbox_toast_no_num_again), Toast.LENGTH_LONG).show();
            } else if (countSMS == 1) {
                Toast.makeText(context, context.getString(R.string.private_inbox_toast_convsation_moved_inbox_single), Toast.LENGTH_LONG).show();
            } else if (countSMS > 1) {
                Toast.makeText(context, countSMS + context.getString(R.string.private_inbox_toast_convsation_moved_inbox_multi), Toast.LENGTH_LONG).show();
            }
            removeAllItemOnSelectionOFF();
            updateList();

        }

        /**
         * Runs instead of onPostExecute after cancellation; conversations finished before the
         * cancel stay moved.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            removeAllItemOnSelectionOFF();
            updateList();
        }

        /**
         * params[0] must be the ArrayList<InboxVo> of selected conversations.
         */
        @Override
        protected Void doInBackground(Object... params) {
            ArrayList<InboxVo> selectedInboxVo = (ArrayList<InboxVo>) params[0];

            LogModel lm = new LogModel(context);
            NumberModel nm = new NumberModel(activity);
            dialog.setMax(selectedInboxVo.size());
            // Cancellation is checked once per conversation, so the one in progress finishes. With
            // three selected and a cancel during the second, the second completes and the third is
            // skipped.
            for (InboxVo vo : selectedInboxVo) {
                if (isCancelled()) {
                    break;
                }
                if (vo.getNumberId() != null && !vo.getNumberId().equalsIgnoreCase("")) {
                    countSMS++;
                    dialog.setProgress(countSMS);
                    if (vo.getNumberId().contains(",")) {
                        String[] parts = vo.getNumberId().split(",");
                        for (String str : parts) {
                            ArrayList<InboxVo> messages = lm.getAllSms(ApplicationState.PRIVATE_NUMBERS, str);
                            for (InboxVo message : messages) {
                                ContentValues cv = new ContentValues();
                                // Each message takes the conversation's number as its address and
                                // keeps its own date, type and body.
                                cv.put("address", vo.getMessageNumber());
                                cv.put("date", message.getInboxTime());
                                cv.put("type", message.getType());
                                cv.put("body", message.getMessageContent());
                                context.getContentResolver().insert(Uri.parse("content://sms/"), cv);
                            }
                            // A part's number is removed only after all of its messages have been
                            // inserted.
                            nm.RemoveNumber(str);
                        }
                    } else {
                        ArrayList<InboxVo> messages = lm.getAllSms(ApplicationState.PRIVATE_NUMBERS, vo.getNumberId());
                        for (InboxVo message : messages) {
                            ContentValues cv = new ContentValues();
                            cv.put("address", vo.getMessageNumber());
                            cv.put("date", message.getInboxTime());
                            cv.put("type", message.getType());
                            cv.put("body", message.getMessageContent());
                            context.getContentResolver().insert(Uri.parse("content://sms/"), cv);
                        }
                        nm.RemoveNumber(vo.getNumberId());
                    }
                    // The log thread is deleted using the full id, which may be comma-joined.
                    LogModel.deleteThreadByNumberID(vo.getNumberId(), ApplicationState.PRIVATE_NUMBERS);
                }
            }
            return null;
        }
    }

    /**
     * Requests two native ads, only for unpaid users and only when ApplicationState's bottom-ads
     * checks pass; the results arrive in onAdsLoaded.
     */
    private void LoadAdds(View result) {
        if (!ApplicationState.isPaid) {
            if (ApplicationState.BOTTOM_ADS && ApplicationState.AD_TYPE() == "BOTTOM_ADS") {
                // MediaCacheFlag.ALL makes the library cache all of the ads' media while loading.
                listNativeAdsManager = new NativeAdsManager(getActivity(), getString(R.string.facebookNativeAd_placement), 2);
                listNativeAdsManager.setListener(this);
                listNativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
            }

        }
    }

    private void initAdView() {
        adView.loadAd(adRequest);
    }
}
