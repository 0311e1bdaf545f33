/*
 * Shows one SMS conversation inside the quick-reply popup and lets the user answer it in place.
 * onCreate copies the thread details from the arguments, and onCreateView builds the views through
 * initialize, colours them with the thread's theme colour, starts an asynchronous query of the
 * thread and loads any saved draft. ThreadListQueryHandler merges the provider rows with the
 * thread's locally stored scheduled messages and passes the result to the list adapter through
 * setAdapter. The send button goes through sendSms, which takes the scheduled path or the normal
 * path depending on flagScheduledSMS. Receivers registered in onResume re-run the query until
 * onPause removes them, and onDetach stores the unsent text as a draft.
 */
package pk.branolia.texter.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import pk.renredor.texter.conversation.DraftCache;
import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.ContactPickerActivity;
import pk.branolia.texter.activity.MainActivity;
import pk.branolia.texter.activity.QuickPopupActivity;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.RoundedImageView;
import pk.branolia.texter.library.SchedulerAsyncResponce;
import pk.branolia.texter.library.SchedulerSMSPopup;
import pk.branolia.texter.library.ThreadsLib;
import pk.branolia.texter.listadapter.QuickReplyFragmentListAdapter;
import pk.branolia.texter.listadapter.SimpleSimAdapter;
import pk.branolia.texter.model.FrequentContactModel;
import pk.branolia.texter.model.MessageContact;
import pk.branolia.texter.model.NewSMSModel;
import pk.branolia.texter.model.PeopleSettingModel;
import pk.branolia.texter.services.SendSMSService;
import pk.branolia.texter.services.UnreadCountService;
import pk.branolia.texter.vo.NewSMSVo;

/**
 * The fragment is the click and long-click listener for the send button and the toolbar icons, and
 * it also handles toolbar menu clicks. Through SchedulerAsyncResponce it receives the date and
 * on/off choices made in the scheduler popup.
 */
public class QuickPopupFragment extends Fragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SchedulerAsyncResponce,
        View.OnLongClickListener{

    /**
     * Message Body
     */
    public EmojiconEditText eWriteSMStoSend;
    RelativeLayout layoutBottomSendSMS;
    /**
     * Send Message button
     */
    public ImageView sendMessage;
    /**
     * iRemoveDialog removes this conversation from the popup,
     * iOpenTexter opens the conversation in the main activity
     */
    public ImageView iOpenTexter, iUserIcon, iShowEmoji, iShowSchedulerPopup, iRemoveDialog, iShowContact, iShowMap;
    /**
     * Request code for the READ_PHONE_STATE permission, matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_READ_PHONE_STATE = 11223;

    public RelativeLayout emoticonsLayout, toolbarLayout;
    public RelativeLayout main_root_view;

    /**
     * Both drawables are taken from the layout backgrounds in initialize, so those backgrounds
     * must be GradientDrawable shapes or the casts throw ClassCastException; onCreateView then
     * recolours them with themeColor.
     */
    public GradientDrawable emoticonsLayoutBackground, mainLayoutBackground;
    String message;
    /**
     * tCount shows the characters left in the current 160-character segment and the segment count,
     * as "remaining/segments".
     */
    public TextView tTitle, tCount, aalert;
    /**
     * Identifies the thread query: startQueryForAll cancels any pending query with this token
     * before it starts a new one, and onQueryComplete acts only on this token.
     */
    private final int THREAD_LIST_QUERY_TOKEN = 1709;

    /**
     * Created in onCreateView before the first query; the receivers registered in onResume also
     * use it, which works because onResume runs after onCreateView.
     */
    private ThreadListQueryHandler mQueryHandler;
    /**
     * Name of the Contact
     */
    public String name;
    /**
     * Contact Number
     */
    public String number;
    /**
     * Contact ID
     */
    public String contactID;
    /**
     * Thread ID
     */
    String thread_id;

    public View inflatedView;
    public ListView listView;

    public QuickReplyFragmentListAdapter customAdapter;
    /**
     * Request code for the place picker, checked in this fragment's onActivityResult.
     */
    int PLACE_PICKER_REQUEST = 111;
    /**
     * popupwindow for choosing the SIM
     */
    ListPopupWindow popupWindow;
    /**
     * lastCount is set to the field's length on every text change.
     */
    public int count = 0, lastCount = 0;
    /**
     * Created in initialize; loadDraftandChangeReadStatus dismisses it if it is showing and then
     * sets the field to null.
     */
    ProgressDialog progressD;
    /**
     * Shared pattern for a scheduled message's full time: sendScheduledSMS writes with it and the
     * query handler parses the stored text back with it, so both sides must keep the same pattern.
     */
    static SimpleDateFormat formatDateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    String numberString;

    SharedPreferences getPrefs;
    public int themeColor;
    /**
     * True while the SIM chooser list is open. ShowSimSelectionView, its dismiss listener,
     * dummyClick and onClick each update it, so a second tap closes the list instead of reopening
     * it.
     */
    public boolean windowOpen;
    String playStoreLink = "";

    String NumberType = ApplicationState.BLOCKED_NUMBERS;
    Context context;
    /**
     * Request code for the contact picker, which is started from the hosting activity, so the
     * result goes to that activity's onActivityResult and not to this fragment's.
     */
    private final int CONTACT_PICKER_ID = 2323;
    private Bitmap sentSideImage;
    String toolbarTitle = "", toolbarSubtitle = "";
    /**
     * Chooses the send path in sendSms. onScheduledSelection sets it, and both setSchedulerPopup
     * and a completed scheduled send set it back to false.
     */
    private boolean flagScheduledSMS = false;
    NotificationManager mNotificationManager;
    /**
     * Current Year
     */
    private int year;
    /**
     * Current Month
     */
    private int monthOfYear;
    /**
     * Current Day of Month
     */
    private int dayOfMonth;
    /**
     * Time Picker Hour
     */
    private int hour;
    /**
     * Time Picker Minutes
     */
    private int minute;
    /**
     * The three receivers are created again and registered on every onResume and are unregistered
     * in onPause; the two calls must stay balanced.
     */
    BroadcastReceiver mIntentReceiver3;
    BroadcastReceiver mIntentReceiver2;
    BroadcastReceiver mIntentReceiver;
    /**
     * Emoji and scheduler popups, both anchored on the popup activity's root view and sized like
     * the soft keyboard; only one is meant to be open at a time.
     */
    EmojiconsPopup popup;
    SchedulerSMSPopup schedulerSMSPopup;
    /**
     * Static, so it holds the wallpaper view of the fragment whose initialize ran last;
     * onCreateView loads the background straight after initialize, so the load targets this
     * fragment's own view.
     */
    public static ImageView wallPaper;
    /**
     * Built in onCreateView with the Places geo-data and place-detection APIs; this fragment
     * receives its connection callbacks.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * The framework needs this no-argument constructor to recreate the fragment; newInstance uses
     * it and passes the values through the arguments.
     */
    public QuickPopupFragment() {

    }

    /**
     * With this constructor the values are only kept in fields. getArguments is null on this path,
     * so onCreate leaves them as set here, and they are not restored if the framework recreates
     * the fragment.
     */
    @SuppressLint("ValidFragment")
    public QuickPopupFragment(String name, String number, String thread_id, String contactId) {
        this.number = number;
        this.name = name;
        this.contactID = contactId;
        this.thread_id = thread_id;

        // Null number, name and contact id become empty strings so that later equals calls on them
        // cannot throw.
        if (number == null)
            this.number = "";
        if (name == null)
            this.name = "";
        if (contactID == null)
            contactID = "";
        // numberString is always null at this point, so the address selection string is always
        // built from the normalised number.
        if (numberString == null) {
            numberString = "address ='" + this.number + "'";
        }

        if (name != null && !Common.stringCheck(name)) {

        } else if (name != null && name.equalsIgnoreCase("noname")) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        inflatedView = inflater.inflate(R.layout.activity_reply, container, false);
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // context must be set before the theme lookup and initialize, which both use it.
        context = getActivity();
        // The button backgrounds below look up the index of themeColor in
        // ApplicationState.threadColorsArray; if the colour is missing there, indexOf gives -1 and
        // get(-1) throws.
        themeColor = Common.getThemeColor(number, contactID, thread_id, context);
        // initialize fills every view field, so it has to run before the setColor and
        // setBackground calls that dereference them.
        initialize();

        emoticonsLayoutBackground.setColor(themeColor);
        mainLayoutBackground.setColor(themeColor);
        toolbarLayout.setBackgroundColor(themeColor);
        // AsyncQueryHandler runs the query on a worker thread and calls onQueryComplete on the
        // thread that created it, here the main thread.
        mQueryHandler = new ThreadListQueryHandler(context.getContentResolver());
        setToolbarForThread();
        Bitmap side_img;

        // The cast requires side_img_receive to be a bitmap resource.
        side_img = ((BitmapDrawable) context.getResources()
                .getDrawable(R.drawable.side_img_receive)).getBitmap();

        // A fixed green, passed with themeColor to Common.setSentSideImageColor to build the
        // sent-side bubble image.
        int sent_message_bubble_color = Color.rgb(71, 184, 73);

        sentSideImage = Common.setSentSideImageColor(side_img, sent_message_bubble_color, themeColor);

        // The adapter starts with no cursor; data arrives later through setAdapter when the query
        // completes.
        customAdapter = new QuickReplyFragmentListAdapter(context, null, sentSideImage, themeColor);
        customAdapter.setOnContentChangedListener(mContentChangedListener);
        listView.setRecyclerListener(customAdapter);
        listView.setVisibility(View.VISIBLE);
        emoticonsLayout.setVisibility(View.VISIBLE);
        if (eWriteSMStoSend != null) {
            Common.setCursorDrawableColor(eWriteSMStoSend, themeColor);
        }

        // Each button gets a state background built from the lighter colour at the same index as
        // themeColor; the two colour lists are read as parallel lists.
        iRemoveDialog.setBackground(Common.setState(ApplicationState.lighterThreadsColorsArray.get(ApplicationState.threadColorsArray.indexOf(themeColor))));
        iOpenTexter.setBackground(Common.setState(ApplicationState.lighterThreadsColorsArray.get(ApplicationState.threadColorsArray.indexOf(themeColor))));
        iShowContact.setBackground(Common.setState(ApplicationState.lighterThreadsColorsArray.get(ApplicationState.threadColorsArray.indexOf(themeColor))));
        iShowEmoji.setBackground(Common.setState(ApplicationState.lighterThreadsColorsArray.get(ApplicationState.threadColorsArray.indexOf(themeColor))));
        iShowMap.setBackground(Common.setState(ApplicationState.lighterThreadsColorsArray.get(ApplicationState.threadColorsArray.indexOf(themeColor))));
        iShowSchedulerPopup.setBackground(Common.setState(ApplicationState.lighterThreadsColorsArray.get(ApplicationState.threadColorsArray.indexOf(themeColor))));
        sendMessage.setBackground(Common.setState(ApplicationState.lighterThreadsColorsArray.get(ApplicationState.threadColorsArray.indexOf(themeColor))));

        listView.setAdapter(customAdapter);
        // The query is asynchronous, while the draft load and read marking that follow run at once
        // on the main thread.
        startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN);
        loadDraftandChangeReadStatus();

        // Loads the background stored for this thread into the static wallpaper view, which
        // initialize has just pointed at this fragment's view.
        Common.loadImageFromStorage(PeopleSettingModel.getThreadSettings(thread_id).getBackground(), QuickPopupFragment.wallPaper, context);

        return inflatedView;
    }

    /**
     * The argument bundle survives recreation by the framework, and onCreate reads the four values
     * back from it under the same keys.
     */
    public static QuickPopupFragment newInstance(String name, String number, String thread_id, String contactId) {
        QuickPopupFragment fragment = new QuickPopupFragment();

        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("number", number);
        args.putString("contactID", contactId);
        args.putString("thread_id", thread_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the fields are filled before any view or query
        // uses them.
        Bundle args = getArguments();
        if (args != null) {
            number = args.getString("number");
            name = args.getString("name");
            contactID = args.getString("contactID");
            thread_id = args.getString("thread_id");
            if (number == null)
                number = "";
            if (name == null)
                name = "";
            if (contactID == null)
                contactID = "";
            if (numberString == null) {
                numberString = "address ='" + number + "'";
            }

            // A name that fails Common.stringCheck or equals "noname" in any case is cleared,
            // which makes setToolbarForThread show the number as the title.
            if (name != null && !Common.stringCheck(name)) {
                name = "";
            } else if (name != null && name.equalsIgnoreCase("noname")) {
                name = "";
            }
        }
    }

    /**
     * Queries the messages of this thread from the SMS database
     */
    public void startQueryForAll(AsyncQueryHandler handler, int token) {
        // Cancelling a pending query with the same token first means that, if several refreshes
        // are requested quickly, a query still waiting to start is dropped in favour of this one.
        handler.cancelOperation(token);
        Uri uriSms = Uri.parse("content://sms/conversations/" + thread_id);
        // The selection closes a parenthesis and appends a GROUP BY on date, so it relies on the
        // provider wrapping the selection in parentheses; rows that share a date come back as one.
        // Types 1, 2, 5 and 6 are the inbox, sent, failed and queued constants of Telephony.Sms,
        // and the rows are sorted oldest first so that, with stack-from-bottom, the newest is at
        // the bottom.
        handler.startQuery(token, null, uriSms, new String[]{"_id", "address", "date", "body" ,"type", "read"}, "type ='1' or type='2' or type = '5' or type ='6' ) GROUP BY ( date",
                null, "date ASC");
    }

    /*
    * This method is used to set the message contact's ContactImage and display name
    * on toolbar.
    * */
    private void setToolbarForThread() {
        // An empty contact id, or one holding several ids joined by commas, gets a transparent
        // icon instead of a photo.
        if (!contactID.equals("")) {
            if (contactID.contains(",")) {
                iUserIcon.setImageDrawable(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
            } else {
                Drawable mDrawable;
                BufferedInputStream buf;
                Drawable toolbarLogoDrawable;
                Bitmap roundedBitmap;
                // 50dp in pixels; at a display density of 2.0 this gives 100.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                        getResources().getDisplayMetrics());
                // Long.valueOf throws NumberFormatException, so a single contact id must be
                // numeric here.
                long con_id = Long.valueOf(contactID);
                InputStream photo_stream = Common.openPhoto(con_id, context.getApplicationContext());
                if (photo_stream != null) {
                    buf = new BufferedInputStream(photo_stream);
                    Bitmap my_btmp = BitmapFactory.decodeStream(buf);
                    // The decoded photo is cropped to a round bitmap px wide and then cropped
                    // again for the toolbar logo.
                    roundedBitmap = RoundedImageView
                            .getCroppedBitmap(my_btmp, px);

                    roundedBitmap = Common.cropBitmapForToolbarLog(context, roundedBitmap);
                    mDrawable = new BitmapDrawable(getResources(),
                            roundedBitmap);
                    toolbarLogoDrawable = mDrawable;
                    iUserIcon.setImageDrawable(toolbarLogoDrawable);
                } else {
                    iUserIcon.setImageDrawable(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
                }
            }
        } else {
            iUserIcon.setImageDrawable(new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));
        }
        // The name becomes the title only when it is set and differs from the number; otherwise
        // the number is shown alone.
        if (!name.equals("") && !name.equalsIgnoreCase(number)) {

            toolbarTitle = name;
            toolbarSubtitle = number;
            tTitle.setText(name);

        } else {
            tTitle.setText(number);


        }
    }

    /*
    * load most recent draft message from system database and set it to the message field
    *
    * also delete that draft message from system database when app is default
    *
    * now change unread messages of the thread to read
    *
    * */
    private void loadDraftandChangeReadStatus() {
        Uri uriSms = Uri.parse("content://sms/conversations/" + thread_id);
        // Type 3 is the draft type, and sorting by date descending makes the first row the newest
        // draft; any older drafts are left as they are.
        Cursor cursor = context.getContentResolver().query(uriSms, new String[]{"_id", "body"},
                "type ='3'", null, "date DESC");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String text = cursor.getString(cursor.getColumnIndex("body"));
            if (text != null) {
                eWriteSMStoSend.setText(text);
                // Deleting the draft copies it into the field and removes it from the provider.
                // Since Android 4.4 only the default SMS app may write to the provider, so this
                // runs only in that case.
                if (ApplicationState.isAppDefault(context.getApplicationContext())) {
                    context.getContentResolver().delete(Uri.parse("content://sms/" + cursor.getString(cursor.getColumnIndex("_id"))), null, null);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Every message of this thread with read = 0 is set to read, again only when the app is
        // the default SMS app.
        if (ApplicationState.isAppDefault(context.getApplicationContext())) {
            /**
             * Mark Messages As Read
             */
            ContentValues values = new ContentValues();
            values.put("read", 1);
            String[] args = new String[]{"0"};
            context.getContentResolver().update(Uri.parse("content://sms/conversations/" + thread_id), values, " read =?",
                    args);
        }
        // Any exception from the dismiss is ignored, and the finally block clears the reference so
        // the dialog is not touched again.
        try {
            if (progressD != null && progressD.isShowing()) {
                progressD.dismiss();
            }
        } catch (IllegalArgumentException ie) {

        } catch (Exception e) {

        } finally {
            progressD = null;
        }

    }

    /**
     * Tiles up to four bitmaps onto a canvas twice the width and height of the first part. With
     * two parts, the first goes to (0.3w, 0) and the second to (0.7w, h). Otherwise part i goes to
     * column i % 2 and row i / 2, except that with exactly three parts the third is centred at
     * 0.5w. For three 50x50 parts the result is 100x100, with the parts at (0,0), (50,0) and
     * (25,50). An empty list throws inside the try, so null is returned.
     */
    public Bitmap getCombinedBitmap(ArrayList<Bitmap> parts) {
        Bitmap resultBitmap = null;
        try {
            if (parts.size() == 2) {
                resultBitmap = Bitmap.createBitmap(parts.get(0).getWidth() * 2,
                        parts.get(0).getHeight() * 2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resultBitmap);
                Paint paint = new Paint();
                canvas.drawBitmap(parts.get(0), (float) (parts.get(0).getWidth() * 0.3), parts.get(0).getHeight() * 0, paint);
                canvas.drawBitmap(parts.get(1), (float) (parts.get(1).getWidth() * 0.7), parts.get(1).getHeight() * 1, paint);
            } else {
                resultBitmap = Bitmap.createBitmap(parts.get(0).getWidth() * 2,
                        parts.get(0).getHeight() * 2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resultBitmap);
                Paint paint = new Paint();
                for (int i = 0; i < parts.size(); i++) {
                    float leftConstant;
                    if (i == 2) {
                        if (parts.size() == 3) {
                            leftConstant = (float) 0.5;
                        } else {
                            leftConstant = (float) (i % 2);
                        }
                    } else {
                        leftConstant = (float) (i % 2);
                    }
                    canvas.drawBitmap(parts.get(i), parts.get(i).getWidth() * leftConstant, parts.get(i)
                            .getHeight() * (i / 2), paint);
                }
            }
            return resultBitmap;
        } catch (Exception e) {
            return null;
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initialize() {
        emoticonsLayout = (RelativeLayout) inflatedView.findViewById(R.id.emoticonsLayout);
        main_root_view = (RelativeLayout) inflatedView.findViewById(R.id.main_root_view);
        toolbarLayout = (RelativeLayout) inflatedView.findViewById(R.id.toolbarLayout);
        emoticonsLayoutBackground = (GradientDrawable) emoticonsLayout.getBackground();
        mainLayoutBackground = (GradientDrawable) main_root_view.getBackground();
        // One ListPopupWindow is created here and reused each time ShowSimSelectionView opens the
        // SIM chooser.
        popupWindow = new ListPopupWindow(context);

        iShowContact = (ImageView) inflatedView.findViewById(R.id.contact);
        iShowEmoji = (ImageView) inflatedView.findViewById(R.id.emojis);
        iShowMap = (ImageView) inflatedView.findViewById(R.id.map);
        iShowSchedulerPopup = (ImageView) inflatedView.findViewById(R.id.schedulerPopup);
        wallPaper = (ImageView) inflatedView.findViewById(R.id.quick_popup_wallpaper);
        iOpenTexter = (ImageView) inflatedView.findViewById(R.id.openTexter);
        iUserIcon = (ImageView) inflatedView.findViewById(R.id.userIcon);
        iRemoveDialog = (ImageView) inflatedView.findViewById(R.id.removeDialog);

        tTitle = (TextView) inflatedView.findViewById(R.id.tTitle);

        getPrefs = PreferenceManager.getDefaultSharedPreferences(context);


        layoutBottomSendSMS = (RelativeLayout) inflatedView.findViewById(R.id.lLayout);

        listView = (ListView) inflatedView.findViewById(R.id.listMessage);

        sendMessage = (ImageView) inflatedView.findViewById(R.id.iSendMessage);
        sendMessage.setOnClickListener(this);
        // A long press on send opens the SIM chooser, so the long-click listener is only
        // registered when several SIMs are enabled.
        if(ApplicationState.isMultiSimEnabled)
            sendMessage.setOnLongClickListener(this);

        iOpenTexter.setOnClickListener(this);
        iRemoveDialog.setOnClickListener(this);

        progressD = new ProgressDialog(context);
        progressD.setMessage(context.getString(R.string.quick_pop_dailog_loading));
        progressD.setIndeterminate(true);
        progressD.setCancelable(false);
        // Stack-from-bottom fills the list from its bottom edge, and normal transcript mode
        // scrolls to new rows only when the list is already showing its last row.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        listView.setStackFromBottom(true);
        aalert = (TextView) inflatedView.findViewById(R.id.tMessageAlert);
        aalert.setVisibility(View.GONE);
        eWriteSMStoSend = (EmojiconEditText) inflatedView.findViewById(R.id.eSendMessage);

        if(ApplicationState.isMultiSimEnabled) {
            // Carrier details need READ_PHONE_STATE; when it is missing it is requested, and the
            // hint and SIM icon are set up in onRequestPermissionsResult instead.
            if (!Common.CheckPermission(context, "android.permission.READ_PHONE_STATE")){
                Common.RequestPermission(getActivity(), "android.permission.READ_PHONE_STATE", REQUEST_PERMISSION_READ_PHONE_STATE);
            }
            else{
                ApplicationState.GetCarriorsInformation();
                ApplicationState.addSimsInArray();
                if (ApplicationState.isMultiSimEnabled) {
                    // The hint is the normal hint text followed by "  via" and the default SIM
                    // name, with the name part shown at 0.8 size. For a 12-character hint and the
                    // name "SIM1", characters 0 to 12 keep full size and 12 to 22 are scaled down.
                    SpannableString span = new SpannableString(getString(R.string.compose_thread_lv_item_et_hint) + "  via " + ApplicationState.defaultSimName);
                    span.setSpan(new RelativeSizeSpan(1f), 0, getString(R.string.compose_thread_lv_item_et_hint).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new RelativeSizeSpan(0.8f), getString(R.string.compose_thread_lv_item_et_hint).length(), (getString(R.string.compose_thread_lv_item_et_hint) + "  via " + ApplicationState.defaultSimName).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    eWriteSMStoSend.setHint(span);
                    // The send icon is the one stored for the selected SIM index, and the
                    // background is cleared so only that icon shows.
                    sendMessage.setImageResource(ApplicationState.send_sims.get(ApplicationState.selectedSim));
                    sendMessage.setBackgroundColor(Color.TRANSPARENT);

                }
            }
        }

        tCount = (TextView) inflatedView.findViewById(R.id.tCount);
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);


        // The field starts without focus; the emoji and scheduler buttons later request focus
        // themselves before they open the keyboard.
        eWriteSMStoSend.clearFocus();
        // Both popups have to exist before listener() runs, because its touch listener checks
        // whether either one is showing.
        emojisPopupIniatilize();
        setSchedulerPopup();
        listener();
    }

    /**
     * Repeats the multi-SIM hint and icon setup from initialize once the permission is granted; if
     * it is refused, a short toast says it is needed.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        switch (permsRequestCode) {
            case REQUEST_PERMISSION_READ_PHONE_STATE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ApplicationState.GetCarriorsInformation();
                    ApplicationState.addSimsInArray();
                    if (ApplicationState.isMultiSimEnabled) {
                        SpannableString span = new SpannableString(getString(R.string.compose_thread_lv_item_et_hint) + "  via " + ApplicationState.defaultSimName);
                        span.setSpan(new RelativeSizeSpan(1f), 0, getString(R.string.compose_thread_lv_item_et_hint).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new RelativeSizeSpan(0.8f), getString(R.string.compose_thread_lv_item_et_hint).length(), (getString(R.string.compose_thread_lv_item_et_hint) + "  via " + ApplicationState.defaultSimName).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        eWriteSMStoSend.setHint(span);
                        sendMessage.setImageResource(ApplicationState.send_sims.get(ApplicationState.selectedSim));
                        sendMessage.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                else {
                    ShowToast(getString(R.string.permission_needed_sms));
                }
                break;
            }
        }
    }
    void ShowToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * All Listeners Implementations are here
     */

    private void listener() {
        // Touching the field closes whichever popup is open and asks for the soft keyboard.
        // Returning false lets the EditText still handle the touch, for example to place the
        // cursor.
        eWriteSMStoSend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (popup.isShowing()) {
                    popup.dismiss();
                    changeEmojiKeyboardIcon(iShowSchedulerPopup, R.drawable.scheduler_sms);
                }
                if (schedulerSMSPopup.isShowing()) {
                    schedulerSMSPopup.dismiss();
                    changeEmojiKeyboardIcon(iShowEmoji, R.drawable.smily_picker);
                }
                InputMethodManager inputMethodManager = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(eWriteSMStoSend, InputMethodManager.SHOW_IMPLICIT);
                return false;
            }
        });

        // Creation and preparation return true without changing the menu, and item clicks return
        // false, so the text view still handles cut, copy and paste itself.
        eWriteSMStoSend.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });

        eWriteSMStoSend.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // Counts UTF-16 characters in 160-character segments. Each character lowers the
            // remainder, and every multiple of 160 resets it and adds a segment. A length of 5
            // shows "155/1", 160 shows "160/2", 161 shows "159/2", and an empty field shows
            // "160/0".
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                String replyText;
                int len = eWriteSMStoSend.length();
                int sms_count = 0;
                if (len != 0) {
                    int stringCounter = 160;
                    sms_count = 1;

                    for (int i = 1; i <= len; i++) {
                        --stringCounter;
                        if (i % 160 == 0) {
                            stringCounter = 160;
                            sms_count++;
                        }
                    }
                    replyText = stringCounter + "/" + sms_count;
                    tCount.setText(replyText);
                } else {
                    tCount.setText("160/0");
                }
                lastCount = len;

            }
        });

        iShowEmoji.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onEmojiClick();
            }
        });

        iShowSchedulerPopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSchedulerPopupClick();
            }
        });

        // The picker is started through the hosting activity, which must be a FragmentActivity for
        // the cast to work; the thread id is passed so the picker knows which popup thread it
        // belongs to.
        iShowContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        ContactPickerActivity.class);

                intent.putExtra("blockedNumberFlag", false);
                intent.putExtra("privateNumberFlag", false);
                intent.putExtra("privateInboxFlag", false);
                intent.putExtra("mainInboxFlag", false);
                intent.putExtra("replyActivity", false);
                intent.putExtra("popupThreadId", thread_id);
                ((FragmentActivity) context)
                        .startActivityForResult(intent, CONTACT_PICKER_ID);
            }
        });

        iShowMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Started from the fragment, so the chosen place comes back to this fragment's
                // onActivityResult; Play Services errors are only printed, and in that case
                // nothing opens.
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    startActivityForResult(builder.build(getActivity()), PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets the schedule to the current time and turns scheduling off, then builds the scheduler
     * popup with those values and registers this fragment for its date and on/off callbacks. It
     * uses QuickPopupActivity's static rootView and context, so the activity must have set them
     * before this view is created.
     */
    private void setSchedulerPopup() {
        Calendar cal = Calendar.getInstance();

        year = cal.get(Calendar.YEAR);
        monthOfYear = cal.get(Calendar.MONTH);
        dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        flagScheduledSMS = false;
        schedulerSMSPopup = new SchedulerSMSPopup(QuickPopupActivity.rootView, QuickPopupActivity.context, false, year, monthOfYear, dayOfMonth, hour, minute, themeColor);
        schedulerSMSPopup.setSizeForSoftKeyboardDialogActivity();
        schedulerSMSPopup.scheduledAsyncResponce = this;
        schedulerSMSPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon(iShowSchedulerPopup, R.drawable.scheduler_sms);
            }
        });

        schedulerSMSPopup.setOnSoftKeyboardListener(new SchedulerSMSPopup.OnSoftKeyboardListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
                // The notification for the thread is cancelled by using the thread id as the
                // notification id; Integer.valueOf throws if that id is not numeric.
                if (mNotificationManager != null && thread_id != null &&
                        !thread_id.equalsIgnoreCase("")) {
                    mNotificationManager.cancel(Integer
                            .valueOf(thread_id));
                }
            }

            @Override
            public void onKeyboardClose() {
                // The popup takes the keyboard's place, so when the keyboard closes the popup is
                // dismissed as well.
                if (schedulerSMSPopup.isShowing())
                    schedulerSMSPopup.dismiss();
            }
        });


    }

    private void emojisPopupIniatilize() {
        // A "Light" theme (also the default) gives the emoji panel a white background; any other
        // theme uses the dark background colour.
        if (ApplicationState.getPrefs.getString("prefsSelectedTheme", "Light").equalsIgnoreCase("Light")) {

            popup = new EmojiconsPopup(QuickPopupActivity.rootView, QuickPopupActivity.context, false, getResources().getColor(R.color.white));
        } else {

            popup = new EmojiconsPopup(QuickPopupActivity.rootView, QuickPopupActivity.context, false, getResources().getColor(R.color.DarkThemeColorBackground));

        }
        // The popup is sized to the soft keyboard's height so it can sit where the keyboard was.
        popup.setSizeForSoftKeyboardDialogActivity();
        //If the emoji popup is dismissed, change emojiButton to smiley icon
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeEmojiKeyboardIcon(iShowEmoji, R.drawable.smily_picker);
            }
        });

        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
                if (mNotificationManager != null && thread_id != null &&
                        !thread_id.equalsIgnoreCase("")) {
                    mNotificationManager.cancel(Integer
                            .valueOf(thread_id));
                }
            }

            @Override
            public void onKeyboardClose() {
                if (popup.isShowing())
                    popup.dismiss();
            }
        });
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (eWriteSMStoSend == null || emojicon == null) {
                    return;
                }

                // With no cursor (start below 0) the emoji is appended. Otherwise it replaces the
                // selection, using min and max because the selection can run backwards. Selecting
                // 3 to 8 in "Hi there" leaves "Hi " followed by the emoji.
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

        //On backspace clicked, send a delete key event to the message field
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // A synthetic delete key event lets the EditText remove one character, just as a
                // hardware backspace would.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                eWriteSMStoSend.dispatchKeyEvent(event);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked place is added to the end of the message. If its name contains the latitude
        // text, only a maps query link built from latitude and longitude is added; otherwise
        // Place, an optional Address and a Link line are added. For latitude 31.5 and longitude
        // 74.3 the link ends in "?q=31.5,74.3". A place with an empty name adds nothing.
        if (requestCode == PLACE_PICKER_REQUEST && resultCode == Activity.RESULT_OK) {
            final Place place = PlacePicker.getPlace(data, context);
            String.format("Place: %s", place.getName());
            String address = String.valueOf(place.getAddress());
            String placeName = String.valueOf(place.getName());
            LatLng latLong;
            latLong = place.getLatLng();
            String lat = String.valueOf(latLong.latitude);
            String lon = String.valueOf(latLong.longitude);
            StringBuilder sb = new StringBuilder();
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
                eWriteSMStoSend.setText(eWriteSMStoSend.getText().toString() + sb.toString());
            }
        }
        // Always passed on to the superclass, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Toggles the scheduler popup and closes the emoji popup first. If the keyboard is already up,
     * the popup replaces it at once; otherwise the field takes focus, the popup is queued with
     * showAtBottomPending and the keyboard is requested. While the popup is open the button shows
     * a keyboard icon, and the dismiss listener restores the scheduler icon.
     */
    public void onSchedulerPopupClick() {
        if (popup.isShowing()) {
            popup.dismiss();
            changeEmojiKeyboardIcon(iShowEmoji, R.drawable.smily_picker);
        }
        if (!schedulerSMSPopup.isShowing()) {
            if (schedulerSMSPopup.isKeyBoardOpen()) {
                schedulerSMSPopup.showAtBottom();
                changeEmojiKeyboardIcon(iShowSchedulerPopup, R.drawable.ic_keyboard_black_24dp);
            } else {
                eWriteSMStoSend.setFocusableInTouchMode(true);
                eWriteSMStoSend.requestFocus();
                schedulerSMSPopup.showAtBottomPending();
                InputMethodManager inputMethodManager = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(eWriteSMStoSend, InputMethodManager.SHOW_IMPLICIT);
                changeEmojiKeyboardIcon(iShowSchedulerPopup, R.drawable.ic_keyboard_black_24dp);
            }
        } else {
            schedulerSMSPopup.dismiss();
        }
    }

    /**
     * Works like onSchedulerPopupClick, with the roles of the emoji and scheduler popups swapped.
     */
    public void onEmojiClick() {
        if (schedulerSMSPopup.isShowing()) {
            schedulerSMSPopup.dismiss();
            changeEmojiKeyboardIcon(iShowSchedulerPopup, R.drawable.scheduler_sms);
        }
        if (!popup.isShowing()) {
            if (popup.isKeyBoardOpen()) {
                popup.showAtBottom();
                changeEmojiKeyboardIcon(iShowEmoji, R.drawable.ic_keyboard_black_24dp);
            } else {
                eWriteSMStoSend.setFocusableInTouchMode(true);
                eWriteSMStoSend.requestFocus();
                popup.showAtBottomPending();
                InputMethodManager inputMethodManager = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(eWriteSMStoSend, InputMethodManager.SHOW_IMPLICIT);
                changeEmojiKeyboardIcon(iShowEmoji, R.drawable.ic_keyboard_black_24dp);
            }
        } else {
            popup.dismiss();
        }
    }

    //Change emoji keyboard icon based on visibility on emoticonsPopup
    protected void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    /**
     * Opens a popup list for choosing the SIM used to send the message
     */
    private void ShowSimSelectionView(View v, Context context, boolean longClick) {
        if (windowOpen) {
            popupWindow.dismiss();
            windowOpen = false;
        } else {
            SimpleSimAdapter adapter = new SimpleSimAdapter(context, true);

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

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The chosen index becomes the app-wide selected SIM, which also sets the send
                    // icon and is stored with scheduled messages.
                    ApplicationState.selectedSim = position;
                    if (ApplicationState.isMultiSimEnabled) {
                        SpannableString span = new SpannableString(getString(R.string.compose_thread_lv_item_et_hint) + "  via " + ApplicationState.subInfoList.get(position).getDisplayName());
                        span.setSpan(new RelativeSizeSpan(1f), 0, getString(R.string.compose_thread_lv_item_et_hint).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new RelativeSizeSpan(0.8f), getString(R.string.compose_thread_lv_item_et_hint).length(), (getString(R.string.compose_thread_lv_item_et_hint) + "  via " + ApplicationState.subInfoList.get(position).getDisplayName()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        eWriteSMStoSend.setHint(span);
                        sendMessage.setImageResource(ApplicationState.send_sims.get(ApplicationState.selectedSim));
                        sendMessage.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // If text is waiting, picking a SIM sends it at once; with an empty field it
                    // only closes the list.
                    if (!eWriteSMStoSend.getText().toString().equalsIgnoreCase(""))
                        dummyClick();
                    else
                        windowOpen = false;


                    popupWindow.dismiss();
                }
            });
            popupWindow.show();
            // Set after show(), so the next tap on send closes the list rather than sending.
            windowOpen = true;

        }
    }

    /**
     * Clears the SIM-list flag before sending, because the list is about to be dismissed.
     */
    void dummyClick() {
        windowOpen = false;
        sendSms();
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.iSendMessage:
                if (!eWriteSMStoSend.getText().toString().equalsIgnoreCase(""))
                {
                    if(ApplicationState.isMultiSimEnabled)
                        ShowSimSelectionView(v, context, true);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // On send: an empty field opens the SIM chooser on multi-SIM devices and shows a toast
        // otherwise; an open SIM list is only closed; any other case sends.
        switch (v.getId()) {
            case R.id.iSendMessage:
                if (eWriteSMStoSend.getText().toString()
                        .equalsIgnoreCase("")) {
                    if (ApplicationState.isMultiSimEnabled) {
                        ShowSimSelectionView(v, context, false);
                    } else {
                        Toast.makeText(context.getApplicationContext(),
                                R.string.quick_pop_toast_empty, Toast.LENGTH_SHORT)
                                .show();
                    }
                } else if (windowOpen) {
                    popupWindow.dismiss();
                    windowOpen = false;
                } else {
                    sendSms();
                }
                break;
            case R.id.openTexter:
                // Opens the full conversation in MainActivity with this thread's details, then
                // removes the thread from the popup just as the remove button does.
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("key", "0");
                intent.putExtra("name", name);
                intent.putExtra("number", number);
                intent.putExtra("contactID", contactID);
                intent.putExtra("thread_id", thread_id);
                intent.putExtra("flagComposeMessages", false);
                startActivity(intent);
                QuickPopupActivity.removeItem(thread_id);
                break;
            case R.id.removeDialog:
                QuickPopupActivity.removeItem(thread_id);
                break;

        }

    }


    /**
     * From Android 4.4, sending only goes ahead when this package is the default SMS app; before
     * that the check is skipped. If the app is not default, nothing is sent and the text stays in
     * the field.
     */
    private void sendSms() {

        boolean flagDefaultApp = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String myPackageName = context.getPackageName();
            if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(context.getApplicationContext()))) {
                flagDefaultApp = false;
            }
        }

        if (flagDefaultApp) {
            if (flagScheduledSMS) {
                sendScheduledSMS();
            } else {
                sendNormalSms();
            }
            // The field is cleared after either send path has run.
            eWriteSMStoSend.setText("");
        }
    }

    /**
     * Inserts the message into the provider as type 6 (queued), using the current milliseconds as
     * its date, then reads that row's _id back by address and date, and hands both to
     * SendSMSService, which sends it. The list is queried again, and the recipient is recorded as
     * a frequent contact with the same timestamp.
     */
    private void sendNormalSms() {
        FrequentContactModel frequentContacts = new FrequentContactModel(context.getApplicationContext());
        /**
         * If not empty than send sms
         */
        if (eWriteSMStoSend.getText().length() > 0) {
            String timeAsIdForResponce = String.valueOf(System.currentTimeMillis());
            if (number != null) {
                // Finds or creates the provider thread for the number; -1 means that failed, and a
                // retry toast is shown instead.
                long id = ThreadsLib.getOrCreateThreadId(context.getApplicationContext(), number);
                if (id != -1) {
                    thread_id = String.valueOf(id);

                    if (thread_id == null)
                        thread_id = "";

                    if (contactID == null)
                        contactID = "";

                    ContentValues cv2 = new ContentValues();
                    cv2.put("address", number);
                    cv2.put("body", eWriteSMStoSend.getText().toString());
                    cv2.put("type", "6");

                    // The same millisecond string is the row's date, the key used for the lookup
                    // below, and the timeAsIdForResponce extra passed to the service.
                    cv2.put("date", timeAsIdForResponce);

                    if (thread_id != null && !thread_id.equalsIgnoreCase(""))
                        cv2.put("thread_id", thread_id);
                    context.getApplicationContext().getContentResolver()
                            .insert(Uri.parse("content://sms/"), cv2);

                    Uri uriSms = Uri.parse("content://sms/");
                    // If two rows share this address and date, the first one returned is used.
                    Cursor cursor = context.getContentResolver().query(uriSms, new String[]{"_id", "thread_id"},
                            "address=? and date =?", new String[]{number, timeAsIdForResponce}, null);
                    String sms_id = "";
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            sms_id = cursor.getString(cursor
                                    .getColumnIndex("_id"));
                        }
                        cursor.close();
                    }
                    // The service only starts when the inserted row was found, because it needs
                    // the row's id.
                    if (sms_id != null && !sms_id.equalsIgnoreCase("")) {
                        Intent intent = new Intent(context.getApplicationContext(), SendSMSService.class);
                        intent.putExtra("flagMultipleContact", false);
                        intent.putExtra("thread_id", thread_id);
                        intent.putExtra("number", number);
                        intent.putExtra("smsID", sms_id);
                        intent.putExtra("timeAsIdForResponce",
                                timeAsIdForResponce);
                        intent.putExtra("sms", eWriteSMStoSend.getText().toString());
                        intent.putExtra("contactID", contactID);
                        intent.putExtra("multiContactSMS", false);
                        if (ApplicationState.isMultiSimEnabled)
                            intent.putExtra("MultiSim", true);
                        else
                            intent.putExtra("MultiSim", false);
                        context.startService(intent);
                        startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN);
                        frequentContacts
                                .AddContact(Common.getContactName(context.getApplicationContext(), number), number, Common.fetchContactIdFromPhoneNumber(context.getApplicationContext(), number),
                                        timeAsIdForResponce);
                    }

                } else {
                    Toast.makeText(context.getApplicationContext(), R.string.quick_pop_toast_again,
                            Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(context.getApplicationContext(), R.string.quick_pop_toast_again,
                        Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(context.getApplicationContext(),
                    R.string.quick_pop_toast_empty, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Builds the send time from the schedule fields with seconds set to zero. The month is
     * zero-based, as Calendar.MONTH returns it. Three strings are made: full time with
     * formatDateFull, date as yyyy-MM-dd, and time as hh:mm a. Hour 14 and minute 5 give "02:05
     * PM" and a full time ending in "14:05". The message is stored through NewSMSModel, and its
     * contact and frequent-contact records are added.
     */
    private void sendScheduledSMS() {
        FrequentContactModel frequentContacts = new FrequentContactModel(context);
        NewSMSModel nsm = new NewSMSModel(context);
        String message = eWriteSMStoSend.getText().toString();
        DateFormat convert = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat timeConversion = new SimpleDateFormat("hh:mm a");
        try {
            Calendar call = Calendar.getInstance();
            call.set(year, monthOfYear, dayOfMonth,
                    hour, minute, 0);
            String full_date_schedule = formatDateFull.format(call.getTime());
            String time = timeConversion.format(call.getTime());
            String date = convert.format(call.getTime());


            // The local thread_id hides the field but holds the same value; "-1" or null leads to
            // the error toast.
            String thread_id = this.getThreadId();
            if (thread_id != null && !thread_id.equalsIgnoreCase("-1")) {
                // The selected SIM index is stored with the message as a string.
                if (nsm.AddSMS(message, date, time, "0", "0", String.valueOf(System.currentTimeMillis()), "1", date, time, "0", "", "0", "0", "NEVER", "0", "1", full_date_schedule, thread_id, "" + ApplicationState.selectedSim)) {
                    // The id of the row just inserted links the message to its contact in
                    // MessageContact.
                    String id = nsm.getLastInsertedId();
                    MessageContact mc = new MessageContact(context);
                    mc.AddContactForSMS(id, contactID, name, number);
                    frequentContacts.AddContact(name, number, contactID, String.valueOf(System.currentTimeMillis()));
                }

                final SimpleDateFormat formatString = new SimpleDateFormat("MMM dd h:mm a");
                Toast.makeText(context, context.getString(R.string.quick_pop_toast_schedule_time) + formatString.format(call.getTime()),
                        Toast.LENGTH_LONG).show();
                // Sets the alarm from the database, then queries the list again so the new
                // scheduled message shows among the extra rows in the query handler.
                ApplicationState.setAlarmAfterDatabaseCheck();
                startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN);
                // Scheduling is switched off again after one scheduled send, and the normal send
                // icon for the current theme is restored.
                flagScheduledSMS = false;
                sendMessage.setImageBitmap(((BitmapDrawable) ContextCompat.getDrawable(context,
                        ApplicationState.currentTheme.equals("Light") ? R.drawable.send_sms : R.drawable.send_sms_light)).getBitmap());
                if (schedulerSMSPopup.isShowing()) {
                    schedulerSMSPopup.dismiss();
                    changeEmojiKeyboardIcon(iShowSchedulerPopup, R.drawable.scheduler_sms);
                }
            } else {
                Toast.makeText(context, R.string.quick_pop_toast_again_error, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Call opens ACTION_CALL, which needs the CALL_PHONE permission. Mute and unmute write
        // false or true under "notificationFlag" followed by the thread id, so each thread keeps
        // its own setting. Other items go to onOptionsItemSelected.
        boolean flag = true;
        SharedPreferences.Editor edit;
        switch (item.getItemId()) {
            case R.id.PhoneCall:
                if (number != null && !number.equalsIgnoreCase("")) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + number));
                    startActivity(callIntent);
                }
                break;
            case R.id.mute_notification:
                if (thread_id != null) {
                    edit = getPrefs.edit();
                    edit.putBoolean("notificationFlag" + thread_id, false);
                    edit.apply();
                }
                break;
            case R.id.unmute_notification:
                if (thread_id != null) {
                    edit = getPrefs.edit();
                    edit.putBoolean("notificationFlag" + thread_id, true);
                    edit.apply();
                }
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }


    @Override
    public void onDetach() {
        // The draft is saved when the fragment detaches, using the context stored when the view
        // was created.
        super.onDetach();
        saveDraftMessage();
    }

    /**
     * When the app is the default SMS app and both the text and the number are set, the text is
     * inserted as a type 3 draft row with read set to 1. The DraftCache entry for the thread
     * becomes true if a draft was written and false otherwise; Long.valueOf needs a numeric thread
     * id. When the thread opens again, loadDraftandChangeReadStatus reads back the newest draft
     * and deletes it.
     */
    private void saveDraftMessage() {
        boolean flag = false;
        if (ApplicationState.isAppDefault(context.getApplicationContext())) {
            if (eWriteSMStoSend.getText().length() > 0) {
                if (number != null && !number.equalsIgnoreCase("")) {
                    ContentValues cv2 = new ContentValues();
                    cv2.put("thread_id", thread_id);
                    cv2.put("date", System.currentTimeMillis());
                    cv2.put("read", 1);
                    cv2.put("address", number);
                    cv2.put("type", 3);
                    cv2.put("body", eWriteSMStoSend.getText()
                            .toString());
                    context.getApplicationContext().getContentResolver()
                            .insert(Uri.parse("content://sms/inbox"), cv2);

                    flag = true;
                }
            }
        }
        if (thread_id != null && !thread_id.equalsIgnoreCase("")) {
            if (flag)
                DraftCache.getInstance().setDraftState(Long.valueOf(thread_id), true);
            else
                DraftCache.getInstance().setDraftState(Long.valueOf(thread_id), false);
        }

    }

    /**
     * Called from the query handler with the merged cursor; before the adapter exists the cursor
     * is ignored.
     */
    public void setAdapter(Cursor cursor) {
        if (customAdapter != null) {
            // Update the adapter
            customAdapter.changeCursor(cursor);
        }
    }

    private final QuickReplyFragmentListAdapter.OnContentChangedListener mContentChangedListener =
            new QuickReplyFragmentListAdapter.OnContentChangedListener() {
                public void onContentChanged(QuickReplyFragmentListAdapter adapter) {

                }
            };

    @Override
    public void onResume() {
        super.onResume();
        // Three broadcast actions trigger a fresh query of the thread; the incoming-SMS action
        // also cancels the thread's notification, because the message is already on screen.
        IntentFilter filter4 = new IntentFilter(
                "SmsMessage.intent.MAIN");
        mIntentReceiver3 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN);

            }
        };
        context.registerReceiver(mIntentReceiver3, filter4);

        IntentFilter filter5 = new IntentFilter(
                "SMS_Conversation_update");
        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN);

            }
        };
        context.registerReceiver(mIntentReceiver, filter5);


        IntentFilter filter2 = new IntentFilter("SMS_UPDATE_ON_INCOMING_SMS");

        mIntentReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN);
                if (mNotificationManager != null && thread_id != null &&
                        !thread_id.equalsIgnoreCase("")) {
                    mNotificationManager.cancel(Integer
                            .valueOf(thread_id));
                }
            }
        };
        context.registerReceiver(mIntentReceiver2, filter2);


    }

    @Override
    public void onPause() {
        super.onPause();
        // Every receiver registered in onResume is unregistered here; unregistering one that is
        // not registered throws IllegalArgumentException, so the two methods must stay paired.
        context.unregisterReceiver(mIntentReceiver);
        context.unregisterReceiver(mIntentReceiver2);
        context.unregisterReceiver(mIntentReceiver3);
    }

    public String getName() {
        return name;
    }

    public void setName(String nameString) {
        this.name = nameString;
    }

    public String getContactID() {
        return contactID;
    }

    public void setcontactID(String contactIDString) {
        this.contactID = contactIDString;
    }

    /**
     * sendScheduledSMS reads the thread id through this getter.
     */
    public String getThreadId() {
        return thread_id;
    }

    /**
     * Changes which thread the later queries, draft saves and notification cancels use.
     */
    public void setThreadId(String threadId) {
        this.thread_id = threadId;
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    /**
     * Called by the scheduler popup when the user changes the date or time; a null calendar keeps
     * the previous values.
     */
    @Override
    public void onScheduledDateChange(Calendar calendar) {
        if(calendar != null) {
            year = calendar.get(Calendar.YEAR);
            monthOfYear = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }
    }

    /**
     * Called when scheduling is switched on or off. It stores the choice for sendSms and shows the
     * scheduled or normal send icon; "Light" picks the light-theme icons and any other theme picks
     * the alternate ones.
     */
    @Override
    public void onScheduledSelection(boolean flag) {
        flagScheduledSMS = flag;
        if(flag)
            sendMessage.setImageBitmap(((BitmapDrawable) ContextCompat.getDrawable(context,
                    ApplicationState.currentTheme.equals("Light") ? R.drawable.send_scheduled_sms : R.drawable.send_scheduled_sms_light)).getBitmap());
        else
            sendMessage.setImageBitmap(((BitmapDrawable) ContextCompat.getDrawable(context,
                    ApplicationState.currentTheme.equals("Light") ? R.drawable.send_sms : R.drawable.send_sms_light)).getBitmap());
    }


    /**
     * Receives the thread's messages, appends the scheduled messages of the thread
     * and hands the merged cursor to the list adapter
     */
    private final class ThreadListQueryHandler extends AsyncQueryHandler {
        public ThreadListQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            MatrixCursor extras;
            switch (token) {
                case THREAD_LIST_QUERY_TOKEN:
                    extras = new MatrixCursor(new String[]{"_id", "address", "date", "body" , "type", "read", "scheduler_id"});
                    ArrayList<NewSMSVo> scheduledSMS = NewSMSModel.getSMSForThread(thread_id);
                    String date;
                    for(NewSMSVo vo: scheduledSMS) {
                        try {
                            date = String.valueOf(formatDateFull.parse(vo.getFull_date_schedule()).getTime());
                            extras.addRow(new String[]{date, number, date, vo.getSms(), "777", "0", vo.getId()});
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    Cursor[] cursors = {cursor, extras};
                    Cursor extendedCursor = new MergeCursor(cursors);
                    setAdapter(extendedCursor);
                    // getActivity is null once the fragment has detached, and then the
                    // unread-count service is not started.
                    if (getActivity() != null) {
                        Intent i = new Intent(getActivity(),
                                UnreadCountService.class);
                        getActivity().startService(i);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
        }

    }

}
