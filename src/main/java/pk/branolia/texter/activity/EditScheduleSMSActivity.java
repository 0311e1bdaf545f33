/*
 * Loads one scheduled SMS from the launching intent's extras into an edit form, lets the user
 * change its recipients, text, date, time, repetition, end condition and confirmation flag, and
 * writes the result back through NewSMSModel when the toolbar add action is tapped. onCreate hands
 * off to OnCreateStuff, which reads the extras, builds the contact autocomplete, and then calls
 * setNames, setViews and setTextViewText in that order. The date and time pickers, the repetition
 * dialog and the iteration dialog all write into shared fields (year, month, day, hour, minute,
 * endsDate, iterations) and into the visible TextViews. The save path reads those TextViews back.
 * A schedule opened with the "sent" intent is stored as a new row, and any other intent updates
 * the row with the given id. Either way the recipient rows are then rewritten and
 * ApplicationState.setAlarmAfterDatabaseCheck is called.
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.tokenautocomplete.FilteredArrayAdapter;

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
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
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
import pk.branolia.texter.model.SentModel;
import pk.branolia.texter.vo.Person;

/**
 * Serves as its own click listener for the form rows and end-option icons, and as the toolbar's
 * menu listener for the save action.
 */
@SuppressLint({ "SimpleDateFormat", "ResourceAsColor" })
public class EditScheduleSMSActivity extends Activity implements
		View.OnClickListener,
		AdapterView.OnItemSelectedListener, Toolbar.OnMenuItemClickListener {

	// Ids passed to showDialog and matched in onCreateDialog, which builds the schedule time
	// picker, the schedule date picker and the end-date picker.
	static final int DATE_PICKER_ID = 1111;
	static final int DATE_PICK_FOR_ENDS = 11;
	static final int TIME_DIALOG_ID = 1112;
	// Static, so it is shared by every instance of this activity and is reassigned on each create.
	static ContactsCompletionView completionView;
	TextView repetition;
	ImageView iEndsAfter, iEndsOn;
	TextView tEndsAfter, tEndsOn;
	CheckBox cEnds, cEndsAfter, cEndsOn;
	RadioButton rBEnds;
	ApplicationState state;
	TextView time;
	TextView date;
	RelativeLayout imgSelection;
	RelativeLayout imgTime;
	RelativeLayout imgDate;
	LinearLayout layoutEnds;
	EditText sms;
	CheckBox cConfirmation;
	// Static recipient list. It is reset on create, filled from the database in setNames, and
	// rebuilt from the autocomplete tokens on each save tap before being written.
	public static ArrayList<Person> contact = new ArrayList<Person>();
	// These string codes are passed straight into AddSMS and EditSMS, so their "0"/"1"/"2" values
	// are what the stored row holds.
	public static String CONFIRMATION_REQUIRED = "1";
	public static String CONFIRMATION_NOT_REQUIRED = "0";
	public static String IS_ACTIVE = "1";
	public static String NOT_ACTIVE = "0";
	public static String NEVER_ENDS_CHECKED = "1";
	public static String NEVER_ENDS_UNCHECKED = "0";
	public static String STATUS_SENT = "1";
	public static String STATUS_NEW = "0";
	public static String STATUS_REPEATING = "2";
	public static String CONFIRMATION_RESPONCE_YES = "1";
	public static String CONFIRMATION_RESPONCE_NO = "0";
	public static String CONFIRMATION_RESPONCE_WAITING = "2";
	AdView adView;
	AdRequest adRequest;
	static String playStoreLink = "";
	// Schedule date seeded from the extras or the date picker. The month is 0-based as Calendar
	// returns it, and the pickers are opened with these values.
	private int year;
	private int month;
	private int day;
	private int endsYear;
	private int endsMonth;
	private int endsDay;
	// Holds a yyyy-MM-dd day. checkDate overwrites it with today's date when a schedule passes the
	// future-time check, and the save path uses it as the fallback for full_date_schedule.
	private String created_on_date = "";
	// Arrives as yyyy-MM-dd from the extras, but setTextViewText and the end-date picker leave it
	// in the "EEE, d MMM yyyy" display form, which is the form the save path parses back.
	private String endsDate = "";
	// Count for the "ends after" option. setViews forces it to 10 when the schedule never ends or
	// ends on a date.
	private int iterations = 0;
	// "1" means never ends. setViews reads it from the extras, and only the chEnds radio handler
	// sets it back to "1".
	private String neverEnds = "1";
	private String id = "";
	private int hour;
	private int minute;
	String repeat = "";
	String next_date;
	String next_time;
	String createdDate = "";
	String createdTime = "";
	String createdOnFullDate = "";
	// Storage format for the day part of a schedule.
	SimpleDateFormat convertDate = new SimpleDateFormat("yyyy-MM-dd");
	// Format of the time TextView. It is pinned to English so the am/pm marker parses the same way
	// on any device locale.
	SimpleDateFormat convertTime = new SimpleDateFormat("hh:mm a",Locale.ENGLISH);
	// Combined schedule instant built on save and parsed by checkDate.
	SimpleDateFormat formatDateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	// Display format shown in the date TextView and the ends-on label.
	DateFormat df = new SimpleDateFormat("EEE, d MMM yyyy");
	String status;
	String isActive;
	String isConfirm;
	// Kept from the extras and passed unchanged to EditSMS; AddSMS gets "0" instead.
	String iteration_count="0";
	// The "sent" value switches the screen to creating a new schedule from an old message; any
	// other value edits in place.
	String intentOfCall;
	private SimpleAdapter mAdapter;
	// Tracks whether the SIM popup is showing, so a second call to ShowSimSelectionView closes it
	// instead of reopening it.
	public  boolean windowOpen;
	ListPopupWindow popupWindow;
	private ArrayList<Map<String, String>> mPeopleList;
	// Anchor view for the SIM selection popup.
	View menuItemView;
	Toolbar toolbar;
	String adMsg = "", adTitle = "", adHtml = "", adImageLink = "", adId = "";

	FilteredArrayAdapter<Person> adapter;
	ArrayList<Person> people;

	@Override
	@SuppressLint("SimpleDateFormat")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	// API 11
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is built once from the intent extras, so a return to it keeps the edits.
		OnCreateStuff();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adView is only touched when it is non-null, so the lifecycle methods do nothing when no
		// ad view exists.
		if (adView != null) {
			adView.resume();
		}
		
	}
	private void OnCreateStuff() {
		
		// Runs before setContentView so that any theme it applies is in effect when the layout
		// inflates.
		ThemeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_new_schedule_sms);
		((ApplicationState) getApplication())
				.getTracker(ApplicationState.TrackerName.APP_TRACKER);


		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Placeholder title; it is replaced below by "New Task" or "Update Scheduled Message" once
		// the intent is read.
		toolbar.setTitle("Edit Schedule SMS");
		toolbar.setSubtitleTextColor(Color.WHITE);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setBackgroundColor(getResources().getColor(
				R.color.SchedulerToolbarColor));
		toolbar.setNavigationIcon(R.drawable.ic_action_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		toolbar.inflateMenu(R.menu.new_sms_add);

		// Looked up after the menu is inflated so the add action's view exists to anchor the SIM
		// popup.
		menuItemView = findViewById(R.id.action_add);

		toolbar.setOnMenuItemClickListener(this);

		/*************** STATUS BAR COLOR ***************/
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			// Drawing system bar backgrounds must be enabled, and translucency cleared, for
			// setStatusBarColor to take effect.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(
					Common.darkenColor(getResources().getColor(R.color.SchedulerToolbarColor)));
		}

		PreferenceManager
				.getDefaultSharedPreferences(this);
		state = new ApplicationState();
		if (!ApplicationState.isPaid && ApplicationState.BOTTOM_ADS
				&& ApplicationState.AD_TYPE() == "BOTTOM_ADS") {
		}

		iEndsAfter = (ImageView) findViewById(R.id.iEndsAfter);
		iEndsOn = (ImageView) findViewById(R.id.iEndsOn);
		tEndsAfter = (TextView) findViewById(R.id.tEndsAfter);
		tEndsOn = (TextView) findViewById(R.id.tEndsOn);
		cEndsAfter = (CheckBox) findViewById(R.id.chEndsAfter);
		cEndsOn = (CheckBox) findViewById(R.id.chEndsOn);
		cEnds = (CheckBox) findViewById(R.id.chEnds);
		time = (TextView) findViewById(R.id.tTime);
		date = (TextView) findViewById(R.id.tDate);
		repetition = (TextView) findViewById(R.id.tSelection);
		imgSelection = (RelativeLayout) findViewById(R.id.lLayoutField1);
		imgTime = (RelativeLayout) findViewById(R.id.lLayoutField2);
		imgDate = (RelativeLayout) findViewById(R.id.lLayoutField3);
		layoutEnds = (LinearLayout) findViewById(R.id.lLayoutEndsField);
		sms = (EditText) findViewById(R.id.eTextMessage);
		cConfirmation = (CheckBox) findViewById(R.id.cConfirmation);
		// One popup instance is reused for every SIM prompt and only its adapter and anchor are
		// reset.
		popupWindow = new ListPopupWindow(this);

		iEndsAfter.setOnClickListener(this);
		iEndsOn.setOnClickListener(this);

		// Hide the toolbar while the text selection action mode is shown
		sms.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returning true lets the text selection bar appear.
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
				// Returning false leaves copy, paste and the other selection actions to the
				// default handling.
				return false;
			}
		});

		// Let the message field scroll without the parent intercepting the touch
		sms.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.eTextMessage) {
					// The parent stops stealing the gesture while the finger is down, and releases
					// it again on ACTION_UP.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				// Returning false lets the EditText still handle the touch for cursor placement
				// and scrolling.
				return false;
			}
		});

		// fetching the id of the sms to modify
		contact = new ArrayList<Person>();
		// All later setup reads the fields filled here. Without extras the pickers start at zero
		// values and repeat stays empty.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id = extras.getString("id");
			String dateString=extras.getString("next_date");
			createdDate = extras.getString("date");
			createdTime = extras.getString("time");
			next_date = extras.getString("next_date");
			next_time = extras.getString("next_time");
			date.setText(next_date);
			created_on_date = extras.getString("created_on");
			time.setText(next_time);
			neverEnds = extras.getString("ends");
			// The "ends_after" extra must hold a numeric string, because Integer.valueOf runs on
			// it directly.
			iterations = Integer.valueOf(extras.getString("ends_after"));
			endsDate = extras.getString("ends_on");
			repeat = extras.getString("repeat");
			repetition.setText(repeat);
			sms.setText(extras.getString("message"));
			status = extras.getString("status");
			isActive = extras.getString("isactive");
			isConfirm = extras.getString("confirm");
			iteration_count=extras.getString("iteration_count");
			intentOfCall = extras.getString("intent");

			
			// The three parses share one try block, so a failure stops the later ones. For
			// example, an empty endsDate leaves the date and time fields set but the ends fields
			// at 0.
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				cal.setTime(convertDate.parse(next_date));
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH);
				day = cal.get(Calendar.DAY_OF_MONTH);

				// Parsing "hh:mm a" and reading HOUR_OF_DAY turns, for example, "02:30 PM" into
				// hour 14 and minute 30.
				cal.setTime(convertTime.parse(next_time));
				hour = cal.get(Calendar.HOUR_OF_DAY);
				minute = cal.get(Calendar.MINUTE);
				
				cal.setTime(sdf.parse(endsDate));
				endsYear = cal.get(Calendar.YEAR);
				endsMonth= cal.get(Calendar.MONTH);
				endsDay = cal.get(Calendar.DAY_OF_MONTH);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Reusing a sent message starts a fresh schedule. The date, created date and created
			// time all move to the moment computed below.
			if (intentOfCall.equalsIgnoreCase("sent")) {

			Calendar calendar = Calendar.getInstance();
				// Five minutes ahead of now, so the new schedule is in the future and passes
				// checkDate if saved straight away. For example, 10:58 becomes 11:03.
				calendar.add(Calendar.MINUTE, 5);
				Date dateNow=calendar.getTime();
				dateString=convertDate.format(dateNow);
				date.setText(dateString);
				createdDate=dateString;
				createdTime=convertTime.format(dateNow);
				created_on_date = convertDate.format(dateNow);

			time.setText(createdTime);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
				
				try {
					// An end date earlier than the new start is moved to the start day in display
					// form.
					if(convertDate.parse(endsDate).before(dateNow)){
					 	endsDate = df.format(dateNow);
					 	tEndsOn.setText(endsDate);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
			
			if (intentOfCall.equalsIgnoreCase("sent")) {
				toolbar.setTitle("New Task");
			} else {
				toolbar.setTitle("Update Scheduled Message");
			}

			// dateString is still yyyy-MM-dd here, either the next_date extra or the new start
			// day. It is rewritten into the display form that the save path expects to parse back.
			try {
				Date dateToConvert = convertDate.parse(dateString);
			 	dateString = df.format(dateToConvert);
				date.setText(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		people = new ArrayList<Person>();
		// Device contacts that back the autocomplete suggestions.
		people = Common.populateContacts(getApplicationContext());

		adapter = new FilteredArrayAdapter<Person>(this,
				R.layout.row_list_contact_fragment, R.id.tName, people) {

			@Override
			@SuppressLint("DefaultLocale")
			protected boolean keepObject(Person obj, String mask) {
				// Splits both name and number into tokens on "=>", commas or whitespace and keeps
				// the contact if any token starts with the lowercased mask. For example, mask "le"
				// matches the name "Ann Lee" through the token "lee".
				mask = mask.toLowerCase();

				String[] names = obj.getName().toLowerCase()
						.split("\\s*(=>|,|\\s)\\s*");
				String[] numbers = obj.getNumber().toLowerCase()
						.split("\\s*(=>|,|\\s)\\s*");
				boolean foundMatch = false;
				for (String name : names) {
					if (name.startsWith(mask)) {
						foundMatch = true;
						break;
					}
				}
				for (String number : numbers) {
					if (number.startsWith(mask)) {
						foundMatch = true;
						break;
					}
				}

				// When no token matched, the whole name or number is tested for the prefix;
				// otherwise the token match decides.
				return !foundMatch ? obj.getName().toLowerCase()
						.startsWith(mask)
						|| obj.getNumber().toLowerCase().startsWith(mask) ? true
						: false : foundMatch;
			}

			@Override
			protected View getViewFromActivity(int position, View convertView,
					ViewGroup parent) {
				View row = convertView;

				// Only inflates when no row is available to reuse. A fresh Holder is still built
				// and tagged on every call.
				if (row == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(EditScheduleSMSActivity.this.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(R.layout.row_list_contact_fragment,
							parent, false);

				}

				Holder holder = new Holder();
				holder.name = (TextView) row.findViewById(R.id.tName);
				holder.number = (TextView) row.findViewById(R.id.tNumber);
				holder.userIcon = (ImageView) row.findViewById(R.id.userIcon);
				row.setTag(holder);
				Person person = getItem(position);
				if (person.getName() != null) {
					// Typed numbers arrive as a Person named "NoName", and such rows are labelled
					// "Add Number".
					if (!person.getName().equalsIgnoreCase("NoName")) {
						holder.name.setText(person.getName());
					} else {
						holder.name.setText("Add Number");
					}
				}
				if (person.getNumber() != null) {
					holder.number.setText(person.getNumber());
				}

				String id = person.getId() == null ? "" : person.getId();
				Bitmap bitmap = null;

				// Only a non-empty contact id is parsed as a long to open the stored photo.
				// Entries with no id go straight to the default image.
				if (!id.equals("")) {
					id = person.getId();
					long con_id = Long.valueOf(id);
					InputStream photo_stream = Common.openPhoto(con_id, EditScheduleSMSActivity.this);
					if (photo_stream != null) {
						BufferedInputStream buf = new BufferedInputStream(
								photo_stream);
						bitmap = BitmapFactory.decodeStream(buf);
					}
				}

				if (bitmap == null) {
					bitmap = ApplicationState.sDefaultContactImage;
				}

				// Background tint: slot 7 of the thread colour list for typed numbers, a colour
				// keyed by the thread id for numbers with no contact id, and a colour keyed by the
				// contact id otherwise.
				int color;
				if (person.getName().equalsIgnoreCase("NoName"))
					color = ApplicationState.threadColorsArray.get(7);
				else if (id.equalsIgnoreCase("")) {

					color = Common.getThemeColor(person.getNumber(), null, String.valueOf(ThreadsLib
							.getOrCreateThreadId(EditScheduleSMSActivity.this,
									person.getNumber())),EditScheduleSMSActivity.this);
				}
				else
					color = Common.getThemeColor(person.getNumber(), id, null,EditScheduleSMSActivity.this);

				// The photo is drawn over a canvas already filled with the tint, so transparent
				// areas of the default image show the colour.
				Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), bitmap.getConfig());

				Canvas canvas = new Canvas(newBitmap);

				// Draw contact color background color
				canvas.drawColor(color);

				// Draw the contact image over it
				canvas.drawBitmap(bitmap, 0, 0, null);

				bitmap = Common.getImageResize(newBitmap,EditScheduleSMSActivity.this);

				holder.userIcon.setImageBitmap(bitmap);

				return row;
			}

			@Override
			protected Person checkObjectForNumber(String mask) {
				NumberModel nm = new NumberModel(getApplicationContext());
				// Returns null when stringCheck accepts the mask. Otherwise the typed text becomes
				// a token with the name "NoName" and empty id and photo fields.
				if (nm.stringCheck(mask)) {
					return null;
				} else {
					return new Person("NoName", mask, "", "");
				}
			}

		};

		completionView = (ContactsCompletionView) findViewById(R.id.addContactCompletionView);
		completionView.setAdapter(adapter);
		completionView.setVisibility(View.VISIBLE);
		completionView.setTextColor(Color.WHITE);
		completionView.performBestGuess(false);
		completionView.allowCollapse(true);
		// Order matters here. setViews may clear endsDate or force iterations to 10, and
		// setTextViewText then formats whatever those fields hold.
		setNames();
		setViews();
		setTextViewText();

		imgSelection.setOnClickListener(this);
		imgDate.setOnClickListener(this);
		imgTime.setOnClickListener(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with reportActivityStart in onStart so analytics tracks the visible span of this
		// screen.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	private void initAdView() {
		adView.loadAd(adRequest);
	}

	private void setTextViewText() {
		// A count of 0 or 10 both show "10 iterations". The field itself is left as is.
		if (iterations == 10 || iterations == 0) {
			tEndsAfter.setText("10 iterations");
		} else {
			tEndsAfter.setText(iterations + " iterations");
		}
		// An empty or single-space end date falls back to today, stored in display form.
		if (endsDate.equalsIgnoreCase("") || endsDate.equalsIgnoreCase(" ")) {
			DateFormat displayDateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
			Calendar cal = Calendar.getInstance();
			Date today = cal.getTime();
			String dateString = displayDateFormat.format(today);
			tEndsOn.setText(dateString);
			endsDate = dateString;
		} else {
			DateFormat displayDateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
			 
				Date date;
				try {
					// Turns a yyyy-MM-dd end date into display form. If parsing fails, both the
					// label and endsDate stay unchanged.
					date = convertDate.parse(endsDate);

					String dateString = displayDateFormat.format(date);
					tEndsOn.setText(dateString);
					endsDate = dateString;
				} catch (ParseException e) {
					e.printStackTrace();
				}
			 
		}

	}

	private void setViews() {
		// Only repeating schedules show the end options, and their clickability is what the save
		// path checks to decide whether end options apply.
		if (!repeat.equalsIgnoreCase("NEVER")) {
			layoutEnds.setVisibility(View.VISIBLE);
			layoutEnds.setClickable(true);
			// Priority is never-ends first, then an iteration count, then an end date. For
			// example, ends "0" with ends_after "3" checks the after option and clears endsDate.
			if (neverEnds.equalsIgnoreCase("1")) {
				iterations = 10;
				endsDate = "";
				cEnds.setChecked(true);
			} else if (iterations != 0) {
				neverEnds="0";
				endsDate = "";
				cEndsAfter.setChecked(true);
				cEnds.setChecked(false);
				cEndsOn.setChecked(false);
			} else if (!endsDate.equals("")) {
				iterations = 10;
				neverEnds="0";
				cEndsOn.setChecked(true);
				cEndsAfter.setChecked(false);
				cEnds.setChecked(false);
			}
		} 
		
		/********************** EVERY MINUTE CONFIRMATION DISABLED *******************/
		if(repeat.equalsIgnoreCase("EVERY MINUTE")){
			cConfirmation.setChecked(false);
			cConfirmation.setEnabled(false);
		}
		else if (isConfirm.equalsIgnoreCase("0")) {
			cConfirmation.setChecked(false);
		} else {
			cConfirmation.setChecked(true);
		}
		
	}

	private void setNames() {
		MessageContact mc=new MessageContact(getApplicationContext());
		// Loads the stored recipients for this schedule id and shows each one as a token in the
		// autocomplete.
		contact=mc.getAllContact(id);
		for(Person con: contact){
			completionView.addObject(con);
		}
	}
	


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard from whichever view currently has focus.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	private boolean validPhone(String phone) {
		Pattern p = Patterns.PHONE;
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		// Views are dispatched by id. lLayoutField1 opens the schedule date picker, lLayoutField2
		// the time picker, and lLayoutField3 the repetition list.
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
		default:
			break;
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// Through the deprecated showDialog API, each id's dialog is built once and then reused,
		// so it opens with the field values from its first display.
		switch (id) {
		case TIME_DIALOG_ID:
			// false selects the 12-hour clock, matching the "hh:mm a" text written back by
			// updateTime.
			return new TimePickerDialog(this, timePickerListener, hour, minute,
					false);

		case DATE_PICKER_ID:
			return new DatePickerDialog(this, pickerListener, year, month, day);
		case DATE_PICK_FOR_ENDS:
			// The end-date picker opens on the schedule date fields.
			return new DatePickerDialog(this, dateForEndsListener, year, month,
					day);

		}
		return null;
	}

	private static String utilTime(int value) {

		if (value < 10)
			return "0" + String.valueOf(value);
		else
			return String.valueOf(value);
	}

	// Used to convert 24hr format to 12hr format with AM/PM values
	private void updateTime(int hours, int mins) {

		String timeSet = "";
		// 24-hour to 12-hour conversion: 14 becomes "2 pm", 0 becomes "12 am", 12 stays "12 pm",
		// and 9 stays "9 am". Minutes under 10 get a leading zero, so 14:05 gives "2:05 pm".
		if (hours > 12) {
			hours -= 12;
			timeSet = "pm";
		} else if (hours == 0) {
			hours += 12;
			timeSet = "am";
		} else if (hours == 12)
			timeSet = "pm";
		else
			timeSet = "am";

		String minutes = "";
		if (mins < 10)
			minutes = "0" + mins;
		else
			minutes = String.valueOf(mins);

		String aTime = hours + ":" + minutes + " " + timeSet;

		time.setText(aTime);
	}

	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

		// called when the user confirms a date
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int monthOfYear, int dayOfMonth) {
			// Stores the chosen day, with a 0-based month, and shows it in display form. The save
			// path parses that text back with the same pattern.
			year = selectedYear;
			month = monthOfYear;
			day = dayOfMonth;
			Calendar d = Calendar.getInstance();
			d.set(year, month, day);
			DateFormat displayDateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
			String dateSystem = displayDateFormat.format(d.getTime());  
			date.setText(dateSystem);

		}
	};
	
	private DatePickerDialog.OnDateSetListener dateForEndsListener = new DatePickerDialog.OnDateSetListener() {

		// called when the user confirms a date
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int monthOfYear, int dayOfMonth) {
			 
			endsYear = selectedYear;
			endsMonth = monthOfYear;
			endsDay = dayOfMonth;
			Calendar d = Calendar.getInstance();
			d.set(endsYear, endsMonth, endsDay);
			DateFormat displayDateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
			String dateSystem = displayDateFormat.format(d.getTime());  
			// Kept in display form, which is the form the save path's ends-on branch parses.
			endsDate=dateSystem;
			tEndsOn.setText(dateSystem);
			

		}
	};

	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
			// Stored as 24-hour values so a picker built later opens there, while the label gets
			// the 12-hour text.
			hour = hourOfDay;
			minute = minutes;

			updateTime(hour, minute);
		}
	};

	public void showRepetitionDialog(Context context) {

		final CharSequence[] items = { "NEVER", "HOURLY", "DAILY", "WEEKLY",
				"MONTHLY", "YEARLY" };

		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(this,
					android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setTitle("Repetition");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// NEVER hides the end options and makes them non-clickable, so the save path
				// writes no end condition. Every other choice shows them and makes them clickable,
				// and every choice re-enables confirmation.
				if (item == 0) {
					// NEVER
					repetition.setText("NEVER");
					layoutEnds.setVisibility(View.GONE);
					layoutEnds.setClickable(false);
					cConfirmation.setEnabled(true);
				} else if (item == 1) {
					// EVERY HOUR
					repetition.setText("HOURLY");
					layoutEnds.setVisibility(View.VISIBLE);
					layoutEnds.setClickable(true);
					cConfirmation.setEnabled(true);
				} else if (item == 2) {
					// EVERY DAY
					repetition.setText("DAILY");
					layoutEnds.setVisibility(View.VISIBLE);
					layoutEnds.setClickable(true);
					cConfirmation.setEnabled(true);
				} else if (item == 3) {
					// EVERY WEEK
					repetition.setText("WEEKLY");
					layoutEnds.setVisibility(View.VISIBLE);
					layoutEnds.setClickable(true);
					cConfirmation.setEnabled(true);
				} else if (item == 4) {
					// EVERY MONTH
					repetition.setText("MONTHLY");
					layoutEnds.setVisibility(View.VISIBLE);
					layoutEnds.setClickable(true);
					cConfirmation.setEnabled(true);
				} else {
					// EVERY YEAR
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

	public void showEndsIterationDialog() {
		LayoutInflater li = LayoutInflater.from(this);
		// Reuses a generic single-field prompt layout and relabels its text view to ask for the
		// count.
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
		TextView messageTV = (TextView) promptsView.findViewById(R.id.mms_design_audio_duration);
		messageTV.setText("Enter the iteration");
		userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Pre-filled with the current count and restricted to digits.
		userInput.setText("" + iterations);

		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);

		alertDialogBuilder.setButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						InputMethodManager imm = (InputMethodManager) (EditScheduleSMSActivity.this)
								.getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

						// An empty field leaves the dialog open and iterations unchanged.
						if (userInput.getText().length() > 0) {
							iterations = Integer
									.valueOf(userInput.getText().toString());
							tEndsAfter.setText(String.valueOf(iterations)
									+ " iterations");

							dialog.dismiss();
						}
					}
				});

		alertDialogBuilder.setButton2("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						InputMethodManager imm = (InputMethodManager) (EditScheduleSMSActivity.this)
								.getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
						// Cancel only refreshes the label from the current count.
						tEndsAfter.setText(String.valueOf(iterations)
								+ " iterations");
					}
				});

		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.show();
	}

	public void showEndsDialog() {

		final CharSequence[] items = { "Ends After Date ",
				"Ends After Iterations" };

		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(this,
					android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setTitle("Repetition");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
			}
		}).setCancelable(true);
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void onRadioButtonClicked(View view) {
		// Check which radio button was clicked
		switch (view.getId()) {
		case R.id.chEnds:
			neverEnds = "1";
			cEndsAfter.setChecked(false);
			cEndsOn.setChecked(false);
			cEnds.setChecked(true);
			break;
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
		}
	}
	
	private boolean checkDate(String full_date_schedule){
		
		// Returns true only when the combined "yyyy-MM-dd HH:mm" instant is after the current
		// time. As a side effect, created_on_date is then set to today's yyyy-MM-dd.
		boolean send=false;
		
		Date dateScheduled = null;
		try {
			dateScheduled = formatDateFull.parse(full_date_schedule);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c=Calendar.getInstance();
		Date dateNow=c.getTime();
		if(dateNow.before(dateScheduled)){
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			created_on_date = dateFormat.format(dateNow.getTime());
			send=true;
		}
		
		return send;
	}
	
	boolean selected=false;
	private void ShowSimSelectionView(View v, Context context, boolean longClick) {
		// On single-SIM devices the SIM step is skipped: selected is set and the add action is
		// clicked again.
		if (!ApplicationState.isMultiSimEnabled) {
			selected = true;
			toolbar.findViewById(R.id.action_add).callOnClick();
		} else {
			if (windowOpen) {
				popupWindow.dismiss();
				windowOpen = false;
			} else {
				// Lists the SIMs in a 150-pixel popup anchored to the add action.
				SimpleSimAdapter adapter = new SimpleSimAdapter(context, false);
				popupWindow.setAnchorView(v);
				popupWindow.setAdapter(adapter);
				popupWindow.setWidth(150);
				popupWindow
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> adapterView,
									View view, int position, long itemId) {
								selected = true;
								// The chosen row index becomes the SIM slot stored with the
								// message. Re-clicking the add action then runs the save with
								// selected now true.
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

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_add:

			// Rebuilds the recipient list from the current autocomplete tokens on every tap.
			List<Object> people = completionView.getObjects();
			contact = new ArrayList<Person>();
			for (Object person : people) {
				Person p = (Person) person;
				contact.add(p);
			}
			
			if (sms.getText().toString().length() > 0 && contact.size() > 0) {
				if (ApplicationState.isMultiSimEnabled) {
					// The first tap on a multi-SIM device only opens the SIM popup. selected stays
					// true afterwards, so later taps save directly with the last chosen SIM.
					if (!selected) {

						ShowSimSelectionView(menuItemView, EditScheduleSMSActivity.this,
								false);
					}

					else {
						String checkIntent = "";
						Boolean flag = false;
						NewSMSModel nsm = new NewSMSModel(getApplicationContext());
						String message = sms.getText().toString();
						String scheduleDate = date.getText().toString();
						if (message.length() > 0
								&& contact.size()>0) {
							Calendar cal =Calendar.getInstance();
							SimpleDateFormat displayDateFormat= new SimpleDateFormat("EEE, d MMM yyyy");
							SimpleDateFormat convert=new SimpleDateFormat("yyyy-MM-dd");
							SimpleDateFormat convertt=new SimpleDateFormat("hh:mm a");
							// With confirmation the response starts at "0" (no); without it the
							// response is stored as "1" (yes).
							String confirm = CONFIRMATION_NOT_REQUIRED;
							String c_responce=CONFIRMATION_RESPONCE_YES;
							if (cConfirmation.isChecked()) {
								confirm = CONFIRMATION_REQUIRED;
								c_responce=CONFIRMATION_RESPONCE_NO;
							}
							// Defaults for a non-repeating schedule: not never-ending, no end day,
							// and an iteration count of "0".
							String ends=NEVER_ENDS_UNCHECKED;
							String ends_on="";
							String ends_after="0";
							if(layoutEnds.isClickable()){
								if(cEnds.isChecked()){
									ends=NEVER_ENDS_CHECKED;
								}
								else if (cEndsAfter.isChecked()){
									ends_after=String.valueOf(iterations);
								}
								else if (cEndsOn.isChecked())
								{
								ends_on=endsDate;
								try {
									// Converts the display end date back to storage form. On a
									// parse failure the end date is stored empty.
									cal.setTime(displayDateFormat.parse(ends_on));
									Date d=cal.getTime();
									ends_on=convert.format(d);
								} catch (ParseException e) {
									ends_on = "";
									e.printStackTrace();
								}
								
								}
								
							}
							
							try {
								// The date TextView holds display text, which is converted back to
								// yyyy-MM-dd here. If parsing fails, the display text is left in
								// scheduleDate.
								cal.setTime(displayDateFormat.parse(scheduleDate));
								Date d=cal.getTime();
								scheduleDate=convert.format(d);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
							String scheduleTime=time.getText().toString();
							Calendar call =Calendar.getInstance();
							Date dTime;
							Date dDate;
							int hour=0,minute=0,year = 0,month=0,day=0;
							// Falls back to created_on_date if the parses below fail.
							String full_date_schedule=created_on_date;
							try {
								dTime = convertTime.parse(scheduleTime);
								dDate = convertDate.parse(scheduleDate);
								call.setTime(dTime);
								hour=call.get(Calendar.HOUR_OF_DAY);
								minute=call.get(Calendar.MINUTE);
								call.setTime(dDate);
								year= call.get(Calendar.YEAR);
								month=call.get(Calendar.MONTH);
								day=call.get(Calendar.DAY_OF_MONTH);
								// Seconds are zeroed, so "02:30 pm" on a given day yields
								// "yyyy-MM-dd 14:30" for that day.
								call.set(year, month, day, hour, minute, 0);
								//call now has the hours, minutes and date combined
								full_date_schedule = formatDateFull.format(call.getTime());
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
							if(checkDate(full_date_schedule)){
							
							String thread_id=getThreadId();
							// Thread ids come from the distinct recipient numbers. A null or "-1"
							// result shows the error toast and nothing is written.
							if(thread_id!=null && !thread_id.equalsIgnoreCase("-1")){
								if(intentOfCall.equalsIgnoreCase("sent")){
									// A reused sent message is inserted as a new, active row with
									// status new and iteration count "0".
									flag=nsm.AddSMS(message,createdDate,createdTime, confirm, STATUS_NEW,String.valueOf(System.currentTimeMillis()),IS_ACTIVE,scheduleDate,scheduleTime,ends,ends_on,ends_after,"0",repetition.getText().toString(),"0",c_responce,full_date_schedule,thread_id,""+ApplicationState.selectedSim);
								if(flag)
									checkIntent="new";
									}
								
									else{
										// An edit keeps the stored status, active flag and
										// iteration count, and overwrites the rest of the row with
										// the current id.
										flag=nsm.EditSMS(id, message,createdDate,createdTime, confirm, status, String.valueOf(System.currentTimeMillis()), isActive, scheduleDate, scheduleTime,ends,ends_on,ends_after, iteration_count, repetition.getText().toString(),"0",c_responce,full_date_schedule,thread_id,""+ApplicationState.selectedSim);
										if(flag)
											checkIntent="edit";
									}
								
								
								if(checkIntent.equalsIgnoreCase("edit")){
									String smsId=this.id;
									MessageContact mc=new MessageContact(getApplicationContext());
									SentModel sm=new SentModel(getApplicationContext());
									boolean deleted=mc.deleteSMS(id);
									boolean sentDeleted=sm.deleteSMS(id);
									// The recipients are re-added under the same id only when both
									// the MessageContact rows and the SentModel rows for that id
									// were deleted.
									if(deleted && sentDeleted)
										for(int i=0;i<contact.size();i++){
											Person con=contact.get(i);
											mc.AddContactForSMS(smsId, con.getId(), con.getName(), con.getNumber());
										}
								}
								else if(checkIntent.equalsIgnoreCase("new")){
									// The new row's id is read back right after AddSMS so the
									// recipients can be linked to it.
									String id=nsm.getLastInsertedId();
									MessageContact mc=new MessageContact(getApplicationContext());
									for(int i=0;i<contact.size();i++){
										Person con=contact.get(i);
										mc.AddContactForSMS(id, con.getId(), con.getName(), con.getNumber());
									}
								}
								
								// Reached whenever a thread id was found: the alarm is re-armed
								// from the database, a toast is shown and the screen closes.
								ApplicationState.setAlarmAfterDatabaseCheck();
								Toast.makeText(getApplicationContext(), "Scheduled SMS updated successfully", Toast.LENGTH_LONG).show();
								finish();
							}
							else{
								
								Toast.makeText(
										getApplicationContext(),
										"Error, please try again later.",
										Toast.LENGTH_LONG).show();
							}
							
						}
							else
							{
								Toast.makeText(
										getApplicationContext(),
										"Scheduled time must be greater than current time",
										Toast.LENGTH_LONG).show();
							}
							
					} else {
								
						if(contact.size()==0){
							Toast.makeText(
									getApplicationContext(),
									"Enter the recepient number",
									Toast.LENGTH_LONG).show();
						}
						else{
							Toast.makeText(
									getApplicationContext(),
									"Message is empty, please enter some text",
									Toast.LENGTH_LONG).show();
						}
					}
					}
				}
				// If a single SIM device (default case)
				else {
								// Single-SIM save path. It repeats the multi-SIM steps above with
								// no SIM prompt and stores the current
								// ApplicationState.selectedSim.
								String checkIntent = "";
								Boolean flag = false;
								NewSMSModel nsm = new NewSMSModel(getApplicationContext());
								String message = sms.getText().toString();
								String scheduleDate = date.getText().toString();
								if (message.length() > 0
										&& contact.size()>0) {
									Calendar cal =Calendar.getInstance();
									SimpleDateFormat displayDateFormat= new SimpleDateFormat("EEE, d MMM yyyy");
									SimpleDateFormat convert=new SimpleDateFormat("yyyy-MM-dd");
									SimpleDateFormat convertt=new SimpleDateFormat("hh:mm a");
									String confirm = CONFIRMATION_NOT_REQUIRED;
									String c_responce=CONFIRMATION_RESPONCE_YES;
									if (cConfirmation.isChecked()) {
										confirm = CONFIRMATION_REQUIRED;
										c_responce=CONFIRMATION_RESPONCE_NO;
									}
									String ends=NEVER_ENDS_UNCHECKED;
									String ends_on="";
									String ends_after="0";
									if(layoutEnds.isClickable()){
										if(cEnds.isChecked()){
											ends=NEVER_ENDS_CHECKED;
										}
										else if (cEndsAfter.isChecked()){
											ends_after=String.valueOf(iterations);
										}
										else if (cEndsOn.isChecked())
										{
										ends_on=endsDate;
										try {
											cal.setTime(displayDateFormat.parse(ends_on));
											Date d=cal.getTime();
											ends_on=convert.format(d);
										} catch (ParseException e) {
											ends_on = "";
											e.printStackTrace();
										}
										
										}
										
									}
									
									try {
										cal.setTime(displayDateFormat.parse(scheduleDate));
										Date d=cal.getTime();
										scheduleDate=convert.format(d);
									} catch (ParseException e) {
										e.printStackTrace();
									}
									
									String scheduleTime=time.getText().toString();
									Calendar call =Calendar.getInstance();
									Date dTime;
									Date dDate;
									int hour=0,minute=0,year = 0,month=0,day=0;
									String full_date_schedule=created_on_date;
									try {
										dTime = convertTime.parse(scheduleTime);
										dDate = convertDate.parse(scheduleDate);
										call.setTime(dTime);
										hour=call.get(Calendar.HOUR_OF_DAY);
										minute=call.get(Calendar.MINUTE);
										call.setTime(dDate);
										year= call.get(Calendar.YEAR);
										month=call.get(Calendar.MONTH);
										day=call.get(Calendar.DAY_OF_MONTH);
										call.set(year, month, day, hour, minute, 0);
										//call now has the hours, minutes and date combined
										full_date_schedule = formatDateFull.format(call.getTime());
									} catch (ParseException e) {
										e.printStackTrace();
									}
									
									if(checkDate(full_date_schedule)){
									
									String thread_id=getThreadId();
									// As in the multi-SIM path, a missing thread id or "-1" shows
									// the error toast and nothing is written.
									if(thread_id!=null && !thread_id.equalsIgnoreCase("-1")){
										if(intentOfCall.equalsIgnoreCase("sent")){
											flag=nsm.AddSMS(message,createdDate,createdTime, confirm, STATUS_NEW,String.valueOf(System.currentTimeMillis()),IS_ACTIVE,scheduleDate,scheduleTime,ends,ends_on,ends_after,"0",repetition.getText().toString(),"0",c_responce,full_date_schedule,thread_id,""+ApplicationState.selectedSim);
										if(flag)
											checkIntent="new";
											}
										
											else{
												flag=nsm.EditSMS(id, message,createdDate,createdTime, confirm, status, String.valueOf(System.currentTimeMillis()), isActive, scheduleDate, scheduleTime,ends,ends_on,ends_after, iteration_count, repetition.getText().toString(),"0",c_responce,full_date_schedule,thread_id,""+ApplicationState.selectedSim);
												if(flag)
													checkIntent="edit";
											}
										
										
										// Edit path: the old recipient rows are cleared and the
										// current tokens are re-added under the same id.
										if(checkIntent.equalsIgnoreCase("edit")){
											String smsId=this.id;
											MessageContact mc=new MessageContact(getApplicationContext());
											SentModel sm=new SentModel(getApplicationContext());
											boolean deleted=mc.deleteSMS(id);
											boolean sentDeleted=sm.deleteSMS(id);
											if(deleted && sentDeleted)
												for(int i=0;i<contact.size();i++){
													Person con=contact.get(i);
													mc.AddContactForSMS(smsId, con.getId(), con.getName(), con.getNumber());
												}
										}
										else if(checkIntent.equalsIgnoreCase("new")){
											String id=nsm.getLastInsertedId();
											MessageContact mc=new MessageContact(getApplicationContext());
											for(int i=0;i<contact.size();i++){
												Person con=contact.get(i);
												mc.AddContactForSMS(id, con.getId(), con.getName(), con.getNumber());
											}
										}
										
										ApplicationState.setAlarmAfterDatabaseCheck();
										Toast.makeText(getApplicationContext(), "Scheduled SMS updated successfully", Toast.LENGTH_LONG).show();
										finish();
									}
									else{
										
										Toast.makeText(
												getApplicationContext(),
												"Error, please try again later.",
												Toast.LENGTH_LONG).show();
									}
									
								}
									else
									{
										Toast.makeText(
												getApplicationContext(),
												"Scheduled time must be greater than current time",
												Toast.LENGTH_LONG).show();
									}
									
							} else {
										
								if(contact.size()==0){
									Toast.makeText(
											getApplicationContext(),
											"Enter the recepient number",
											Toast.LENGTH_LONG).show();
								}
								else{
									Toast.makeText(
											getApplicationContext(),
											"Message is empty, please enter some text",
											Toast.LENGTH_LONG).show();
								}
							}
				}
			} else {
				// Reached when the message is empty or there are no tokens; the recipient check is
				// reported first.
				if(contact.size()==0){
					Toast.makeText(
							getApplicationContext(),
							"Enter the recepient number",
							Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(
							getApplicationContext(),
							"Message is empty, please enter some text",
							Toast.LENGTH_LONG).show();
				}
			}
			return true;

		default:
			// Menu items other than the add action go to the activity's default options handling.
			return super.onOptionsItemSelected(item);

		}
	}
	
	private String getThreadId(){
		String thread_id=null;
			// A set removes duplicate numbers, so repeated tokens for one number map to a single
			// thread. Empty and null numbers are skipped.
			Set<String> numbers = new HashSet<String>();
			for(int i=0;i<contact.size();i++){
				if(contact.get(i).getNumber()!=null && !contact.get(i).getNumber().equalsIgnoreCase("")){
					numbers.add(contact.get(i).getNumber());
				}
			}
			
				// Null when no usable number remains, which the save path treats as a failure.
				thread_id = numbers.size()>0 ? String.valueOf(ThreadsLib.getOrCreateThreadId(getApplicationContext(), numbers)) : null;
		
		return thread_id;
	}

	// View references for one autocomplete row, stored as the row's tag.
	private class Holder {
		public TextView name;
		public TextView number;
		public ImageView userIcon;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the ad view only if one was created.
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the ad view only if one was created.
		if (adView != null) {
			adView.pause();
		}
	}

}
