/*
 * Application subclass whose static fields hold app-wide state that every screen reads and writes
 * directly. onCreate sets appContext and the preferences first, because checkSettings and
 * setLanguage depend on them. It then opens the database, loads the paid and PIN state, overrides
 * the free quotas from the preferences and fills the themes. After that it applies the language,
 * starts billing, initialises the conversation helpers and, with phone-state permission, reads the
 * SIMs. The static helpers compute and arm the scheduler and backup alarms, detect the default SMS
 * app and switch the locale; several of them use appContext, so they need onCreate to have run.
 */
package pk.branolia.texter.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.branolia.texter.inappbilling.util.IabHelper;
import com.branolia.texter.inappbilling.util.IabResult;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pk.branolia.texter.fragment.QuickPopupFragment;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.Database;
import pk.branolia.texter.model.NewSMSModel;
import pk.branolia.texter.model.SettingModel;
import pk.branolia.texter.receivers.AutoBackupAlarmReceiver;
import pk.branolia.texter.receivers.SchedulerSMSAlarmReceiver;
import pk.branolia.texter.vo.InboxVo;
import pk.branolia.texter.vo.SettingsVo;
import pk.branolia.texter.vo.Theme;
import pk.renredor.texter.conversation.Contact;
import pk.renredor.texter.conversation.Conversation;
import pk.renredor.texter.conversation.DraftCache;
import pk.renredor.texter.conversation.MessagingNotification;
import pk.renredor.texter.conversation.MmsConfig;
import pk.renredor.texter.sms.ps.R;

/**
 * The app's Application. onCreate opens the bundled database into _db and loads what every screen
 * reads from here: preferences, the paid state and PIN from the settings row, the free quotas,
 * colours, themes, the language and the SIMs. The static fields are the app-wide state the screens
 * share.
 */
public class ApplicationState extends Application {

	/** The app's database (library.Database), open for the whole run. */
	public static SQLiteDatabase _db;
	/**
	 * The default shared preferences, assigned in onCreate; setLanguage reads through this field.
	 */
	public static SharedPreferences getPrefs;
	/** The running app; static helpers below work with it. */
	private static ApplicationState appContext;

	/** number_type values of blocked_numbers. */
	public static final String BLOCKED_NUMBERS = "blocked";
	/**
	 * The second number_type value, stored next to BLOCKED_NUMBERS.
	 */
	public static final String PRIVATE_NUMBERS = "private";
	/** pinbox_type values of pinbox_settings: the first box made is primary, later ones secondary. */
	public static final String PRIMARY_PRIVATE_NUMBERS = "primary";
	public static final String SECONDARY_PRIVATE_NUMBERS = "secondary";

	/** The stored PIN of the private box the user is logged into, "" when none. */
	public static String LOGIN_PINBOX_PINCODE = "";

	/** From the settings row (checkSettings). */
	public static boolean isPaid = false;
	public static String pin;
	public static String pin_email;
	public static boolean isPinEnabled = false;

	/**
	 * What an unpaid user may keep: blocked (and, per box type, private) numbers, scheduled
	 * messages and backups. The blocked and backup caps are kept in the preferences of the same
	 * name.
	 */
	public static int allowed_blocked_numbers = 50;
	public static int allowed_scheduled_tasks = 5;
	/**
	 * Defaults only: onCreate replaces the blocked and backup caps with their stored preferences,
	 * while the scheduled-task cap stays at 5.
	 */
	public static int allowed_backups = 5;

	/** Ads: the banner at the bottom of the screens and the full-screen ad (ADS_RATIO percent of the time). */
	public static boolean BOTTOM_ADS = true;
	public static boolean FullScreenAddsEnale = true;
	public static int FullScreenAddCounter = 0;
	public static int ADS_RATIO = 50;
	public static boolean IsOnTrailPeriod = false;
	public static boolean AppHacked = false;

	/** In-app billing, set up at start; the main screen starts the purchase of the paid version with it. */
	public static IabHelper mHelper;
	/** The app's licence key from the store console; the owners put theirs here. */
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	/** Where the app was installed from; picks the store links. */
	public static String source = "playstore";
	public static String regId = "";
	public static Bitmap pushPopupImage;
	/** Days between two sends of the device data to the tracker. */
	public static int TrackerNextHitDays = 1;

	/** Thread colours; lighterThreadsColorsArray holds the lighter shade of each, at the same index. */
	public static ArrayList<Integer> threadColorsArray = new ArrayList<Integer>(Arrays.asList(
			Color.rgb(0, 150, 136), Color.rgb(33, 150, 243), Color.rgb(156, 39, 176), Color.rgb(233, 30, 99),
			Color.rgb(255, 87, 34), Color.rgb(76, 175, 80), Color.rgb(121, 85, 72), Color.rgb(63, 81, 181),
			Color.rgb(244, 67, 54), Color.rgb(96, 125, 139)));
	public static ArrayList<Integer> lighterThreadsColorsArray = new ArrayList<Integer>(Arrays.asList(
			Color.rgb(77, 182, 172), Color.rgb(100, 181, 246), Color.rgb(186, 104, 200), Color.rgb(240, 98, 146),
			Color.rgb(255, 138, 101), Color.rgb(129, 199, 132), Color.rgb(161, 136, 127), Color.rgb(121, 134, 203),
			Color.rgb(229, 115, 115), Color.rgb(144, 164, 174)));
	/** Solid wallpapers a thread or the app can take. */
	public static ArrayList<Integer> threadBackgroundColorsArray = new ArrayList<Integer>(Arrays.asList(
			Color.WHITE, Color.rgb(238, 238, 238), Color.rgb(255, 248, 225), Color.rgb(232, 245, 233),
			Color.rgb(227, 242, 253), Color.rgb(243, 229, 245), Color.rgb(33, 33, 33)));
	/** Picture wallpapers offered in the background picker. */
	public static int[] showableBackGrounds = { R.drawable.wallpaper_1, R.drawable.wallpaper_2, R.drawable.wallpaper_3 };

	/**
	 * Rebuilt in onCreate with the two free themes, Light and Dark.
	 */
	public static ArrayList<Theme> themes = new ArrayList<Theme>();
	/** "Light" or "Dark", as stored in prefsSelectedTheme. */
	public static String currentTheme = "Light";
	public static boolean IsThemeChanged = false;
	public static boolean IsThemeChangedFlag = false;
	public static boolean Recreate = false;
	/**
	 * Shared display flags that the screens set and read.
	 */
	public static boolean Show_Contact_Pictures = true;

	public static Bitmap sDefaultContactImage;

	/** Hides the copy/paste bar on the fields that set it. */
	public static ActionMode.Callback callBackEmptyTextSelecter = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Returning false from onCreateActionMode stops the selection mode from starting,
			// which is what hides the bar.
			return false;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}
	};

	/** SIMs: the active subscriptions, the one picked for sending, and an icon and send icon for each. */
	public static List<SubscriptionInfo> subInfoList = new ArrayList<SubscriptionInfo>();
	/**
	 * True only when more than one active subscription was found.
	 */
	public static boolean isMultiSimEnabled = false;
	/**
	 * Index into subInfoList; GetCarriorsInformation resets it to 0 when it falls outside the
	 * list.
	 */
	public static int selectedSim = 0;
	public static String defaultSimName = "";
	public static ArrayList<Integer> sims = new ArrayList<Integer>();
	public static ArrayList<Integer> send_sims = new ArrayList<Integer>();

	/** Lists the screens share while they are open. */
	public static ArrayList<InboxVo> listArrayMessages = new ArrayList<InboxVo>();
	public static ArrayList<InboxVo> blockersListInboxNumbers = new ArrayList<InboxVo>();
	public static ArrayList<String> privateSmsIdsArray = new ArrayList<String>();
	public static ArrayList<String> numbersToMove = new ArrayList<String>();
	/** The quick reply popup's pages and, at the same index, their thread ids. */
	public static ArrayList<QuickPopupFragment> listFragments = new ArrayList<QuickPopupFragment>();
	public static ArrayList<String> threadListFragments = new ArrayList<String>();
	public static ArrayList<String> blockersNumberIdsArray = new ArrayList<String>();
	public static ArrayList<String> timeIDsAfterSending = new ArrayList<String>();
	/**
	 * Shared cursor that the screens hand to one another.
	 */
	public static Cursor universalCursor;
	/** The running main screen, for the screens that act on it. */
	public static MainActivity mockedAccount;

	public enum TrackerName {
		APP_TRACKER
	}

	/** The analytics property; the owners put theirs here. */
	private static final String PROPERTY_ID = "YOUR_ANALYTICS_PROPERTY_ID";
	/**
	 * One tracker per TrackerName, created on first use in getTracker.
	 */
	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public ApplicationState() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// appContext must be set before checkSettings and setLanguage, which pass it to models and
		// use it to read strings.
		appContext = this;
		getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The database stays open for the whole process and is shared through _db.
		_db = new Database(this).getWritableDatabase();
		checkSettings();

		// The stored caps win; the field values above are only the fallbacks used when no
		// preference exists.
		allowed_blocked_numbers = getPrefs.getInt("allowed_blocked_numbers", allowed_blocked_numbers);
		allowed_backups = getPrefs.getInt("allowed_backups", allowed_backups);

		// Missing preference means Light.
		currentTheme = getPrefs.getString("prefsSelectedTheme", "Light");
		themes = new ArrayList<Theme>();
		themes.add(new Theme("Light", "Free", R.drawable.theme_light, "0"));
		themes.add(new Theme("Dark", "Free", R.drawable.theme_dark, "0"));

		sDefaultContactImage = BitmapFactory.decodeResource(getResources(), R.drawable.default_contact_image);

		setLanguage();

		// Setup runs asynchronously; a failure is only logged, and mHelper is still assigned.
		mHelper = new IabHelper(this, BASE64_PUBLIC_KEY);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isFailure()) {
					Log.w("ApplicationState", "In-app billing setup failed: " + result);
				}
			}
		});

		// These five helpers are initialised with the application context before any screen uses
		// them.
		MmsConfig.init(this);
		Contact.init(this);
		Conversation.init(this);
		DraftCache.init(this);
		MessagingNotification.init(this);

		// SIM data is read only when READ_PHONE_STATE is granted; otherwise subInfoList stays
		// empty and no SIM icons are built.
		if (Common.CheckPermission(this, Manifest.permission.READ_PHONE_STATE)) {
			GetCarriorsInformation();
			addSimsInArray();
		}
	}

	/**
	 * An instance made with new ApplicationState() (the screens do that to read strings) answers
	 * with the running app's resources.
	 */
	@Override
	public Resources getResources() {
		// A new ApplicationState() never gets a base context, so calling the superclass would
		// dereference a missing base; the running instance answers instead.
		if (getBaseContext() == null && appContext != null) {
			return appContext.getResources();
		}
		return super.getResources();
	}

	/**
	 * Reads the paid state and the PIN fields from the settings row.
	 */
	public static void checkSettings() {
		SettingsVo settings = new SettingModel(appContext).getSettings();
		// The comparison ignores case, and any other value, null included, leaves the flag false.
		isPaid = "true".equalsIgnoreCase(settings.getPaid());
		pin = settings.getPin();
		pin_email = settings.getPin_recovery_email();
		isPinEnabled = "true".equalsIgnoreCase(settings.getPinEnabled());
	}

	/**
	 * True when this app is the phone's default SMS app (always so before Android 4.4, which has no
	 * default).
	 */
	public static boolean isAppDefault(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return true;
		}
		// When no default SMS app is set, getDefaultSmsPackage gives null and the comparison is
		// false.
		return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
	}

	/**
	 * The ad kind the screens show at the bottom.
	 */
	public static String AD_TYPE() {
		// The result is always the same text, BOTTOM_ADS.
		return "BOTTOM_ADS";
	}

	/**
	 * Arms the scheduler alarm for the earliest pending scheduled message, or cancels it when none
	 * is left.
	 */
	public static void setAlarmAfterDatabaseCheck() {
		// The earliest pending time is read as text in the yyyy-MM-dd HH:mm pattern.
		String minimum = new NewSMSModel(appContext).getMinimumScheduleTime();
		Date next = null;
		if (minimum != null && !minimum.equals("")) {
			try {
				next = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(minimum);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// An empty, missing or unparseable time leaves next null, which cancels the alarm instead
		// of arming it.
		if (next != null) {
			new SchedulerSMSAlarmReceiver().SetAlarm(appContext, next);
		} else {
			new SchedulerSMSAlarmReceiver().CancelAlarm(appContext);
		}
	}

	/**
	 * The time of the next automatic backup (prefsAutoBackupInterval "Daily", "Weekly" on Mondays,
	 * else "Monthly" on the 1st, at prefsAutoBackupHourOfDay:prefsAutoBackupMinutes), or null when
	 * automatic backup is off. Unless onlyGetDate, the backup alarm is armed for that time (or
	 * cancelled when off).
	 */
	public static Calendar autoBackupAlarm(Context context, boolean onlyGetDate) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Calendar next = null;
		if (prefs.getBoolean("prefsAutoBackup", false)) {
			Calendar now = Calendar.getInstance();
			next = Calendar.getInstance();
			// The defaults are 21:00 and, below, Weekly; seconds and milliseconds are zeroed so
			// the alarm falls on the exact minute.
			next.set(Calendar.HOUR_OF_DAY, prefs.getInt("prefsAutoBackupHourOfDay", 21));
			next.set(Calendar.MINUTE, prefs.getInt("prefsAutoBackupMinutes", 0));
			next.set(Calendar.SECOND, 0);
			next.set(Calendar.MILLISECOND, 0);
			String interval = prefs.getString("prefsAutoBackupInterval", "Weekly");
			if (interval.equalsIgnoreCase("Daily")) {
				// For example, at 22:00 with the hour set to 21, today's 21:00 has already passed,
				// so the alarm moves to 21:00 tomorrow.
				if (!next.after(now)) {
					next.add(Calendar.DAY_OF_MONTH, 1);
				}
			} else if (interval.equalsIgnoreCase("Weekly")) {
				// Adds days until the time is both a Monday and after now. On a Wednesday at 10:00
				// it lands on the next Monday at 21:00; on a Monday at 20:00 it stays at that
				// day's 21:00.
				while (next.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY || !next.after(now)) {
					next.add(Calendar.DAY_OF_MONTH, 1);
				}
			} else {
				// Any interval other than Daily or Weekly counts as Monthly. For example, on the
				// 15th, the 1st has passed, so the alarm moves to the 1st of next month.
				next.set(Calendar.DAY_OF_MONTH, 1);
				if (!next.after(now)) {
					next.add(Calendar.MONTH, 1);
				}
			}
		}
		// With onlyGetDate the caller only gets the time for display, and no alarm is touched.
		if (!onlyGetDate) {
			if (next != null) {
				new AutoBackupAlarmReceiver().SetAlarm(context, next);
			} else {
				cancelRepeatingTimer(false);
			}
		}
		return next;
	}

	/**
	 * Cancels the automatic backup alarm.
	 */
	public static void cancelRepeatingTimer(boolean flag) {
		// The alarm is cancelled with appContext, whatever context the caller holds.
		new AutoBackupAlarmReceiver().CancelAlarm(appContext);
	}

	/**
	 * Reads the active SIMs (Android 5.1 and later; needs READ_PHONE_STATE) into subInfoList:
	 * more than one makes the screens offer a choice, and the picked one's name is defaultSimName.
	 */
	public static void GetCarriorsInformation() {
		// Before Android 5.1 there is no subscription list, so the SIM fields keep their values.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			return;
		}
		List<SubscriptionInfo> list = null;
		try {
			// A SecurityException leaves list null, and the next line turns that into an empty
			// list.
			list = SubscriptionManager.from(appContext).getActiveSubscriptionInfoList();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		subInfoList = list != null ? list : new ArrayList<SubscriptionInfo>();
		isMultiSimEnabled = subInfoList.size() > 1;
		// For example, selectedSim 1 with only one active SIM falls back to 0, so the get below
		// stays in range.
		if (selectedSim >= subInfoList.size()) {
			selectedSim = 0;
		}
		defaultSimName = subInfoList.isEmpty() ? "" : String.valueOf(subInfoList.get(selectedSim).getDisplayName());
	}

	/**
	 * An icon and a send-button icon for each SIM of subInfoList, at the same index.
	 */
	public static void addSimsInArray() {
		sims = new ArrayList<Integer>();
		send_sims = new ArrayList<Integer>();
		for (int i = 0; i < subInfoList.size(); i++) {
			// Icons alternate by index: SIM 0 gets sim_1, SIM 1 gets sim_2 and SIM 2 gets sim_1
			// again.
			sims.add(i % 2 == 0 ? R.drawable.sim_1 : R.drawable.sim_2);
			send_sims.add(i % 2 == 0 ? R.drawable.send_sms_sim_1 : R.drawable.send_sms_sim_2);
		}
	}

	/**
	 * Applies the language chosen in the settings (prefslanguage holds the language's name as the
	 * settings show it: English, Arabic or Urdu) to the app.
	 */
	public static void setLanguage() {
		String language = getPrefs.getString("prefslanguage", "");
		// An empty preference keeps the system locale untouched.
		if (language.equals("")) {
			return;
		}
		String code = "en";
		// The stored name is compared with the app's own localized strings; any name that is
		// neither Arabic nor Urdu gives en.
		if (language.equalsIgnoreCase(appContext.getString(R.string.settings_general_language_ar))) {
			code = "ar";
		} else if (language.equalsIgnoreCase(appContext.getString(R.string.settings_general_language_ur))) {
			code = "ur";
		}
		Locale locale = new Locale(code);
		// Both the JVM default and the resources' configuration are changed, so formatting and
		// string lookups follow the new language.
		Locale.setDefault(locale);
		Resources resources = appContext.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		// synchronized keeps two callers from each creating a tracker for the same key.
		if (!mTrackers.containsKey(trackerId)) {
			Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
			mTrackers.put(trackerId, tracker);
		}
		return mTrackers.get(trackerId);
	}
}
