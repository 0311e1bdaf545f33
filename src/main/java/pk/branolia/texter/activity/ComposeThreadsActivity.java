/*
 * Runs one conversation screen that either shows an existing SMS/MMS thread or composes a new
 * message and then turns into the thread of its recipients. onCreate reads the intent into static
 * fields, builds the views and listeners, and then picks setComposeMode or openThread. Thread rows
 * are loaded off the UI thread: startQueryForAll asks the phone's store through
 * ThreadListQueryHandler, which appends the thread's scheduled messages and gives the merged
 * cursor to ComposeThreadsListAdapter. Sending writes queued rows into the store and passes them
 * to SendSMSService or SendMMSService, then requeries. Search, selection mode and toolbar state
 * live in static fields that the adapters and static helpers change directly. The draft is saved
 * in onStop and loaded again in onRestart, and the broadcast receivers registered in onResume
 * trigger requeries until onPause removes them.
 */
package pk.branolia.texter.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.annotation.ColorInt;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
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

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.thebluealliance.spectrum.SpectrumPalette;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.apache.commons.lang3.ArrayUtils;

import pk.renredor.texter.conversation.DraftCache;
import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ContactsCompletionView;
import pk.branolia.texter.library.RoundedImageView;
import pk.branolia.texter.library.ThemeUtils;
import pk.branolia.texter.library.ThreadsLib;
import pk.branolia.texter.listadapter.BackgroundPickerAdapter;
import pk.branolia.texter.listadapter.ComposeThreadsListAdapter;
import pk.branolia.texter.listadapter.SimpleSimAdapter;
import pk.branolia.texter.model.FrequentContactModel;
import pk.branolia.texter.model.NewSMSModel;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.model.PeopleSettingModel;
import pk.branolia.texter.services.ClipboardService;
import pk.branolia.texter.services.SendMMSService;
import pk.branolia.texter.services.SendSMSService;
import pk.branolia.texter.tabs.pageradapter.ThreadSMSPagerAdapter;
import pk.branolia.texter.vo.InboxVo;
import pk.branolia.texter.vo.NewSMSVo;
import pk.branolia.texter.vo.PeopleSettingVo;
import pk.branolia.texter.vo.Person;
import pk.branolia.texter.vo.SentMMSVo;

/**
 * Thread and compose screen of the main inbox, the twin of the private box's Messages. With
 * "flagComposeMessages" it starts in compose mode: recipients are picked in the completion view or
 * from the frequent, call log and contacts pages, and the first send turns the screen into the
 * thread of those recipients. Otherwise it shows the thread "thread_id" through
 * ComposeThreadsListAdapter, with the thread's scheduled messages appended the way
 * QuickPopupFragment appends them. Like Messages, most state is static, because the list adapters,
 * the contact pages, the receivers and SendMMSService reach it through the class.
 */
@SuppressLint("ResourceAsColor")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ComposeThreadsActivity extends FragmentActivity implements AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener, View.OnClickListener, Toolbar.OnMenuItemClickListener,
        View.OnLongClickListener, TokenCompleteTextView.TokenListener {
    /**
     * The open screen, or null when none is open. MainActivity saves its draft and finishes it
     * before it opens another thread.
     */
    public static ComposeThreadsActivity activityComposeMessage;
    /**
     * The thread on screen: "" while composing and null when no screen is open.
     * IncomingSMSReceiver shows no popup for the thread that is open here.
     */
    public static String thread_id;
    /**
     * Contact id of the thread's single contact, or "" when there is none. setToolbarForThread
     * skips the photo for a value holding ",", and sendSMS passes it on only for a single
     * recipient; setThreadOfRecipients sets it from the first picked recipient.
     */
    public static String contactID;
    /**
     * Display name of the thread. setToolbarForThread uses it as the title only when it is not
     * empty and differs from number; a thread made from compose mode keeps the picked names joined
     * with ",", with typed-in numbers standing as their own names.
     */
    public static String name;
    /**
     * The thread's number; a group thread keeps its numbers joined with ",".
     */
    public static String number;
    /**
     * The activity itself, set in onCreate before inialize. The static methods (onEmojiClick,
     * addfirstSelectedItemOnLongClickListener and others) need it for colours and system services.
     */
    static Context context;
    /**
     * Default shared preferences. This class keeps two kinds of keys there: "notificationFlag"
     * plus the thread id for muting, and "PreviousResult" for the search result on screen.
     */
    static SharedPreferences getPrefs;
    public static EmojiconEditText eWriteSMStoSend;
    public static ContactsCompletionView completionView;
    public static TextView tCount;
    public static ImageView iShowEmoji;
    public static RelativeLayout emoticonsLayout;
    public static ImageView iShowContact;
    public static ImageView iShowMap;
    public static ImageView iShowAttachment;
    public static ImageView sendMessage;
    public static ImageView wallPaper;
    /**
     * Adapter of the thread list, created in openThread and set to null by the owning screen's
     * onDestroy. onQueryComplete and setSearchEnable treat null as "no thread on screen".
     */
    public static ComposeThreadsListAdapter customAdapter;
    public static ListView listView;
    public static TextView aalert;
    static LinearLayout attachmentsLayout;
    static ViewPager pager;
    static PagerSlidingTabStrip tabsStrip;
    /**
     * The intent extras, never null once getExtras has run. openThread reads "color" from it,
     * setComposeMode reads the forwarding keys, and ChangeThreadColor removes "color" so a
     * recreate uses the stored colour.
     */
    Bundle extras;
    /**
     * Length of the message text after its last change, written by the counter TextWatcher.
     */
    public static int lastCount = 0;
    /**
     * Blocked-number id of the thread, given with "flagUnblockMenu" to unblock it from here.
     */
    String number_id;
    /**
     * True while recipients are being picked. setThreadOfRecipients and openThread set it to
     * false, and onRestart and the incoming-message receiver skip draft and read handling while it
     * is true.
     */
    boolean flagComposeMessages = false;
    /**
     * True for a thread with more than one number. It hides the call item in openThread and is set
     * by setThreadOfRecipients when several numbers are sent to.
     */
    boolean multithreads = false;
    /**
     * Shows the unblock item in setThreadMenus; it is set back to false once
     * NumberModel.RemoveNumber succeeds.
     */
    boolean flagUnblockMenu = false;
    /**
     * The received-side bubble image recoloured to themeColor in openThread and handed to the list
     * adapter.
     */
    private Bitmap receivedSideImage;
    /**
     * Whether the SIM list popup is shown. ShowSimSelectionView toggles it, the popup's dismiss
     * listener clears it, and onClick checks it so a tap on send while the list is open only
     * closes the list.
     */
    public boolean windowOpen;
    /**
     * The SIM chooser anchored to the send button; it is created once in inialize and reused for
     * each opening.
     */
    ListPopupWindow popupWindow;

    /**
     * The parts of the MMS being sent and the URIs of its attachments. SendMMSService copies the
     * parts and clears both lists when it starts.
     */
    public static ArrayList<SentMMSVo> SentMMS = new ArrayList<SentMMSVo>();
    /**
     * URI strings of the attachments, kept at the same index as their preview in
     * attachmentsLayout. Removing a preview removes the same index from this list and from
     * SentMMS, and sendMessage sends an MMS whenever this list is not empty.
     */
    public static ArrayList<String> Attachments = new ArrayList<String>();

    /**
     * Requeries the thread; SendMMSService calls startQueryForAll with it and this token.
     */
    public static AsyncQueryHandler mQueryHandler;
    /**
     * Token shared by cancelOperation, startQuery and the switch in onQueryComplete; results that
     * arrive with any other token are ignored.
     */
    private static final int THREAD_LIST_QUERY_TOKEN = 1709;
    /**
     * The pattern NewSMSModel keeps schedule times in, as QuickPopupFragment parses them.
     */
    static SimpleDateFormat formatDateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Request codes for permissions and activity results. onActivityResult and
     * onRequestPermissionsResult choose their branch by these values, so they must stay distinct
     * from one another.
     */
    private static final int REQUEST_PERMISSION_READ_PHONE_STATE = 11223;
    private static final int RESULT_LOAD_IMG_BACKGROUND = 10;
    private static final int RESULT_LOAD_ATTACHMENT = 12;
    private static final int COMPOSE_INBOX_APP_DEFAULT = 145;
    int PLACE_PICKER_REQUEST = 111;

    /*-------------------------------toolbar related properties---------------------------------------*/
    public static int themeColor;
    static Toolbar toolbar;
    static Drawable toolbarLogoDrawable;
    static MenuItem phoneCallMenu;
    static MenuItem moreMenu;
    /**
     * Two saved visibilities, index 0 for the More item and index 1 for the PhoneCall item. They
     * are stored before search or selection hides those items and read back when the toolbar
     * returns to normal.
     */
    static ArrayList<Boolean> menusVisibility;
    static RelativeLayout layoutSearchNavigation;
    static LinearLayout searchContainer;
    static EditText toolbarSearchView;
    ImageView searchClearButton;
    static View shadaowView;
    /**
     * True while the search bar is open. It also makes onQueryComplete rerun the search after each
     * reload, and makes the selection helpers keep the search item hidden.
     */
    public static boolean flagSearchMessages = false;
    /**
     * True while messages are selected. Clicks then toggle rows, the back key ends the selection,
     * and the toolbar shows the selection menus.
     */
    public static boolean selectionMode = false;
    /**
     * Set by the long press that starts or changes a selection, so the click ending that same press
     * is not taken as a second toggle. The next touch clears it.
     */
    public static boolean selectionFlag = false;
    // selected sms properties
    public static ArrayList<String> selectedSMSidsList = new ArrayList<String>();
    /**
     * The selected rows, kept at the same index as their ids in selectedSMSidsList.
     * removeSelectedItem removes one index from both lists, so the two must always be added to and
     * cleared together.
     */
    static ArrayList<InboxVo> selectedItemList = new ArrayList<InboxVo>();
    /**
     * Title and subtitle of the thread, kept so that onSelectionModeOff can restore them after the
     * "n Selected" title.
     */
    public static String toolbarTitle = "";
    public static String toolbarSubtitle = "";
    /*------------------------------toolbar search messge properties----------------------------*/
    static ArrayList<String> searchedSMSIdList = new ArrayList<String>();
    public static String searchedString = "";
    static TextView tSearchFound;
    static ImageView iSearchNext;
    static ImageView iSearchPrevious;

    /**
     * Emoji keyboard shown above the soft keyboard; it is built in inialize with a background that
     * follows the theme.
     */
    static EmojiconsPopup popup;
    /**
     * Receivers made in onResume and unregistered in onPause; the first requeries on send updates
     * and the second handles messages arriving in this thread.
     */
    BroadcastReceiver mIntentReceiver;
    BroadcastReceiver mIntentReceiver2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView, so that the layout is inflated with
        // it.
        ThemeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_compose_threads);
        // Obtain the shared Tracker instance.
        ApplicationState application = (ApplicationState) getApplication();
        application.getTracker(ApplicationState.TrackerName.APP_TRACKER);

        // context and activityComposeMessage must be set before inialize and the mode setup,
        // because the static helpers they call read them.
        ComposeThreadsActivity.context = this;
        activityComposeMessage = this;
        // getExtras runs first because inialize, openThread and setComposeMode read the fields it
        // fills.
        getExtras();
        inialize();

        if (flagComposeMessages) {
            setComposeMode();
        } else {
            openThread();
        }
    }

    /**
     * get extras
     */
    private void getExtras() {
        // Missing values become "" so later equals calls and titles need no null checks.
        extras = getIntent().getExtras();
        // A start without extras is treated like one with every key missing, which leads to
        // openThread with an empty thread.
        if (extras == null)
            extras = new Bundle();
        name = extras.getString("name");
        number = extras.getString("number");
        contactID = extras.getString("contactID");
        thread_id = extras.getString("thread_id");
        number_id = extras.getString("number_id");
        searchedString = extras.getString("searchText");
        multithreads = extras.getBoolean("multithreads");
        flagComposeMessages = extras.getBoolean("flagComposeMessages");
        flagUnblockMenu = extras.getBoolean("flagUnblockMenu");
        flagSearchMessages = extras.getBoolean("flagSearchMessages");

        if (number == null)
            number = "";
        if (name == null)
            name = "";
        if (contactID == null)
            contactID = "";
        if (thread_id == null)
            thread_id = "";
        if (searchedString == null)
            searchedString = "";
        // A thread opened by number alone gets its id the way the phone assigns it.
        if (!flagComposeMessages && thread_id.equals("") && !number.equals(""))
            thread_id = String.valueOf(ThreadsLib.getOrCreateThreadId(getApplicationContext(), number));
    }

    /**
     * get initial stuff
     */
    private void inialize() {
        // inialize resets the shared selection and search state, because the static fields may
        // still hold a closed screen's values.
        popupWindow = new ListPopupWindow(this);
        selectedSMSidsList = new ArrayList<String>();
        selectedItemList = new ArrayList<InboxVo>();
        searchedSMSIdList = new ArrayList<String>();
        selectionMode = false;
        selectionFlag = false;
        // Attachments left by a closed screen are not sent with this one's messages.
        SentMMS.clear();
        Attachments.clear();
        ComposeThreadsActivity.getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The handler must exist before openThread calls startQueryForAll; with a null handler
        // that call returns without querying.
        mQueryHandler = new ThreadListQueryHandler(getContentResolver());

        //----------------------------------------Toolbar properties----------------------------------------------------
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setOnMenuItemClickListener(this);
        // menusVisibility gets exactly two entries so that set(0) and set(1) can be used later
        // without growing the list.
        menusVisibility = new ArrayList<Boolean>();
        menusVisibility.add(true);
        menusVisibility.add(true);
        //---------------------------------------------------------------------------------------------------------------

        layoutSearchNavigation = (RelativeLayout) findViewById(R.id.layoutSearchNavigation);
        wallPaper = (ImageView) findViewById(R.id.thread_wallpaper);
        tSearchFound = (TextView) findViewById(R.id.tSearchFound);
        iSearchNext = (ImageView) findViewById(R.id.iSearchNext);
        iSearchPrevious = (ImageView) findViewById(R.id.iSearchPrevious);
        iSearchNext.setOnClickListener(this);
        iSearchPrevious.setOnClickListener(this);

        iShowContact = (ImageView) findViewById(R.id.contact);
        iShowEmoji = (ImageView) findViewById(R.id.emojis);
        iShowMap = (ImageView) findViewById(R.id.map);
        iShowAttachment = (ImageView) findViewById(R.id.iAttachment);
        attachmentsLayout = (LinearLayout) findViewById(R.id.attachmentsLayout);
        completionView = (ContactsCompletionView) findViewById(R.id.addContactCompletionView);
        pager = (ViewPager) findViewById(R.id.pager);
        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        final View rootView = findViewById(R.id.root_view);
        listView = (ListView) findViewById(R.id.listMessage);
        sendMessage = (ImageView) findViewById(R.id.iSendMessage);
        shadaowView = findViewById(R.id.shadowView);
        emoticonsLayout = (RelativeLayout) findViewById(R.id.emoticonsLayout);

        sendMessage.setOnClickListener(this);
        // The long-press SIM chooser is wired only on devices with more than one SIM.
        if (ApplicationState.isMultiSimEnabled)
            sendMessage.setOnLongClickListener(this);
        iShowAttachment.setOnClickListener(this);

        // Newest messages stay at the bottom, and the list scrolls down whenever the data changes.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setStackFromBottom(true);
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
        aalert = (TextView) findViewById(R.id.tMessageAlert);
        aalert.setVisibility(View.GONE);

        eWriteSMStoSend = (EmojiconEditText) findViewById(R.id.eSendMessage);

        if (ApplicationState.isMultiSimEnabled) {
            if (!Common.CheckPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
                // Without READ_PHONE_STATE, SIM data is loaded later in
                // onRequestPermissionsResult. Both paths set the same hint and send icon.
                Common.RequestPermission(ComposeThreadsActivity.this, android.Manifest.permission.READ_PHONE_STATE, REQUEST_PERMISSION_READ_PHONE_STATE);
            } else {
                ApplicationState.GetCarriorsInformation();
                ApplicationState.addSimsInArray();
                setSimHint(ApplicationState.defaultSimName);
            }
        }

        tCount = (TextView) findViewById(R.id.tCount);
        // The field starts without focus, so the keyboard does not open by itself when the screen
        // appears.
        eWriteSMStoSend.clearFocus();

        //------------------------Search components creation----------------
        searchContainer = (LinearLayout) findViewById(R.id.search_container);
        toolbarSearchView = (EditText) findViewById(R.id.search_view);
        searchClearButton = (ImageView) findViewById(R.id.search_clear);
        toolbarSearchView.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
        //------------------------------------------------------------

        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromInputMethod(eWriteSMStoSend.getWindowToken(), 0);

        // setListeners needs the search field, the clear button, the toolbar and the message field
        // found first, so it stays after those findViewById calls.
        setListeners();
        // Give the topmost view of your activity layout hierarchy. This will be used to measure soft keyboard height
        if (ApplicationState.currentTheme.equals("Light")) {
            // The emoji popup background follows the current theme.
            popup = new EmojiconsPopup(rootView, this, true, ContextCompat.getColor(context, R.color.white));
        } else {
            popup = new EmojiconsPopup(rootView, this, true, ContextCompat.getColor(context, R.color.DarkThemeColorBackground));
        }

        // setSizeForSoftKeyboard lets the popup follow the measured soft keyboard height taken
        // from rootView.
        popup.setSizeForSoftKeyboard();

        //If the emoji popup is dismissed, change emojiButton to smiley icon
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon(iShowEmoji, R.drawable.smily_picker);
            }
        });

        //If the text keyboard closes, also dismiss the emoji popup
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
                // Opening the keyboard counts as reading the thread, so its notification is
                // removed.
                cancelThreadNotification();
            }

            @Override
            public void onKeyboardClose() {
                if (popup.isShowing())
                    popup.dismiss();
            }
        });

        //On emoji clicked, add it to edittext
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (eWriteSMStoSend == null || emojicon == null) {
                    return;
                }

                // The selection can run backwards, so min/max put the range in order. start < 0
                // means there is no cursor, and the emoji is appended.
                int start = eWriteSMStoSend.getSelectionStart();
                int end = eWriteSMStoSend.getSelectionEnd();
                if (start < 0) {
                    eWriteSMStoSend.append(emojicon.getEmoji());
                } else {
                    eWriteSMStoSend.getText().replace(Math.min(start, end),
                            Math.max(start, end), emojicon.getEmoji(), 0,
                            emojicon.getEmoji().length());
                }
            }
        });

        //On backspace clicked, emulate the KEYCODE_DEL key event
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // A single key-down of KEYCODE_DEL, marked as coming from the soft keyboard, makes
                // the field delete one character (or the selection) the way a real backspace does.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0,
                        0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                eWriteSMStoSend.dispatchKeyEvent(event);
            }
        });

        iShowEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmojiClick();
            }
        });

        iShowContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The picked contacts are appended to the message text.
                Intent intent = new Intent(ComposeThreadsActivity.this, ContactPickerActivity.class);
                intent.putExtra("blockedNumberFlag", false);
                intent.putExtra("privateNumberFlag", false);
                intent.putExtra("privateInboxFlag", false);
                intent.putExtra("mainInboxFlag", true);
                intent.putExtra("replyActivity", false);
                startActivity(intent);
            }
        });

        iShowMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The picked place comes back in onActivityResult under PLACE_PICKER_REQUEST. If
                // Play services is missing or needs repair, the exception is only printed and
                // nothing opens.
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    startActivityForResult(builder.build(ComposeThreadsActivity.this), PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the thread of thread_id: its colours, title, menu and messages. Compose mode comes
     * here after its first send.
     */
    private void openThread() {
        // The compose flag is cleared first, so onRestart and the incoming-message receiver treat
        // the screen as a thread from here on.
        flagComposeMessages = false;
        completionView.setVisibility(View.GONE);
        tabsStrip.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // A blocked number's screen brings the colour of its avatar.
        if (extras.containsKey("color"))
            themeColor = extras.getInt("color");
        else
            themeColor = Common.getThemeColor(number, contactID, thread_id, context);
        // The colours are applied before the adapter is made, because the bubble image below and
        // the adapter both use themeColor.
        setThemeColor();
        setToolbarForThread();

        // The menu is cleared before inflating, so reaching openThread again after a compose send
        // does not add the items twice.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.message_menu);
        phoneCallMenu = toolbar.getMenu().findItem(R.id.PhoneCall);
        moreMenu = toolbar.getMenu().findItem(R.id.More);
        // A group thread or a sender name without a number cannot be called.
        if (multithreads || Common.stringCheck(number))
            phoneCallMenu.setVisible(false);
        // The saved visibilities are read after setThreadMenus and after the call item may have
        // been hidden, so search and selection restore the thread's real state.
        setThreadMenus();
        menusVisibility.set(0, moreMenu.isVisible());
        menusVisibility.set(1, phoneCallMenu.isVisible());

        // The incoming-side image is recoloured from rgb(71, 184, 73) to the thread colour, as
        // Messages does.
        receivedSideImage = Common.setSentSideImageColor(
                ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.side_img_receive)).getBitmap(), Color.rgb(71, 184, 73), themeColor);
        // The adapter starts without a cursor; its rows arrive in onQueryComplete once the
        // asynchronous query ends.
        customAdapter = new ComposeThreadsListAdapter(this, null, receivedSideImage, themeColor, true);
        // A change reported by the adapter starts a new query for the whole thread.
        customAdapter.setOnContentChangedListener(mContentChangedListener);
        listView.setRecyclerListener(customAdapter);
        listView.setAdapter(customAdapter);

        // The draft row is removed from the store before the query starts, so when this app is the
        // default the draft is not listed among the thread's messages.
        loadDraftandChangeReadStatus();
        startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN);

        // A stored wallpaper (file path or colour) is drawn behind the list when the thread has a
        // settings row.
        PeopleSettingVo settings = PeopleSettingModel.getThreadSettings(thread_id);
        if (settings != null)
            Common.loadImageFromStorage(settings.getBackground(), wallPaper, context);
        cancelThreadNotification();

        // A search started in the inbox carries on here; its matches are marked once the list has
        // loaded.
        if (flagSearchMessages)
            displaySearchView(true);
    }

    /**
     * New message: the recipient field and the frequent, call log and contacts pages.
     */
    private void setComposeMode() {
        // Compose mode uses the fixed toolbar colour; if that colour is not one of
        // threadColorsArray, setPressedBackground leaves the buttons' own background.
        themeColor = ContextCompat.getColor(context, R.color.themeToolbarColor);
        setThemeColor();
        toolbarTitle = "New Message";
        toolbarSubtitle = "";
        toolbar.setTitle(toolbarTitle);
        toolbar.setLogo(null);
        listView.setVisibility(View.GONE);

        // All contacts are loaded once, as the pool that the completion view filters while text is
        // typed.
        final ArrayList<Person> people = Common.populateContacts(getApplicationContext());
        FilteredArrayAdapter<Person> adapter = new FilteredArrayAdapter<Person>(this,
                R.layout.row_list_contact_fragment, R.id.tName, people) {
            @Override
            @SuppressLint("DefaultLocale")
            protected boolean keepObject(Person obj, String mask) {
                // A contact is kept when any word of its name or number starts with the typed
                // text.
                String s = mask.toLowerCase();
                // Name and number are split at "=>", "," or whitespace, with spaces around them
                // dropped. With the name "Ann Lee" and the typed text "le", the word "lee" starts
                // with "le", so the contact is kept.
                for (String nameString : obj.getName().toLowerCase().split("\\s*(=>|,|\\s)\\s*")) {
                    if (nameString.startsWith(s))
                        return true;
                }
                for (String numberString : obj.getNumber().toLowerCase().split("\\s*(=>|,|\\s)\\s*")) {
                    if (numberString.startsWith(s))
                        return true;
                }
                // The whole strings are checked last, which catches typed text that spans a
                // separator: "ann l" matches "ann lee" though no single word starts with it.
                return obj.getName().toLowerCase().startsWith(s)
                        || obj.getNumber().toLowerCase().startsWith(s);
            }

            @Override
            protected View getViewFromActivity(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                if (row == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.row_list_contact_fragment, parent, false);
                }
                TextView tName = (TextView) row.findViewById(R.id.tName);
                TextView tNumber = (TextView) row.findViewById(R.id.tNumber);
                ImageView userIcon = (ImageView) row.findViewById(R.id.userIcon);

                Person person = getItem(position);
                // "NoName" marks a typed-in number rather than a stored contact.
                if (!person.getName().equalsIgnoreCase("NoName"))
                    tName.setText(person.getName());
                else
                    tName.setText("Add Number");
                tNumber.setText(person.getNumber());

                // A null id becomes "", so a typed-in number or a number without a contact uses
                // the default image.
                String id = person.getId() == null ? "" : person.getId();
                Bitmap bitmap = null;
                if (!id.equals("")) {
                    InputStream photo_stream = Common.openPhoto(Long.valueOf(id), ComposeThreadsActivity.this);
                    if (photo_stream != null)
                        bitmap = BitmapFactory.decodeStream(new BufferedInputStream(photo_stream));
                }
                if (bitmap == null)
                    bitmap = ApplicationState.sDefaultContactImage;
                // Typed-in numbers get the fixed colour at index 7, other entries their thread's or
                // contact's colour, drawn behind the photo.
                int color;
                if (person.getName().equalsIgnoreCase("NoName"))
                    color = ApplicationState.threadColorsArray.get(7);
                else if (id.equals(""))
                    color = Common.getThemeColor(person.getNumber(), null, String.valueOf(ThreadsLib
                            .getOrCreateThreadId(ComposeThreadsActivity.this, person.getNumber())), ComposeThreadsActivity.this);
                else
                    color = Common.getThemeColor(person.getNumber(), id, null, ComposeThreadsActivity.this);
                // The colour fills a new bitmap of the photo's size and config, and the photo is
                // drawn over it, so transparent parts of the photo show the colour.
                Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                Canvas canvas = new Canvas(newBitmap);
                canvas.drawColor(color);
                canvas.drawBitmap(bitmap, 0, 0, null);
                userIcon.setImageBitmap(Common.getImageResize(newBitmap, ComposeThreadsActivity.this));
                return row;
            }

            @Override
            protected Person checkObjectForNumber(String mask) {
                // Text without letters can be sent to as a number.
                NumberModel nm = new NumberModel(getApplicationContext());
                if (nm.stringCheck(mask))
                    return null;
                return new Person("NoName", mask, "", "");
            }
        };
        completionView.setAdapter(adapter);
        completionView.setTokenListener(this);
        completionView.setVisibility(View.VISIBLE);
        // Both settings are applied before the recipients are typed, so they hold for every token
        // added.
        completionView.performBestGuess(false);
        completionView.allowCollapse(true);

        // The pages give the frequent contacts, the call log and the contacts; a pick on them
        // reaches addObjectFromChildFragment.
        pager.setAdapter(new ThreadSMSPagerAdapter(this, getSupportFragmentManager()));
        pager.setVisibility(View.VISIBLE);
        tabsStrip.setViewPager(pager);
        tabsStrip.setVisibility(View.VISIBLE);
        tabsStrip.setBackgroundColor(ContextCompat.getColor(context, R.color.themeTabColor));
        tabsStrip.setTabSwitch(true);
        tabsStrip.setActivateTextColor(ContextCompat.getColor(context, R.color.selectedTabsColor));
        tabsStrip.setDeactivateTextColor(ContextCompat.getColor(context, R.color.unSelectedthemeTabColor));

        // A forwarded message arrives as the text to send.
        if (extras.getBoolean("flagComposeForwardMessage"))
            eWriteSMStoSend.setText(extras.getString("sms"));
    }

    /**
     * Adds a contact picked on one of the compose pages to the recipients.
     */
    public static void addObjectFromChildFragment(Person person) {
        // Nothing happens after the screen is destroyed, because onDestroy nulls completionView.
        if (completionView != null && person != null) {
            for (Object object : completionView.getObjects()) {
                // A number already in the field is not added twice.
                if (Common.doesNumbersMatch(((Person) object).getNumber(), person.getNumber()))
                    return;
            }
            completionView.addObject(person);
        }
    }

    @Override
    public void onTokenAdded(Object token) {

    }

    @Override
    public void onTokenRemoved(Object token) {

    }

    /**
     * Applies themeColor to the toolbar, search bar and emoji bar; from Lollipop on, the status
     * bar gets a darker shade of it from Common.darkenColor.
     */
    private void setThemeColor() {
        toolbar.setBackgroundColor(themeColor);
        layoutSearchNavigation.setBackgroundColor(themeColor);
        emoticonsLayout.setBackgroundColor(themeColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getWindow() != null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(Common.darkenColor(themeColor));
            }
        }
        Common.setCursorDrawableColor(eWriteSMStoSend, themeColor);
        setPressedBackground();
    }

    /**
     * All five buttons get the same pressed-state background, built from the lighter colour found
     * at the same index.
     */
    private static void setPressedBackground() {
        // The lighter colour is taken at the index of themeColor in threadColorsArray; a colour
        // outside that array keeps the buttons' own background.
        int index = ApplicationState.threadColorsArray.indexOf(themeColor);
        if (index < 0)
            return;
        iShowContact.setBackground(Common.setState(ApplicationState.lighterThreadsColorsArray.get(index)));
        iShowEmoji.setBackground(Common.setState(ApplicationState.lighterThreadsColorsArray.get(index)));
        iShowMap.setBackground(Common.setState(ApplicationState.lighterThreadsColorsArray.get(index)));
        iShowAttachment.setBackground(Common.setState(ApplicationState.lighterThreadsColorsArray.get(index)));
        sendMessage.setBackground(Common.setState(ApplicationState.lighterThreadsColorsArray.get(index)));
    }

    /**
     * The contact's photo as the toolbar logo, and the name over the number as title.
     */
    private void setToolbarForThread() {
        // toolbarLogoDrawable is always assigned, with a transparent drawable when there is no
        // single contact or no photo, because search and selection mode set it back.
        toolbarLogoDrawable = new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent));
        // An empty contactID or one listing several ids gets no photo and keeps the transparent
        // logo.
        if (!contactID.equals("") && !contactID.contains(",")) {
            try {
                InputStream photo_stream = Common.openPhoto(Long.valueOf(contactID), getApplicationContext());
                if (photo_stream != null) {
                    // 50 dp in pixels for this screen, e.g. 100 px at density 2.0.
                    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
                    // The photo is cut round at the 50 dp size and then fitted by
                    // Common.cropBitmapForToolbarLog before it becomes the logo.
                    Bitmap roundedBitmap = RoundedImageView.getCroppedBitmap(BitmapFactory.decodeStream(new BufferedInputStream(photo_stream)), px);
                    roundedBitmap = Common.cropBitmapForToolbarLog(context, roundedBitmap);
                    toolbarLogoDrawable = new BitmapDrawable(getResources(), roundedBitmap);
                }
            } catch (NumberFormatException e) {
            }
        }
        toolbar.setLogo(toolbarLogoDrawable);

        // The title shows the name only when there is one and it differs from the number.
        if (!name.equals("") && !name.equalsIgnoreCase(number)) {
            toolbarTitle = name;
            toolbarSubtitle = number;
        } else {
            toolbarTitle = number;
            toolbarSubtitle = "";
        }
        toolbar.setTitle(toolbarTitle);
        toolbar.setSubtitle(toolbarSubtitle);
    }

    /**
     * Mute shows while the thread notifies, unmute while it is muted, and unblock only for a
     * blocked number's screen.
     */
    private void setThreadMenus() {
        Menu menu = toolbar.getMenu();
        // A thread with no stored flag counts as notifying, because the default is true.
        boolean notify = getPrefs.getBoolean("notificationFlag" + thread_id, true);
        menu.findItem(R.id.mute_notification).setVisible(notify);
        menu.findItem(R.id.unmute_notification).setVisible(!notify);
        menu.findItem(R.id.delete_blockede_number).setVisible(flagUnblockMenu);
    }

    /**
     * The hint "<hint text>  via <SIM name>": the hint keeps size 1.0 and the rest is drawn at 0.8.
     * 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    private void setSimHint(String simName) {
        // Only multi-SIM devices get the SIM name in the hint and the per-SIM send icon.
        if (ApplicationState.isMultiSimEnabled) {
            String hint = getString(R.string.compose_thread_lv_item_et_hint);
            // With a 4-character hint and the SIM name "SIM1" the text is "....  via SIM1", 14
            // characters; characters 0 to 4 keep full size and 4 to 14 are drawn at 0.8.
            SpannableString span = new SpannableString(hint + "  via " + simName);
            span.setSpan(new RelativeSizeSpan(1f), 0, hint.length(), 33);
            span.setSpan(new RelativeSizeSpan(.8f), hint.length(), (hint + "  via " + simName).length(), 33);
            eWriteSMStoSend.setHint(span);
            // The send icon is the one at the selected SIM's index in send_sims, drawn on a
            // transparent background.
            sendMessage.setImageResource(ApplicationState.send_sims.get(ApplicationState.selectedSim));
            sendMessage.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {
            case REQUEST_PERMISSION_READ_PHONE_STATE:
                // An empty grantResults, as when the request is interrupted, counts as denied.
                boolean phoneAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (phoneAccepted) {
                    ApplicationState.GetCarriorsInformation();
                    ApplicationState.addSimsInArray();
                    setSimHint(ApplicationState.defaultSimName);
                } else {
                    // Without the permission, the SIM data is not loaded and the hint keeps its
                    // layout value.
                    ShowToast(getString(R.string.permission_needed_sms));
                }
                break;
        }
    }

    void ShowToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Queries the messages of this thread, SMS and MMS, from the phone's store.
     */
    public static void startQueryForAll(AsyncQueryHandler handler, int token) {
        // Nothing to query without an open thread, e.g. when SendMMSService reports after the
        // screen has closed.
        if (handler == null || thread_id == null || thread_id.equals(""))
            return;
        // A query still waiting on this token is dropped, so repeated refreshes do not stack up.
        handler.cancelOperation(token);
        // scheduler_id, the last column, belongs to the scheduled rows appended in
        // onQueryComplete only.
        String[] projection = Arrays.copyOf(ComposeThreadsListAdapter.PROJECTION, ComposeThreadsListAdapter.PROJECTION.length - 1);
        // The conversations URI with a thread id lists the thread's SMS and MMS rows together. The
        // projection is ComposeThreadsListAdapter's without its last column, so the adapter finds
        // the columns it expects.
        handler.startQuery(token, null, Uri.parse("content://mms-sms/conversations/" + thread_id),
                projection, null, null, null);
    }

    /**
     * Receives the thread's messages, appends the scheduled messages of the thread and hands the
     * merged cursor to the list adapter
     */
    private static final class ThreadListQueryHandler extends AsyncQueryHandler {

        public ThreadListQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Only results with the list token are handled; other tokens fall through without
            // touching the adapter.
            switch (token) {
                case THREAD_LIST_QUERY_TOKEN:
                    // Results for a screen that has been closed or gone back to composing are
                    // dropped.
                    if (customAdapter == null || thread_id == null || thread_id.equals("")) {
                        if (cursor != null)
                            cursor.close();
                        return;
                    }
                    // The scheduled rows take every column of the adapter's projection, so column
                    // indexes line up when the merged cursor moves from provider rows to these.
                    // They use the parsed schedule time as _id and date, and type 777, which the
                    // adapter shows as scheduled. A row whose time fails to parse is skipped.
                    String[] columns = ComposeThreadsListAdapter.PROJECTION;
                    // Columns 0 to 8 follow the adapter's PROJECTION order, which the code reads
                    // as: 0 the kind ("sms"), 1 the id, 2 the thread, 3 the address, 4 the body, 5
                    // the date and 8 the type. Column 6 is left null.
                    MatrixCursor extras = new MatrixCursor(columns);
                    for (NewSMSVo vo : NewSMSModel.getSMSForThread(thread_id)) {
                        try {
                            // The schedule text is parsed to milliseconds since the epoch; the
                            // same value fills columns 1 and 5, so getItemAtPosition reads it as
                            // both id and date.
                            String date = String.valueOf(formatDateFull.parse(vo.getFull_date_schedule()).getTime());
                            Object[] row = new Object[columns.length];
                            row[0] = "sms";
                            row[1] = date;
                            row[2] = thread_id;
                            row[3] = number;
                            row[4] = vo.getSms();
                            row[5] = date;
                            row[7] = "0";
                            row[8] = "777";
                            // The scheduler's own id goes in the last column, which
                            // getItemAtPosition copies into the selected item so that deleting can
                            // reach the scheduler.
                            row[columns.length - 1] = vo.getId();
                            extras.addRow(row);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    Cursor[] cursors = {cursor, extras};
                    // MergeCursor appends the scheduled rows after all provider rows, so they
                    // always come last regardless of their date.
                    customAdapter.changeCursor(new MergeCursor(cursors));
                    // The "no messages" alert shows only when both the provider rows and the
                    // scheduled rows are empty.
                    aalert.setVisibility(customAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    // Each reload reruns the current search with scrolling, so the matches and the
                    // counter follow rows that were added or deleted.
                    if (flagSearchMessages)
                        setSearchEnable(searchedString, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The adapter reports changes of its data through this listener; every report starts a full
     * requery, and cancelOperation keeps only the newest one running.
     */
    private final ComposeThreadsListAdapter.OnContentChangedListener mContentChangedListener =
            new ComposeThreadsListAdapter.OnContentChangedListener() {
                public void onContentChanged(ComposeThreadsListAdapter adapter) {
                    startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN);
                }
            };

    /*
    * load most recent draft message from system database and set it to the message field,
    * deleting it there when the app is default; then mark the thread's messages as read.
    * Runs when the thread opens and when the screen comes back (onRestart).
    * */
    private void loadDraftandChangeReadStatus() {
        // Type 3 rows are the drafts that saveDraftMessage writes; sorted by date descending, the
        // first row is the newest draft.
        Uri uriSms = Uri.parse("content://sms/conversations/" + thread_id);
        Cursor cursor = getContentResolver().query(uriSms, new String[]{"_id", "body"},
                "type ='3'", null, "date DESC");
        // When there is no draft, the field keeps what it has, and only the read marking below
        // runs.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String text = cursor.getString(cursor.getColumnIndex("body"));
            // A screen coming back still has its text, which saveDraftMessage stored on leaving.
            if (text != null && eWriteSMStoSend.getText().length() == 0)
                eWriteSMStoSend.setText(text);
            // The draft lives in the text field while the screen is shown, not in the thread's
            // list; only the default app may delete it.
            if (ApplicationState.isAppDefault(getApplicationContext())) {
                getContentResolver().delete(Uri.parse("content://sms/" + cursor.getString(cursor.getColumnIndex("_id"))), null, null);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Only the default SMS app may write, so only then are the unread messages marked read.
        if (ApplicationState.isAppDefault(getApplicationContext())) {
            ContentValues values = new ContentValues();
            values.put("read", 1);
            String[] args = new String[]{"0"};
            // The SMS rows of the thread are updated through the conversation URI and the MMS rows
            // through their thread_id column; both update only rows still unread (read = 0).
            getContentResolver().update(Uri.parse("content://sms/conversations/" + thread_id), values, " read =?", args);
            getContentResolver().update(Uri.parse("content://mms/"), values, "thread_id =? and read =?", new String[]{thread_id, "0"});
        }
    }

    /**
     * Keeps the typed text as the thread's draft in the phone's store, in place of any earlier
     * draft of it, and tells DraftCache whether the thread now has one. Only the default SMS app
     * writes; while composing, the thread is the one of the recipients picked so far.
     */
    public void saveDraftMessage() {
        // flag records whether a draft row was written, and DraftCache is told this at the end.
        boolean flag = false;
        String draftThreadId = thread_id;
        String draftNumber = number;
        if (flagComposeMessages) {
            // No thread is made for a message without text.
            if (eWriteSMStoSend.getText().length() == 0)
                return;
            ArrayList<String> numbers = getRecipients();
            // Picking no recipient gives "" here, and the method returns below without writing
            // anything.
            draftThreadId = numbers.size() > 0 ? getThreadId(numbers) : "";
            draftNumber = TextUtils.join(",", numbers);
        }
        if (draftThreadId == null || draftThreadId.equals(""))
            return;
        if (ApplicationState.isAppDefault(getApplicationContext())) {
            // Every earlier draft of the thread is deleted first, so this code leaves at most one
            // type 3 row per thread, and an empty field just deletes the draft.
            getContentResolver().delete(Uri.parse("content://sms/"), "thread_id =? and type =?", new String[]{draftThreadId, "3"});
            // A draft needs both text and an address; with only the deletion done, flag stays
            // false and the thread is marked as having no draft.
            if (eWriteSMStoSend.getText().length() > 0 && !draftNumber.equals("")) {
                ContentValues values = new ContentValues();
                values.put("thread_id", draftThreadId);
                values.put("date", System.currentTimeMillis());
                values.put("read", 1);
                values.put("address", draftNumber);
                values.put("type", 3);
                values.put("body", eWriteSMStoSend.getText().toString());
                getContentResolver().insert(Uri.parse("content://sms/"), values);
                flag = true;
            }
        }
        // The thread id is parsed as a number here; only non-empty ids reach this line, because of
        // the return above.
        DraftCache.getInstance().setDraftState(Long.valueOf(draftThreadId), flag);
    }

    /**
     * method for emoji code after clicking on
     * emoji icon
     */
    public static void onEmojiClick() {

        // The button toggles: a shown popup is dismissed, and a hidden one is opened over the
        // keyboard, which is opened first when needed.
        if (!popup.isShowing()) {

            //If keyboard is visible, simply show the emoji popup
            if (popup.isKeyBoardOpen()) {
                popup.showAtBottom();
                changeEmojiKeyboardIcon(iShowEmoji, R.drawable.ic_keyboard_black_24dp);
            }

            //else, open the text keyboard first and immediately after that show the emoji popup
            else {
                eWriteSMStoSend.setFocusableInTouchMode(true);
                eWriteSMStoSend.requestFocus();
                // The popup is marked pending before the keyboard is requested, so it appears once
                // the keyboard has opened.
                popup.showAtBottomPending();
                final InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(eWriteSMStoSend, InputMethodManager.SHOW_IMPLICIT);
                changeEmojiKeyboardIcon(iShowEmoji, R.drawable.ic_keyboard_black_24dp);
            }
        }

        //If popup is showing, simply dismiss it to show the undelying text keyboard
        else {
            popup.dismiss();
        }
    }

    protected static void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    /**
     * The thread's notification (its id is the thread id) goes once the thread is read here.
     */
    private void cancelThreadNotification() {
        try {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is the parsed thread_id. During compose ("") or after close (null),
            // Integer.valueOf throws NumberFormatException, which is caught, so nothing is
            // cancelled.
            mNotificationManager.cancel(Integer.valueOf(thread_id));
        } catch (NumberFormatException e) {
        }
    }

    /**
     * method for setting various search properties after the toggle
     * of search button
     */
    public static void setSearchEnable(String constraint, boolean flagScrollEnabled) {
        // Called from the search field's TextWatcher and from onQueryComplete; each call rebuilds
        // the list of matches from the rows now in the cursor.
        flagSearchMessages = true;
        searchedString = constraint;
        searchedSMSIdList = new ArrayList<String>();
        // The matches are the rows whose text contains the search text, ignoring case. An empty
        // constraint leaves an empty list, which shows "No match found".
        Cursor cursor = customAdapter == null ? null : customAdapter.getCursor();
        // Body and subject are both checked, so an MMS matches by its subject. With the text "hi",
        // a body "Hi there" matches because both sides are lower-cased.
        if (!searchedString.equalsIgnoreCase("") && cursor != null) {
            String lower = searchedString.toLowerCase();
            for (int position = 0; position < cursor.getCount(); position++) {
                cursor.moveToPosition(position);
                String body = cursor.getString(cursor.getColumnIndex("body"));
                String subject = cursor.getString(cursor.getColumnIndex("sub"));
                if ((body != null && body.toLowerCase().contains(lower))
                        || (subject != null && subject.toLowerCase().contains(lower))) {
                    // Column 1 is the row id, the same value getAdapterItemPosition compares
                    // against.
                    searchedSMSIdList.add(cursor.getString(1));
                }
            }
        }

        if (searchedSMSIdList.size() == 0) {
            tSearchFound.setText("No match found");
        } else {
            if (flagScrollEnabled) {
                // The list first jumps to the first match; next and previous then move on from
                // index 0.
                final int position = getAdapterItemPosition(searchedSMSIdList.get(0));
                // Posted, so it runs after notifyDataSetChanged below has taken effect.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(position);
                    }
                });
            }
            // Resets the shared next/previous cursor to the first match.
            SharedPreferences.Editor edit = getPrefs.edit();
            edit.putInt("PreviousResult", 0);
            edit.commit();
            // With 3 matches the label reads "1/3 results found", which matches the index 0 just
            // stored.
            tSearchFound.setText("1/" + searchedSMSIdList.size() + " results found");
        }
        if (customAdapter != null)
            customAdapter.notifyDataSetChanged();
        // The shadow hides and the next/previous bar shows, even when there were no matches.
        shadaowView.setVisibility(View.GONE);
        layoutSearchNavigation.setVisibility(View.VISIBLE);
    }

    /**
     * The list position of the row with this id, or 0 when no row has it.
     */
    private static int getAdapterItemPosition(String id) {
        // Scans the rows in order and compares column 1 without case. A scheduled row, whose id is
        // its time, is found the same way.
        Cursor cursor = customAdapter.getCursor();
        if (cursor != null) {
            for (int position = 0; position < cursor.getCount(); position++) {
                cursor.moveToPosition(position);
                if (id.equalsIgnoreCase(cursor.getString(1)))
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
                // Clearing the text fires the TextWatcher below, which runs setSearchEnable with
                // "" and shows "No match found".
                toolbarSearchView.setText("");
            }
        });
        toolbarSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While a recreate is under way, text changes do not start a search.
                if (!ApplicationState.Recreate) {
                    // Every keystroke searches again, with scrolling to the first match.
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

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow acts like the back key, so it leaves search, then selection,
                // before it closes the screen.
                onBackPressed();
            }
        });

        // While the text-selection action bar is shown, the toolbar is hidden; it is shown again
        // when the action mode ends.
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
                // Builds the "left/part" counter from 160-character parts: 5 chars show "155/1",
                // 160 show "160/2" and an empty field shows "160/0".
                int limit = eWriteSMStoSend.length(), info = 1, len = 160;
                if (limit != 0) {
                    // Each character lowers len by one, and every 160th character resets len to
                    // 160 and counts one more part. 161 characters give "159/2".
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
                // Updated on every change, including the clear after sending, which leaves 0.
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

    /**
     * The touch that follows a selecting long press may toggle rows again.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            selectionFlag = false;
        return super.dispatchTouchEvent(ev);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setDefault(Context context) {
        // The system dialog's answer returns to onActivityResult under COMPOSE_INBOX_APP_DEFAULT,
        // where a positive answer retries sendMessage.
        String myPackageName = context.getPackageName();
        if (!ApplicationState.isAppDefault(context)) {
            // app is not the default sms app
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                    myPackageName);
            startActivityForResult(intent, COMPOSE_INBOX_APP_DEFAULT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A gallery pick for the wallpaper is resolved to a file path through MediaStore's DATA
        // column, and StoreBackground type 1 decodes and saves it.
        if (requestCode == RESULT_LOAD_IMG_BACKGROUND) {

            // When an Image is picked
            if (data != null && data.getData() != null) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(
                        data.getData(), filePathColumn, null, null, null);
                if (cursor != null) {
                    // Only the first row is read, since one picked image gives one row.
                    cursor.moveToFirst();
                    String imgDecodableString = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    cursor.close();
                    StoreBackground storeBackground = new StoreBackground(1);
                    storeBackground.execute(imgDecodableString);
                }
            }

        } else if (requestCode == RESULT_LOAD_ATTACHMENT) {
            // A cancelled picker, or one that returns no data, adds nothing.
            if (resultCode == RESULT_OK && data != null && data.getData() != null)
                addAttachment(data.getData());
        } else if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == RESULT_OK) {
                // A place without a name adds nothing to the message, even when it has an address.
                Place place = PlacePicker.getPlace(data, this);
                String address = String.valueOf(place.getAddress());
                String placeName = String.valueOf(place.getName());
                LatLng latLong = place.getLatLng();
                String lat = String.valueOf(latLong.latitude);
                String lon = String.valueOf(latLong.longitude);

                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(placeName)) {
                    // When the place name contains the latitude text, only a maps link is added;
                    // otherwise name, address and link are. The result is appended to the text
                    // already typed.
                    if (placeName.contains(lat)) {
                        sb.append("http://maps.google.com/?q=" + lat + "," + lon);
                    } else {
                        sb.append("Place: " + placeName);
                        if (!TextUtils.isEmpty(address)) {
                            sb.append("\nAddress: " + address);
                        }
                        sb.append("\nLink: http://maps.google.com/?q=" + lat + "," + lon);
                    }
                    eWriteSMStoSend.setText(eWriteSMStoSend.getText().toString() + sb.toString());
                }
            }
        } else if (requestCode == COMPOSE_INBOX_APP_DEFAULT) {
            // Once the user has made this the default SMS app, the message still typed is sent.
            if (resultCode == RESULT_OK) {
                sendMessage();
            }
        }

        // The super call comes last, after this screen has handled its own request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends what is typed, with the attachments as an MMS, to the thread's numbers or, while
     * composing, to the picked recipients, whose thread this screen then shows.
     */
    private void sendMessage() {
        // From API 19 only the default SMS app may write to the SMS provider. If this app is not
        // the default, it asks to become it and the typed text stays for the retry.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !ApplicationState.isAppDefault(getApplicationContext())) {
            setDefault(getApplicationContext());
            return;
        }
        // Only the typed text is checked here; attachments alone also count as something to send.
        String text = eWriteSMStoSend.getText().toString();
        if (text.length() == 0 && Attachments.size() == 0) {
            Toast.makeText(getApplicationContext(), R.string.compose_thread_toast_empty_sms, Toast.LENGTH_SHORT).show();
            return;
        }
        // While composing these are the picked numbers; otherwise they are the thread's numbers
        // split at ",". An empty list stops the send with a toast.
        ArrayList<String> numbers = getRecipients();
        if (numbers.size() == 0) {
            Toast.makeText(getApplicationContext(), "Enter the recepient number", Toast.LENGTH_LONG).show();
            return;
        }
        // The flag is read before setThreadOfRecipients clears it, so that openThread can still
        // run after the send.
        boolean composing = flagComposeMessages;
        if (composing)
            setThreadOfRecipients(numbers);

        // The current time in milliseconds is the date of the queued SMS rows and the id passed to
        // the services and to the frequent contacts.
        String timeAsIdForResponce = String.valueOf(System.currentTimeMillis());
        // Any attachment turns the whole send into one MMS to all numbers; otherwise each number
        // gets its own SMS.
        if (Attachments.size() > 0)
            sendMMS(numbers, text, timeAsIdForResponce);
        else
            sendSMS(numbers, text, timeAsIdForResponce);

        // Each recipient is recorded as a frequent contact with its name and contact id as looked
        // up for that number.
        FrequentContactModel frequentContacts = new FrequentContactModel(getApplicationContext());
        for (String recipient : numbers) {
            frequentContacts.AddContact(Common.getContactName(getApplicationContext(), recipient), recipient,
                    Common.fetchContactIdFromPhoneNumber(getApplicationContext(), recipient), timeAsIdForResponce);
        }
        eWriteSMStoSend.setText("");
        // Nothing is typed now, so this drops any draft the thread kept before openThread could
        // load it.
        saveDraftMessage();
        if (composing)
            openThread();
        else
            startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN);
    }

    /**
     * The numbers to send to: the thread's (a group keeps them joined with ","), or while
     * composing the distinct numbers of the picked recipients.
     */
    private ArrayList<String> getRecipients() {
        ArrayList<String> numbers = new ArrayList<String>();
        // Picked numbers are kept once each by exact string, so "555" picked twice sends once,
        // while numbers written differently stay separate.
        if (flagComposeMessages) {
            for (Object object : completionView.getObjects()) {
                String recipient = ((Person) object).getNumber();
                if (recipient != null && !recipient.equals("") && !numbers.contains(recipient))
                    numbers.add(recipient);
            }
        } else {
            // A thread number like "123, 456" becomes ["123", "456"]; empty pieces from a trailing
            // "," are dropped.
            for (String recipient : number.split(",")) {
                if (!recipient.trim().equals(""))
                    numbers.add(recipient.trim());
            }
        }
        return numbers;
    }

    /**
     * The thread of these numbers, made by the phone's store when it does not exist yet.
     */
    private String getThreadId(ArrayList<String> numbers) {
        // One number is looked up as a single address, several as a set, so their order does not
        // choose the thread.
        if (numbers.size() == 1)
            return String.valueOf(ThreadsLib.getOrCreateThreadId(getApplicationContext(), numbers.get(0)));
        return String.valueOf(ThreadsLib.getOrCreateThreadId(getApplicationContext(), new HashSet<String>(numbers)));
    }

    /**
     * The first send from compose mode makes the picked recipients this screen's thread; names of
     * typed-in numbers are the numbers.
     */
    private void setThreadOfRecipients(ArrayList<String> numbers) {
        ArrayList<String> names = new ArrayList<String>();
        for (Object object : completionView.getObjects()) {
            Person person = (Person) object;
            // Picking "Ann" and typing "555" gives the name "Ann,555", so the title shows both.
            names.add(person.getName().equalsIgnoreCase("NoName") ? person.getNumber() : person.getName());
        }
        thread_id = getThreadId(numbers);
        number = TextUtils.join(",", numbers);
        name = TextUtils.join(",", names);
        multithreads = numbers.size() > 1;
        contactID = "";
        // Only a single-number thread keeps a contact id, taken from the first picked token.
        if (!multithreads) {
            Person person = (Person) completionView.getObjects().get(0);
            contactID = person.getId() == null ? "" : person.getId();
        }
        // The tokens are cleared after their names and id have been read, because
        // setThreadOfRecipients reads them first.
        completionView.clear();
        flagComposeMessages = false;
        // A recreate (new thread colour or wallpaper) reopens this thread, not the compose screen.
        getIntent().putExtra("name", name).putExtra("number", number).putExtra("contactID", contactID)
                .putExtra("thread_id", thread_id).putExtra("multithreads", multithreads)
                .putExtra("flagComposeMessages", false).removeExtra("flagComposeForwardMessage");
    }

    /**
     * Each number gets its own queued row (type 6) in the thread, which SendSMSService sends;
     * GSMSmsUpdateReceiver then marks it sent or failed.
     */
    private void sendSMS(ArrayList<String> numbers, String text, String timeAsIdForResponce) {
        // Several numbers mark each SMS as a multi-contact send, and the contact id is then left
        // empty in the intent.
        boolean multiContactSMS = numbers.size() > 1;
        for (String recipient : numbers) {
            ContentValues values = new ContentValues();
            values.put("address", recipient);
            values.put("body", text);
            values.put("type", "6");
            values.put("date", timeAsIdForResponce);
            values.put("thread_id", thread_id);
            // The queued row is inserted first so the service has a row to update; if the insert
            // fails, that number gets a toast and the rest are still sent.
            Uri uri = getContentResolver().insert(Uri.parse("content://sms/"), values);
            if (uri == null) {
                Toast.makeText(getApplicationContext(), R.string.quick_pop_toast_again, Toast.LENGTH_SHORT).show();
                continue;
            }
            Intent intent = new Intent(getApplicationContext(), SendSMSService.class);
            intent.putExtra("flagMultipleContact", multiContactSMS);
            intent.putExtra("thread_id", thread_id);
            intent.putExtra("number", recipient);
            // smsID is the new row's id, the last segment of the URI returned by the insert.
            intent.putExtra("smsID", uri.getLastPathSegment());
            intent.putExtra("timeAsIdForResponce", timeAsIdForResponce);
            intent.putExtra("sms", text);
            intent.putExtra("contactID", multiContactSMS ? "" : contactID);
            intent.putExtra("multiContactSMS", multiContactSMS);
            intent.putExtra("MultiSim", ApplicationState.isMultiSimEnabled);
            startService(intent);
        }
    }

    /**
     * Stores the MMS in the thread as queued (box 6) with its text and attachment parts and its
     * recipients, then hands the parts to SendMMSService, which posts it and marks the row.
     */
    private void sendMMS(ArrayList<String> numbers, String text, String timeAsIdForResponce) {
        try {
            // The typed text becomes the first part, named "Text", so insertMMS writes it into the
            // text column instead of as bytes.
            if (text.length() > 0) {
                SentMMSVo part = new SentMMSVo();
                part.setName("Text");
                part.setMimeType("text/plain");
                part.setData(text.getBytes());
                SentMMS.add(0, part);
            }
            // Each attachment's bytes are read from its URI now, while the picked URIs can still
            // be opened.
            for (SentMMSVo part : SentMMS) {
                if (part.getDataUri() != null)
                    part.setData(readBytes(part.getDataUri()));
            }
            // The row is stored before the service starts, and its id goes to the service in
            // "mmsID".
            String mmsID = insertMMS(numbers, text);

            Intent intent = new Intent(getApplicationContext(), SendMMSService.class);
            intent.putExtra("flagMultipleContact", numbers.size() > 1);
            intent.putExtra("thread_id", thread_id);
            intent.putExtra("number", number);
            intent.putExtra("sms", text);
            intent.putExtra("mmsID", mmsID);
            intent.putExtra("timeAsIdForResponce", timeAsIdForResponce);
            intent.putExtra("multiContactSMS", numbers.size() > 1);
            // A copy of the URI list is put in the intent.
            intent.putStringArrayListExtra("attachments", new ArrayList<String>(Attachments));
            intent.putStringArrayListExtra("Persons", numbers);
            intent.putExtra("contactID", contactID);
            intent.putExtra("MultiSim", ApplicationState.isMultiSimEnabled);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.quick_pop_toast_again, Toast.LENGTH_SHORT).show();
            SentMMS.clear();
            Attachments.clear();
        }
        // The previews go in both outcomes, since the parts have been handed off or dropped.
        attachmentsLayout.removeAllViews();
    }

    /**
     * Copies the stream through an 8 KB buffer until read returns no more bytes; the stream is
     * closed only after the loop ends.
     */
    private byte[] readBytes(Uri uri) throws IOException {
        InputStream is = getContentResolver().openInputStream(uri);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int bytesRead;
        while ((bytesRead = is.read(buffer)) > 0) {
            baos.write(buffer, 0, bytesRead);
        }
        is.close();
        return baos.toByteArray();
    }

    /**
     * The MMS row as SendMMSService.insertMMS writes one: dates in seconds, one part row per part
     * (the text in its text column, the others with their bytes) and one address row per number.
     */
    private String insertMMS(ArrayList<String> addresses, String text) throws Exception {
        long timeStamp = System.currentTimeMillis();
        ContentValues mmsValues = new ContentValues();
        mmsValues.put("thread_id", thread_id);
        // Milliseconds are divided by 1000: 12,345,678 ms is stored as 12,345.
        mmsValues.put("date", timeStamp / 1000L);
        mmsValues.put("msg_box", 6);
        mmsValues.put("read", 1);
        mmsValues.put("sub", text);
        mmsValues.put("sub_cs", 106);
        mmsValues.put("ct_t", "application/vnd.wap.multipart.related");
        mmsValues.put("m_cls", "personal");
        mmsValues.put("m_type", 128);
        mmsValues.put("v", 19);
        mmsValues.put("pri", 129);
        // tr_id is "T" plus the time in lower-case hex: 255 ms would give "Tff".
        mmsValues.put("tr_id", "T" + Long.toHexString(timeStamp));
        mmsValues.put("resp_st", 128);
        Uri res = getContentResolver().insert(Uri.parse("content://mms"), mmsValues);
        // The new row's id links the part and address rows below to it.
        String id = res.getLastPathSegment().trim();

        for (SentMMSVo part : SentMMS) {
            ContentValues partValues = new ContentValues();
            partValues.put("mid", id);
            partValues.put("ct", part.getMimeType());
            // Each part gets a content id built from the current time in angle brackets.
            partValues.put("cid", "<" + System.currentTimeMillis() + ">");
            if (part.getName().equalsIgnoreCase("Text")) {
                partValues.put("text", text);
                getContentResolver().insert(Uri.parse("content://mms/" + id + "/part"), partValues);
            } else {
                // A binary part is inserted first and its bytes are then written through the
                // returned part URI.
                Uri partUri = getContentResolver().insert(Uri.parse("content://mms/" + id + "/part"), partValues);
                OutputStream os = getContentResolver().openOutputStream(partUri);
                os.write(part.getData());
                os.close();
            }
        }
        // Each number gets its own address row with the same charset and type.
        for (String address : addresses) {
            ContentValues addrValues = new ContentValues();
            addrValues.put("address", address);
            addrValues.put("charset", "106");
            addrValues.put("type", 0x97);
            getContentResolver().insert(Uri.parse("content://mms/" + id + "/addr"), addrValues);
        }
        return id;
    }

    /**
     * Adds a picked image, audio or video to the next message, with a preview that removes it
     * again when tapped.
     */
    private void addAttachment(Uri uri) {
        // The provider's type is tried first, and then the extension.
        String mimeType = getContentResolver().getType(uri);
        // A file picked by path has no provider to name its type; its extension does.
        if (mimeType == null)
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        String partName = null;
        if (mimeType != null) {
            // Only image, audio and video types get a part name; any other type, or none, is
            // refused with a toast.
            if (mimeType.startsWith("image/"))
                partName = "Image";
            else if (mimeType.startsWith("audio/"))
                partName = "Audio";
            else if (mimeType.startsWith("video/"))
                partName = "Video";
        }
        if (partName == null) {
            Toast.makeText(getApplicationContext(), "This file can not be attached", Toast.LENGTH_SHORT).show();
            return;
        }
        SentMMSVo part = new SentMMSVo();
        part.setName(partName);
        part.setMimeType(mimeType);
        // The URI is stored on the part, and sendMMS reads its bytes only when sending.
        part.DataUri = uri;
        SentMMS.add(part);
        Attachments.add(uri.toString());

        ImageView preview = new ImageView(this);
        // Each preview is 60 dp square, cropped to fill; non-image parts show a play icon.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        preview.setLayoutParams(new LinearLayout.LayoutParams(px, px));
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (partName.equals("Image"))
            preview.setImageURI(uri);
        else
            preview.setImageResource(R.drawable.ic_action_play_black);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previews keep the order of the parts.
                int index = attachmentsLayout.indexOfChild(v);
                SentMMS.remove(index);
                Attachments.remove(index);
                attachmentsLayout.removeView(v);
            }
        });
        attachmentsLayout.addView(preview);
    }

    /**
     * Lets the user pick an image, audio or video to attach.
     */
    private void showAttachmentOptions() {
        // The chosen row's index picks the matching MIME filter, so items and types must stay in
        // the same order.
        final CharSequence[] items = {"Image", "Audio", "Video"};
        final String[] types = {"image/*", "audio/*", "video/*"};
        AlertDialog.Builder builder = new AlertDialog.Builder(ComposeThreadsActivity.this);
        builder.setTitle("Attach");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(types[which]);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, RESULT_LOAD_ATTACHMENT);
            }
        });
        builder.show();
    }

    @Override
    protected void onStop() {
        // The draft is saved on every stop, including the one before a recreate or before another
        // screen covers this one.
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // Leaving the screen keeps what is typed as the thread's draft.
        saveDraftMessage();
    }

    @Override
    protected void onRestart() {
        // A compose screen has no thread draft to load back.
        super.onRestart();
        // The draft stored on leaving goes back out of the thread.
        if (!flagComposeMessages)
            loadDraftandChangeReadStatus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer screen may already have replaced this one in the statics; only this screen's own
        // state is cleared.
        if (activityComposeMessage == this) {
            activityComposeMessage = null;
            thread_id = null;
            mQueryHandler = null;
            customAdapter = null;
            completionView = null;
            eWriteSMStoSend = null;
        }
    }

    /**
     * The row at this list position, as the adapters build it for the selection.
     */
    private static InboxVo getItemAtPosition(int position) {
        // Columns 0, 1, 3 and 8 are read by position: kind, id, address and type, in the order the
        // query's projection gives them.
        Cursor cursor = (Cursor) listView.getItemAtPosition(position);
        InboxVo item = new InboxVo();
        item.setSms_id(cursor.getString(1));
        item.setMessageContent(cursor.getString(cursor.getColumnIndex("body")));
        item.setThread_id(thread_id);
        item.setCursor(cursor);
        if ("sms".equals(cursor.getString(0))) {
            item.setSMSflag(true);
            item.setInboxTime(cursor.getString(cursor.getColumnIndex("date")));
            item.setMessageNumber(cursor.getString(3));
            item.setType(cursor.getString(8));
            // scheduler_id is copied only when the cursor has that column.
            int index = cursor.getColumnIndex("scheduler_id");
            if (index != -1)
                item.setSchedulerId(cursor.getString(index));
        } else {
            // MMS dates are stored in seconds.
            item.setSMSflag(false);
            // 1,234 seconds becomes "1234000" milliseconds, the same unit as SMS dates.
            item.setInboxTime(String.valueOf(cursor.getLong(cursor.getColumnIndex("date")) * 1000));
            // An MMS takes its type from column 18, which showMessageDetails compares with "1" for
            // received.
            item.setType(cursor.getString(18));
        }
        return item;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        InboxVo item = getItemAtPosition(position);
        // Outside selection mode the first long press starts a selection; inside it the press
        // toggles the row like a click.
        if (!selectionMode) {
            addfirstSelectedItemOnLongClickListener(item);
        } else if (selectedSMSidsList.contains(item.getSms_id())) {
            removeSelectedItem(selectedSMSidsList.indexOf(item.getSms_id()));
        } else {
            addSelectedItemOnClickListener(item);
        }
        // The click that ends this press reaches the row too; it must not toggle the row back.
        selectionFlag = true;
        customAdapter.notifyDataSetChanged();
        setTitleQuantity();
        return false;
    }

    /**
     * In selection mode the rows pass their clicks here, and a click toggles the row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside selection mode a click on a row does nothing here.
        if (selectionMode) {
            InboxVo item = getItemAtPosition(position);
            if (selectedSMSidsList.contains(item.getSms_id())) {
                removeSelectedItem(selectedSMSidsList.indexOf(item.getSms_id()));
            } else {
                addSelectedItemOnClickListener(item);
            }
            customAdapter.notifyDataSetChanged();
            setTitleQuantity();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.iSendMessage:
                // The SIM chooser opens on long press only with text typed. Returning true
                // consumes the press so onClick does not also fire.
                if (!eWriteSMStoSend.getText().toString().equalsIgnoreCase("") && ApplicationState.isMultiSimEnabled) {
                    ShowSimSelectionView(v, context, true);
                }
                break;
        }
        return true;
    }

    private void ShowSimSelectionView(View v, Context context, boolean longClick) {
        // A second call while the list is open only closes it, so the same gesture opens and
        // closes the list.
        if (windowOpen) {
            popupWindow.dismiss();
            windowOpen = false;
        } else {
            // The list shows the SIMs, and its row index is the SIM index used below.
            SimpleSimAdapter adapter = new SimpleSimAdapter(context, false);
            popupWindow.setAnchorView(v);
            popupWindow.setAdapter(adapter);
            // The width is in pixels, not dp.
            popupWindow.setWidth(150);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    windowOpen = false;
                }
            });

            popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // i is the row in the SIM list. It indexes subInfoList and send_sims the same
                    // way.
                    ApplicationState.selectedSim = i;
                    setSimHint(ApplicationState.subInfoList.get(i).getDisplayName().toString());
                    // With text already typed, choosing a SIM sends at once.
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
     * windowOpen is cleared before sending, so the send path does not take the "list is open"
     * branch.
     */
    void dummyClick() {
        windowOpen = false;
        sendMessage();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iSearchNext:
                // "PreviousResult" in preferences holds the zero-based index of the search result
                // on screen; the label shows index + 1. Next wraps past the end.
                int previousResult = getPrefs.getInt("PreviousResult", 0);
                if (searchedSMSIdList.size() > 0) {
                    if (++previousResult >= searchedSMSIdList.size()) {
                        previousResult = 0;
                    }
                    listView.smoothScrollToPosition(getAdapterItemPosition(searchedSMSIdList.get(previousResult)));
                    tSearchFound.setText((previousResult + 1) + "/"
                            + searchedSMSIdList.size() + " results found");
                    SharedPreferences.Editor edit = getPrefs.edit();
                    edit.putInt("PreviousResult", previousResult);
                    edit.commit();
                }
                break;
            case R.id.iSearchPrevious:
                // Previous wraps below zero to the last result.
                int lastShownResult = getPrefs.getInt("PreviousResult", 0);
                if (searchedSMSIdList.size() > 0) {
                    // Also catches a stored index past the end, e.g. index 5 with 3 results
                    // becomes 4 and then the last result, index 2.
                    if (--lastShownResult < 0 || lastShownResult >= searchedSMSIdList.size()) {
                        lastShownResult = searchedSMSIdList.size() - 1;
                    }
                    listView.smoothScrollToPosition(getAdapterItemPosition(searchedSMSIdList.get(lastShownResult)));
                    tSearchFound.setText((lastShownResult + 1) + "/"
                            + searchedSMSIdList.size() + " results found");
                    SharedPreferences.Editor edit = getPrefs.edit();
                    edit.putInt("PreviousResult", lastShownResult);
                    edit.commit();
                }
                break;
            case R.id.iAttachment:
                showAttachmentOptions();
                break;
            case R.id.iSendMessage:
                // Nothing to send opens the SIM chooser with multi-SIM; otherwise it only shows a
                // toast.
                if (eWriteSMStoSend.getText().toString().equalsIgnoreCase("") && Attachments.size() == 0) {
                    if (ApplicationState.isMultiSimEnabled) {
                        ShowSimSelectionView(v, context, false);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                R.string.compose_thread_toast_empty_sms, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    // While the SIM list is open, a tap on send only closes it.
                    if (windowOpen) {
                        popupWindow.dismiss();
                        windowOpen = false;
                    } else {
                        sendMessage();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rebuilt screen has restored its fields, so searches may run again.
        ApplicationState.Recreate = false;

        // A scheduled message went out, or GSMSmsUpdateReceiver reports a sent or failed message.
        IntentFilter filter4 = new IntentFilter("SmsMessage.intent.MAIN");
        filter4.addAction("SMS_Conversation_update");
        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Both actions only requery; the list and alert update in onQueryComplete.
                startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN);
            }
        };
        // Registered in onResume and unregistered in onPause. Keep the pairs balanced, since
        // unregisterReceiver throws for a receiver that is not registered.
        registerReceiver(mIntentReceiver, filter4);

        IntentFilter filter2 = new IntentFilter("SMS_UPDATE_ON_INCOMING_SMS");
        mIntentReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A new message in the open thread is read here, so it needs no notification.
                if (!flagComposeMessages) {
                    loadDraftandChangeReadStatus();
                    startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN);
                    cancelThreadNotification();
                }
            }
        };
        registerReceiver(mIntentReceiver2, filter2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registrations in onResume, since each onResume makes new receivers.
        unregisterReceiver(mIntentReceiver);
        unregisterReceiver(mIntentReceiver2);
    }

    @Override
    public void onBackPressed() {
        // Leave search first, then selection mode, and only then close.
        if (flagSearchMessages) {
            displaySearchView(false);
        } else if (selectionMode) {
            onSelectionModeOff();
        } else {
            finish();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // z is what the toolbar receives: true for every item handled here, and the super result
        // otherwise.
        boolean z = true;
        SharedPreferences.Editor edit;
        switch (item.getItemId()) {

            case R.id.DeleteThread:
                showDeleteThreadDialog();
                break;
            case R.id.change_wallpaper:
                ChangeAppsBackground(context);
                break;
            case R.id.change_thread_color:
                ChangeThreadColor(context);
                break;
            case R.id.PhoneCall:
                if ((number != null && !number.equalsIgnoreCase(""))) {
                    // With CALL_PHONE granted the call starts at once; without it the dialer opens
                    // with the number filled in.
                    Intent callIntent = new Intent(ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + number));
                    startActivity(callIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "number is incorrect", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.mute_notification:
                // notificationFlag plus the thread id is the per-thread key, where false mutes and
                // true unmutes.
                edit = getPrefs.edit();
                // The change takes effect in the menu at once through setThreadMenus; apply writes
                // the value in the background.
                edit.putBoolean("notificationFlag" + thread_id, false);
                edit.apply();
                setThreadMenus();
                break;
            case R.id.unmute_notification:
                edit = getPrefs.edit();
                edit.putBoolean("notificationFlag" + thread_id, true);
                edit.apply();
                setThreadMenus();
                break;
            case R.id.delete_blockede_number:
                // Only a successful RemoveNumber hides the unblock item; a missing number_id or a
                // failed removal shows the retry toast.
                if (number_id != null && new NumberModel(getApplicationContext()).RemoveNumber(number_id)) {
                    flagUnblockMenu = false;
                    setThreadMenus();
                    Toast.makeText(getApplicationContext(), R.string.blocker_toast_unblock_successfully_single, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.blocker_toast_unblock_again, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_search:
                displaySearchView(true);
                break;
            //-----------------------------After On Long Click Load options--------------------------------------
            case R.id.Multi_delete_sms:
            case R.id.Single_delete:
                deleteSelectedMessages();
                break;
            case R.id.Multi_copy:
            case R.id.action_copy:
                if (selectedItemList != null && selectedItemList.size() > 0) {
                    // Contents are joined with a blank line between them: "a" and "b" give
                    // "a\n\nb".
                    String copyString = "";
                    for (InboxVo in : selectedItemList) {
                        if (copyString.equalsIgnoreCase(""))
                            copyString = getMessageText(in);
                        else
                            copyString += "\n\n" + getMessageText(in);
                    }
                    // ClipboardService gets the joined text and puts it on the clipboard.
                    Intent intent = new Intent(getApplicationContext(), ClipboardService.class);
                    intent.putExtra("copyToClip", copyString);
                    startService(intent);
                    onSelectionModeOff();
                }
                break;
            case R.id.action_forward:
                if (selectedItemList != null && selectedItemList.size() == 1) {
                    // The new compose screen takes over the static fields in its onCreate; its
                    // empty thread_id extra becomes "" there.
                    Intent intent = new Intent(this, ComposeThreadsActivity.class);
                    intent.putExtra("name", "");
                    intent.putExtra("number", "");
                    intent.putExtra("contactID", "");
                    intent.putExtra("thread_id", "");
                    intent.putExtra("sms", getMessageText(selectedItemList.get(0)));
                    intent.putExtra("flagComposeForwardMessage", true);
                    intent.putExtra("flagComposeMessages", true);
                    onSelectionModeOff();
                    startActivity(intent);
                }
                break;
            case R.id.action_info:
                if (selectedItemList != null && selectedItemList.size() == 1) {
                    showMessageDetails(selectedItemList.get(0));
                }
                break;
            case R.id.action_share:
                if (selectedItemList != null && selectedItemList.size() == 1) {
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            getMessageText(selectedItemList.get(0)));
                    startActivity(Intent.createChooser(sharingIntent, "Share Using:"));
                }
                break;
            default:
                // Items not handled here go to the activity's options handling.
                z = super.onOptionsItemSelected(item);
        }

        return z;
    }

    /**
     * The text of a message; an MMS keeps it in its text part.
     */
    private String getMessageText(InboxVo item) {
        // An SMS gives its body, or "" when the body is null.
        if (item.isSMS())
            return item.getMessageContent() == null ? "" : item.getMessageContent();
        String text = "";
        Cursor curPart = getContentResolver().query(Uri.parse("content://mms/" + item.getSms_id() + "/part"),
                new String[]{"ct", "text"}, null, null, null);
        if (curPart != null) {
            // If an MMS has several text/plain parts, the last one read wins; with none the result
            // is "".
            while (curPart.moveToNext()) {
                if ("text/plain".equals(curPart.getString(0)) && curPart.getString(1) != null)
                    text = curPart.getString(1);
            }
            curPart.close();
        }
        return text;
    }

    private void showMessageDetails(InboxVo item) {
        String box;
        // "777" marks the scheduled rows built in onQueryComplete, and "1" a received message;
        // every other type is shown as sent.
        String type = item.getType() == null ? "" : item.getType();
        if (type.equals("777"))
            box = "Scheduled";
        else if (type.equals("1"))
            box = "Received";
        else
            box = "Sent";
        String details = "Type: " + (item.isSMS() ? "Text message" : "Multimedia message")
                + "\n" + box + ": " + new SimpleDateFormat("d MMM yy , h:mm:ss aa").format(new Date(Long.parseLong(item.getInboxTime())))
                + "\n" + (type.equals("1") ? "From: " : "To: ") + number;
        AlertDialog.Builder builder = new AlertDialog.Builder(ComposeThreadsActivity.this);
        builder.setTitle("Message details");
        builder.setMessage(details);
        builder.setPositiveButton("OK", null);
        builder.show();
        onSelectionModeOff();
    }

    /**
     * Deletes the selected messages: SMS and MMS rows from the phone's store, which only the
     * default SMS app may change, and scheduled messages from the scheduler.
     */
    private void deleteSelectedMessages() {
        if (selectedItemList == null || selectedItemList.size() == 0) {
            Toast.makeText(getApplicationContext(), "No sms is selected", Toast.LENGTH_LONG).show();
            return;
        }
        if (!ApplicationState.isAppDefault(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.inbox_toast_make_default_delete, Toast.LENGTH_LONG).show();
            return;
        }
        int deleted = 0;
        boolean scheduled = false;
        NewSMSModel nsm = new NewSMSModel(getApplicationContext());
        for (InboxVo in : selectedItemList) {
            // A row with a scheduler id is removed from the scheduler and counts one when
            // RemoveSMS returns true; the others are deleted from the store by their id.
            if (in.getSchedulerId() != null) {
                if (nsm.RemoveSMS(in.getSchedulerId())) {
                    deleted++;
                    scheduled = true;
                }
            } else if (in.isSMS()) {
                // delete returns the number of rows removed, so a row already gone adds 0.
                deleted += getContentResolver().delete(Uri.parse("content://sms/" + in.getSms_id()), null, null);
            } else {
                deleted += getContentResolver().delete(Uri.parse("content://mms/" + in.getSms_id()), null, null);
            }
        }
        // The alarm follows the scheduled messages that are left.
        if (scheduled)
            ApplicationState.setAlarmAfterDatabaseCheck();
        onSelectionModeOff();
        // Selection ends before the requery, so the rebuilt rows come back unselected.
        startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN);
        if (deleted > 0) {
            Toast.makeText(getApplicationContext(), deleted + " sms deleted Sucessfuly", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), "SMS not deleted, please try again later", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes every SMS and MMS of the thread and closes the screen.
     */
    private void showDeleteThreadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ComposeThreadsActivity.this);
        builder.setTitle("Delete Thread");
        builder.setMessage("Do you want to delete thread ?");
        builder.setPositiveButton(R.string.dailog_btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The default-app check runs when the user confirms, so the dialog opens either
                // way.
                if (ApplicationState.isAppDefault(getApplicationContext())) {
                    String[] args = {thread_id};
                    getContentResolver().delete(Uri.parse("content://sms/"), "thread_id=?", args);
                    getContentResolver().delete(Uri.parse("content://mms/"), "thread_id=?", args);
                    eWriteSMStoSend.setText("");
                    Toast.makeText(getApplicationContext(), R.string.inbox_toast_successfully_deleted, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.inbox_toast_make_default_delete, Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /*-----------------------------toolbar properties---------------------------------------------*/
    void ChangeThreadColor(final Context context) {
        // Every dialog here is anchored at the bottom, full width and as tall as its content.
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

        Button apply = (Button) promptsView.findViewById(R.id.thread_color_btn_apply);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply only closes the dialog; a colour is saved as soon as it is picked.
                alertDialogBuilder.dismiss();
            }
        });
        SpectrumPalette spectrumPalette = (SpectrumPalette) promptsView.findViewById(R.id.palette);
        // The palette needs an int[], so the Integer list is unboxed.
        int[] colors = ArrayUtils.toPrimitive((Integer[]) ApplicationState.threadColorsArray.toArray(new Integer[ApplicationState.threadColorsArray.size()]));
        spectrumPalette.setColors(colors);
        // The current colour is marked in the palette when the dialog opens.
        spectrumPalette.setSelectedColor(themeColor);

        spectrumPalette.setOnColorSelectedListener(new SpectrumPalette.OnColorSelectedListener() {
            @Override
            public void onColorSelected(@ColorInt int color) {
                // The thread stores the index of the picked colour; setUserThreadColor changes an
                // existing settings row only, so one is added first.
                PeopleSettingModel.AddSetting(thread_id, context);
                PeopleSettingVo vo = new PeopleSettingVo();
                vo.setThreadId(thread_id);
                // The stored value is the colour's index in threadColorsArray, which is the same
                // list the palette was built from.
                vo.setColorIndex(ApplicationState.threadColorsArray.indexOf(color));
                PeopleSettingModel.setUserThreadColor(thread_id, vo, context);
                // Without "color" in the intent, openThread after the recreate uses
                // Common.getThemeColor and so the stored choice.
                extras.remove("color");
                getIntent().removeExtra("color");
                // Recreate stays true until onResume, so the search TextWatcher ignores the text
                // changes made while the screen is rebuilt.
                ApplicationState.Recreate = true;
                recreate();
            }
        });

        alertDialogBuilder.show();
    }

    int pressedColor = Color.rgb(220, 219, 220);

    /**
     * Background options for this conversation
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

        LinearLayout gallery = (LinearLayout) promptsView.findViewById(R.id.app_background_layout_gallery);
        // Each option row uses the same pressed colour as its state background.
        gallery.setBackground(Common.setState(pressedColor));
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                Intent galleryIntent = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The picked image returns under RESULT_LOAD_IMG_BACKGROUND in onActivityResult.
                startActivityForResult(galleryIntent, RESULT_LOAD_IMG_BACKGROUND);
            }
        });
        LinearLayout solid = (LinearLayout) promptsView.findViewById(R.id.app_background_layout_solid);
        solid.setBackground(Common.setState(pressedColor));
        solid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                // Type 0 lists solid colours, and type 1 lists the app's own wallpapers.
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
                // Reset deletes the stored wallpaper file and stores "" as the wallpaper, then
                // recreates.
                alertDialogBuilder.dismiss();
                PeopleSettingVo settings = PeopleSettingModel.getThreadSettings(thread_id);
                if (settings != null)
                    Common.DeleteImageFromStorage(settings.getBackground(), context);
                // The thread then stores "" as its background.
                PeopleSettingModel.setThreadBackground(context, thread_id, "");
                ApplicationState.Recreate = true;
                recreate();
            }
        });

        alertDialogBuilder.show();
    }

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
        // Type 0 shows the background colours as an int array, and type 1 the app's wallpapers;
        // the adapter gets the same type.
        if (type == 0) {
            int[] colors = ArrayUtils.toPrimitive((Integer[]) ApplicationState.threadBackgroundColorsArray.toArray(new Integer[ApplicationState.threadBackgroundColorsArray.size()]));
            gallery.setAdapter(new BackgroundPickerAdapter(context, colors, type));
        } else if (type == 1) {
            gallery.setAdapter(new BackgroundPickerAdapter(context, ApplicationState.showableBackGrounds, type));
        }
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                alertDialogBuilder.dismiss();
                // pos indexes the same list that the grid was built from, so the stored colour is
                // the one tapped.
                if (type == 0) {
                    // A solid colour is stored as its int in decimal, e.g. Color.WHITE as "-1".
                    PeopleSettingModel.AddSetting(thread_id, context);
                    PeopleSettingModel.setThreadBackground(context, thread_id, ApplicationState.threadBackgroundColorsArray.get(pos) + "");
                    ApplicationState.Recreate = true;
                    recreate();
                } else if (type == 1) {
                    ApplicationState.Recreate = true;
                    // The tapped grid cell itself is passed in; its drawing cache becomes the
                    // wallpaper image.
                    StoreBackground cadb = new StoreBackground(view, 2, pos);
                    // The parameter is not read for type 2, which works on the view's bitmap.
                    cadb.execute("");
                }
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * method for display the search view
     */
    public void displaySearchView(boolean visible) {
        if (visible) {
            // The logo is removed while searching; the close branch restores toolbarLogoDrawable.
            toolbar.setLogo(null);
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            flagSearchMessages = true;
            // The More and call items are hidden only outside selection mode; in selection mode
            // the selection menu is on show and only search is hidden.
            if (!selectionMode) {
                menusVisibility.set(0, moreMenu.isVisible());
                menusVisibility.set(1, phoneCallMenu.isVisible());
                moreMenu.setVisible(false);
                phoneCallMenu.setVisible(false);
                toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
            } else {
                toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
            }

            searchContainer.setVisibility(View.VISIBLE);
            // A search passed from the inbox starts with its text, which runs setSearchEnable.
            if (!searchedString.equals("") && toolbarSearchView.getText().length() == 0)
                toolbarSearchView.setText(searchedString);
            toolbarSearchView.requestFocus();
            // After 200 ms a synthetic touch down and up at (0,0) goes to the search field so it
            // acts as tapped and brings up the keyboard.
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
            // Closing search keeps the close-selection icon while messages are still selected.
            if (selectionMode) {
                toolbar.setNavigationIcon(R.drawable.ic_action_remove);
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_action_back);
            }

            // Clearing the text fires the search TextWatcher, which sets flagSearchMessages back
            // to true and shows layoutSearchNavigation. The hide and the flag reset below must
            // stay after this line.
            toolbarSearchView.setText("");
            searchContainer.setVisibility(View.GONE);
            toolbar.getMenu().findItem(R.id.action_search).setVisible(true);
            if (!selectionMode) {
                // Outside selection mode the thread's logo and item visibilities come back from
                // the saved values.
                toolbar.setLogo(toolbarLogoDrawable);
                moreMenu.setVisible(menusVisibility.get(0));
                phoneCallMenu.setVisible(menusVisibility.get(1));
            }

            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(toolbarSearchView.getWindowToken(), 0);
            layoutSearchNavigation.setVisibility(View.GONE);
            shadaowView.setVisibility(View.GONE);
            // Must stay the last step: the setText("") above has just set this flag to true again.
            flagSearchMessages = false;
            searchedString = "";
            // The rows are redrawn without search marks now that searchedString is "".
            customAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts a new selection from one message.
     */
    public static void addfirstSelectedItemOnLongClickListener(InboxVo item) {
        // During a search the back icon stays, because back first closes the search.
        if (!flagSearchMessages)
            toolbar.setNavigationIcon(R.drawable.ic_action_remove);
        // The selection colour replaces themeColor until onSelectionModeOff.
        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.multipleSelectionToolbarColor));
        selectionMode = true;
        selectedItemList = new ArrayList<InboxVo>();
        // The id list is cleared in place, so the same list object stays in the public field.
        selectedSMSidsList.clear();
        selectedSMSidsList.add(item.getSms_id());
        selectedItemList.add(item);
        toolbar.setSubtitle("");
        toolbar.setLogo(null);
        // we are going to store menu visibility in order to restore it in future for SingleSelectionMenu from MultipleSelectionMenu
        if (!flagSearchMessages) {
            // During a search the items are already hidden, and the values saved when search
            // opened are kept.
            menusVisibility.set(0, moreMenu.isVisible());
            menusVisibility.set(1, phoneCallMenu.isVisible());
        }

        // One selected message gets the single-selection menu; addSelectedItemOnClickListener
        // swaps it for the multiple menu.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.conversation_single_selection_menu);
        if (flagSearchMessages)
            toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
    }

    /**
     * method for adding items to selection mode for the
     * multiple selection of sms
     */
    public static void addSelectedItemOnClickListener(InboxVo item) {
        // From the second item on, the multiple-selection menu is shown.
        selectedSMSidsList.add(item.getSms_id());
        selectedItemList.add(item);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.conversation_multiple_selection_menu);
        if (flagSearchMessages)
            toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
    }

    /**
     * change the sms listView after applying selection properties of Contextual Action Mode
     */
    public static void onSelectionModeOff() {
        // Restores colour, titles, logo and menus. In search mode the More item stays hidden and
        // the search field is shown again.
        toolbar.setBackgroundColor(themeColor);
        // selectionMode is cleared before the menus are rebuilt, so the rest of the method works
        // on the normal thread toolbar.
        selectionMode = false;
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        if (flagSearchMessages) {
            searchContainer.setVisibility(View.VISIBLE);
        }
        toolbar.setTitle(toolbarTitle);
        toolbar.setSubtitle(toolbarSubtitle);
        toolbar.setLogo(toolbarLogoDrawable);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.message_menu);
        // The menu was just re-inflated, so the old MenuItem references no longer belong to it.
        phoneCallMenu = toolbar.getMenu().findItem(R.id.PhoneCall);
        moreMenu = toolbar.getMenu().findItem(R.id.More);
        // setThreadMenus is an instance method, so this needs a screen that is still open in
        // activityComposeMessage.
        activityComposeMessage.setThreadMenus();
        if (!flagSearchMessages) {
            moreMenu.setVisible(menusVisibility.get(0));
            phoneCallMenu.setVisible(menusVisibility.get(1));
        } else {
            moreMenu.setVisible(false);
            phoneCallMenu.setVisible(false);
            toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
        }
        // Both selection lists are cleared together, keeping their matching indexes.
        selectedItemList.clear();
        selectedSMSidsList.clear();
        customAdapter.notifyDataSetChanged();
    }

    /**
     * method for removing selection properties
     */
    public static void removeSelectedItem(int position) {
        // A position past the end of the selection is ignored. With one item left the
        // single-selection menu returns; with none left, selection mode ends.
        if (position >= 0 && position < selectedItemList.size()) {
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
        // The title changes only while something is selected.
        if (selectedItemList.size() != 0) {
            // With 3 selected the title reads "3 Selected".
            toolbar.setTitle(selectedItemList.size() + " Selected");
        }
    }

    /**
     * Saves a new wallpaper for this thread, then recreates. Type 1 decodes the file path given in
     * params[0]; type 2 uses the bitmap of view v.
     */
    private class StoreBackground extends AsyncTask<String, Void, String> {
        /**
         * bm holds the cell's bitmap for type 2, v the cell itself, and pos its grid index.
         */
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
            progressDialog = new ProgressDialog(ComposeThreadsActivity.this);
            progressDialog.setMessage("Changing Background...");
            // The dialog stays until onPostExecute, while the image is decoded and saved off the
            // UI thread.
            progressDialog.show();

            // The drawing cache is read here, on the UI thread, before the background work starts.
            // 1048576 is View.DRAWING_CACHE_QUALITY_HIGH. The cache is destroyed in onPostExecute.
            if (type == 2) {
                v.setDrawingCacheEnabled(true);
                v.setDrawingCacheQuality(1048576);
                bm = v.getDrawingCache();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String path = null;
            // Type 1 decodes the file path from the gallery pick, and type 2 the bitmap taken in
            // onPreExecute; both go through Common.scaleDown with 1024 before they are saved under
            // the thread id.
            if (type == 1) {
                Bitmap myBitmapImgPath = BitmapFactory.decodeFile(params[0]);
                path = Common.saveToInternalStorage(ComposeThreadsActivity.this,
                        Common.scaleDown(myBitmapImgPath, 1024, true), thread_id);
            } else if (type == 2) {
                path = Common.saveToInternalStorage(ComposeThreadsActivity.this,
                        Common.scaleDown(bm, 1024, true), thread_id);
            }
            // A settings row is added for the thread before the saved path is written into it.
            PeopleSettingModel.AddSetting(thread_id, ComposeThreadsActivity.this);
            PeopleSettingModel.setThreadBackground(ComposeThreadsActivity.this, thread_id, path);
            // The result string is not used by onPostExecute.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (v != null)
                v.destroyDrawingCache();

            // The recreate builds the screen again, and openThread there loads the new wallpaper
            // from the thread's settings.
            ApplicationState.Recreate = true;
            recreate();
        }
    }
}
