/*
 * Lets the user compose a scheduled SMS. Recipients are picked as tokens in a contact autocomplete
 * field, the send date and time come from picker dialogs, and a repetition choice shows or hides
 * the end options. The toolbar's add action checks the input and stores the schedule. Picker
 * listeners write both the numeric year/month/day/hour/minute fields and formatted text into
 * TextViews. On save, checkDate reads the numeric fields, while the stored strings are rebuilt by
 * parsing that text back, so the display patterns and the parse patterns must stay in step. A
 * successful save inserts the row through NewSMSModel.AddSMS, links each recipient to the new row
 * id through MessageContact, and then re-arms the alarm through ApplicationState. When several
 * SIMs are enabled, the first add tap opens a SIM popup, and picking a SIM fires the add action
 * again.
 */
package pk.branolia.texter.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Patterns;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ContactsCompletionView;
import pk.branolia.texter.library.ThemeUtils;
import pk.branolia.texter.library.ThreadsLib;
import pk.branolia.texter.listadapter.SimpleSimAdapter;
import pk.branolia.texter.model.MessageContact;
import pk.branolia.texter.model.NewSMSModel;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.vo.Person;

/**
 * Besides being the screen, the activity is the click listener for the date, time, repetition and
 * end-option views, the toolbar menu listener, and the token listener of the recipient field.
 */
@SuppressLint("SimpleDateFormat")
public class NewScheduleSMSActivity extends Activity
        implements View.OnClickListener, Toolbar.OnMenuItemClickListener, TokenCompleteTextView.TokenListener {

    /**
     * These paired string flags are the literal values written into the schedule row by AddSMS.
     * The confirmation flag and its response are always set together from the confirmation
     * checkbox.
     */
    public static String CONFIRMATION_REQUIRED = "1";
    public static String CONFIRMATION_NOT_REQUIRED = "0";
    public static String IS_ACTIVE = "1";
    public static String NOT_ACTIVE = "0";
    public static String NEVER_ENDS_CHECKED = "1";
    public static String NEVER_ENDS_UNCHECKED = "0";
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog. The Activity's managed
     * dialogs call onCreateDialog only the first time an id is shown, so later openings reuse the
     * dialog built then.
     */
    static final int DATE_PICKER_ID = 1111;
    static final int TIME_DIALOG_ID = 1112;
    static final int DATE_PICK_FOR_ENDS = 11;
    /**
     * STATUS_NEW is the status this screen writes for every new schedule.
     */
    public static String STATUS_SENT = "1";
    public static String STATUS_NEW = "0";
    public static String STATUS_REPEATING = "2";
    /**
     * When no confirmation is asked for, the response is stored as YES right away. When the
     * confirmation checkbox is ticked, the response starts as NO.
     */
    public static String CONFIRMATION_RESPONCE_YES = "1";
    public static String CONFIRMATION_RESPONCE_NO = "0";
    public static String CONFIRMATION_RESPONCE_WAITING = "2";
    /**
     * Recipients of the schedule being saved. The list is rebuilt from the completion view's
     * tokens on every add tap and is read by getThreadId and by the loop that stores each contact.
     * Because it is static, every instance of the activity shares it.
     */
    public static ArrayList<Person> contact = new ArrayList<Person>();
    static String playStoreLink = "";

    /**
     * Token field holding the chosen recipients. It is assigned in initializeView and read with
     * getObjects when saving.
     */
    static ContactsCompletionView completionView;
    AdRequest adRequest;
    /**
     * Device contacts loaded by Common.populateContacts. They form the backing data that the
     * adapter filters while the user types.
     */
    ArrayList<Person> people;
    EditText sms;
    FilteredArrayAdapter<Person> adapter;
    LinearLayout layoutEnds;
    CheckBox cConfirmation, cEnds;
    CheckBox cEndsAfter, cEndsOn;
    TextView time, date, repetition, tEndsAfter, tEndsOn;
    RelativeLayout imgSelection, imgDate, imgTime;
    ImageView iEndsAfter, iEndsOn;
    /**
     * The chosen send moment, with month zero-based as in Calendar. checkDate builds the instant
     * it compares against now from these fields, not from the shown text.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    /**
     * Date chosen in the ends-on picker, stored by dateForEndsListener.
     */
    private int endsYear;
    private int endsMonth;
    private int endsDay;
    /**
     * Today's date as yyyy-MM-dd, set by checkDate. The save path also uses it as the fallback
     * value of full_date_schedule when the time or date text fails to parse.
     */
    private String created_on_date = "";
    /**
     * The ends-on date kept as display text in the "EEE, d MMM yyyy" pattern. The save path parses
     * it back with that same pattern before converting it to yyyy-MM-dd.
     */
    private String endsDate = "";
    /**
     * Count used for the ends-after option. The default of 10 matches the "10 iterations" text
     * that setViews shows.
     */
    private int iterations = 10;
    private String neverEnds = "1";
    /**
     * convertDate parses the schedule date after it has been turned into yyyy-MM-dd. convertTime
     * parses the "h:mm am" text that updateTime writes. Its English locale makes the am/pm marker
     * parse regardless of the device language, and SimpleDateFormat matches that marker without
     * regard to case.
     */
    SimpleDateFormat convertDate = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat convertTime = new SimpleDateFormat("hh:mm a",
            Locale.ENGLISH);
    /**
     * Builds the stored full schedule in 24-hour form, so a chosen time of 1:05 pm ends as
     * "yyyy-MM-dd 13:05" for the chosen day.
     */
    SimpleDateFormat formatDateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    String adMsg = "";
    String adTitle = "";
    String adHtml = "";
    String adImageLink = "";
    String adId = "";
    /**
     * Stores the picked start day in the numeric fields, which checkDate uses, and as display
     * text, which the save path parses. Both must describe the same day. Calendar.set with three
     * arguments changes only the date, and only the date is formatted.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            NewScheduleSMSActivity.this.year = year;
            NewScheduleSMSActivity.this.month = monthOfYear;
            NewScheduleSMSActivity.this.day = dayOfMonth;
            Calendar d = Calendar.getInstance();
            d.set(NewScheduleSMSActivity.this.year,
                    NewScheduleSMSActivity.this.month,
                    NewScheduleSMSActivity.this.day);
            // This pattern must stay identical to displayDateFormat in onMenuItemClick, which parses the shown
            // text back. Both use the default locale, so day and month names round-trip.
            DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy");
            String dateSystem = df.format(d.getTime()); // setting application
            // date format
            date.setText(dateSystem);
        }
    };
    /**
     * Same as the start-date listener, but for the end date. The text it writes into endsDate is
     * what gets saved when ends-on is checked.
     */
    private DatePickerDialog.OnDateSetListener dateForEndsListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            NewScheduleSMSActivity.this.endsYear = year;
            NewScheduleSMSActivity.this.endsMonth = monthOfYear;
            NewScheduleSMSActivity.this.endsDay = dayOfMonth;
            Calendar d = Calendar.getInstance();
            d.set(NewScheduleSMSActivity.this.endsYear,
                    NewScheduleSMSActivity.this.endsMonth,
                    NewScheduleSMSActivity.this.endsDay);
            DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy");
            String dateSystem = df.format(d.getTime()); // setting application
            // date format
            endsDate = dateSystem;
            tEndsOn.setText(endsDate);
        }
    };
    /**
     * hourOfDay arrives as 0–23 and is kept in that form for checkDate. updateTime converts only
     * the shown text to 12-hour form.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
            NewScheduleSMSActivity.this.hour = hourOfDay;
            NewScheduleSMSActivity.this.minute = minutes;

            updateTime(NewScheduleSMSActivity.this.hour,
                    NewScheduleSMSActivity.this.minute);
        }
    };
    /**
     * Banner whose pause, resume and destroy calls all check for null first, so the lifecycle
     * methods work whether or not a banner exists.
     */
    AdView adView;
    Toolbar toolbar;
    View menuItemView;
    ApplicationState state;
    /**
     * Stays false until a SIM has been chosen. While it is false and multi-SIM is enabled, the add
     * action opens the SIM popup instead of saving. Nothing in this class sets it back to false,
     * so later taps save directly with the last chosen SIM.
     */
    boolean selected = false;
    /**
     * Single popup reused for the SIM list. windowOpen records whether it is showing, so a second
     * call closes it instead of opening it again.
     */
    ListPopupWindow popupWindow;
    public boolean windowOpen;

    @SuppressLint("ResourceAsColor")
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and all listeners are set up once here through OnCreateStuff, so a return to
        // this screen keeps what was typed.
        super.onCreate(savedInstanceState);
        OnCreateStuff();
    }

    /**
     * Resumes the banner, if there is one, to pair with the pause in onPause.
     */
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @SuppressLint({"ResourceAsColor", "PrivateResource"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void OnCreateStuff() {

        // The theme has to be applied before setContentView so that the inflated layout picks up
        // its styles.
        ThemeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_new_schedule_sms);
        // Google Analytics
        ((ApplicationState) getApplication())
                .getTracker(ApplicationState.TrackerName.APP_TRACKER);
        // The toolbar is configured by hand here: title, colours, and a back icon whose click only
        // finishes the activity.
        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle("Add Scheduled SMS");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(
                R.color.SchedulerToolbarColor));
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        // From Lollipop on, the status bar takes a darker shade of the toolbar colour.
        // setStatusBarColor has an effect only once system-bar backgrounds are enabled and
        // translucent status is cleared, which is why those two flag changes come first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Common.darkenColor(getResources().getColor(
                    R.color.SchedulerToolbarColor)));

        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // The inflated menu holds the action_add item, which drives the whole save through
        // onMenuItemClick.
        toolbar.inflateMenu(R.menu.new_sms_add);

        toolbar.setOnMenuItemClickListener(this);
        // This view of the add item serves as the anchor for the SIM popup.
        menuItemView = findViewById(R.id.action_add);
        state = new ApplicationState();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        prefs.getString("addsPurchase", "0");
        if (!ApplicationState.isPaid && ApplicationState.BOTTOM_ADS
                && ApplicationState.AD_TYPE() == "BOTTOM_ADS") {
        }
        // The defaults are now plus five minutes, so saving without touching the pickers passes
        // checkDate. Calendar.add rolls the other fields over: opened at 23:58, the defaults
        // become 00:03 on the next day, with day, month and year moved along.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, 5);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        // The end date starts on the same day as the default send date.
        endsYear = c.get(Calendar.YEAR);
        endsMonth = c.get(Calendar.MONTH);
        endsDay = c.get(Calendar.DAY_OF_MONTH);
        // initializeView must run before updateTime, because it looks up the time TextView that
        // updateTime writes. updateTime then replaces the time text set by setViews with its own
        // "h:mm am" form, which is the text later parsed on save.
        initializeView();
        updateTime(hour, minute);

    }

    /**
     * Loads adRequest into adView. Both fields must be set before this is called.
     */
    private void initAdView() {
        adView.loadAd(adRequest);

    }

    /**
     * Analytics activity reporting is paired with the start report in onStart.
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
     * Looks up every view, attaches the click listeners, builds the filtering contact adapter and
     * the token field, and finally fills in the initial texts through setViews.
     */
    @SuppressLint("ResourceAsColor")
    private void initializeView() {
        // setting variables
        iEndsAfter = (ImageView) findViewById(R.id.iEndsAfter);
        iEndsOn = (ImageView) findViewById(R.id.iEndsOn);
        time = (TextView) findViewById(R.id.tTime);
        date = (TextView) findViewById(R.id.tDate);
        tEndsAfter = (TextView) findViewById(R.id.tEndsAfter);
        tEndsOn = (TextView) findViewById(R.id.tEndsOn);
        repetition = (TextView) findViewById(R.id.tSelection);
        imgSelection = (RelativeLayout) findViewById(R.id.lLayoutField1);
        imgTime = (RelativeLayout) findViewById(R.id.lLayoutField2);
        imgDate = (RelativeLayout) findViewById(R.id.lLayoutField3);
        layoutEnds = (LinearLayout) findViewById(R.id.lLayoutEndsField);

        sms = (EditText) findViewById(R.id.eTextMessage);
        // for check boxes
        cConfirmation = (CheckBox) findViewById(R.id.cConfirmation);
        cEndsAfter = (CheckBox) findViewById(R.id.chEndsAfter);
        cEndsOn = (CheckBox) findViewById(R.id.chEndsOn);
        cEnds = (CheckBox) findViewById(R.id.chEnds);

        // Created once here and reused by every SIM selection.
        popupWindow = new ListPopupWindow(this);

        // The shared static list is emptied here, so each new screen starts without
        // recipients.
        contact = new ArrayList<Person>();
        // The onClick switch maps lLayoutField1 (imgSelection) to the date picker and
        // lLayoutField3 (imgDate) to the repetition list, so each view opens what the switch
        // assigns to its id, not what its field name suggests.
        imgSelection.setOnClickListener(this);
        imgDate.setOnClickListener(this);
        imgTime.setOnClickListener(this);
        iEndsAfter.setOnClickListener(this);
        iEndsOn.setOnClickListener(this);
        tEndsAfter.setOnClickListener(this);
        tEndsOn.setOnClickListener(this);

        people = new ArrayList<Person>();
        // Contacts are loaded once each time the screen is created. Contacts added afterwards do
        // not appear until the activity is created again.
        people = Common.populateContacts(getApplicationContext());

        // The anonymous adapter overrides three things: which contacts survive filtering, how each
        // suggestion row is drawn, and what token typed text becomes when it matches no contact.
        adapter = new FilteredArrayAdapter<Person>(this,
                R.layout.row_list_contact_fragment, R.id.tName, people) {
            @Override
            @SuppressLint("DefaultLocale")
            protected boolean keepObject(Person obj, String mask) {
                // Splits the lowercased name and number on "=>", commas or whitespace, with any
                // spaces around them, and keeps the person if any piece starts with the lowercased
                // mask. For "Ann Lee" and the mask "le", the pieces are "ann" and "lee", and "lee"
                // matches.
                boolean matched = true;
                String s = mask.toLowerCase();
                String[] names = obj.getName().toLowerCase()
                        .split("\\s*(=>|,|\\s)\\s*");
                String[] numbers = obj.getNumber().toLowerCase()
                        .split("\\s*(=>|,|\\s)\\s*");
                for (String nameString : names) {
                    if (nameString.startsWith(s))
                        return matched;
                }
                for (String numberString : numbers) {
                    if (numberString.startsWith(s))
                        return matched;
                }

                // As a last check, the whole lowercased name or number is tested against the mask.
                return obj.getName().toLowerCase().startsWith(s)
                        || obj.getNumber().toLowerCase().startsWith(s);
            }

            @SuppressWarnings("deprecation")
            @SuppressLint("InflateParams")
            @Override
            protected View getViewFromActivity(int position, View convertView,
                    ViewGroup parent) {

                // A fresh row is inflated only when no recycled view is passed in. The holder,
                // however, is rebuilt and re-tagged on every call.
                View row = convertView;

                if (row == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    row = inflater.inflate(R.layout.row_list_contact_fragment,
                            parent, false);
                }
                Holder holder = new Holder();
                holder.name = (TextView) row.findViewById(R.id.tName);
                holder.number = (TextView) row.findViewById(R.id.tNumber);
                holder.userIcon = (ImageView) row.findViewById(R.id.userIcon);

                row.setTag(holder);

                Person person = getItem(position);

                // "NoName" marks a person created from typed text by checkObjectForNumber. Such
                // rows show "Add Number" instead of a name.
                if (person.getName() != null) {
                    if (!person.getName().equalsIgnoreCase("NoName"))
                        holder.name.setText(person.getName());
                    else
                        holder.name.setText("Add Number");
                }
                if (person.getNumber() != null) {
                    holder.number.setText(person.getNumber());
                }
                Bitmap bitmap = null;
                String id;
                // A photo is looked up only for people with a contact id. Long.valueOf requires
                // that id to be numeric text.
                if (person.getId() == null) {
                    id = "";
                } else {
                    id = person.getId();
                }
                if (!id.equals("")) {
                    id = person.getId();
                    long con_id = Long.valueOf(id);
                    InputStream photo_stream = Common.openPhoto(con_id,
                            NewScheduleSMSActivity.this);
                    if (photo_stream != null) {
                        BufferedInputStream buf = new BufferedInputStream(
                                photo_stream);
                        bitmap = BitmapFactory.decodeStream(buf);
                    }
                }
                // Without a decoded photo, the shared default contact image is used.
                if (bitmap == null)
                    bitmap = ApplicationState.sDefaultContactImage;
                // Typed numbers take the fixed palette entry 7. Contacts without an id take a
                // colour keyed on the thread id, which is looked up or created for that number.
                // Contacts with an id take a colour keyed on that id.
                int color;
                if (person.getName().equalsIgnoreCase("NoName"))
                    color = ApplicationState.threadColorsArray.get(7);
                else if (id.equalsIgnoreCase(""))
                    color = Common.getThemeColor(person.getNumber(), null, String.valueOf(ThreadsLib.
                            getOrCreateThreadId(NewScheduleSMSActivity.this,person.getNumber())), NewScheduleSMSActivity.this);
                else
                    color = Common.getThemeColor(person.getNumber(), id, null, NewScheduleSMSActivity.this);
                // Draws the image over a same-sized canvas filled with the chosen colour, so any
                // transparent parts show that colour. The result is then resized for the row.
                Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                        bitmap.getHeight(), bitmap.getConfig());
                Canvas canvas = new Canvas(newBitmap);
                canvas.drawColor(color);
                canvas.drawBitmap(bitmap, 0, 0, null);
                bitmap = Common.getImageResize(newBitmap,
                        NewScheduleSMSActivity.this);
                holder.userIcon.setImageBitmap(bitmap);
                return row;
            }

            @Override
            protected Person checkObjectForNumber(String mask) {
                NumberModel nm = new NumberModel(getApplicationContext());
                if (nm.stringCheck(mask))
                    return null;
                return new Person("NoName", mask, "", "");
            }

        };

        completionView = (ContactsCompletionView) findViewById(R.id.addContactCompletionView);

        // The token field gets the adapter and this activity as its listener. With best guess
        // turned off, committing typed text does not automatically take the first suggestion.
        completionView.setAdapter(adapter);
        completionView.setTokenListener(this);
        completionView.setVisibility(View.VISIBLE);
        completionView.setTextColor(Color.WHITE);
        completionView.performBestGuess(false);
        completionView.allowCollapse(true);
        // hide the toolbar while the text selection bar is shown
        sms.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            // Returning true from onCreateActionMode lets the selection bar start, and the toolbar
            // is hidden while it shows. onDestroyActionMode brings the toolbar back.
            // onActionItemClicked returns false, leaving the standard copy and paste items to
            // their default handling.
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
        // While a finger is down on the message box, the parent is asked not to intercept touches,
        // so drags scroll the text rather than the enclosing container. On ACTION_UP, interception
        // is allowed again. Returning false keeps the EditText's own touch handling.
        sms.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.eTextMessage) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    // Masking with ACTION_MASK removes the pointer-index bits, so a multi-touch
                    // event still compares as its basic action.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }
                return false;
            }
        });
        // Same scroll hand-off as for the message box, applied to the token field without checking
        // the view id.
        completionView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.getParent().requestDisallowInterceptTouchEvent(true);

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                }
                return false;
            }
        });
        setViews();// setting initial values to the textviews

    }

    @SuppressLint("SimpleDateFormat")
    private void setViews() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, 5);
        DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy");
        String dateSystem = df.format(c.getTime()); // setting application

        // date format
        DateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        String timeSystem = timeFormat.format(c.getTime()); // setting application
        // time format

        endsDate = dateSystem;
        tEndsOn.setText(dateSystem);
        // Matches the default iterations value of 10.
        tEndsAfter.setText("10 iterations");
        time.setText(timeSystem);
        date.setText(dateSystem);
    }

    /**
     * The start date and the end date go through showDialog, which builds them in onCreateDialog.
     * The repetition and ends-after choices are built fresh on each tap.
     */
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.iEndsAfter:
            showEndsIterationDialog();
            break;

        case R.id.iEndsOn:
            showDialog(DATE_PICK_FOR_ENDS);
            break;

        case R.id.lLayoutField1:
            showDialog(DATE_PICKER_ID);
            break;

        case R.id.lLayoutField2:
            showDialog(TIME_DIALOG_ID);
            break;

        case R.id.lLayoutField3:
            showRepetitionDialog(getApplicationContext());
            break;

        case R.id.tEndsAfter:
            showEndsIterationDialog();
            break;

        case R.id.tEndsOn:
            showDialog(DATE_PICK_FOR_ENDS);
            break;
        }
    }

    private boolean validPhone(String phone) {
        // Patterns.PHONE must match the whole string, because matches() needs a full match, unlike
        // find().
        Pattern pattern = Patterns.PHONE;
        return pattern.matcher(phone).matches();
    }

    /**
     * Both date ids build a DatePickerDialog seeded with the start date and choose their listener
     * by id. The time dialog runs in 12-hour mode because of the false argument. Any other id
     * returns null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case DATE_PICKER_ID:
        case DATE_PICK_FOR_ENDS:
            dialog = new DatePickerDialog(this,
                    id == DATE_PICK_FOR_ENDS ? dateForEndsListener
                            : pickerListener, year, month, day);
            break;
        case TIME_DIALOG_ID:
            dialog = new TimePickerDialog(this, timePickerListener, hour,
                    minute, false);
            break;
        }
        return dialog;
    }

    /**
     * Zero-pads values below 10, so 7 gives "07" while 12 stays "12".
     */
    private static String utilTime(int value) {
        return (value < 10) ? "0" + String.valueOf(value) : String
                .valueOf(value);
    }

    /**
     * Turns a 0–23 hour into 12-hour text with a lowercase marker: 0 becomes 12 am, 9 stays 9 am,
     * 12 becomes 12 pm, and 13 becomes 1 pm. Minutes below 10 get a leading zero, so 13:05 shows
     * as "1:05 pm". The hour is not padded; convertTime still parses one digit.
     */
    private void updateTime(int hours, int mins) {

        String timeSet;

        if (hours > 12) {
            hours -= 12;
            timeSet = "pm";
        } else if (hours == 0) {
            hours += 12;
            timeSet = "am";
        } else if (hours == 12) {
            timeSet = "pm";
        } else {
            timeSet = "am";
        }

        String minutes;
        if (mins < 10)
            minutes = "0" + mins;
        else
            minutes = String.valueOf(mins);

        String aTime = new StringBuilder().append(hours).append(':')
                .append(minutes).append(" ").append(timeSet).toString();
        time.setText(aTime);
    }

    /**
     * The index of the chosen item follows the order of the items array, and the chosen label is
     * the repetition text that gets stored. NEVER hides the end options and makes that layout
     * non-clickable. The save path reads the end checkboxes only while the layout is clickable, so
     * visibility and clickability must change together.
     */
    public void showRepetitionDialog(Context context) { // selection dialog

        CharSequence[] items = { "NEVER", "HOURLY", "DAILY", "WEEKLY",
                "MONTHLY", "YEARLY" };

        AlertDialog.Builder builder;
        // From Lollipop on, the list uses the light Material alert theme; earlier versions use the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Repetition");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {

                    repetition.setText("NEVER");
                    layoutEnds.setVisibility(View.GONE);
                    layoutEnds.setClickable(false);
                    cConfirmation.setEnabled(true);
                } else if (item == 1) {

                    repetition.setText("HOURLY");
                    layoutEnds.setVisibility(View.VISIBLE);
                    layoutEnds.setClickable(true);
                    cConfirmation.setEnabled(true);
                } else if (item == 2) {

                    repetition.setText("DAILY");
                    layoutEnds.setVisibility(View.VISIBLE);
                    layoutEnds.setClickable(true);
                    cConfirmation.setEnabled(true);
                } else if (item == 3) {

                    repetition.setText("WEEKLY");
                    layoutEnds.setVisibility(View.VISIBLE);
                    layoutEnds.setClickable(true);
                    cConfirmation.setEnabled(true);
                } else if (item == 4) {

                    repetition.setText("MONTHLY");
                    layoutEnds.setVisibility(View.VISIBLE);
                    layoutEnds.setClickable(true);
                    cConfirmation.setEnabled(true);
                } else {

                    repetition.setText("YEARLY");
                    layoutEnds.setVisibility(View.VISIBLE);
                    layoutEnds.setClickable(true);
                    cConfirmation.setEnabled(true);
                }
            }
        }).setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reuses a generic single-field layout, retitled for this use. The field takes digits only and
     * is pre-filled with the current iterations value.
     */
    public void showEndsIterationDialog() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.add_backup_name, null);
        AlertDialog alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(this,
                    android.R.style.Theme_Material_Light_Dialog_Alert).create();
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this).create();
        }
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setCancelable(true);
        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
        userInput
                .setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
        TextView title = (TextView) promptsView.findViewById(R.id.mms_design_audio_duration);
        title.setText("Enter the iteration");
        userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is forced open for the numeric entry. Both buttons toggle it again
        // with HIDE_IMPLICIT_ONLY when pressed.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);

        userInput.setText("" + iterations);
        alertDialogBuilder.setButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // get user input and set it to result
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                // Empty input leaves iterations and the label unchanged, and the button still
                // closes the dialog. Integer.valueOf throws for digits beyond the int range.
                if (userInput.getText().length() > 0) {
                    iterations = Integer
                            .valueOf(userInput.getText().toString());
                    tEndsAfter.setText(String.valueOf(iterations)
                            + " iterations");
                    dialog.dismiss();
                }
            }
        });
        // Cancel only rewrites the label from the current value, so an unsaved edit has no effect.
        alertDialogBuilder.setButton2("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                tEndsAfter.setText(String.valueOf(iterations) + " iterations");

            }
        });
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.show();

    }

    /**
     * Builds the scheduled instant from the numeric fields. The five-argument set keeps the
     * seconds of the current moment. The method returns true only when that instant is strictly
     * later than now, and in that case it also sets created_on_date to today. Example: a schedule
     * of 10:05 is rejected when the clock reads 10:05:30 and accepted at 10:04:59.
     */
    private boolean checkDate() {
        Calendar d = Calendar.getInstance();
        d.set(year, month, day, hour, minute);
        Date dateScheduled = d.getTime();
        Calendar c = Calendar.getInstance();
        Date dateNow = c.getTime();
        if (dateNow.before(dateScheduled)) {

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String timeSystem = dateFormat.format(dateNow.getTime()); // setting
            // application
            // date format
            created_on_date = timeSystem;
            return true;
        }
        return false;
    }


    @SuppressWarnings("deprecation")
    public void onRadioButtonClicked(View view) {
        switch (view.getId()) {
        case R.id.chEndsAfter:
            tEndsAfter.setText(String.valueOf(iterations) + " iterations");
            cEndsAfter.setChecked(true);
            cEnds.setChecked(false);
            cEndsOn.setChecked(false);
            break;
        case R.id.chEndsOn:
            cEndsAfter.setChecked(false);
            cEnds.setChecked(false);
            cEndsOn.setChecked(true);
            break;
        case R.id.chEnds:
            neverEnds = "1";
            cEndsAfter.setChecked(false);
            cEndsOn.setChecked(false);
            cEnds.setChecked(true);
            break;
        }
    }


    /**
     * Without multi-SIM, this marks the SIM as chosen and taps the add item in code, so the save
     * runs. With multi-SIM, each call toggles the popup. Picking a row stores its position as
     * ApplicationState.selectedSim and taps add again, and that second pass saves because selected
     * is now true. ListPopupWindow.setWidth takes pixels.
     */
    private void ShowSimSelectionView(View anchor, Context context,
                                      boolean removeAd) {
        if (!ApplicationState.isMultiSimEnabled) {
            selected = true;
            toolbar.findViewById(R.id.action_add).callOnClick();
        } else {
            if (windowOpen) {
                popupWindow.dismiss();
                windowOpen = false;
            } else {
                SimpleSimAdapter adapter = new SimpleSimAdapter(context, false);

                popupWindow.setAnchorView(anchor);
                popupWindow.setAdapter(adapter);
                popupWindow.setWidth(150);

                popupWindow
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                selected = true;
                                ApplicationState.selectedSim = position;
                                if (ApplicationState.isMultiSimEnabled) {
                                }
                                popupWindow.dismiss();
                                toolbar.findViewById(R.id.action_add)
                                        .callOnClick();
                            }
                        });

                popupWindow.show();
                windowOpen = true;
            }

        }

    }

    void test() {
        if ("".length() > 0 && contact.size() > 0)
            if (!selected) {
                ShowSimSelectionView(menuItemView, this, false);
            }
    }

    /**
     * Row view references kept as the row's tag.
     */
    private class Holder {
        public TextView name;
        public TextView number;
        public ImageView userIcon;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_add:
            // Every token is cast to Person, which holds because both the adapter and
            // checkObjectForNumber produce Person objects.
            List<Object> people = completionView.getObjects();
            contact = new ArrayList<Person>();
            for (int i = 0; i < people.size(); i++) {
                Person p;
                Object con = people.get(i);
                p = (Person) con;
                contact.add(p);
            }
            if (sms.getText().toString().length() > 0 && contact.size() > 0) {
                if (ApplicationState.isMultiSimEnabled) {
                    if (!selected) {
                        ShowSimSelectionView(menuItemView, this, false);
                    } else {
                        new NumberModel(getApplicationContext());
                        NewSMSModel nsm = new NewSMSModel(
                                getApplicationContext());
                        String message, ends;
                        // isActive is always IS_ACTIVE for a newly added schedule.
                        String scheduleDate, scheduleTime, confirm, status, recieved, isActive = IS_ACTIVE, ends_on, ends_after, scheduled_on, repition, failed, confirm_response;
                        // for hour full date
                        String full_date_schedule;

                        message = sms.getText().toString();
                        scheduleDate = date.getText().toString();
                        // checkDate must run before full_date_schedule is first assigned, because
                        // that assignment reads the created_on_date it sets.
                        if (checkDate()) {// check if the schedule date/time is
                            // greater than the current date/time.
                            Calendar cal = Calendar.getInstance();
                            SimpleDateFormat displayDateFormat = new SimpleDateFormat(
                                    "EEE, d MMM yyyy");
                            SimpleDateFormat convert = new SimpleDateFormat(
                                    "yyyy-MM-dd");
                            if (message.length() > 0 && contact.size() > 0) {
                                Date d;
                                // Unchecked gives confirm "0" with response "1"; checked gives
                                // confirm "1" with response "0".
                                confirm = CONFIRMATION_NOT_REQUIRED;
                                confirm_response = CONFIRMATION_RESPONCE_YES;
                                if (cConfirmation.isChecked()) {
                                    confirm = CONFIRMATION_REQUIRED;
                                    confirm_response = CONFIRMATION_RESPONCE_NO;
                                }

                                // determining ends_on, ends_after,

                                ends = NEVER_ENDS_UNCHECKED;
                                // The defaults mean no end setting. The checkboxes are read only
                                // while repetition is not NEVER, and the first checked one among
                                // never-ends, ends-after and ends-on wins. If none is checked, the
                                // defaults stay.
                                ends_on = "";
                                ends_after = "0";
                                if (layoutEnds.isClickable()) {
                                    if (cEnds.isChecked())
                                        ends = NEVER_ENDS_CHECKED;
                                    else if (cEndsAfter.isChecked())
                                        ends_after = String.valueOf(iterations);
                                    else if (cEndsOn.isChecked()) {
                                        try {
                                            ends_on = endsDate;
                                            // The end date is turned from display text into
                                            // yyyy-MM-dd. If parsing fails, ends_on falls back to
                                            // empty, the same as having no end date.
                                            cal.setTime(displayDateFormat.parse(ends_on));
                                            d = cal.getTime();
                                            ends_on = convert.format(d);
                                        } catch (ParseException e) {
                                            ends_on = "";
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                try {
                                    // Turns the shown "EEE, d MMM yyyy" date into yyyy-MM-dd. If
                                    // this parse fails, scheduleDate keeps the display text, and the
                                    // convertDate parse below then fails as well.
                                    cal.setTime(displayDateFormat.parse(scheduleDate));
                                    d = cal.getTime();
                                    scheduleDate = convert.format(d);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // The time is the "h:mm am" text written by updateTime, and it is
                                // stored both as the schedule time and as the second time argument
                                // of AddSMS.
                                scheduleTime = time.getText().toString();

                                Calendar call = Calendar.getInstance();
                                // If either parse fails, full_date_schedule stays as today's
                                // yyyy-MM-dd with no time part.
                                full_date_schedule = created_on_date;
                                try {
                                    // The hour and minute come from the parsed time, which falls
                                    // on the epoch day, and the date parts come from the converted
                                    // date. They are then joined with the seconds set to zero, so
                                    // "1:05 pm" on the chosen day becomes "yyyy-MM-dd 13:05". The
                                    // local variables shadow the fields, leaving the fields
                                    // untouched.
                                    Date dTime = convertTime.parse(scheduleTime);
                                    Date dDate = convertDate.parse(scheduleDate);
                                    call.setTime(dTime);
                                    int hour = call.get(Calendar.HOUR_OF_DAY);
                                    int minute = call.get(Calendar.MINUTE);
                                    call.setTime(dDate);
                                    int year = call.get(Calendar.YEAR);
                                    int month = call.get(Calendar.MONTH);
                                    int day = call.get(Calendar.DAY_OF_MONTH);
                                    call.set(year, month, day, hour, minute, 0);
                                    full_date_schedule = formatDateFull.format(call
                                            .getTime());// format like 2014-01-01
                                    // 00:00
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                status = STATUS_NEW;
                                // The received value is the current epoch time in milliseconds, as
                                // text.
                                recieved = String.valueOf(System
                                        .currentTimeMillis());
                                scheduled_on = scheduleDate;

                                failed = "" + "0";
                                repition = repetition.getText().toString();
                                // One thread covers all recipient numbers together. Null (no
                                // usable number) or "-1" aborts the save with an error toast.
                                // Returning true consumes the tap and keeps the screen open with
                                // its input.
                                String thread_id = getThreadId();
                                if (thread_id == null || thread_id.equalsIgnoreCase("-1")) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Error, please try again later.",
                                            Toast.LENGTH_LONG).show();
                                    return true;
                                }
                                // When AddSMS reports success, getLastInsertedId supplies the new
                                // row id, and each recipient is stored against it. The alarm is
                                // re-armed only after those rows exist, so the new schedule is
                                // seen, and then the screen closes.
                                if (nsm.AddSMS(message, scheduleDate, scheduleTime, confirm,
                                        status, recieved, isActive,
                                        scheduled_on, scheduleTime, ends, ends_on,
                                        ends_after, failed, repition, "0",
                                        confirm_response, full_date_schedule,
                                        thread_id, String.valueOf(ApplicationState.selectedSim))) {
                                    String id = nsm.getLastInsertedId();
                                    MessageContact mc = new MessageContact(
                                            getApplicationContext());
                                    for (int i = 0; i < contact.size(); i++) {
                                        Person con = contact.get(i);
                                        mc.AddContactForSMS(id, con.getId(),
                                                con.getName(), con.getNumber());
                                    }
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "New Scheduled SMS added successfully",
                                            (Toast.LENGTH_LONG)).show();
                                    ApplicationState.setAlarmAfterDatabaseCheck();
                                    finish();
                                } else {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Error, please try again later.",
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                if (contact.size() == 0) {
                                    Toast.makeText(getApplicationContext(),
                                            "Enter the recepient number",
                                            (Toast.LENGTH_LONG)).show();
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "Message is empty, please enter some text",
                                            (Toast.LENGTH_LONG)).show();
                                }
                            }
                        } else {
                            // The chosen moment is not later than now, so nothing is stored.
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Scheduled time must be greater than current time",
                                    (Toast.LENGTH_LONG)).show();
                        }
                    }
                } else {
                    // Single-SIM path. It saves with whatever ApplicationState.selectedSim already
                    // holds.
                    new NumberModel(getApplicationContext());
                    NewSMSModel nsm = new NewSMSModel(getApplicationContext());
                    String message, ends;
                    String scheduleDate, scheduleTime, confirm, status, recieved, isActive = IS_ACTIVE, ends_on, ends_after, scheduled_on, repition, failed, confirm_response;
                    String full_date_schedule;// for hour full date

                    message = sms.getText().toString();
                    scheduleDate = date.getText().toString();
                    // Same future-time check as the multi-SIM branch. It also fills
                    // created_on_date, which is the fallback for full_date_schedule.
                    if (checkDate()) {// check if the schedule date/time is greater
                        // than the current date/time.

                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat displayDateFormat = new SimpleDateFormat(
                                "EEE, d MMM yyyy");
                        SimpleDateFormat convert = new SimpleDateFormat(
                                "yyyy-MM-dd");

                        if (message.length() > 0 && contact.size() > 0) {
                            Date d;
                            confirm = CONFIRMATION_NOT_REQUIRED;
                            confirm_response = CONFIRMATION_RESPONCE_YES;
                            if (cConfirmation.isChecked()) {
                                confirm = CONFIRMATION_REQUIRED;
                                confirm_response = CONFIRMATION_RESPONCE_NO;
                            }

                            // determining ends_on, ends_after,
                            ends = NEVER_ENDS_UNCHECKED;
                            ends_on = "";
                            ends_after = "0";
                            // End options are read only while the ends layout is clickable, that
                            // is, when repetition is not NEVER.
                            if (layoutEnds.isClickable()) {
                                if (cEnds.isChecked()) {
                                    ends = NEVER_ENDS_CHECKED;
                                } else if (cEndsAfter.isChecked()) {
                                    ends_after = String.valueOf(iterations);
                                } else if (cEndsOn.isChecked()) {
                                    try {
                                        ends_on = endsDate;
                                        cal.setTime(displayDateFormat.parse(ends_on));
                                        d = cal.getTime();
                                        ends_on = convert.format(d);
                                    } catch (ParseException e) {
                                        ends_on = "";
                                        e.printStackTrace();
                                    }
                                }
                            }

                            try {
                                // A parse failure here leaves scheduleDate as display text. The
                                // convertDate parse below then fails too, and full_date_schedule
                                // keeps its fallback.
                                cal.setTime(displayDateFormat.parse(scheduleDate));
                                d = cal.getTime();
                                scheduleDate = convert.format(d);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            scheduleTime = time.getText().toString();
                            Calendar call = Calendar.getInstance();
                            full_date_schedule = created_on_date;
                            try {
                                Date dTime = convertTime.parse(scheduleTime);
                                Date dDate = convertDate.parse(scheduleDate);
                                call.setTime(dTime);
                                int hour = call.get(Calendar.HOUR_OF_DAY);
                                int minute = call.get(Calendar.MINUTE);
                                call.setTime(dDate);
                                int year = call.get(Calendar.YEAR);
                                int month = call.get(Calendar.MONTH);
                                int day = call.get(Calendar.DAY_OF_MONTH);
                                call.set(year, month, day, hour, minute, 0);
                                full_date_schedule = formatDateFull.format(call
                                        .getTime());// format like 2014-01-01 00:00
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            status = STATUS_NEW;
                            recieved = String.valueOf(System
                                    .currentTimeMillis());
                            scheduled_on = scheduleDate;

                            failed = "" + "0";
                            repition = repetition.getText().toString();
                            // The thread is shared by all distinct recipient numbers.
                            String thread_id = getThreadId(); // null or -1 on error
                            if (thread_id == null || thread_id.equalsIgnoreCase("-1")) {
                                Toast.makeText(
                                        getApplicationContext(),
                                        "Error, please try again later.",
                                        Toast.LENGTH_LONG).show();
                                return true;
                            }

                            // Same insert, link and alarm sequence as the multi-SIM branch. The
                            // last inserted id must be read right after AddSMS succeeds.
                            if (nsm.AddSMS(message, scheduleDate, scheduleTime, confirm,
                                    status, recieved, isActive, scheduled_on,
                                    scheduleTime, ends, ends_on, ends_after, failed,
                                    repition, "0", confirm_response,
                                    full_date_schedule, thread_id, String.valueOf(ApplicationState.selectedSim))) {
                                String id = nsm.getLastInsertedId();

                                MessageContact mc = new MessageContact(
                                        getApplicationContext());
                                for (int i = 0; i < contact.size(); i++) {
                                    Person con = contact.get(i);
                                    mc.AddContactForSMS(id, con.getId(),
                                            con.getName(), con.getNumber());
                                }
                                Toast.makeText(getApplicationContext(),
                                        "New Scheduled SMS added successfully",
                                        (Toast.LENGTH_LONG)).show();
                                ApplicationState.setAlarmAfterDatabaseCheck();
                                finish();
                            } else {
                                Toast.makeText(
                                        getApplicationContext(),
                                        "Error, please try again later.",
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if (contact.size() == 0) {
                                Toast.makeText(getApplicationContext(),
                                        "Enter the recepient number",
                                        (Toast.LENGTH_LONG)).show();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "Message is empty, please enter some text",
                                        (Toast.LENGTH_LONG)).show();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Scheduled time must be greater than current time",
                                (Toast.LENGTH_LONG)).show();
                    }
                }
            } else {
                // An empty recipient list is checked first, so a tap with no recipients and no
                // text reports the missing recipient.
                if (contact.size() == 0) {
                    Toast.makeText(getApplicationContext(),
                            "Enter the recepient number", (Toast.LENGTH_LONG))
                            .show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Message is empty, please enter some text",
                            (Toast.LENGTH_LONG)).show();
                }
            }

            return true;

        // Any other menu item goes to the Activity's standard options handling.
        default:
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Collects the non-empty recipient numbers into a HashSet, so duplicates count once: two
     * tokens with the same number give a one-element set. The thread id for that set is looked up
     * or created and returned as text. The method returns null when no token has a usable number.
     */
    private String getThreadId() {
        Set<String> numbers = new HashSet<>();
        for(int i = 0; i < contact.size(); i++){
            if(contact.get(i).getNumber() != null && !contact.get(i).getNumber().equalsIgnoreCase(""))
            numbers.add(contact.get(i).getNumber());
        }
        if (numbers.size() > 0)
            return String.valueOf(ThreadsLib.getOrCreateThreadId(getApplicationContext(), numbers));
        return null;
    }


    /**
     * Token changes need no handling here, because recipients are read from getObjects when
     * saving.
     */
    @Override
    public void onTokenAdded(Object token) {


    }

    @Override
    public void onTokenRemoved(Object token) {


    }

    /**
     * Releases the banner, if one exists, when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (adView != null)
            adView.destroy();
    }

    /**
     * Pauses the banner, if one exists, while the activity is in the background.
     */
    @Override
    protected void onPause() {

        super.onPause();
        if (adView != null)
            adView.pause();
    }

}
