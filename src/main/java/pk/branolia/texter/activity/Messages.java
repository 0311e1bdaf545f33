/*
 * Displays one private-inbox conversation: a background ExportTask loads its messages from
 * LogModel, and a bottom-stacked ListView shows them. The user can compose and send, search,
 * select, copy, delete, forward or move messages, and change the thread's color and wallpaper.
 * Most state sits in static fields and in two shared lists, ApplicationState.listArrayMessages and
 * privateSmsIdsArray, which must stay index-paired because removals find a message's position
 * through the id list. Sending writes a local log row, appends it to both lists and starts
 * SendSMSServicePrivateInbox. Receivers registered in onResume and removed in onPause then update
 * or reload the list; inialize must run before getExtras, which uses the views it finds.
 */
package pk.branolia.texter.activity;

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
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.thebluealliance.spectrum.SpectrumPalette;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.library.AlertDialogs;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.RoundedImageView;
import pk.branolia.texter.library.ThemeUtils;
import pk.branolia.texter.listadapter.BackgroundPickerAdapter;
import pk.branolia.texter.listadapter.ListViewMessageAdapter;
import pk.branolia.texter.listadapter.SimpleSimAdapter;
import pk.branolia.texter.model.LogModel;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.services.ClipboardService;
import pk.branolia.texter.services.SendSMSServicePrivateInbox;
import pk.branolia.texter.tabs.PrivateTab;
import pk.branolia.texter.vo.InboxVo;

/**
 * The activity is its own listener for list long presses, clicks on the search arrows and send
 * button, toolbar menu items and long presses on send. The static methods further down, such as
 * the selection and search helpers, reach views and lists through static fields. They therefore
 * only work after inialize has assigned those fields for the current instance.
 */
@SuppressLint("ResourceAsColor")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Messages extends Activity implements AdapterView.OnItemLongClickListener,
        View.OnClickListener, View.OnKeyListener, Toolbar.OnMenuItemClickListener, View.OnLongClickListener {
    public static int count = 0;
    public static String contactID;
    public static String name;
    /**
     * Holds the length of the compose field after the last text change, written by the
     * character-counter watcher in setListeners.
     */
    public static int lastCount = 0;
    /**
     * The most recently created instance of this activity, reassigned in onCreate and inialize.
     * Static methods use it for resources, system services and dialogs.
     */
    static Context context;
    static SharedPreferences getPrefs;
    public static EmojiconEditText eWriteSMStoSend;
    public static TextView tCount;
    public static ImageView iShowEmoji;
    public static RelativeLayout emoticonsLayout;
    public static ImageView iShowContact;
    public static ImageView iShowMap;
    public static ImageView sendMessage;
    public static Messages messageActivity;
    static String playStoreLink = "";
    public static String number;
    /**
     * Starts as BLOCKED_NUMBERS and is replaced by the "number_type" extra in getExtras. It is
     * passed with number_id to LogModel.getAllSms, getAllSmsForSearch, deleteThreadByNumberID and
     * AlertDialogs, so both must describe the same thread.
     */
    static String NumberType = ApplicationState.BLOCKED_NUMBERS;
    public static String wallPaperPath;
    public static ImageView wallPaper;
    public static String number_id;
    public static ListViewMessageAdapter customAdapter;
    static LinearLayout adsContainer;
    public static ListView listView;
    public static TextView aalert;
    ProgressDialog progressD;
    Bundle extras;
    String searchText;
    int numOfParts = 0;
    int numOfPartsSent = 0;
    String adMsg = "";
    String adTitle = "";
    String adHtml = "";
    String adImageLink = "";
    String adId = "";
    /**
     * Request code for the gallery pick started from ChangeAppsBackground; onActivityResult
     * branches on it to store the chosen image as the wallpaper.
     */
    private static final int RESULT_LOAD_IMG_BACKGROUND = 10;
    /**
     * Request code for the place picker opened by the map button; its result appends a place
     * description to the compose field.
     */
    int PLACE_PICKER_REQUEST = 111;
    /**
     * The single load task for the thread. Each reload cancels a running instance before replacing
     * it, so only the newest load reaches onPostExecute and installs its lists.
     */
    static ExportTask et;
    LogModel vm;

    /**
     * Lets onResume skip its reload on the first resume, because onCreate has already started the
     * initial ExportTask with a progress dialog.
     */
    private boolean firstLaunch = true;
    /**
     * True while the SIM chooser popup is showing, so a second press on send closes the popup
     * instead of sending.
     */
    public boolean windowOpen;
    private static final int REQUEST_PERMISSION_READ_PHONE_STATE = 11223;


    /**
     * Recolored received-side bubble image built in getExtras. Each ListViewMessageAdapter created
     * in this class receives it, so it must exist before the first load finishes.
     */
    private static Bitmap receivedSideImage;


    private static final String SMS_SEND_ACTION = "CTS_SMS_SEND_ACTION";

    private static final String SMS_DELIVERY_ACTION = "CTS_SMS_DELIVERY_ACTION";

    /*-------------------------------toolbar related properties---------------------------------------*/
    public static int themeColor;
    static Toolbar toolbar;
    static Drawable toolbarLogoDrawable;
    static MenuItem phoneCallMenu;
    static MenuItem moreMenu;
    /**
     * Two entries in fixed order: index 0 holds the More item's visibility and index 1 the
     * PhoneCall item's. They are saved before search or selection hides those items and read back
     * when the normal toolbar returns.
     */
    static ArrayList<Boolean> menusVisibility;
    static RelativeLayout layoutSearchNavigation;
    static LinearLayout searchContainer;
    EditText toolbarSearchView;
    ImageView searchClearButton;
    static View shadaowView;
    public static boolean flagSearchMessages = false;
    /**
     * True while messages are being multi-selected. Back and the navigation icon use it to leave
     * selection before closing the activity.
     */
    public static boolean selectionMode = false;
    // selected sms properties
    public static ArrayList<String> selectedSMSidsList;
    /**
     * Selected InboxVo objects. A fresh list is made on the first long press, and it is cleared
     * when selection mode ends.
     */
    static ArrayList<InboxVo> selectedItemList;
    /**
     * Title and subtitle saved in getExtras so onSelectionModeOff can put them back after the "N
     * Selected" title.
     */
    static String toolbarTitle = "";
    static String toolbarSubtitle = "";
    /*------------------------------toolbar search messge properties----------------------------*/
    static ArrayList<InboxVo> searchedArrayList;
    /**
     * Ids of the messages matching the current search, in the order LogModel returns them. The
     * "PreviousResult" preference stores an index into this list.
     */
    static ArrayList<String> searchedSMSIdList;
    public static String searchedString = "";
    static TextView tSearchFound;
    static ImageView iSearchNext;
    static ImageView iSearchPrevious;

    AdView adView;
    static EmojiconsPopup popup;
    AdRequest adRequest;


    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied after super.onCreate but before setContentView, so the inflated
        // layout picks up the chosen theme.
        super.onCreate(savedInstanceState);
        ThemeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_message);
        // Obtain the shared Tracker instance.
        ApplicationState application = (ApplicationState) getApplication();
        application.getTracker(ApplicationState.TrackerName.APP_TRACKER);

        // The static context and messageActivity are set before inialize, because the static
        // helpers it triggers depend on them.
        Messages.context = this;
        messageActivity = this;
        vm = new LogModel(this);
        // inialize reads the intent extras and looks up the views. getExtras then writes to the
        // toolbar and wallpaper view, so the two calls cannot swap places.
        inialize();
        getExtras();

        this.firstLaunch = true;
        //update readstatus to 1 from 0 for all SMS
        LogModel.updateReadStatus("1", number_id);
        // Any exception from updating the PrivateTab read status is ignored, so opening the thread
        // continues even when that update fails.
        try {
            PrivateTab.updateAfterReadStatus(number_id, "1");
        } catch (Exception e) {

        }
        // Both shared lists are emptied together so nothing from a previously opened thread shows
        // before ExportTask installs this thread's messages.
        ApplicationState.listArrayMessages.clear();
        ApplicationState.privateSmsIdsArray.clear();

        // An empty LOGIN_PINBOX_PINCODE ends the activity with an error toast.
        if (ApplicationState.LOGIN_PINBOX_PINCODE.equalsIgnoreCase("")) {
            Toast.makeText(getApplicationContext(), "Error, Please try again later", Toast.LENGTH_LONG).show();
            finish();
        }
        // The first load passes true, so the progress dialog prepared in inialize is shown until
        // the messages arrive.
        et = new ExportTask(true);
        et.execute();
    }

    /**
     * Finds themeColor's index in threadColorsArray and uses the entry at that same index in
     * lighterThreadsColorsArray as the pressed-state background for the contact, emoji, map and
     * send buttons. themeColor must therefore be one of threadColorsArray's entries, and the two
     * color lists must stay aligned.
     */
    private static void setPressedBackground() {
        iShowContact.setBackground(Common.setState(ApplicationState.lighterThreadsColorsArray.get(ApplicationState.threadColorsArray.indexOf(themeColor))));
        iShowEmoji.setBackground(Common.setState(ApplicationState.lighterThreadsColorsArray.get(ApplicationState.threadColorsArray.indexOf(themeColor))));
        iShowMap.setBackground(Common.setState(ApplicationState.lighterThreadsColorsArray.get(ApplicationState.threadColorsArray.indexOf(themeColor))));
        sendMessage.setBackground(Common.setState(ApplicationState.lighterThreadsColorsArray.get(ApplicationState.threadColorsArray.indexOf(themeColor))));

    }

    /**
     * get extras
     */
    private void getExtras() {
        // Reads the thread identity from the extras that inialize stored. Missing number, name or
        // contactID become empty strings, so later equals calls and the toolbar text never see
        // null.
        if (extras != null) {
            NumberType = extras.getString("number_type");
            number = extras.getString("number");
            name = extras.getString("name");
            contactID = extras.getString("contactID");


            if (number == null)
                number = "";
            if (name == null)
                name = "";
            if (contactID == null)
                contactID = "";
            // With a contact name the toolbar reads name over number. Without one it shows the
            // number alone with an empty subtitle. Both values are saved for onSelectionModeOff.
            if (!name.equals("")) {
                toolbar.setTitle(name);
                toolbar.setSubtitle(number);
                toolbarTitle = name;
                toolbarSubtitle = number;
            } else {
                toolbarTitle = number;
                toolbarSubtitle = "";
                toolbar.setTitle(number);

            }

            // The base receive-side drawable is recolored through Common.setSentSideImageColor,
            // given a fixed green and the thread's themeColor, before any adapter is created.
            receivedSideImage = Common.setSentSideImageColor(
                    ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.side_img_receive)).getBitmap(), Color.rgb(71, 184, 73), themeColor);
            setPressedBackground();

            // wallPaperPath was read from LogModel in inialize. Common.loadImageFromStorage puts
            // it on the wallpaper ImageView behind the list.
            Common.loadImageFromStorage(wallPaperPath, wallPaper, context);
        }
    }

    /**
     * get initial stuff
     */
    private void inialize() {
        // Creates the shared SIM chooser popup that ShowSimSelectionView reuses and the empty
        // selected-id list used by the selection helpers.
        popupWindow = new ListPopupWindow(this);
        selectedSMSidsList = new ArrayList<String>();
        extras = getIntent().getExtras();
        // number_id keys every LogModel and NumberModel call for this thread. Without it the
        // activity shows a toast and finishes.
        number_id = extras.getString("number_id");
        number = extras.getString("number");
        if (number_id == null) {
            Toast.makeText(getApplicationContext(), "Could Not open this thread", Toast.LENGTH_LONG).show();
            finish();
        }
        // The stored thread color is an index into threadColorsArray, as written by the palette
        // listener in ChangeThreadColor with indexOf(color). Here it is turned back into the color
        // int used for the toolbar, status bar and search bar.
        themeColor = ApplicationState.threadColorsArray.get(vm.getThreadColor(number_id));
        // The stored wallpaper value can be an image path or, for solid backgrounds, a color
        // written as text by ShowBackgroundPicker. An empty value is written by the reset option.
        wallPaperPath = vm.getBackgroumd(number_id);

        //----------------------------------------Toolbar properties----------------------------------------------------
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(themeColor);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);

        toolbar.inflateMenu(R.menu.messages_main_menu);

        phoneCallMenu = toolbar.getMenu().findItem(R.id.PhoneCall);
        // From Lollipop on, the status bar is drawn by the app and set to a darker shade of
        // themeColor to match the toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getWindow() != null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(Common.darkenColor(themeColor));
            }
        }
        // menusVisibility gets exactly two entries here, More then PhoneCall. Every later set(0/1)
        // and get(0/1) relies on that size and order.
        moreMenu = toolbar.getMenu().findItem(R.id.More);
        Messages.menusVisibility = new ArrayList<Boolean>();
        Messages.menusVisibility.add(moreMenu.isVisible());
        Messages.menusVisibility.add(phoneCallMenu.isVisible());

        toolbar.setOnMenuItemClickListener(this);

        toolbar.setOnMenuItemClickListener(this);
        //---------------------------------------------------------------------------------------------------------------
        Messages.context = this;

        // Default shared preferences hold "PreviousResult", the index of the search match
        // currently shown.
        Messages.getPrefs = PreferenceManager.getDefaultSharedPreferences(Messages.context);

        Messages.layoutSearchNavigation = (RelativeLayout) findViewById(R.id.layoutSearchNavigation);
        layoutSearchNavigation.setBackgroundColor(themeColor);


        wallPaper = (ImageView) findViewById(R.id.pinbox_wallpaper);
        Messages.tSearchFound = (TextView) findViewById(R.id.tSearchFound);
        Messages.iSearchNext = (ImageView) findViewById(R.id.iSearchNext);
        Messages.iSearchPrevious = (ImageView) findViewById(R.id.iSearchPrevious);
        Messages.iSearchNext.setOnClickListener(this);
        Messages.iSearchPrevious.setOnClickListener(this);

        iShowContact = (ImageView) findViewById(R.id.contact);

        Messages.iShowEmoji = (ImageView) findViewById(R.id.emojis);
        Messages.iShowMap = (ImageView) findViewById(R.id.map);
        adsContainer = (LinearLayout) findViewById(R.id.adsContainer);

        final View rootView = findViewById(R.id.root_view);
        listView = (ListView) findViewById(R.id.listMessage);


        sendMessage = (ImageView) findViewById(R.id.iSendMessage);
        shadaowView = findViewById(R.id.shadowView);

        emoticonsLayout = (RelativeLayout) findViewById(R.id.emoticonsLayout);
        emoticonsLayout.setBackgroundColor(themeColor);


        sendMessage.setOnClickListener(this);
        // The long press on send opens the SIM chooser, so it is registered only when more than
        // one SIM is enabled.
        if (ApplicationState.isMultiSimEnabled)
            sendMessage.setOnLongClickListener(this);


        // The dialog is prepared here and shown by the first ExportTask. onPostExecute dismisses
        // it and sets the field to null afterwards.
        progressD = new ProgressDialog(this);
        progressD.setMessage("Loading");
        progressD.setIndeterminate(true);
        progressD.setCancelable(false);


        // Stacking from the bottom with always-scroll transcript mode opens the thread at its
        // newest messages and keeps the list at the end when items are added.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setStackFromBottom(true);


        listView.setOnItemLongClickListener(this);
        Messages.aalert = (TextView) findViewById(R.id.tMessageAlert);
        Messages.aalert.setVisibility(View.GONE);


        Messages.eWriteSMStoSend = (EmojiconEditText) findViewById(R.id.eSendMessage);

        // Reading SIM details needs READ_PHONE_STATE. If it is missing, a request is made and
        // onRequestPermissionsResult repeats the same SIM setup once it is granted.
        if (ApplicationState.isMultiSimEnabled) {
            if (!Common.CheckPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
                Common.RequestPermission(Messages.this, android.Manifest.permission.READ_PHONE_STATE, Messages.REQUEST_PERMISSION_READ_PHONE_STATE);
            } else {
                ApplicationState.GetCarriorsInformation();
                ApplicationState.addSimsInArray();
                if (ApplicationState.isMultiSimEnabled) {
                    // The hint is the compose hint text plus "  via " and the default SIM name.
                    // The first span keeps the hint at full size and the second shrinks the suffix
                    // to 80%. For a 12-character hint, characters 0 to 12 keep size 1 and
                    // everything from 12 to the end is drawn at 0.8.
                    SpannableString span = new SpannableString(getString(R.string.compose_thread_lv_item_et_hint) + "  via " + ApplicationState.defaultSimName);
                    span.setSpan(new RelativeSizeSpan(1f), 0, getString(R.string.compose_thread_lv_item_et_hint).length(), 33); // set size
                    span.setSpan(new RelativeSizeSpan(.8f), getString(R.string.compose_thread_lv_item_et_hint).length(), (getString(R.string.compose_thread_lv_item_et_hint) + "  via " + ApplicationState.defaultSimName).length(), 33);
                    Messages.eWriteSMStoSend.setHint(span);
                    // send_sims holds one send icon per SIM, indexed by selectedSim. The
                    // background is made transparent so the SIM icon replaces the themed button
                    // look.
                    sendMessage.setImageResource(ApplicationState.send_sims.get(ApplicationState.selectedSim));
                    sendMessage.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        Messages.tCount = (TextView) findViewById(R.id.tCount);

        Messages.eWriteSMStoSend.clearFocus();
        Messages.eWriteSMStoSend.setOnKeyListener(this);
        // The contact id found for the number picks the toolbar logo. An empty id, or a contact
        // without a photo, gets a transparent drawable so the title layout stays the same.
        NumberModel nm = new NumberModel(this);
        String id = nm.getContactID(Messages.number);

        if (!id.equals("")) {
            long con_id = Long.valueOf(id);
            InputStream photo_stream = openPhoto(con_id);
            if (photo_stream == null) {
                toolbarLogoDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
                toolbar.setLogo(toolbarLogoDrawable);
            } else {
                // The photo is cropped round at 50dp converted to pixels; on a screen with density
                // 2.0 that is 100 px. It is then adjusted by Common.cropBitmapForToolbarLog. The
                // drawable is kept in toolbarLogoDrawable so search and selection can restore it.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

                Bitmap roundedBitmap = RoundedImageView.getCroppedBitmap(BitmapFactory.decodeStream(new BufferedInputStream(photo_stream)), px);
                roundedBitmap = Common.cropBitmapForToolbarLog(context, roundedBitmap);
                toolbarLogoDrawable = new BitmapDrawable(getResources(), roundedBitmap);
                toolbar.setLogo(toolbarLogoDrawable);
            }
        } else {
            toolbarLogoDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
            toolbar.setLogo(toolbarLogoDrawable);
        }


        //------------------------Search components creation----------------
        searchContainer = (LinearLayout) findViewById(R.id.search_container);
        toolbarSearchView = (EditText) findViewById(R.id.search_view);
        searchClearButton = (ImageView) findViewById(R.id.search_clear);

        toolbarSearchView.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);

        //------------------------------------------------------------

        if ((number != null && Common.stringCheck(number))) {

            phoneCallMenu.setVisible(false);
        }
        menusVisibility.set(0, moreMenu.isVisible());
        menusVisibility.set(1, phoneCallMenu.isVisible());


        // Hides any soft keyboard for the compose field so the thread opens with the list visible.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromInputMethod(eWriteSMStoSend.getWindowToken(), 0);


        setListeners();
        // Give the topmost view of your activity layout hierarchy. This will be used to measure soft keyboard height
        if (ApplicationState.currentTheme.equals("Light")) {
            popup = new EmojiconsPopup(rootView, this, true, ContextCompat.getColor(context, R.color.white));
        } else {
            popup = new EmojiconsPopup(rootView, this, true, ContextCompat.getColor(context, R.color.DarkThemeColorBackground));
        }

        popup.setSizeForSoftKeyboard();


        //If the emoji popup is dismissed, change emojiButton to smiley icon
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon(Messages.iShowEmoji, R.drawable.smily_picker);
            }
        });

        //If the text keyboard closes, also dismiss the emoji popup
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            // While the keyboard is open the ad container is hidden to leave room for the list. It
            // comes back when the keyboard closes, and the emoji popup is dismissed at the same
            // time.
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
                Messages.adsContainer.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardClose() {
                Messages.adsContainer.setVisibility(View.VISIBLE);
                if (popup.isShowing())
                    popup.dismiss();
            }
        });

        //On emoji clicked, add it to edittext
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (Messages.eWriteSMStoSend == null || emojicon == null) {
                    return;
                }

                // A negative selection start means the field has no cursor, so the emoji is
                // appended. Otherwise min and max let a selection made backwards still replace the
                // right range; with start 5 and end 2, characters 2 to 5 are replaced.
                int start = Messages.eWriteSMStoSend.getSelectionStart();
                int end = Messages.eWriteSMStoSend.getSelectionEnd();
                if (start < 0) {
                    Messages.eWriteSMStoSend.append(emojicon.getEmoji());
                } else {
                    Messages.eWriteSMStoSend.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }
        });

        //On backspace clicked, emulate the KEYCODE_DEL key event
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // Backspace in the emoji panel sends a synthetic DEL key event to the compose
                // field, so deletion behaves exactly as from the keyboard, including
                // multi-character emoji.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0,
                        0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                Messages.eWriteSMStoSend.dispatchKeyEvent(event);
            }
        });

        iShowEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Messages.onEmojiClick();
            }
        });

        // Opens ContactPickerActivity with only the private-inbox flag true, telling that picker
        // which list the choice is for.
        iShowContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Messages.this, ContactPickerActivity.class);

                intent.putExtra("blockedNumberFlag", false);
                intent.putExtra("privateNumberFlag", false);
                intent.putExtra("privateInboxFlag", true);
                intent.putExtra("mainInboxFlag", false);
                intent.putExtra("replyActivity", false);
                startActivity(intent);

            }
        });

        // The picker's result comes back to onActivityResult under PLACE_PICKER_REQUEST. If Play
        // services are missing or need repair, the exception is only printed and nothing opens.
        iShowMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    startActivityForResult(builder.build(Messages.this), PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {
            case REQUEST_PERMISSION_READ_PHONE_STATE:

                // An empty grantResults array, as for a cancelled request, counts as a denial and
                // ends in the permission toast.
                boolean phoneAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (phoneAccepted) {
                    ApplicationState.GetCarriorsInformation();
                    ApplicationState.addSimsInArray();
                    if (ApplicationState.isMultiSimEnabled) {
                        SpannableString span = new SpannableString(getString(R.string.compose_thread_lv_item_et_hint) + "  via " + ApplicationState.defaultSimName);
                        span.setSpan(new RelativeSizeSpan(1f), 0, getString(R.string.compose_thread_lv_item_et_hint).length(), 33); // set size
                        span.setSpan(new RelativeSizeSpan(.8f), getString(R.string.compose_thread_lv_item_et_hint).length(), (getString(R.string.compose_thread_lv_item_et_hint) + "  via " + ApplicationState.defaultSimName).length(), 33);
                        Messages.eWriteSMStoSend.setHint(span);
                        sendMessage.setImageResource(ApplicationState.send_sims.get(ApplicationState.selectedSim));
                        sendMessage.setBackgroundColor(Color.TRANSPARENT);
                    }
                } else {
                    ShowToast(getString(R.string.permission_needed_sms));
                }
                break;

        }
    }

    void ShowToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * method for emoji code after clicking on
     * emoji icon
     */
    public static void onEmojiClick() {

        if (!popup.isShowing()) {

            //If keyboard is visible, simply show the emoji popup
            if (popup.isKeyBoardOpen()) {
                popup.showAtBottom();
                changeEmojiKeyboardIcon(Messages.iShowEmoji, R.drawable.smily_picker);
            }

            //else, open the text keyboard first and immediately after that show the emoji popup
            else {
                Messages.eWriteSMStoSend.setFocusableInTouchMode(true);
                Messages.eWriteSMStoSend.requestFocus();
                popup.showAtBottomPending();
                final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(Messages.eWriteSMStoSend, InputMethodManager.SHOW_IMPLICIT);
                changeEmojiKeyboardIcon(Messages.iShowEmoji, R.drawable.smily_picker);
            }
        }

        //If popup is showing, simply dismiss it to show the undelying text keyboard
        else {
            popup.dismiss();
        }
    }

    /**
     * method to changes the icon of keyboard set for the emoji
     * param iconToBeChanged
     * param drawableResourceId
     */
    protected static void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {

        iconToBeChanged.setImageResource(drawableResourceId);
    }

    /**
     * method for setting various search properties after the toggle
     * of search button
     * param flagScrollEnabled
     */
    public static void setSearchEnable(String constraint, boolean flagScrollEnabled) {
        flagSearchMessages = true;
        searchedString = constraint;
        searchedSMSIdList = new ArrayList<String>();
        if (!searchedString.equalsIgnoreCase("")) {
            searchedSMSIdList = LogModel.getAllSmsForSearch(NumberType, number_id, searchedString);
        }

        if (searchedSMSIdList.size() == 0) {
            tSearchFound.setText("No match found");
        } else if (searchedSMSIdList.size() > 0) {

            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    listView.smoothScrollToPosition(
                            getAdapterItemPosition(Long.valueOf(searchedSMSIdList.get(0))));
                }
            });
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(getAdapterItemPosition(Long.valueOf(searchedSMSIdList.get(0))));
                }
            });
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putInt("PreviousResult", 0);
            edit.commit();
            tSearchFound.setText("1/" + searchedSMSIdList.size() + " results found");
        }
        // The adapter is refreshed and the result navigation bar shown in every case, so even "No
        // match found" stays visible under the search field.
        customAdapter.notifyDataSetChanged();
        shadaowView.setVisibility(View.GONE);
        layoutSearchNavigation.setVisibility(View.VISIBLE);
    }

    /**
     * method for gettig the Adapter Item Position using provided inbox ID
     */
    private static int getAdapterItemPosition(long id) {
        String idString = String.valueOf(id);
        for (int position = 0; position < customAdapter.getCount(); position++) {
            InboxVo inboxVo = customAdapter.getItem(position);
            if (inboxVo.getSms_id().equalsIgnoreCase(idString)) {
                return position;
            }
        }
        return 0;
    }


    /**
     * method for text clear search functionality
     */
    private void setListeners() {

        searchClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the search watcher below, which reruns setSearchEnable
                // with an empty string.
                toolbarSearchView.setText("");
            }
        });
        toolbarSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ApplicationState.Recreate is set just before each recreate() in this class, so
                // text changes while the activity is rebuilt do not start a search. The clear
                // button is shown only while the field holds text.
                if (!ApplicationState.Recreate) {
                    setSearchEnable(String.valueOf(s), true);
                    if (s.length() == 0) {
                        searchClearButton.setVisibility(View.GONE);
                    } else {
                        searchClearButton.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The toolbar back arrow follows the same order as onBackPressed: leave search first, then
        // selection mode, and only then clear the shared lists and finish.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (flagSearchMessages) {
                    displaySearchView(false);
                } else if (selectionMode) {
                    onSelectionModeOff();
                } else {
                    ApplicationState.listArrayMessages.clear();
                    ApplicationState.privateSmsIdsArray.clear();
                    customAdapter.notifyDataSetChanged();
                    finish();
                }
            }
        });

        // While the text-selection action mode is active the toolbar is hidden so the action bar
        // can take its place, and it returns when the mode ends. Returning false for item clicks
        // leaves copy and paste to the default handling.
        eWriteSMStoSend.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                toolbar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                toolbar.setVisibility(View.GONE);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });

        eWriteSMStoSend.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Counts down from 160 per character and starts a new 160 block at each multiple
                // of 160, shown as remaining/parts. Five characters give "155/1". At 160 the count
                // hits 0, is reset and gives "160/2". With 170 characters it reads "150/2". An
                // empty field shows "160/0".
                int limit = eWriteSMStoSend.length(), info = 1, len = 160;
                if (limit != 0) {
                    for (int i = 1; i <= limit; i++) {
                        --len;
                        if (i % 160 == 0) {
                            len = 160;
                            info++;
                        }
                    }
                    tCount.setText(len + "/" + info);
                } else
                    tCount.setText("160/0");
                lastCount = limit;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setDefault(Context context) {
        String myPackageName = context.getPackageName();
        if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            // app is not the default sms app
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                    myPackageName);
            startActivityForResult(intent, PRIVATE_CONVERSATION_INBOX_APP_DEFAULT);
        }
    }

    private static final int PRIVATE_CONVERSATION_INBOX_APP_DEFAULT = 145;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RESULT_LOAD_IMG_BACKGROUND) {

            // When an Image is picked
            if (data != null) {
                // The picked image URI is resolved to a file path through the MediaStore DATA
                // column. StoreBackground(1) then decodes, scales and saves the image off the UI
                // thread.
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    // Get the Image from data

                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Get the cursor
                    Cursor cursor = getContentResolver().query(
                            selectedImage, filePathColumn, null, null, null);
                    // Move to first row
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String imgDecodableString = cursor.getString(columnIndex);
                    cursor.close();
                    StoreBackground storeBackground = new StoreBackground(1);
                    storeBackground.execute(imgDecodableString);
                }
            }

        } else if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                Place place = PlacePicker.getPlace(data, this);
                String toastMsg = String.format("Place: %s",
                        place.getName());
                String address = String.valueOf(place.getAddress());
                String placeName = String.valueOf(place.getName());
                LatLng latLong = place.getLatLng();
                String lat = String.valueOf(latLong.latitude);
                String lon = String.valueOf(latLong.longitude);

                StringBuilder sb = new StringBuilder();
                // If the place name contains the latitude text, only a map link with the
                // coordinates is appended. Otherwise lines for Place, the Address when present,
                // and a link are appended. Either way the text is added after what the user has
                // already typed.
                if (!TextUtils.isEmpty(placeName)) {
                    if (placeName.contains(lat)) {
                        sb.append("http://maps.google.com/?q=" + lat + "," + lon);
                    } else {
                        sb.append("Place: " + placeName);
                        if (!TextUtils.isEmpty(address)) {
                            sb.append("\nAddress: " + address);
                        }
                        sb.append("\nLink: http://maps.google.com/?q=" + lat + "," + lon);
                    }
                    Messages.eWriteSMStoSend.setText(Messages.eWriteSMStoSend.getText().toString() + sb.toString());
                }
            }
        } else {
            // Any other request code ends up here, including the default-SMS-app prompt from
            // setDefault. A RESULT_OK retries sendSMS with the text still in the field.
            boolean flag = resultCode == RESULT_OK;

            if (flag) {
                sendSMS();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @SuppressLint("NewApi")
    private void sendSMS() {
        boolean flagDefaultApp = true;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat required code only.
            String myPackageName = getPackageName();
            if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(
                    getApplicationContext()))) {
                // app is not the default sms app
                setDefault(getApplicationContext());
                flagDefaultApp = false;
            }
        }

        if (flagDefaultApp) {
            if (Messages.eWriteSMStoSend.getText().length() > 0) {
                // The current time in milliseconds is the message's time and also its correlation
                // key. onBroadCastReceiveUpdateUI reads a "timeAsIdForResponce" extra from the
                // broadcasts and joins it with the type to drop duplicates.
                final String timeAsIdForResponce = String.valueOf(System.currentTimeMillis());
                if (Messages.number != null) {
                    LogModel lm = new LogModel(getApplicationContext());
                    // The message is logged locally first so getLastInsertedId can return its row
                    // id. That id goes to both the service and the list entry, and later status
                    // updates find the row through it.
                    lm.AddLog(number_id, eWriteSMStoSend.getText().toString(), timeAsIdForResponce, "6", "sms", "1");
                    final String sms_id = lm.getLastInsertedId(number_id);
                    Intent intent = new Intent(getApplicationContext(), SendSMSServicePrivateInbox.class);
                    intent.putExtra("number", number);
                    intent.putExtra("smsID", sms_id);
                    intent.putExtra("timeAsIdForResponce", timeAsIdForResponce);
                    intent.putExtra("sms", eWriteSMStoSend.getText().toString());
                    intent.putExtra("contactID", contactID);
                    if (ApplicationState.isMultiSimEnabled) {
                        intent.putExtra("MultiSim", true);
                    } else {
                        intent.putExtra("MultiSim", false);
                    }

                    InboxVo item = new InboxVo();
                    item.setMessageContent(eWriteSMStoSend.getText().toString());
                    item.setMessageNumber(Messages.number);
                    item.setInboxTime(timeAsIdForResponce);
                    item.setSenderName(Common.getContactName(getApplicationContext(), Messages.number));
                    item.setContact_id(Messages.contactID);
                    item.setSms_id(sms_id);
                    item.setType("6");

                    // The new item is appended to both shared lists in the same step to keep them
                    // index-paired. During a search the adapter is not refreshed. Without an
                    // adapter the lists restart with this single item, and a new adapter is
                    // attached only when no search is active.
                    if (customAdapter != null) {
                        ApplicationState.listArrayMessages.add(item);
                        ApplicationState.privateSmsIdsArray.add(item.getSms_id());
                        if (!flagSearchMessages)

                            customAdapter.notifyDataSetChanged();
                    } else {
                        ApplicationState.listArrayMessages.clear();
                        ApplicationState.privateSmsIdsArray.clear();
                        ApplicationState.privateSmsIdsArray.add(item.getSms_id());
                        ApplicationState.listArrayMessages.add(item);
                        if (!flagSearchMessages) {
                            customAdapter = new ListViewMessageAdapter(this,
                                    R.layout.row_list_message, ApplicationState.listArrayMessages, Messages.receivedSideImage, Messages.themeColor);
                            listView.setVisibility(View.VISIBLE);
                            listView.setAdapter(customAdapter);
                        }
                    }
                    // Scrolling is queued before the service starts, so the user sees the new
                    // entry at the bottom right away.
                    scrollMyListViewToBottom();
                    startService(intent);
                }

            } else {
                Toast.makeText(getApplicationContext(),
                        "sms is empty", Toast.LENGTH_SHORT)
                        .show();
            }

            Messages.eWriteSMStoSend.setText("");
        }


    }

    /**
     * function for updating the UI after successfull and unsucessfull SMS sending
     *
     * @param context param context
     * @param intent  param intent
     */
    private void onBroadCastReceiveUpdateUI(Context context, Intent intent) {
        String time = intent.getStringExtra("time");
        String type = intent.getStringExtra("type");
        final String number = intent.getStringExtra("number");
        String sms = intent.getStringExtra("sms");
        String sms_id = intent.getStringExtra("sms_id");
        String contactId = intent.getStringExtra("contactId");
        String timeAsIdForResponce = intent.getStringExtra("timeAsIdForResponce");
        String read = intent.getStringExtra("read");

        String timeType = timeAsIdForResponce + type;
        if (!ApplicationState.timeIDsAfterSending.contains(timeType)) {
            ApplicationState.timeIDsAfterSending.add(timeType);

            if (Common.doesNumbersMatch(Messages.number, number)) {
                InboxVo item = new InboxVo();
                item.setMessageContent(sms);
                item.setMessageNumber(number);
                item.setInboxTime(time);
                item.setSenderName(sms);
                item.setContact_id(Messages.contactID);
                item.setSms_id(sms_id);
                item.setType(type);
                final int position = ApplicationState.privateSmsIdsArray.indexOf(sms_id);
                if (ApplicationState.privateSmsIdsArray.contains(sms_id) && Integer.valueOf(type) != 1) {
                    ApplicationState.listArrayMessages.set(position, item);
                    ApplicationState.privateSmsIdsArray.set(position, item.getSms_id());
                    if (!flagSearchMessages)

                        customAdapter.notifyDataSetChanged();
                } else if (Integer.valueOf(type) == 1) {
                    if (customAdapter != null) {
                        ApplicationState.listArrayMessages.add(item);
                        ApplicationState.privateSmsIdsArray.add(item.getSms_id());
                        if (!flagSearchMessages)

                            customAdapter.notifyDataSetChanged();
                    } else {
                        ApplicationState.listArrayMessages.clear();
                        ApplicationState.privateSmsIdsArray.clear();
                        ApplicationState.privateSmsIdsArray.add(item.getSms_id());
                        ApplicationState.listArrayMessages.add(item);
                        if (!flagSearchMessages)

                        {
                            customAdapter = new ListViewMessageAdapter(this,
                                    R.layout.row_list_message, ApplicationState.listArrayMessages, Messages.receivedSideImage, Messages.themeColor);
                            listView.setVisibility(View.VISIBLE);
                            listView.setAdapter(customAdapter);
                        }
                    }
                    scrollMyListViewToBottom();
                }
                scrollMyListViewToBottom();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    ListPopupWindow popupWindow;

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        if (!ApplicationState.isPaid && ApplicationState.BOTTOM_ADS && ApplicationState.AD_TYPE() == "BOTTOM_ADS") {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }

    }

    private void initAdView() {

        Log.d("onLoad", "onLoad");
        adView.loadAd(adRequest);

    }

    /**
     * The context must be an Activity: when LogModel deletes the thread, that activity is finished
     * and a toast confirms. A failed delete does nothing visible.
     */
    public static void DeleteThread(final Context context) {
        LogModel lm = new LogModel(context);
        if (LogModel.deleteThreadByNumberID(number_id, NumberType)) {
            ((Activity) context).finish();
            Toast.makeText(context, "Thread is deleted", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows four choices for the pressed message. position indexes listArrayMessages directly,
     * which matches because the adapter is built over that same list. Returning false leaves the
     * press unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                   long id) {

        final CharSequence[] items = {"Copy this message",
                "Delete this message", "Delete Thread", "Move to inbox"};
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(Messages.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(Messages.this);
        }

        builder.setTitle("select an option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    final InboxVo lm = ApplicationState.listArrayMessages.get(position);
                    // Copying goes through ClipboardService, which receives the message text as
                    // the "copyToClip" extra.
                    Intent intent = new Intent(getApplicationContext(), ClipboardService.class);
                    intent.putExtra("copyToClip", lm.getMessageContent());
                    startService(intent);

                } else if (which == 1) {

                    final InboxVo lm = ApplicationState.listArrayMessages.get(position);
                    String id = lm.getSms_id();
                    boolean res;
                    LogModel l = new LogModel(Messages.this);
                    String inboxTime = lm.getInboxTime();
                    // Messages without an sms id are deleted by their inbox time instead. Only a
                    // successful delete removes the entry from both shared lists at the same
                    // position.
                    if (id == null) {
                        res = l.deleteMessageByTime(inboxTime);
                    } else {
                        res = l.deleteMessageById(id);
                    }

                    if (res) {
                        ApplicationState.privateSmsIdsArray.remove(position);
                        ApplicationState.listArrayMessages.remove(position);
                        customAdapter.notifyDataSetChanged();
                    }
                } else if (which == 2) {

                    AlertDialogs al = new AlertDialogs(Messages.this, Messages.NumberType, Messages.number_id);
                    al.showConfirmationDialog("Delete Thread", "Do you want to delete thread ?", Messages.this);
                } else {

                    final InboxVo lm = ApplicationState.listArrayMessages.get(position);
                    // Moving writes the message into the system SMS provider with its address, its
                    // inbox time parsed as a long, read set to 1, its type and its body. A missing
                    // type becomes "1". The private copy is then deleted, and the list and toast
                    // change only if that delete succeeds; the provider insert happens either way.
                    long datein = Long.parseLong(lm.getInboxTime());
                    String type = lm.getType();
                    if (type == null)
                        type = "1";

                    int t = Integer.valueOf(type);
                    Uri uri = Uri.parse("content://sms/");
                    ContentValues values = new ContentValues();
                    values.put(Telephony.TextBasedSmsColumns.ADDRESS, lm.getMessageNumber());
                    values.put(Telephony.TextBasedSmsColumns.DATE, datein);
                    values.put(Telephony.TextBasedSmsColumns.READ, 1);
                    values.put(Telephony.TextBasedSmsColumns.TYPE, t);
                    values.put(Telephony.TextBasedSmsColumns.BODY, lm.getMessageContent());
                    getContentResolver().insert(uri, values);
                    String id = lm.getSms_id();
                    boolean res;
                    LogModel l = new LogModel(Messages.this);
                    String inboxTime = lm.getInboxTime();
                    if (id == null) {
                        res = l.deleteMessageByTime(inboxTime);
                    } else {
                        res = l.deleteMessageById(id);
                    }

                    if (res) {
                        ApplicationState.listArrayMessages.remove(position);
                        ApplicationState.privateSmsIdsArray.remove(position);
                        customAdapter.notifyDataSetChanged();
                        Toast.makeText(Messages.this, "Moved to inbox",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        builder.show();

        return false;
    }

    /**
     * Reads the contact's photo blob through the Contacts photo directory and wraps it in a
     * stream. It returns null when there is no cursor, no row or no photo data. The cursor is
     * closed in finally, including on the early return, which is fine because the stream wraps a
     * byte array already copied out of it.
     */
    public InputStream openPhoto(long contactId) {

        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                contactId);

        Uri photoUri = Uri.withAppendedPath(contactUri,
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        Cursor cursor = getContentResolver().query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);

        if (cursor == null) {

            return null;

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


        return null;
    }

    /**
     * Same lookup as openPhoto, but static and using the given context's content resolver, for
     * callers without an instance.
     */
    public static InputStream openPhotoStatic(long contactId, Context context) {

        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                contactId);

        Uri photoUri = Uri.withAppendedPath(contactUri,
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);

        if (cursor == null) {

            return null;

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


        return null;
    }




    /**
     * A long press on send opens the SIM chooser only when there is text and more than one SIM.
     * Returning true consumes the press in all cases, so the normal click never fires after it.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.iSendMessage:
                if (!eWriteSMStoSend.getText().toString().equalsIgnoreCase("") && ApplicationState.isMultiSimEnabled) {
                    ShowSimSelectionView(v, context, true);
                }
                break;
        }
        return true;
    }

    /**
     * Toggles the SIM chooser anchored to the send button, 150 px wide. Picking a SIM stores its
     * index in ApplicationState.selectedSim and updates the hint suffix and send icon. If text is
     * waiting, the message is sent at once through that SIM. The dismiss listener resets
     * windowOpen however the popup closes.
     */
    private void ShowSimSelectionView(View v, Context context, boolean longClick) {
        if (windowOpen) {
            popupWindow.dismiss();
            windowOpen = false;
        } else {
            SimpleSimAdapter adapter = new SimpleSimAdapter(context, false);
            popupWindow.setAnchorView(v);
            popupWindow.setAdapter(adapter);
            popupWindow.setWidth(150);


            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    windowOpen = false;
                }
            });

            popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    ApplicationState.selectedSim = i;


                    if (ApplicationState.isMultiSimEnabled) {
                        SpannableString span = new SpannableString(getString(R.string.compose_thread_lv_item_et_hint) + "  via " + ApplicationState.subInfoList.get(i).getDisplayName());
                        span.setSpan(new RelativeSizeSpan(1f), 0, getString(R.string.compose_thread_lv_item_et_hint).length(), 33); // set size
                        span.setSpan(new RelativeSizeSpan(.8f), getString(R.string.compose_thread_lv_item_et_hint).length(), (getString(R.string.compose_thread_lv_item_et_hint) + "  via " + ApplicationState.subInfoList.get(i).getDisplayName()).length(), 33);
                        Messages.eWriteSMStoSend.setHint(span);
                        sendMessage.setImageResource(ApplicationState.send_sims.get(ApplicationState.selectedSim));
                        sendMessage.setBackgroundColor(Color.TRANSPARENT);
                    }
                    if (!eWriteSMStoSend.getText().toString().equalsIgnoreCase("")) {
                        dummyClick();

                    } else {
                        windowOpen = false;
                    }

                    popupWindow.dismiss();
                }
            });

            popupWindow.show();
            windowOpen = true;
        }


    }

    /**
     * Clears the popup flag first so that after sending the next press on send is treated as a
     * send again, not as a close.
     */
    void dummyClick() {
        windowOpen = false;
        sendSMS();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.iSearchNext:
                // Next match: reads the stored index, moves one forward, and wraps to 0 past the
                // end. With 3 matches and index 2, the increment gives 3, which is not below 3, so
                // it wraps and shows "1/3". The shown number is the index plus one, and the new
                // index is committed to preferences.
                int previousResult = getPrefs.getInt("PreviousResult", 0);
                if (searchedSMSIdList.size() > 0) {
                    int positionToShow;
                    if (++previousResult < searchedSMSIdList.size()) {
                        positionToShow = previousResult;
                        listView.smoothScrollToPosition(
                                getAdapterItemPosition(Long.valueOf(searchedSMSIdList.get(positionToShow))));
                    } else {
                        previousResult = 0;
                        positionToShow = previousResult;
                        listView.smoothScrollToPosition(
                                getAdapterItemPosition(Long.valueOf(searchedSMSIdList.get(positionToShow))));

                    }

                    int result = previousResult;
                    result++;
                    tSearchFound.setText(result + "/"
                            + searchedSMSIdList.size() + " results found");
                    SharedPreferences.Editor edit = getPrefs.edit();
                    edit.putInt("PreviousResult", previousResult);
                    edit.commit();
                }

                break;
            case R.id.iSearchPrevious:

                // Previous match: moves one back and wraps to the last match below 0. With 3
                // matches and index 0, the decrement gives -1, so the index becomes 2 and "3/3"
                // shows.
                int lastShownResult = getPrefs.getInt("PreviousResult", 0);
                if (searchedSMSIdList.size() > 0) {
                    int positionToShow;
                    if (--lastShownResult >= 0 && lastShownResult < searchedSMSIdList.size()) {
                        positionToShow = lastShownResult;
                        listView.smoothScrollToPosition(
                                getAdapterItemPosition(Long.valueOf(searchedSMSIdList.get(positionToShow))));
                    } else {
                        lastShownResult = searchedSMSIdList.size() - 1;
                        positionToShow = lastShownResult;
                        listView.smoothScrollToPosition(
                                getAdapterItemPosition(Long.valueOf(searchedSMSIdList.get(positionToShow))));

                    }

                    int result = lastShownResult;
                    result++;
                    tSearchFound.setText(result + "/"
                            + searchedSMSIdList.size() + " results found");
                    SharedPreferences.Editor edit = getPrefs.edit();
                    edit.putInt("PreviousResult", lastShownResult);
                    edit.commit();
                }
                break;
            // An empty field either opens the SIM chooser, with more than one SIM, or shows a
            // toast. With text present, a press while the chooser is open only closes it;
            // otherwise the message is sent.
            case R.id.iSendMessage:
                if (eWriteSMStoSend.getText().toString().equalsIgnoreCase("")) {
                    if (ApplicationState.isMultiSimEnabled) {
                        ShowSimSelectionView(v, context, false);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                R.string.compose_thread_toast_empty_sms, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    if (windowOpen) {
                        popupWindow.dismiss();
                        windowOpen = false;
                    } else {
                        sendSMS();
                    }

                }
                break;
        }
    }


    /**
     * Returning false leaves every key event to the compose field's normal handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {


        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_menu, menu);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            menu.getItem(2).setVisible(false);
        }

        return true;
    }

    private void clearNotifications() {
        // Resets the stored private-inbox notification count to 0 and cancels the notification
        // with id 11.
        SharedPreferences.Editor edit = getPrefs.edit();
        edit.putInt("prefsPinboxNotificationCount", 0);
        edit.commit();

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(ns);
        mNotificationManager.cancel(11);

    }

    /**
     * Both receivers are created and registered anew on every onResume and unregistered in
     * onPause, so each is registered at most once at a time.
     */
    BroadcastReceiver mIntentReceiver;
    BroadcastReceiver mIntentReceiver2;

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume after the first marks the thread read and reloads it without a progress
        // dialog. A running load is cancelled first, so AsyncTask does not deliver its
        // onPostExecute and only the new load installs its lists.
        if (!this.firstLaunch) {
            LogModel.updateReadStatus("1", number_id);
            try {
                PrivateTab.updateAfterReadStatus(number_id, "1");
            } catch (Exception ex) {

            }
            if (et != null && et.getStatus() == AsyncTask.Status.RUNNING) {
                et.cancel(true);
            }
            et = new ExportTask(false);
            et.execute();


        } else {
            this.firstLaunch = false;
        }

        if (adView != null)
            adView.resume();


        IntentFilter intentFilterOutGoingSMS = new IntentFilter(
                "Private_Inbox_Conversation_Update");
        // Conversation-update broadcasts are first applied to the lists in place for immediate
        // feedback. The whole thread is then reloaded so the lists match the database.
        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onBroadCastReceiveUpdateUI(context, intent);
                if (et != null && et.getStatus() == AsyncTask.Status.RUNNING) {
                    et.cancel(true);
                }
                et = new ExportTask(false);
                et.execute();
            }
        };
        registerReceiver(mIntentReceiver, intentFilterOutGoingSMS);


        IntentFilter intentFilter2 = new IntentFilter(
                ApplicationState.PRIVATE_NUMBERS);
        // Broadcasts on the PRIVATE_NUMBERS action react only when their "numberID" extra is this
        // thread. They reload the messages, clear the private notification and mark the thread
        // read.
        mIntentReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                final Bundle extras = intent.getExtras();

                if (extras != null) {
                    final String numberID = extras.getString("numberID");

                    if (Messages.number_id.equalsIgnoreCase(numberID)) {
                        Log.d("update", "uupdate");
                        if (et != null && et.getStatus() == AsyncTask.Status.RUNNING) {
                            et.cancel(true);
                        }
                        et = new ExportTask(false);
                        et.execute();
                        clearNotifications();
                        LogModel.updateReadStatus("1", number_id);

                    }
                }
            }
        };
        registerReceiver(mIntentReceiver2, intentFilter2);


    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mIntentReceiver);
        unregisterReceiver(mIntentReceiver2);
        if (adView != null)
            adView.pause();
    }

    /**
     * The selection is posted to the list so it runs after the adapter change has been laid out,
     * landing on the last row.
     */
    private void scrollMyListViewToBottom() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(customAdapter.getCount() - 1);

            }
        });
    }

    @Override
    public void onBackPressed() {

        if (flagSearchMessages) {
            displaySearchView(false);
        } else if (selectionMode) {
            onSelectionModeOff();
        } else {
            ApplicationState.listArrayMessages.clear();
            ApplicationState.privateSmsIdsArray.clear();
            customAdapter.notifyDataSetChanged();
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("key", "onCreated");
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The toolbar's menu is swapped between the main menu and the single- and multiple-selection
     * menus, so this one handler covers items from all of them. Unknown ids fall back to
     * onOptionsItemSelected.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean z;
        switch (item.getItemId()) {

            case R.id.DeleteThread:
                AlertDialogs al = new AlertDialogs(this, NumberType, number_id);
                al.showConfirmationDialog("Delete Thread", "Do you want to delete thread ?", this);
                z = true;
                break;

            case R.id.change_wallpaper:
                ChangeAppsBackground(context);
                z = true;
                break;
            case R.id.change_thread_color:
                ChangeThreadColor(context);
                z = true;
                break;
            case R.id.PhoneCall:
                if ((number != null && !number.equalsIgnoreCase(""))) {
                    // With CALL_PHONE granted the number is called directly. Without it the dialer
                    // opens with the number filled in, and the user must confirm the call.
                    Intent callIntent = new Intent(ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + number));
                    startActivity(callIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "number is incorrect", Toast.LENGTH_LONG).show();
                }
                z = true;
                break;
            //-----------------------------After On Long Click Load options--------------------------------------
            case R.id.Multi_delete_sms:

                // Multi-delete needs more than one selected message; single deletes use
                // Single_delete. Ids that deleted are collected first. After selection mode ends,
                // each is removed from both shared lists at the index found in the id list, which
                // keeps the pairing. Messages without an id are skipped and not counted.
                if (selectedItemList != null && selectedItemList.size() > 1) {

                    ArrayList<String> ids = new ArrayList<String>();
                    LogModel l = new LogModel(Messages.this);
                    for (InboxVo in : selectedItemList) {
                        if (in.getSms_id() != null && !in.getSms_id().equalsIgnoreCase("")) {
                            boolean res;
                            String inboxTime = in.getInboxTime();
                            String id = in.getSms_id();
                            if (id == null) {
                                res = l.deleteMessageByTime(inboxTime);
                            } else {
                                res = l.deleteMessageById(id);
                            }
                            if (res)
                                ids.add(in.getSms_id());
                        }
                    }
                    onSelectionModeOff();
                    for (String id : ids) {
                        if (ApplicationState.privateSmsIdsArray.contains(id)) {
                            ApplicationState.listArrayMessages.remove(ApplicationState.privateSmsIdsArray.indexOf(id));
                            ApplicationState.privateSmsIdsArray.remove(ApplicationState.privateSmsIdsArray.indexOf(id));
                        }
                    }
                    customAdapter.notifyDataSetChanged();
                    if (ids.size() > 0) {
                        Toast.makeText(getApplicationContext(), ids.size() +
                                " sms deleted Sucessfuly", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "No sms is selected,try again", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No sms is selected", Toast.LENGTH_LONG).show();
                }

                z = true;
                break;
            case R.id.Multi_copy:

                if (selectedItemList != null && selectedItemList.size() > 1) {

                    // Selected messages are joined in selection order with a blank line between
                    // them, so "a" and "b" become "a\n\nb", and the result goes to
                    // ClipboardService.
                    String copyString = "";
                    for (InboxVo in : selectedItemList) {
                        if (copyString.equalsIgnoreCase(""))
                            copyString = in.getMessageContent();
                        else
                            copyString += "\n\n" + in.getMessageContent();
                    }

                    Intent intent = new Intent(getApplicationContext(), ClipboardService.class);
                    intent.putExtra("copyToClip", copyString);
                    startService(intent);

                }
                z = true;
                break;
            case R.id.Single_delete:
                // Deletes the one selected message, if it has a non-empty id. The entry is removed
                // from both lists only if it is still in the id list. Selection mode ends only on
                // success; any failure shows the same retry toast.
                if (selectedItemList != null && selectedItemList.size() == 1) {
                    if (selectedItemList.get(0).getSms_id() != null
                            && !selectedItemList.get(0).getSms_id().equalsIgnoreCase("")) {
                        LogModel l = new LogModel(Messages.this);
                        boolean res;
                        String inboxTime = selectedItemList.get(0).getInboxTime();
                        String id = selectedItemList.get(0).getSms_id();
                        if (id == null) {
                            res = l.deleteMessageByTime(inboxTime);
                        } else {
                            res = l.deleteMessageById(id);
                        }

                        if (res) {
                            if (ApplicationState.privateSmsIdsArray.contains(selectedItemList.get(0).getSms_id())) {
                                ApplicationState.listArrayMessages.remove(ApplicationState.privateSmsIdsArray.indexOf(
                                        selectedItemList.get(0).getSms_id()));
                                ApplicationState.privateSmsIdsArray.remove(ApplicationState.privateSmsIdsArray.indexOf(
                                        selectedItemList.get(0).getSms_id()));
                            }
                            onSelectionModeOff();
                            customAdapter.notifyDataSetChanged();
                            Toast.makeText(getApplicationContext(), "Deleted Sucessfuly",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "SMS not deleted, please try again later",
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "SMS not deleted, please try again later",
                                Toast.LENGTH_LONG).show();
                    }
                }
                z = true;
                break;
            case R.id.action_copy:
                if (selectedItemList != null && selectedItemList.size() == 1) {
                    Intent intent = new Intent(getApplicationContext(), ClipboardService.class);
                    intent.putExtra("copyToClip", selectedItemList.get(0).getMessageContent());
                    startService(intent);

                }
                z = true;
                break;
            case R.id.action_search:
                displaySearchView(true);
                z = true;
                break;
            case R.id.action_forward:
                // Forwarding opens ComposeThreadsActivity with empty recipient fields and the
                // message as "sms", flagged as a forward, and then leaves selection mode.
                if (selectedItemList != null && selectedItemList.size() == 1) {
                    String msg = selectedItemList.get(0).getMessageContent().toString();
                    Intent intent = new Intent(this, ComposeThreadsActivity.class);
                    intent.putExtra("name", "");
                    intent.putExtra("number", "");
                    intent.putExtra("contactID", "");
                    intent.putExtra("thread_id", "");
                    intent.putExtra("sms", msg);
                    intent.putExtra("flagComposeForwardMessage", true);
                    intent.putExtra("flagComposeMessages", true);
                    startActivity(intent);
                    onSelectionModeOff();
                }
                z = true;
                break;
            case R.id.action_info:
                if (selectedItemList != null && selectedItemList.size() == 1) {
                    Toast.makeText(getApplicationContext(), "infor", Toast.LENGTH_LONG).show();

                }
                z = true;
                break;
            case R.id.action_share:
                // Shares the single selected message as plain text through the system chooser.
                if (selectedItemList != null && selectedItemList.size() == 1) {
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");

                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            selectedItemList.get(0).getMessageContent());
                    startActivity(Intent.createChooser(sharingIntent, "Share Using:"));
                }
                z = true;
                break;
            default:
                z = super.onOptionsItemSelected(item);
        }

        return z;
    }

    /*-----------------------------toolbar properties---------------------------------------------*/
    void ChangeThreadColor(final Context context) {
        View promptsView = LayoutInflater.from(context).inflate(R.layout.color_selection_slider, null);
        final Dialog alertDialogBuilder = new Dialog(context, R.style.DialogSlideAnim);
        alertDialogBuilder.getWindow().setGravity(Gravity.BOTTOM);

        alertDialogBuilder.setContentView(promptsView);
        alertDialogBuilder.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialogBuilder.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialogBuilder.getWindow().setAttributes(lp);


        TextView view1 = (TextView) promptsView.findViewById(R.id.spectrum_slider_title);

        Button apply = (Button) promptsView.findViewById(R.id.thread_color_btn_apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        SpectrumPalette spectrumPalette = (SpectrumPalette) promptsView.findViewById(R.id.palette);
        // The palette takes an int array, so the shared Integer list is copied to an Integer[] and
        // unboxed with ArrayUtils.toPrimitive, keeping the order.
        int[] colors = ArrayUtils.toPrimitive((Integer[]) ApplicationState.threadColorsArray.toArray(new Integer[ApplicationState.threadColorsArray.size()]));
        spectrumPalette.setColors(colors);
        spectrumPalette.setSelectedColor(themeColor);

        spectrumPalette.setOnColorSelectedListener(new SpectrumPalette.OnColorSelectedListener() {
            @Override
            public void onColorSelected(@ColorInt int color) {
                NumberModel nm = new NumberModel(Messages.this);
                nm.setUserThreadColor(number_id, ApplicationState.threadColorsArray.indexOf(color));
                ApplicationState.Recreate = true;
                recreate();
            }
        });

        alertDialogBuilder.show();
    }

    int pressedColor = Color.rgb(220, 219, 220);

    /**
     * Background options for this conversation
     *
     * @param context
     */
    void ChangeAppsBackground(final Context context) {


        View promptsView = LayoutInflater.from(context).inflate(R.layout.app_background_slider, null);
        final Dialog alertDialogBuilder = new Dialog(context, R.style.DialogSlideAnim);
        alertDialogBuilder.getWindow().setGravity(Gravity.BOTTOM);

        alertDialogBuilder.setContentView(promptsView);
        alertDialogBuilder.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialogBuilder.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialogBuilder.getWindow().setAttributes(lp);

        TextView view1 = (TextView) promptsView.findViewById(R.id.background_slider_title);
        LinearLayout gallery = (LinearLayout) promptsView.findViewById(R.id.app_background_layout_gallery);
        gallery.setBackground(Common.setState(pressedColor));
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialogBuilder.dismiss();
                Intent galleryIntent = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Start the Intent
                startActivityForResult(galleryIntent, RESULT_LOAD_IMG_BACKGROUND);
            }
        });
        LinearLayout solid = (LinearLayout) promptsView.findViewById(R.id.app_background_layout_solid);
        solid.setBackground(Common.setState(pressedColor));
        solid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                ShowBackgroundPicker(context, getString(R.string.background_selection_dialog_solid_color), 0);
            }
        });
        LinearLayout app = (LinearLayout) promptsView.findViewById(R.id.app_background_layout_app);
        app.setBackground(Common.setState(pressedColor));
        app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                ShowBackgroundPicker(context,
                        getString(R.string.background_selection_dialog_solid_wallpaper), 1);
            }
        });
        LinearLayout reset = (LinearLayout) promptsView.findViewById(R.id.app_background_layout_default);
        reset.setBackground(Common.setState(pressedColor));
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                ApplicationState.Recreate = true;
                NumberModel nm = new NumberModel(Messages.this);
                Common.DeleteImageFromStorage(nm.getUserThreadWallpaper(number_id), context);
                nm.setUserThreadWallpaper("", number_id);
                recreate();

            }
        });

        alertDialogBuilder.show();
    }

    /**
     * Shows a grid of either threadBackgroundColorsArray colors (type 0) or showableBackGrounds
     * (type 1). A color is saved as the decimal text of its int, so 255 is stored as "255", and
     * the activity is recreated. A wallpaper is saved by StoreBackground type 2, which snapshots
     * the tapped grid cell into an image file.
     */
    private void ShowBackgroundPicker(final Context context, String title, final int type) {
        View promptsView = LayoutInflater.from(context).inflate(R.layout.app_background_picker, null);
        final Dialog alertDialogBuilder = new Dialog(context, R.style.DialogSlideAnim);
        alertDialogBuilder.getWindow().setGravity(Gravity.BOTTOM);

        alertDialogBuilder.setContentView(promptsView);
        alertDialogBuilder.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialogBuilder.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialogBuilder.getWindow().setAttributes(lp);
        GridView gallery = (GridView) promptsView.findViewById(R.id.background_gridview);
        TextView titleName = (TextView) promptsView.findViewById(R.id.background_txt_title);


        titleName.setText(title);
        if (type == 0) {
            int[] colors = ArrayUtils.toPrimitive((Integer[]) ApplicationState.threadBackgroundColorsArray.toArray(new Integer[ApplicationState.threadBackgroundColorsArray.size()]));
            BackgroundPickerAdapter backgroundPickerAdapter = new BackgroundPickerAdapter(context, colors, type);
            gallery.setAdapter(backgroundPickerAdapter);
        } else if (type == 1) {
            BackgroundPickerAdapter backgroundPickerAdapter = new BackgroundPickerAdapter(context, ApplicationState.showableBackGrounds, type);
            gallery.setAdapter(backgroundPickerAdapter);
        }
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                if (type == 0) {
                    final int Wall = ApplicationState.threadBackgroundColorsArray.get(pos);
                    alertDialogBuilder.dismiss();

                    NumberModel nm = new NumberModel(Messages.this);
                    nm.setUserThreadWallpaper(Wall + "", number_id);
                    ApplicationState.Recreate = true;
                    recreate();
                } else if (type == 1) {
                    alertDialogBuilder.dismiss();
                    ApplicationState.Recreate = true;
                    StoreBackground cadb = new StoreBackground(view, 2, pos);
                    cadb.execute("");

                }


            }
        });
        alertDialogBuilder.show();
    }

    public static ArrayList<InboxVo> getSearchedArrayListInbox() {
        return searchedArrayList;
    }


    public static void setSearchedArrayListInbox(ArrayList<InboxVo> list) {
        if (searchedArrayList != null) {
            searchedArrayList = list;
        } else {
            searchedArrayList = new ArrayList<InboxVo>();
            searchedArrayList = list;
        }
    }

    public static String getName() {
        return name;
    }

    public static void setName(String nameString) {
        name = nameString;
    }

    public static String getContactID() {
        return contactID;
    }

    public static void setcontactID(String contactIDString) {
        contactID = contactIDString;
    }

    /**
     * Returns the shared message list itself, so changes through it affect the adapter's data
     * directly.
     */
    public static ArrayList<InboxVo> getArrayListInbox() {
        return ApplicationState.listArrayMessages;
    }


    /**
     * Replaces only the message list. A caller must also keep privateSmsIdsArray aligned with it,
     * since removals look up positions through the id list.
     */
    public static void setArrayListInbox(ArrayList<InboxVo> list) {
        ApplicationState.listArrayMessages = list;
    }

    public static ArrayList<String> getSearchedSMSidList() {
        return searchedSMSIdList;
    }


    public static void setSearchedSMSidList(ArrayList<String> list) {
        searchedSMSIdList = list;
        if (searchedSMSIdList != null) {
            searchedSMSIdList = list;
        } else {
            searchedSMSIdList = new ArrayList<String>();
            searchedSMSIdList = list;
        }
    }

    /**
     * method for display the search view
     * param visible
     */
    public void displaySearchView(boolean visible) {
        if (visible) {
            toolbar.setLogo(null);
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            // SearchView for pinbox
            flagSearchMessages = true;
            if (!selectionMode) {
                menusVisibility.set(0, moreMenu.isVisible());
                menusVisibility.set(1, phoneCallMenu.isVisible());
                moreMenu.setVisible(false);
                phoneCallMenu.setVisible(false);
            } else {
                toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
            }

            searchContainer.setVisibility(View.VISIBLE);
            toolbarSearchView.requestFocus();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    toolbarSearchView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    toolbarSearchView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 200);


        } else {
            if (selectionMode) {
                toolbar.setNavigationIcon(R.drawable.ic_action_remove);
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_action_back);
            }

            // Clearing the text fires the search watcher, which calls setSearchEnable and sets
            // flagSearchMessages and the result bar again. The hide and reset steps below must
            // therefore come after this call.
            toolbarSearchView.setText("");
            searchContainer.setVisibility(View.GONE);
            if (!selectionMode) {
                toolbar.setLogo(toolbarLogoDrawable);
                moreMenu.setVisible(menusVisibility.get(0));
                if (!Common.stringCheck(number))
                    phoneCallMenu.setVisible(menusVisibility.get(1));
            } else {
                toolbar.getMenu().findItem(R.id.action_search).setVisible(true);
            }

            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(toolbarSearchView.getWindowToken(), 0);
            layoutSearchNavigation.setVisibility(View.GONE);
            shadaowView.setVisibility(View.GONE);
            flagSearchMessages = false;


        }

    }

    /**
     * method for toggle after handling the properties of sms
     * param smsID
     */
    public static void addfirstSelectedItemOnLongClickListener(String smsID) {
        if (!flagSearchMessages)
            toolbar.setNavigationIcon(R.drawable.ic_action_remove);
        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.multipleSelectionToolbarColor));
        selectionMode = true;
        selectedItemList = new ArrayList<InboxVo>();
        selectedSMSidsList.clear();

        if (flagSearchMessages) {
            if (searchedSMSIdList != null
                    && searchedArrayList != null
                    && searchedSMSIdList.contains(smsID)) {
                selectedItemList.add(searchedArrayList.get(searchedSMSIdList.indexOf(smsID)));
                selectedSMSidsList.add(smsID);
            } else if (ApplicationState.privateSmsIdsArray.contains(smsID)) {
                selectedSMSidsList.add(smsID);
                selectedItemList.add(ApplicationState.listArrayMessages.get(ApplicationState.privateSmsIdsArray.indexOf(smsID)));
            }

        } else if (ApplicationState.privateSmsIdsArray.contains(smsID)) {
            selectedSMSidsList.add(smsID);
            selectedItemList.add(ApplicationState.listArrayMessages.get(ApplicationState.privateSmsIdsArray.indexOf(smsID)));
        }
        toolbar.setSubtitle("");
        toolbar.setLogo(null);
        // we are going to store menu visibility in order to restore it in future for SingleSelectionMenu from MultipleSelectionMenu
        if (!flagSearchMessages) {
            menusVisibility.set(0, moreMenu.isVisible());
            menusVisibility.set(1, phoneCallMenu.isVisible());
        }

        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.conversation_single_selection_menu);
        if (flagSearchMessages)
            toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
    }

    /**
     * method for adding items to selection mode for the
     * multiple selection of sms
     * param smsID
     */
    public static void addSelectedItemOnClickListener(String smsID) {
        if (flagSearchMessages) {
            if (searchedSMSIdList != null
                    && searchedArrayList != null
                    && searchedSMSIdList.contains(smsID)) {
                selectedSMSidsList.add(smsID);
                selectedItemList.add(searchedArrayList.get(searchedSMSIdList.indexOf(smsID)));
            } else if (ApplicationState.privateSmsIdsArray.contains(smsID)) {
                selectedSMSidsList.add(smsID);
                selectedItemList.add(ApplicationState.listArrayMessages.get(ApplicationState.privateSmsIdsArray.indexOf(smsID)));
            }
        } else if (ApplicationState.privateSmsIdsArray.contains(smsID)) {
            selectedSMSidsList.add(smsID);
            selectedItemList.add(ApplicationState.listArrayMessages.get(ApplicationState.privateSmsIdsArray.indexOf(smsID)));
        }
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.conversation_multiple_selection_menu);
        if (flagSearchMessages)
            toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
    }

    /**
     * change the sms listView after applying selection properties of Contextual Action Mode
     */
    public static void onSelectionModeOff() {
        toolbar.setBackgroundColor(themeColor);
        selectionMode = false;
        if (flagSearchMessages) {
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            searchContainer.setVisibility(View.VISIBLE);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
        }
        toolbar.setTitle(toolbarTitle);
        toolbar.setSubtitle(toolbarSubtitle);
        toolbar.setLogo(toolbarLogoDrawable);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.messages_main_menu);
        phoneCallMenu = toolbar.getMenu().findItem(R.id.PhoneCall);
        moreMenu = toolbar.getMenu().findItem(R.id.More);
        if (!flagSearchMessages) {
            moreMenu.setVisible(menusVisibility.get(0));
        } else
            moreMenu.setVisible(false);

        if (!Common.stringCheck(number))
            phoneCallMenu.setVisible(menusVisibility.get(1));
        selectedItemList.clear();
        selectedSMSidsList.clear();
        customAdapter.notifyDataSetChanged();
    }

    /**
     * method for removing selection properties
     * param position
     */
    public static void removeSelectedItem(int position) {
        // position is an index into the selection lists, and both drop that index together. With
        // one item left the single-selection menu returns; with none, selection mode ends.
        if (position < selectedItemList.size()) {
            selectedSMSidsList.remove(position);
            selectedItemList.remove(position);
        }
        //restoring single selection menu
        if (selectedItemList.size() == 1) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.conversation_single_selection_menu);
            if (flagSearchMessages)
                toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
        }
        // if all the sms are deSelected then set default visibility states
        if (selectedItemList.size() < 1)
            onSelectionModeOff();
    }

    /**
     * title for queantity selected by the user
     */
    public static void setTitleQuantity() {
        // Shows the count as the toolbar title, for example "3 Selected". With nothing selected
        // the title is left unchanged.
        if (selectedItemList.size() != 0) {
            toolbar.setTitle(selectedItemList.size() + " Selected");
        }
    }

    /**
     * Saves a new wallpaper image and recreates the activity. Type 1 decodes the file path passed
     * to execute; type 2 uses a snapshot of a view. The bitmap is scaled with Common.scaleDown at
     * 1024, saved with the number as the last argument, and its path written for this thread.
     */
    private class StoreBackground extends AsyncTask<String, Void, String> {
        Bitmap bm;
        ProgressDialog progressDialog;
        View v = null;
        int type;
        int pos;

        public StoreBackground(int type) {
            this.type = type;

        }

        public StoreBackground(View v, int type, int pos) {
            this.v = v;
            this.type = type;
            this.pos = pos;
        }

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(Messages.context);
            progressDialog.setMessage("Changing Background...");
            progressDialog.show();

            // The view's drawing cache is read in onPreExecute because views may only be touched
            // on the UI thread. doInBackground then only scales and saves the captured bitmap.
            if (type == 2) {
                v.setDrawingCacheEnabled(true);
                v.setDrawingCacheQuality(1048576);
                bm = v.getDrawingCache();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String path = null;
            if (type == 1) {
                Bitmap myBitmapImgPath = BitmapFactory.decodeFile(params[0]);
                path = Common.saveToInternalStorage(
                        Messages.context,
                        Common.scaleDown(myBitmapImgPath, 1024, true),
                        number);
            } else if (type == 2) {

                path = Common.saveToInternalStorage(
                        Messages.context,
                        Common.scaleDown(bm, 1024, true),
                        number);


            }
            NumberModel nm = new NumberModel(Messages.this);
            nm.setUserThreadWallpaper(path, number_id);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // After saving, the progress dialog is dismissed and the view's cache released. The
            // activity is then recreated so getExtras loads the new wallpaper, with Recreate set
            // to keep the search watcher quiet.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (v != null)
                v.destroyDrawingCache();

            ApplicationState.Recreate = true;
            recreate();
        }

    }

    /**
     * Loads the thread's messages off the UI thread and installs them as the shared lists with a
     * new adapter. Each reload creates a new instance, since an AsyncTask runs only once.
     */
    class ExportTask extends AsyncTask<Void, Integer, ArrayList<InboxVo>> {
        boolean showProgress = false;

        public ExportTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Orientation is locked while loading so a rotation cannot recreate the activity
            // mid-load. onPostExecute sets it back to unspecified.
            Messages.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

            // With showProgress, the existing dialog is shown. If an earlier load already set
            // progressD to null, a new dialog is only set up here, not shown.
            if (showProgress) {
                if (progressD != null)
                    progressD.show();
                else {
                    progressD = new ProgressDialog(Messages.context);
                    progressD.setMessage("Loading");
                    progressD.setIndeterminate(true);
                    progressD.setCancelable(false);
                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<InboxVo> result) {
            super.onPostExecute(result);
            // Both parallel lists are installed together here, on the UI thread.
            ArrayList<String> ids = new ArrayList<String>();
            // The ids are collected in the same order as the result, so index i in
            // privateSmsIdsArray names the message at index i in listArrayMessages.
            for (InboxVo vo : result) {
                ids.add(vo.getSms_id());
            }
            ApplicationState.listArrayMessages = result;
            ApplicationState.privateSmsIdsArray = ids;
            customAdapter = new ListViewMessageAdapter(Messages.this,
                    R.layout.row_list_message, ApplicationState.listArrayMessages, Messages.receivedSideImage, Messages.themeColor);
            Log.d("returns", "result announced");
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(customAdapter);
            // Dismissal errors, for example after the dialog's window is gone, are swallowed.
            // progressD is set to null in every case, so only a dialog created later can be shown
            // again.
            try {
                if (progressD != null && progressD.isShowing()) {
                    progressD.dismiss();
                }
            } catch (IllegalArgumentException ex) {

            } catch (Exception exT) {

            } finally {
                progressD = null;
            }


            Messages.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }


        /**
         * Runs on a worker thread and reads only vm, NumberType and number_id; the list it returns
         * is installed by onPostExecute on the UI thread.
         */
        @Override
        protected ArrayList<InboxVo> doInBackground(Void... params) {
            // Loads the messages into a new list; onPostExecute replaces both static lists and
            // rebuilds the id list in the same order as the messages, which sets up the
            // parallel-list pairing.
            return vm.getAllSms(NumberType, number_id);
        }
    }
}
