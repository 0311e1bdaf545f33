/*
 * Hosts the SMS app's navigation drawer and routes launches, back presses and activity results to
 * its sections. init builds the drawer sections, reads the "key" extra to open the compose screen
 * or pick a section, and counts fresh launches to decide when to show the rate dialog. onStart
 * checks Play Services and registers with GCM on a background thread; at most once per tracker
 * interval, registerInBackground sends device data to a server, whose JSON reply updates the ad
 * ratio and theme ratings and is then handed to processFinish on the UI thread to show an ad.
 * onActivityResult passes picker and default-app results to static methods of the tab classes.
 * State is shared through static fields here and in ApplicationState, so the latest MainActivity
 * instance owns them.
 */
package pk.branolia.texter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Telephony.Threads;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.branolia.texter.inappbilling.util.IabHelper;
import com.branolia.texter.inappbilling.util.IabResult;
import com.branolia.texter.inappbilling.util.Purchase;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;
import it.neokree.materialnavigationdrawer.elements.MaterialSection;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import pk.com.android.mms.layout.LayoutManager;
import pk.com.android.mms.util.DownloadManager;
import pk.com.android.mms.util.RateController;
import pk.renredor.texter.conversation.Contact;
import pk.renredor.texter.conversation.Conversation;
import pk.renredor.texter.conversation.DraftCache;
import pk.renredor.texter.conversation.MessagingNotification;
import pk.renredor.texter.conversation.MmsConfig;
import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.fragment.CleanInboxFragment;
import pk.branolia.texter.fragment.ConversationFragment;
import pk.branolia.texter.library.AlertDialogForAddContact;
import pk.branolia.texter.library.AlertDialogPurchaseActivity;
import pk.branolia.texter.library.CustomAdDialog;
import pk.branolia.texter.library.NotificationAdd;
import pk.branolia.texter.library.StartupDailog;
import pk.branolia.texter.library.ThemeUtils;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.model.PinboxSettingModel;
import pk.branolia.texter.model.SettingModel;
import pk.branolia.texter.settings.MainSettings;
import pk.branolia.texter.tabs.PrivateTab;
import pk.branolia.texter.tabs.SMSBackupFragmentTab;
import pk.branolia.texter.tabs.SMSBlockedNumbersTabs;
import pk.branolia.texter.tabs.SMSSchedulerTab;

/**
 * Extends the drawer library's activity, whose init(Bundle) hook holds the setup; onCreate below
 * only applies the theme first.
 */
@SuppressLint("ResourceAsColor")
public class MainActivity extends MaterialNavigationDrawer {
    static XmlPullParserFactory pullParserFactory;
    static XmlPullParser parser;
    public static final String EXTRA_MESSAGE = "message";
	/**
	 * Key of the GCM registration id inside the separate preferences file returned by
	 * getGCMPreferences.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Stored next to the registration id so getRegistrationId can drop an id saved under a
	 * different versionCode.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Set to this activity in init and read by the registration thread, getInstance, the rate
     * dialog and the contact dialogs, so it always points at the last MainActivity that ran init.
     */
    static Context context;
	/**
	 * Created in onStart when Play Services is available, or lazily on the registration thread if
	 * still null.
	 */
	GoogleCloudMessaging gcm;

	/**
	 * Public and static so other classes can reach these drawer sections; both are assigned in
	 * init.
	 */
	public static MaterialSection inboxSection;
	public static MaterialSection blockedSection;

	MaterialSection privateSection;
	MaterialSection purchaseSection;
	/**
	 * Holds the cached id from getRegistrationId until the background register call overwrites it
	 * with a fresh one.
	 */
	String regid;
	SettingModel sm;
	private PendingIntent pendingIntent;

	private static final Uri sAllThreadsUri = Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
	private static final String[] ALL_THREADS_PROJECTION = {Threads._ID, Threads.DATE, Threads.MESSAGE_COUNT,
			Threads.RECIPIENT_IDS, Threads.SNIPPET, Threads.SNIPPET_CHARSET, Threads.READ, Threads.ERROR,
			Threads.HAS_ATTACHMENT, Threads.TYPE};

	/**
	 * Request codes matched in onActivityResult to tell which tab's "default app" text to refresh;
	 * each must differ from every other request code here, from PINCODE_REQUEST_CODE and from the
	 * purchase code 10001. Codes that have no case in the switch fall through to its default
	 * branch.
	 */
	private static final int BLOCKER_APP_DEFAULT = 12;
	private static final int PRIVATE_DEFAULT_APP = 9;
	private static final int CLEANER_APP_DEFAULT = 18;
	private static final int SCHEDULER_APP_DEFAULT = 1737;
	private static final int BACKUP_APP_DEFAULT = 657;
	private static final int BACKUP_TAB_APP_DEFAULT = 209;
	private static final int HOME_INBOX_APP_DEFAULT = 73;
	private static final int HOME_FRAGMENT_INBOX_APP_DEFAULT = 153;
	private static final int FILE_SELECT_CODE = 717;
	private static final int FILE_SELECT_CODE_SMS = 423;

	/**
	 * Request codes for contact, call-log and inbox pickers; the first two carry a contact URI in
	 * the result, while the other three rely on ApplicationState.numbersToMove being filled.
	 */
	private static final int RESULT_CODE_CONTACT_LIST = 666;
	private static final int RESULT_CODE_CONTACT_LIST_BLOCKED = 999;
	private static final int RESULT_CODE_CALL_LOG = 777;
	private static final int RESULT_CODE_INBOX_MESSAGES = 555;
	private static final int RESULT_CODE_PRIVATE_CONTACT_PICKER = 313;
	private static final String GooglePlayStorePackageNameOld = "com.google.market";
	private static final String GooglePlayStorePackageNameNew = "com.android.vending";
	/**
	 * Once the launch counter stored under "rateNow" goes above this value, the rate dialog opens
	 * on every fresh launch until a dialog button resets the counter to 0: the counter is bumped
	 * on launches 1 to 101, and from the 102nd launch 101 > 100 holds.
	 */
	private static int REMIND_ME_LATER_LIMIT = 100;
	/**
	 * The "status" counter rises by one per fresh launch from 0; on the launch where it reads
	 * exactly 20 the rate dialog shows, and both dialog buttons then write 21, so this trigger
	 * never fires again.
	 */
	private static int FIRST_TIME_RATE_DIALOG = 20;
	/**
	 * When the pin screen started with this code returns anything but RESULT_OK, onActivityResult
	 * switches back to the last section the user saw.
	 */
	public static final int PINCODE_REQUEST_CODE = 1222;
	public static View addView;
	/**
	 * Captured in init so the static parentToolbar() can hide it from anywhere.
	 */
	static Toolbar parentToolbar;
	/**
	 * Static and filled from the server's "link" field; it is passed as the target of the ad
	 * notification, popup and dialog.
	 */
	static String playStoreLink = "";

	static int countAds = 0;
	/**
	 * Lets key "3" switch to the private section only once from onStart; init sets it true and
	 * both onStart and onNewIntent set it false.
	 */
	static boolean onStartShowPrivate = true;

	/**
	 * Ad fields filled by processFinish from the first server notification; the empty defaults
	 * make the back-key handler skip the ad dialog until a message and a title arrive.
	 */
	String adMsg = "";
	String adTitle = "";
	String adHtml = "";
	String adImageLink = "";
	String adId = "";
	String adIcon = "";
	String adDownloads = "";
	String adType = "";
	String adButton = "";
	/**
	 * Value of the launch intent's "key" extra: "0" opens the compose screen, "1" selects a named
	 * section, "2" opens compose and clears blocker notification 1, "3" opens the private box with
	 * an optional pin. onStart reads it again on every start.
	 */
	String keyIntent = "";
	/**
	 * Default shared preferences, shared statically because static helpers and the key handlers
	 * read them.
	 */
	static SharedPreferences getPrefs;

	/**
	 * Built in onStart when Play Services is available and used when ShowNotificationAdd loads the
	 * ad icon.
	 */
	DisplayImageOptions options, optionsPlayStore;
	GridView gridView;
	ApplicationState state;
	/**
	 * Billing callback: response 7 is handled like a success (purchase flag set, settings
	 * reloaded, "already purchased" toast) and the activity finishes even if the update fails; a
	 * real success finishes only when the sku is "premium_version" and the flag update returns
	 * true.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result,
				Purchase purchase) {
			SettingModel sm = new SettingModel(getApplicationContext());
			if (result.isFailure()) {
				if (result.getResponse() == 7) {
					boolean flag = sm.updatePurchaseEnabled("true");
					if (flag) {
						ApplicationState.checkSettings();
						Toast.makeText(getApplicationContext(),
								R.string.main_activity_toast_already_purchase, Toast.LENGTH_SHORT).show();
					}

					finish();
				}
			} else if (purchase.getSku().equals("premium_version")) {
				boolean flag = sm.updatePurchaseEnabled("true");
				if (flag) {
					ApplicationState.checkSettings();
					Toast.makeText(getApplicationContext(),
							R.string.main_activity_purchase_success, Toast.LENGTH_SHORT).show();
					finish();
				}

			}
		}
	};

	AdRequest adRequest;
	AdView adView;
	AtomicInteger msgId = new AtomicInteger();
	/**
	 * Sender id passed to gcm.register in registerInBackground.
	 */
	String SENDER_ID="YOUR_GCM_SENDER_ID";

	/**
	 * The theme is applied before super.onCreate so the drawer's views are inflated with the
	 * chosen theme.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeUtils.onActivityCreateSetThemeNavigation(this);
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public void init(Bundle savedInstanceState) {

		// Needed before anything else, because the static helpers and the registration thread use
		// context.
		context=this;
		onStartShowPrivate = true;

		// On Android 6.0 and later this also runs the messaging init calls inside CheckPremisions;
		// on older versions they are not called from here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			CheckPremisions();
		}
		ApplicationState application = (ApplicationState) getApplication();
		application.getTracker(ApplicationState.TrackerName.APP_TRACKER);
		
		parentToolbar = getToolbar();
		getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Resets the show_full_add flag to true on every init.
		Editor edit=getPrefs.edit();
		edit.putBoolean("show_full_add", true);
		edit.apply();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Publishes this activity through ApplicationState and clears any pin, so the private box
		// needs a new login unless key "3" supplies one below.
		ApplicationState.mockedAccount=this;
		ApplicationState.LOGIN_PINBOX_PINCODE="";

		if (extras != null) {
			keyIntent = extras.getString("key");

			// Key "0": any open compose screen saves its draft and is finished before a new one
			// starts with the same extras. Request code 2 has no case in onActivityResult.
			if (keyIntent != null && keyIntent.equalsIgnoreCase("0")) {
				Intent composeIntent = new Intent(this, ComposeThreadsActivity.class);
				if (ComposeThreadsActivity.activityComposeMessage != null) {
					try {
						ComposeThreadsActivity.activityComposeMessage.saveDraftMessage();
					} catch (Exception e) {
					}
					ComposeThreadsActivity.activityComposeMessage.finish();
				}

				composeIntent.putExtras(extras);
				startActivityForResult(composeIntent, 2);
			} else if (keyIntent != null && keyIntent.equalsIgnoreCase("2")) {

				if (ComposeThreadsActivity.activityComposeMessage != null) {

					ComposeThreadsActivity.activityComposeMessage.finish();
					try {
						ComposeThreadsActivity.activityComposeMessage.saveDraftMessage();
					} catch (Exception e) {

					}
				}

				Intent composeIntent = new Intent(this, ComposeThreadsActivity.class);
				composeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				composeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				composeIntent.putExtras(extras);
				startActivityForResult(composeIntent, 2);

				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
				mNotificationManager.cancel(1);

				Editor editor = getPrefs.edit();
				editor.putInt("prefsBlockerNotificationCount", 0);
				editor.apply();

			} else if (keyIntent != null && keyIntent.equalsIgnoreCase("3")) {
				// The value "fromNotification" marks a launch without a real pin, so the login pin
				// stays empty and the private box asks for one.
				String pincode = extras.getString("pincode", "");
				if (!pincode.equalsIgnoreCase("fromNotification")) {
					ApplicationState.LOGIN_PINBOX_PINCODE = pincode;
				}
			}
		}


		getPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		setDrawerHeaderImage(R.drawable.light_drawer_image);
		// If the lookup fails, version stays null and the drawer shows "v null".
		String version = null;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		setUsername(getString(R.string.main_activity_drawer_name_label));
		setUserEmail("v "+version);


		// Counters advance only on a fresh creation, not when the activity is rebuilt from saved
		// state, so rotations do not count as launches.
		if (savedInstanceState == null) {
			int startRateUs = getPrefs.getInt("status", 0);
			// Example: a stored 20 shows the dialog without changing the value; 7 becomes 8; 21,
			// written by the dialog buttons, is left unchanged.
			if (startRateUs == FIRST_TIME_RATE_DIALOG) {
				showRateUsDialog();
			} else if (startRateUs < FIRST_TIME_RATE_DIALOG) {
				startRateUs++;
				Editor et = getPrefs.edit();
				et.putInt("status", startRateUs);
				et.apply();
			}

			int rateNow = getPrefs.getInt("rateNow", 0);
			// Example: a stored 100 becomes 101 without a dialog; on the next launch 101 > 100
			// shows the dialog, and the stored value stays 101 until a dialog button writes 0.
			if (rateNow > REMIND_ME_LATER_LIMIT) {
				showRateUsDialog();
			}else{
				rateNow++;
				Editor et = getPrefs.edit();
				et.putInt("rateNow", rateNow);
				et.apply();
			}


		}
		// The order of the addSection calls is the order in the drawer. Other code finds sections
		// by their titles, so those title strings must keep matching. An exception here is
		// swallowed and leaves the later sections unadded.
		try {
			inboxSection = newSectionWithRealColor(
					getString(R.string.main_activity_drawer_inbox_label), R.drawable.ic_launcher_main, new ConversationFragment())
                    .setSectionColor(getResources().getColor(R.color.themeToolbarColor) );

			addSection(inboxSection);
			privateSection = newSectionWithRealColor(
					getString(R.string.main_activity_drawer_private_box_label), R.drawable.private_inbox,
					new PrivateTab()).setSectionColor(getResources().getColor(R.color.privateToolbarColor));


			addSection(privateSection);
			blockedSection = newSectionWithRealColor(
					getString(R.string.main_activity_drawer_blocker_label), R.drawable.notify_bar,
					new SMSBlockedNumbersTabs()).setSectionColor(getResources().getColor(R.color.BlockerTabToolbarColor));
			addSection(blockedSection);

			addSection(
					newSectionWithRealColor(getString(R.string.main_activity_drawer_schedular_label),
							R.drawable.notify_scheduler, new SMSSchedulerTab()).setSectionColor(getResources().getColor(R.color.SchedulerToolbarColor)));
			addSection(newSectionWithRealColor(getString(R.string.main_activity_drawer_backup_label),
					R.drawable.notify_sms_backup, new SMSBackupFragmentTab()).setSectionColor(getResources().getColor(R.color.BackupTabToolbarColor)));
			addSection(newSectionWithRealColor(getString(R.string.main_activity_drawer_clean_inbox_label),
					R.drawable.ic_action_remove, new CleanInboxFragment()).setSectionColor(getResources().getColor(R.color.themeToolbarColor)));

			addBottomSection(newSectionWithRealColor(getString(R.string.main_activity_drawer_settings_label),
					R.drawable.ic_action_settings_dark, new Intent(this,MainSettings.class)));
			addBottomSection(newSectionWithRealColor(getString(R.string.main_activity_drawer_help_feedback_label),
					R.drawable.help, new Intent(this,HelpActivity.class)));

			purchaseSection=newSectionWithRealColor(getString(R.string.main_activity_drawer_purshase_label),
					R.drawable.buy, new Intent(this,AlertDialogPurchaseActivity.class));
			addBottomSection(purchaseSection);
			// A paid install hides the purchase entry right away; onResume also removes it by
			// title.
			setVisiblePurchaseSection(ApplicationState.isPaid);
			disableLearningPattern();
		} catch (Exception e) {
		}
	}

	/**
	 * One theme change causes exactly one recreate: with both flags true, the flag is cleared and
	 * the activity recreates itself. On the next resume IsThemeChanged is still true but the flag
	 * is false, so both flags are reset (flag true, changed false) and the normal resume work
	 * runs.
	 */
	@Override
	protected void onResume() {
		if (ApplicationState.IsThemeChanged) {
			if (ApplicationState.IsThemeChangedFlag) {
				ApplicationState.IsThemeChangedFlag = false;
				super.onResume();
				recreate();
			} else {
				ApplicationState.IsThemeChangedFlag = true;
				ApplicationState.IsThemeChanged = false;
				super.onResume();
				checkPlayServices();
				if(ApplicationState.isPaid){
					// Searched by the literal title "Purchase App"; if the drawer label differs,
					// null comes back and nothing is removed.
					MaterialSection section = getSectionByTitle("Purchase App");
					if(section!=null){
						removeSection(section);
					}
				}

			}
		} else {
				super.onResume();
				checkPlayServices();
				if(ApplicationState.isPaid){
					MaterialSection section = getSectionByTitle("Purchase App");
					if(section!=null){
						removeSection(section);
					}
				}



		}


	}

	/**
	 * Requests the two permissions with code 200. The request is asynchronous, so the init calls
	 * below run before the user has answered.
	 */
	private void CheckPremisions() {

		String perms[]={"android.permission.READ_PHONE_STATE","android.permission.READ_SMS"};

		int permsRequestCode = 200;
		requestPermissions( perms, permsRequestCode);

		MmsConfig.init(this);
		Contact.init(this);
		DraftCache.init(this);
		Conversation.init(this);
		MessagingNotification.init(this);
		DownloadManager.init(this);
		RateController.init(this);
		LayoutManager.init(this);
	}
	@Override
	public void onRequestPermissionsResult(int permsRequestCode,
										   String[] permissions, int[] grantResults) {

		// grantResults follows the order of the perms array in CheckPremisions: index 0 is
		// READ_PHONE_STATE and index 1 is READ_SMS.
		switch(permsRequestCode){
			case 200:
				boolean CONTACTS_PERMISSION = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
				boolean SMS_READ_PERMISSION = (grantResults[1] == PackageManager.PERMISSION_GRANTED);

				break;
		}
	}

	/**
	 * Runs after init and again on every return to the foreground, so the key routing below
	 * repeats each time the activity starts.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		if (keyIntent != null && keyIntent.equalsIgnoreCase("1")) {

			// While the key is "1", every start selects the section with this title again.
			setSection(getSectionByTitle(getString(R.string.main_activity_txt_section_name)));
		} else if (keyIntent != null && keyIntent.equalsIgnoreCase("3")) {
			if (onStartShowPrivate) {
				setSection(privateSection);
				onStartShowPrivate = false;
			}

		}

		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		// Check device for Play Services APK.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(this);
			options = new DisplayImageOptions.Builder().cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();

			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(this));
			registerInBackground();
		} else {
			Log.d("TAG", "No valid Google Play Services APK found.");
		}
		// One-time migration of stored pin codes: the "updatePinbox" flag defaults to true and is
		// set false after the first run.
		if (getPrefs.getBoolean("updatePinbox", true)) {

			PinboxSettingModel.updatePincodeToNewStyle(ApplicationState.PRIVATE_NUMBERS);
			getPrefs.edit().putBoolean("updatePinbox", false).apply();

		}

	}

	/**
	 * Both adRequest and adView must already be assigned before this is called.
	 */
	private void initAdView() {
		adView.loadAd(adRequest);
	}

	/**
	 * Static so fragments can hide the drawer toolbar; it does nothing before init has captured
	 * the toolbar.
	 */
	public static void parentToolbar() {
		if (parentToolbar != null) {
			parentToolbar.setVisibility(View.GONE);

		}
	}

	/**
	 * Repeats init's key routing for an intent delivered to the running activity, with three
	 * differences: key "1" selects its section at once, key "3" selects the private box and clears
	 * onStartShowPrivate so onStart does not select it again, and key "2" commits its preference
	 * write synchronously.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle extras = intent.getExtras();

		if (extras != null) {
			// Overwrites keyIntent, so the following onStart routes by the new key.
			keyIntent = extras.getString("key");

			if (keyIntent != null && keyIntent.equalsIgnoreCase("0")) {
				Intent composeIntent = new Intent(this, ComposeThreadsActivity.class);
				if (ComposeThreadsActivity.activityComposeMessage != null) {
					try {
						ComposeThreadsActivity.activityComposeMessage.saveDraftMessage();
					} catch (Exception e) {
					}
					ComposeThreadsActivity.activityComposeMessage.finish();
				}

				composeIntent.putExtras(extras);
				startActivityForResult(composeIntent, 2);
			} else if (keyIntent != null && keyIntent.equalsIgnoreCase("1")) {

				setSection(getSectionByTitle(getString(R.string.main_activity_txt_section_name)));

			} else if (keyIntent != null
					&& keyIntent.equalsIgnoreCase("3")) {
				String pincode = extras.getString("pincode", "");
				if (!pincode.equalsIgnoreCase("fromNotification")) {
					ApplicationState.LOGIN_PINBOX_PINCODE = pincode;
				}
				onStartShowPrivate = false;
				setSection(privateSection);
			} else if (keyIntent != null
					&& keyIntent.equalsIgnoreCase("2")) {
				if (ComposeThreadsActivity.activityComposeMessage != null) {

					ComposeThreadsActivity.activityComposeMessage.finish();
					try {
						ComposeThreadsActivity.activityComposeMessage.saveDraftMessage();
					} catch (Exception e) {

					}
				}

				Intent composeIntent = new Intent(this, ComposeThreadsActivity.class);
				composeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				composeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				composeIntent.putExtras(extras);
				startActivityForResult(composeIntent, 2);

				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
				mNotificationManager.cancel(1);

				Editor editor = getPrefs.edit();
				editor.putInt("prefsBlockerNotificationCount", 0);
				editor.commit();

			}
		}
	}


	/**
	 * Back is always consumed: what it does depends on the current section's title. Every other
	 * key clears "backPressedFirst" and is passed to the superclass.
	 */
	@SuppressLint("NewApi") @Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			MaterialSection section=	getCurrentSection();
			// In this section, back first leaves the blocked tabs' selection mode, then closes an
			// open drawer, and otherwise returns to the inbox section.
			if (section.getTitle().toString().equalsIgnoreCase(getString(R.string.main_activity_txt_section_name_backup))) {

				if(SMSBlockedNumbersTabs.selectionMode){
					SMSBlockedNumbersTabs.removeAllItemOnSelectionOFF();
				}else if (isDrawerOpen()) {
					closeDrawer();

				}  else {

					setSection(getSectionByTitle(getString(R.string.main_activity_txt_section_name_inbox)));

					Editor edit = getPrefs.edit();
					edit.putBoolean("backPressedFirst", false);
					edit.commit();

				}

			}
			else if (section.getTitle().toString().equalsIgnoreCase(getString(R.string.main_activity_txt_section_name_blocker))) {

				if(SMSBlockedNumbersTabs.selectionMode){
					SMSBlockedNumbersTabs.removeAllItemOnSelectionOFF();
				}else if (isDrawerOpen()) {
					closeDrawer();

				}  else {

					setSection(getSectionByTitle(getString(R.string.main_activity_txt_section_name_inbox)));

					Editor edit = getPrefs.edit();
					edit.putBoolean("backPressedFirst", false);
					edit.commit();

				}

			}
			else if (section.getTitle().toString().equalsIgnoreCase(getString(R.string.main_activity_txt_section_name_private_inbox))) {

					// In the private box, back first closes an active search, then clears the
					// selection, and otherwise returns to the inbox; the drawer is not checked
					// here.
					if(PrivateTab.flagSearchIsInProgress){
						PrivateTab.displaySearchView(false);
					}else if(PrivateTab.selectionMode){
						PrivateTab.removeAllItemOnSelectionOFF();
					}else {

						setSection(getSectionByTitle(getString(R.string.main_activity_txt_section_name_inbox)));

						Editor edit = getPrefs.edit();
						edit.putBoolean("backPressedFirst", false);
						edit.commit();

					}
			}
			else if (section.getTitle().toString().equalsIgnoreCase("Inbox")) {
				if(ConversationFragment.flagSearchIsInProgress){
					ConversationFragment.displaySearchView(false);
				}else if(ConversationFragment.selectionMode){
					ConversationFragment.removeAllItemOnSelectionOFF();
				}
			else if (isDrawerOpen()) {
					closeDrawer();

				} else {

					getPrefs.getBoolean("backPressedFirst", false);
					Editor edit = getPrefs.edit();
					edit.putBoolean("backPressedFirst", false);
					edit.commit();
					// Every path through this branch ends in finish(). Unpaid installs first try
					// the ad dialog: nextInt(99) gives 0 to 98, so radomNo is 1 to 99, which is
					// compared with ADS_RATIO.
					if (!ApplicationState.isPaid) {
						Random rand = new Random();

						// nextInt is normally exclusive of the top value,
						// so add 1 to make it inclusive
						int radomNo = rand.nextInt(99) + 1;
						String Active_Ads;
						if (radomNo <= ApplicationState.ADS_RATIO) {
							Active_Ads = "DIALOG";
						} else {
							Active_Ads = "DIALOG";
						}
						if (Active_Ads
								.equalsIgnoreCase("DIALOG")) {
							// The dialog is created only when every ad field is non-null and the
							// server has supplied a non-empty message and title.
							if (adMsg != null
									&& adTitle != null && adHtml != null
									&& adImageLink != null
									&& adIcon != null
									&& adDownloads != null
									&& adId != null
									&& playStoreLink != null
									&& optionsPlayStore != null) {

								if (adMsg.equalsIgnoreCase("")
										|| adTitle.equalsIgnoreCase("")) {
									finish();
								} else {
									new CustomAdDialog(MainActivity.this, adMsg, adTitle,
											adHtml, adImageLink, adIcon, adDownloads, adId,
											playStoreLink, options);
									finish();
								}
							}else {
								finish();
							}
						}

					} else {
						finish();
					}

				}

			} else {
				setSection(getSectionByTitle(getString(R.string.main_activity_txt_section_name_inbox)));

				Editor edit = getPrefs.edit();
				edit.putBoolean("backPressedFirst", false);
				edit.commit();

			}
			break;

		default: {
			Editor edit = getPrefs.edit();
			edit.putBoolean("backPressedFirst", false);
			edit.commit();
			return super.onKeyDown(keycode, e);
		}

		}

		return true;
	}

	@Override
	public boolean onKeyUp(int keycode, KeyEvent e) {
		boolean handled;

		// The menu key opens the drawer and is reported as handled even if the drawer was already
		// open.
		if (keycode == KeyEvent.KEYCODE_MENU) {
			if (!isDrawerOpen()) {
				openDrawer();
			}
			handled = true;
		} else {
			handled = super.onKeyUp(keycode, e);
		}
		return handled;

	}
	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {

		// Any touch except a scroll clears "backPressedFirst"; returning false reports the event
		// as unhandled.
		int action = event.getAction();
		if (action != MotionEvent.ACTION_SCROLL) {
			Editor edit = getPrefs.edit();
			edit.putBoolean("backPressedFirst", false);
			edit.commit();
		}
		return false;
	}

	/**
	 * Runs the blocking register call off the UI thread. On success the new id is stored and sent
	 * to the server only when IsNextTrackerDate allows it; an IOException ends the attempt with
	 * nothing stored. storeRegistrationId also makes its network call on this thread.
	 */
	private void registerInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;
					if(IsNextTrackerDate()){
						storeRegistrationId(context, regid);
					}

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
			}
		}).start();
	}

	/**
	 * Returns true, and restarts the clock, on the first call or once the whole days since the
	 * stored time reach TrackerNextHitDays. Example: stored 10 days ago with an interval of 7
	 * gives 10 >= 7, true; stored 2.9 days ago gives floor 2, false. Any exception gives false.
	 */
	private boolean IsNextTrackerDate() {
		boolean isTrackerDay;
		try {
			if(getPrefs.getLong("prefsHitTrackerDay",0)==0){
				getPrefs.edit().putLong("prefsHitTrackerDay", System.currentTimeMillis()).apply();
				isTrackerDay=true;
			}
			else{
				long  later=getPrefs.getLong("prefsHitTrackerDay",0);
				long  now=System.currentTimeMillis();
				// 1000 * 60 * 60 * 24 is 86,400,000 ms, which fits in int; the long division drops
				// partial days.
				long days = (now - later) / (1000 * 60 * 60 * 24);
				if(days>=ApplicationState.TrackerNextHitDays){
					getPrefs.edit().putLong("prefsHitTrackerDay", System.currentTimeMillis()).apply();
					isTrackerDay=true;
				}
				else{
					isTrackerDay=false;
				}
			}

		} catch (Exception e) {
			isTrackerDay=false;
		}

		return 	isTrackerDay;
	}
	/**
	 * Runs on the UI thread with the server's JSON. An empty string is ignored. Only the first
	 * entry of "notifications" is read, and an empty array throws JSONException, which is caught.
	 * A missing key keeps the field's previous value.
	 */
	public void processFinish(String output) {

		JSONObject JSONResp;
		if (!output.equals("")) {
			try {
				JSONResp = new JSONObject(output);

				if (JSONResp.has("notifications")) {
					final JSONArray arrayFabs = JSONResp
							.getJSONArray("notifications");

					JSONObject notification = arrayFabs.getJSONObject(0);


					if (notification.has("message")) {
						adMsg = notification.getString("message");
					}

					if (notification.has("title")) {
						adTitle = notification.getString("title");
					}

					if (notification.has("messageHTML")) {
						adHtml = notification.getString("messageHTML");
					}

					if (notification.has("image")) {
						adImageLink = notification.getString("image");
					}

					if (notification.has("link")) {
						playStoreLink = notification.getString("link");
					}
					if (notification.has("id")) {
						adId = notification.getString("id");

					}
					if (notification.has("icon")) {
						adIcon = notification.getString("icon");

					}
					if (notification.has("app_downloads")) {
						adDownloads = notification.getString("app_downloads");

					}
					if (notification.has("ad_type")) {
						adType = notification.getString("ad_type");
					}
					if (notification.has("button")) {
						adButton = notification.getString("button");
					}
					// On the very first reply the ad id is only recorded and no ad is shown.
					// Later, an ad is shown only when the id differs from the stored one; the id
					// is stored in every branch, so each ad appears once.
					if (getPrefs.getString("prefsFirstLaunch",null) == null) {
						getPrefs.edit().putString("prefsFirstLaunch", "laucnhed").commit();
						getPrefs.edit().putString("prefsNotificationAddID", adId).commit();
					}
					else{
						if(getPrefs.getString("prefsNotificationAddID","").equalsIgnoreCase(adId)){
							getPrefs.edit().putString("prefsNotificationAddID", adId).commit();
						}else{
							getPrefs.edit().putString("prefsNotificationAddID", adId).commit();

							ShowNotificationAdd(adType, adButton);
						}

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}


	/**
	 * Loads the ad icon through the image loader and dispatches on completion: "notification"
	 * posts a system notification, "popup" opens the dialog activity, and any other type shows
	 * nothing. A failed load shows nothing either. The listener reads the ad fields when the load
	 * completes, not when it starts.
	 */
	private void ShowNotificationAdd(final String AdType, final String adButton) {

		if (ImageLoader.getInstance()==null) {

			options = new DisplayImageOptions.Builder().cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();

			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));

			ImageLoader.getInstance().loadImage(adIcon, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
													FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
													  Bitmap loadedImage) {

							if (AdType.equalsIgnoreCase("notification")) {
								sendNotificationLink(adMsg, playStoreLink,context, adTitle, loadedImage,adButton);
							} else if (AdType.equalsIgnoreCase("popup")) {
								showDailogAdd(adMsg, playStoreLink, context, adTitle, loadedImage,adButton);
							}

						}
					});
		}else{

			ImageLoader.getInstance().loadImage(adIcon, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						@Override
						public void onLoadingFailed(String imageUri, View view,
													FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
						}
						@Override
						public void onLoadingComplete(String imageUri, View view,
													  Bitmap loadedImage) {

							if (AdType.equalsIgnoreCase("notification")) {
								sendNotificationLink(adMsg, playStoreLink,
										context, adTitle, loadedImage,adButton);
							} else if (AdType
									.equalsIgnoreCase("popup")) {
								showDailogAdd(adMsg, playStoreLink, context,
										adTitle, loadedImage,adButton);
							}

						}
					});
		}
	}


	/**
	 * The logo parameter is not put into the intent; NEW_TASK is set because the start may come
	 * from a context other than an activity.
	 */
	private void showDailogAdd(String msg, String link,
			Context context, String title, Bitmap logo,String adBtnTxet) {

		Intent intent = new Intent(context, StartupDailog.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("message", msg);
		intent.putExtra("link", link);
		intent.putExtra("title", title);
		intent.putExtra("btnText", adBtnTxet);
		startActivity(intent);
	}


	/**
	 * Static so it can be called without an activity. The fixed id 333 makes each new ad replace
	 * the previous one, and a PendingIntent request code taken from the current time keeps each
	 * PendingIntent distinct. A null title falls back to the app's notification name.
	 */
	public static void sendNotificationLink(String msg, String link,
			Context context, String title, Bitmap logo,String adBtnTxet) {
		// Get a reference to the NotificationManager:


		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		int notificationIsd = 333;

		Intent intent = new Intent(context, NotificationAdd.class);
		intent.putExtra("link", link);
		intent.putExtra("notificationId", notificationIsd);

		PendingIntent pIntent = PendingIntent.getActivity(context,
				(int) System.currentTimeMillis(), intent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		if(title!=null){

			Notification notification = builder.setContentIntent(pIntent)
					.setSmallIcon(R.drawable.notify_push).setTicker(title)
					.setWhen(0).setAutoCancel(true)
					.setContentTitle(title)
					.setLargeIcon(logo)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg)
					.setDefaults(Notification.DEFAULT_ALL)
					.addAction(R.drawable.notification_add_action_btn, adBtnTxet, pIntent)
					.build();

			mNotificationManager.notify(notificationIsd, notification);
		}else{
			Notification notification = builder.setContentIntent(pIntent)
					.setSmallIcon(R.drawable.notify_push).setTicker(title)
					.setWhen(0).setAutoCancel(true)
					.setContentTitle(
							context.getString(R.string.main_activity_notification_name))
					.setLargeIcon(logo)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg)
					.setDefaults(Notification.DEFAULT_ALL)
					.addAction(R.drawable.notification_add_action_btn, adBtnTxet, pIntent)
					.build();

			mNotificationManager.notify(notificationIsd, notification);

		}
	}


	/**
	 * Reads this app's own versionCode; the lookup of its own package is not expected to fail, so
	 * the checked exception is rethrown as a RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	/**
	 * Saves the id and versionCode to the GCM preferences, then builds the device description JSON
	 * by string concatenation, URL-encodes it as UTF-8 and sends it as a GET query. If encoding
	 * fails, URI stays empty and the request fails inside getInputStreamFromUrl, which logs it.
	 */
	private void storeRegistrationId(Context context, String regId) {
	
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.apply();

		String version = null;
		String identifier="APP_IDENTIFIER_PLACEHOLDER";
		String deviceData="";
		int versionCode=0;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
			 versionCode=pInfo.versionCode;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		TelephonyManager mngr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		String imei = null;
		// Without the phone-state permission, getDeviceId throws SecurityException; imei then
		// stays null and is written as "null" in the JSON.
		try {
			imei = mngr.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		//Get the default Locale
		String country = Locale.getDefault().toString();

		ApplicationState.regId =regId;
		String URI = "";

		try {

			deviceData="{\"device\":{\"id\":\""+regId+"\",\"os\":\""+android.os.Build.VERSION.RELEASE+"\",\"make\":\""+getDeviceName()+"\",\"imei\":\""+imei+"\",\"language\":\""+country+"\"},\"app\":{\"identifier\":\""+identifier+"\",\"version\":\""+version+"\",\"versioncode\":\""+versionCode+"\",\"source\":\""+ApplicationState.source+"\"}}";
			deviceData = URLEncoder.encode(deviceData, "utf-8");

			URI = "https://apps.sms-app.example/register/?devicedata=" + deviceData;
		} catch (UnsupportedEncodingException e) {


			e.printStackTrace();
		}


		getInputStreamFromUrl(URI);
	}
	/**
	 * Avoids repeating the maker: manufacturer "HTC" with model "HTC One" gives "HTC One", while
	 * "samsung" with "SM-G900" gives "Samsung SM-G900". startsWith is case-sensitive.
	 */
	public   String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Uppercases only the first character and leaves the rest unchanged; null or empty input gives
	 * "".
	 */
	private   String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}


	/**
	 * Blocking GET that parses "result_code", "options.ad_ratio" into ADS_RATIO, and the theme
	 * ratings, then posts the raw JSON to processFinish on the UI thread. Any failure (network,
	 * missing key, a non-numeric ratio) is logged, returns null early, and skips both
	 * processFinish and the regToServer mark. The returned stream is null on both paths.
	 */
	public InputStream getInputStreamFromUrl(String url) {
		InputStream content = null;
		String value="";
		String json="";

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(url));

			json = EntityUtils.toString(response.getEntity());

			JSONObject myObject = new JSONObject(json);
			value = myObject.getString("result_code");

			JSONObject likes=myObject.getJSONObject("options");
			String oxy = likes.getString("ad_ratio");

			if(oxy!=null){
				ApplicationState.ADS_RATIO=Integer.valueOf(oxy);
			}
			JSONObject likesCount=myObject.getJSONObject("themes");

			// A rating saved locally wins over the server value. Its marker letter is stripped:
			// "12P" becomes "12", "11M" becomes "11". Index 0 is the light theme and index 1 the
			// dark theme.
			if(!ApplicationState.getPrefs.getString("prefsIsLikeTheme", "").equalsIgnoreCase("")){
				if(ApplicationState.getPrefs.getString("prefsIsLikeTheme", "").contains("P")){
					ApplicationState.themes.get(0).setLikes(ApplicationState.getPrefs.getString("prefsIsLikeTheme", "").replace("P",""));
				}else{
					ApplicationState.themes.get(0).setLikes(ApplicationState.getPrefs.getString("prefsIsLikeTheme", "").replace("M",""));
				}
			}else{
				JSONObject light=likesCount.getJSONObject("light");
				ApplicationState.themes.get(0).setLikes(light.getString("rating"));
			}

			if(!ApplicationState.getPrefs.getString("prefsIsDeslikeTheme", "").equalsIgnoreCase("")){
				if(ApplicationState.getPrefs.getString("prefsIsDeslikeTheme", "").contains("P")){
					ApplicationState.themes.get(1).setLikes(ApplicationState.getPrefs.getString("prefsIsDeslikeTheme", "").replace("P",""));
				}else{
					ApplicationState.themes.get(1).setLikes(ApplicationState.getPrefs.getString("prefsIsDeslikeTheme", "").replace("M",""));
				}
			}else{
				JSONObject dark=likesCount.getJSONObject("dark");
				ApplicationState.themes.get(1).setLikes(dark.getString("rating"));
			}




			// Runs on the UI thread because processFinish can start activities and show
			// notifications. It is posted before regToServer is written below.
			final String finalJson = json;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					processFinish(finalJson);

				}
			};
			runOnUiThread(runnable);
		} catch (Exception e) {
			Log.d("[GET REQUEST]", "Network exception while hitting wise server (Registration)", e);
			return null;
        }


		// The server codes "200" and "403" both mark the registration as done.
		if (value.equalsIgnoreCase("200")||value.equalsIgnoreCase("403")){
			
			Editor editor =getPrefs.edit();
			editor.putString("regToServer", "done");
			editor.apply();
		}

		return content;
	}
	/**
	 * Returns "" when no id is stored or when it was saved under another versionCode. Example:
	 * saved under 5 and running 6 gives "", so a new id is needed. MIN_VALUE as the default makes
	 * a missing version never match.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.equals("")) {
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}
	/**
	 * A private preferences file named after the class, kept apart from the default preferences
	 * used elsewhere.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// The registration ID is persisted in shared preferences.
		return getSharedPreferences(MainActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}
	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't and the error can't be recovered by the user, the activity is
	 * finished.
	 */
	private boolean checkPlayServices() {
		// A user-recoverable error returns false without finishing and without showing a
		// resolution dialog; only an unrecoverable error finishes the activity.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Checked from the highest bucket down: 2.625 gives "xhdpi", 1.0 gives "mdpi", 0.75 gives
	 * "ldpi".
	 */
	public static String getDensityName(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		if (density >= 4.0)
			return "xxxhdpi";
		if (density >= 3.0)
			return "xxhdpi";
		if (density >= 2.0)
			return "xhdpi";
		if (density >= 1.5)
			return "hdpi";
		if (density >= 1.0)
			return "mdpi";
		return "ldpi";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the shared conversation cursor if it is still open and clears the pin, so the
		// private box locks again.
		if (ApplicationState.universalCursor != null) {
			if (!ApplicationState.universalCursor.isClosed()) {
				ApplicationState.universalCursor.close();
			}
		}
		ApplicationState.LOGIN_PINBOX_PINCODE="";

	}
	/**
	 * Back is handled in onKeyDown, which returns true for KEYCODE_BACK; this empty override stops
	 * the default finish if the platform calls it anyway.
	 */
	@Override
	public void onBackPressed() {

	}


	/**
	 * Reuses the import_backup_popup layout with new texts. Both buttons write rateNow 0 and
	 * status 21, so the first-launch trigger is spent and the repeat trigger starts counting again
	 * from zero.
	 */
	private void showRateUsDialog() {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.import_backup_popup);

		TextView Title = (TextView) dialog.findViewById(R.id.tTitle);
		Title.setText(R.string.main_activity_dailog_rate_us);
		TextView Content = (TextView) dialog.findViewById(R.id.tText);
		Content.setText(R.string.main_activity_dailog_show_love);
		TextView Save = (TextView) dialog.findViewById(R.id.tOk);
		Save.setText(R.string.main_activity_dailog_rate_now);

		Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String appPackageName = getPackageName();
				// Open the Play Store app, falling back to the website
				try {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ appPackageName)));
				}
				SharedPreferences getPrefs = PreferenceManager
						.getDefaultSharedPreferences(MainActivity.this);

				Editor et = getPrefs.edit();
				et.putInt("rateNow", 0);
				et.putInt("status", 21);
				et.apply();

				dialog.dismiss();
			}
		});

		TextView cancel = (TextView) dialog.findViewById(R.id.tCancel);
		cancel.setText(R.string.main_activity_dailog_remind_later);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences getPrefs = PreferenceManager
						.getDefaultSharedPreferences(MainActivity.this);
				Editor et = getPrefs.edit();
				et.putInt("rateNow", 0);
				et.putInt("status", 21);
				et.apply();
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_OK is passed to the tabs below as isDefault.
		boolean isDefault = false;
		if (resultCode == Activity.RESULT_OK) {
			isDefault = true;
		}

		// The billing helper sees every result first; the switch below still runs for every
		// request code.
		if (ApplicationState.mHelper != null
				&& !ApplicationState.mHelper.handleActivityResult(
						requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);

		}
		switch (requestCode) {

		case PRIVATE_DEFAULT_APP:
			PrivateTab.updateDefaultText(isDefault);
			break;

		case PINCODE_REQUEST_CODE:
			// A cancelled or failed pin entry returns to the section stored under
			// "lastSectionTitleName", by default "Inbox".
			if (resultCode != Activity.RESULT_OK) {
				String title = getPrefs.getString("lastSectionTitleName", "Inbox");
				setSection(getSectionByTitle(title));
			}

			break;

		case CLEANER_APP_DEFAULT:
			CleanInboxFragment.updateDefaultText(isDefault);
			break;

		case SCHEDULER_APP_DEFAULT:

			SMSSchedulerTab.updateDefaultText(isDefault);
			break;

		case BACKUP_APP_DEFAULT:
			break;
		case BACKUP_TAB_APP_DEFAULT:
			SMSBackupFragmentTab.updateDefaultText(isDefault);

			break;

		case HOME_FRAGMENT_INBOX_APP_DEFAULT:
			ConversationFragment.updateDefaultText(isDefault);
			break;

		// Reads the picked contact and collects its distinct numbers, compared as exact strings.
		// More than one number opens the checkbox dialog. A single number is added to the private
		// box only when a pin is logged in, and the move-SMS dialog is offered when this is the
		// default SMS app. Any exception, such as null data on cancel, is swallowed.
		case RESULT_CODE_CONTACT_LIST:
			NumberModel privateNumberModel = new NumberModel(this);
			ArrayList<String> privateNumbers = new ArrayList<>();

			try {

				Uri contactData = data.getData();
				if (contactData.getEncodedPath() != null) {
					Cursor c = getContentResolver().query(contactData, null,
						null, null, null);
					if (c.moveToFirst()) {
						String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
						String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
						String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

						if (hasPhone.equalsIgnoreCase("1")) {
							Cursor phones = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
								new String[] { id }, null);
							ArrayList<CharSequence> arr = new ArrayList<>();
							if (phones.moveToFirst()) {
								do {

									String numStr = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									if (!arr.contains(numStr)) {
										arr.add(numStr);
									}
								} while (phones.moveToNext());

								phones.close();
									if (arr.size() > 1) {
										CharSequence item[] = new CharSequence[arr.size()];
										int i = 0;

										for (; i < arr.size(); i++) {
											item[i] = arr.get(i);
										}
										showCheckBoxDialog(getApplicationContext(),
												item, name, arr, id,
												ApplicationState.PRIVATE_NUMBERS);
									} else {
										if(!ApplicationState.LOGIN_PINBOX_PINCODE.equalsIgnoreCase("")) {

											String num = (String) arr.get(0);
											privateNumbers.add(num);

											privateNumberModel.AddNumberByManual(num, name, id, ApplicationState.PRIVATE_NUMBERS, PinboxSettingModel.getPinboxId(ApplicationState.LOGIN_PINBOX_PINCODE));

											if (ApplicationState.isAppDefault(getApplicationContext())){
												AlertDialogForAddContact al = new AlertDialogForAddContact(context);
												al.showConfirmationDialogForSMS(privateNumbers, getString(R.string.main_activity_dailog_move_sms), getString(R.string.main_activity_dailog_contacts_moved_single));
											}

												PrivateTab.updateList();
										}else{

											Toast.makeText(getApplicationContext(), R.string.main_activity_toast_error_again, Toast.LENGTH_LONG).show();
										}
									}
								}
							} else {

								Toast.makeText(getApplicationContext(),
										R.string.main_activity_toast_no_num_found, Toast.LENGTH_SHORT).show();
							}
					}
					c.close();

				}

			} catch (Exception e) {
			}

			break;

		// Same contact lookup as above, but for the block list: no pin is needed, a single number
		// is stored with an empty pinbox id and the blocked list refreshes. Exceptions are shown
		// as a toast with their text.
		case RESULT_CODE_CONTACT_LIST_BLOCKED:

			NumberModel nm = new NumberModel(this);
			ArrayList<String> numbers = new ArrayList<>();

			try {
				Uri contactData = data.getData();
				if (contactData.getEncodedPath() != null) {
					Cursor c = getContentResolver().query(contactData, null,
							null, null, null);
					if (c.moveToFirst()) {
						String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
						String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
						String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

						if (hasPhone.equalsIgnoreCase("1")) {
							Cursor phones = getContentResolver()
									.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID
													+ " = ?", new String[] { id }, null);
							ArrayList<CharSequence> arr = new ArrayList<>();
							if (phones.moveToFirst()) {
								do {
									String numStr = phones
											.getString(phones
													.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									if (!arr.contains(numStr)) {
										arr.add(numStr);
									}
								} while (phones.moveToNext());

								if (arr.size() > 1) {

									CharSequence item[] = new CharSequence[arr
											.size()];
									int i = 0;

									for (; i < arr.size(); i++) {
										item[i] = arr.get(i);
									}
									showCheckBoxDialog(getApplicationContext(),
											item, name, arr, id,
											ApplicationState.BLOCKED_NUMBERS);
								} else {

									String num = (String) arr.get(0);
									numbers.add(num);
									nm.AddNumberByManual(num, name, id,ApplicationState.BLOCKED_NUMBERS,"");
									SMSBlockedNumbersTabs
											.startUpdatingList();
								}
							}
						} else {

							Toast.makeText(getApplicationContext(),
									R.string.main_activity_toast_no_num_found, Toast.LENGTH_SHORT).show();
						}

					}
				}

			} catch (Exception e) {
				Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG)
						.show();
			}

			break;

		// ApplicationState.numbersToMove is filled by the picker screen. The move dialog appears
		// only when this is the default SMS app, with a plural message for several numbers (for 3
		// numbers, "3" followed by the moved-contacts string) and a singular one for exactly one.
		case RESULT_CODE_CALL_LOG:
			if (ApplicationState.numbersToMove.size() > 0) {
				if (ApplicationState.isAppDefault(getApplicationContext())
						&& ApplicationState.numbersToMove.size() > 1) {
					AlertDialogForAddContact al = new AlertDialogForAddContact(
							context);
					al.showConfirmationDialogForSMS(ApplicationState.numbersToMove,
							getString(R.string.main_activity_dailog_move_sms), ApplicationState.numbersToMove.size()
									+ getString(R.string.main_activity_dailog_contacts_moved));
				}else if (ApplicationState.isAppDefault(getApplicationContext())
						&& ApplicationState.numbersToMove.size() == 1) {
					AlertDialogForAddContact al = new AlertDialogForAddContact(
							context);
					al.showConfirmationDialogForSMS(ApplicationState.numbersToMove,
							getString(R.string.main_activity_dailog_move_sms), getString(R.string.main_activity_dailog_contacts_moved_single));
				}
			}

			break;

		case RESULT_CODE_INBOX_MESSAGES:
			if (ApplicationState.numbersToMove.size() > 0) {
				if (ApplicationState.isAppDefault(getApplicationContext())
						&& ApplicationState.numbersToMove.size() > 1) {
					AlertDialogForAddContact al = new AlertDialogForAddContact(
							context);
					al.showConfirmationDialogForSMS(ApplicationState.numbersToMove,
							getString(R.string.main_activity_dailog_move_sms), ApplicationState.numbersToMove.size()
									+ getString(R.string.main_activity_dailog_contacts_moved));
				}else if (ApplicationState.isAppDefault(getApplicationContext())
						&& ApplicationState.numbersToMove.size() == 1) {
					AlertDialogForAddContact al = new AlertDialogForAddContact(
							context);
					al.showConfirmationDialogForSMS(ApplicationState.numbersToMove,
							getString(R.string.main_activity_dailog_move_sms), getString(R.string.main_activity_dailog_contacts_moved_single));
				}
			}

			break;
		case RESULT_CODE_PRIVATE_CONTACT_PICKER:
			if (ApplicationState.numbersToMove.size() > 0) {
				if (ApplicationState.isAppDefault(getApplicationContext())
						&& ApplicationState.numbersToMove.size() > 1) {
					AlertDialogForAddContact al = new AlertDialogForAddContact(
							context);
					al.showConfirmationDialogForSMS(ApplicationState.numbersToMove,
							getString(R.string.main_activity_dailog_move_sms), ApplicationState.numbersToMove.size()
									+ getString(R.string.main_activity_dailog_contacts_moved));
				}else if (ApplicationState.isAppDefault(getApplicationContext())
						&& ApplicationState.numbersToMove.size() == 1) {
					AlertDialogForAddContact al = new AlertDialogForAddContact(
							context);
					al.showConfirmationDialogForSMS(ApplicationState.numbersToMove,
							getString(R.string.main_activity_dailog_move_sms), getString(R.string.main_activity_dailog_contacts_moved_single));
				}
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);

		}

	}

	/**
	 * Checked numbers are tracked by value: checking adds a number and unchecking removes it. OK
	 * with nothing selected shows a toast instead of adding. The builder uses this activity, while
	 * the context parameter goes to addNumbers and the toast. The same title strings are used for
	 * the block list and the private box.
	 */
	public void showCheckBoxDialog(final Context context,
			final CharSequence[] items, final String name,
			final ArrayList<CharSequence> arr, final String contact_id,final String number_type) {
		final ArrayList<CharSequence> selectedItems = new ArrayList<>();

		AlertDialog.Builder builder;
		//Api21 Check
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		}
		else {
			 builder = new AlertDialog.Builder(this);
		}
		builder.setTitle(getString(R.string.main_activity_dailog_title_select_num)
                +name+getString(R.string.main_activity_dailog_title_add_blocklist));
		builder.setMultiChoiceItems(items, null,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int indexSelected, boolean isChecked) {
						if (isChecked) {
							selectedItems.add(arr
									.get(indexSelected));
						} else if (selectedItems.contains(arr.get(indexSelected))) {
							selectedItems.remove(arr.get(indexSelected));

						}

					}
				}).setPositiveButton(R.string.main_activity_btn_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						if (selectedItems.size() > 0) {
							addNumbers(selectedItems, context, name,
									contact_id,number_type);
						} else {
							Toast.makeText(context,
									R.string.main_activity_toast_no_num_selected, Toast.LENGTH_SHORT)
                                    .show();
						}
					}
				}).setNegativeButton(R.string.main_activity_btn_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				}).setCancelable(true);

		final AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Private numbers need a logged-in pin, whose pinbox id is stored with them; blocked numbers
	 * always pass, with an empty pincode. Only numbers that AddNumberByManual accepts are offered
	 * in the move dialog. The blocked or private list is refreshed afterwards.
	 */
	public void addNumbers(ArrayList<CharSequence> selectedItems,
			Context context, String name, String id,String number_type) {

		boolean flag=false;
		String pincode="";
		if(number_type.equalsIgnoreCase(ApplicationState.PRIVATE_NUMBERS)){
			if(!ApplicationState.LOGIN_PINBOX_PINCODE.equalsIgnoreCase("")){

				String pinboxType = PinboxSettingModel.getPinboxType(ApplicationState.LOGIN_PINBOX_PINCODE);
				flag=true;
				pincode=ApplicationState.LOGIN_PINBOX_PINCODE;
			}
		}else{
			flag=true;
		}

		if (flag) {
			NumberModel nm = new NumberModel(context);
			ArrayList<String> numbers = new ArrayList<>();
			for (int i = 0; i < selectedItems.size(); i++) {
				String num = (String) selectedItems.get(i);


				// A null contact id is stored as "".
				if (id == null) {
					id = "";
				}

				boolean res = nm.AddNumberByManual(num, name, id, number_type, PinboxSettingModel.getPinboxId(pincode));
				if (res) {
					numbers.add(num);
				}
			}
			if(number_type.equalsIgnoreCase(ApplicationState.BLOCKED_NUMBERS)){
				SMSBlockedNumbersTabs
				.startUpdatingList();
			}else{

				if (ApplicationState.isAppDefault(getApplicationContext())){
					AlertDialogForAddContact al = new AlertDialogForAddContact(context);
					al.showConfirmationDialogForSMS(numbers, getString(R.string.main_activity_dailog_move_sms), getString(R.string.main_activity_dailog_contacts_moved_single));
				}

				PrivateTab.updateList();
			}



		} else {
			Toast.makeText(getApplicationContext(), R.string.main_activity_toast_error_again, Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * Makes the private section visible again in the drawer.
	 */
	public void addPinbox() {
		showSection(privateSection);

	}

	/**
	 * Publishes the last MainActivity held in context through ApplicationState.mockedAccount.
	 */
	public  static void getInstance(){
	ApplicationState.mockedAccount=(MainActivity)context;
	}
	/**
	 * Pairs with the reportActivityStart call in onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * flagEndAsync clears any billing operation still marked as running, so the launch is not
	 * refused. Request code 10001 comes back through the billing helper in onActivityResult. If an
	 * IllegalStateException still occurs, the user is asked to retry and the flag is cleared
	 * again.
	 */
	public void startPurchaseApp() {

		if (ApplicationState.mHelper != null)
			ApplicationState.mHelper.flagEndAsync();

		try {
			getPrefs.edit().putBoolean("startAppPurchase", true).apply();
			ApplicationState.mHelper.launchPurchaseFlow(this,
					"premium_version", 10001,
					mPurchaseFinishedListener, "");
		} catch (IllegalStateException e) {
			Toast.makeText(this, R.string.main_activity_toast_retery_in_seconds,
					Toast.LENGTH_SHORT).show();
			ApplicationState.mHelper.flagEndAsync();
		}
	}

	/**
	 * true hides the purchase entry and false shows it.
	 */
	public void setVisiblePurchaseSection(boolean flag){

		if(flag){
			hideSection(purchaseSection);
			}else{
			showSection(purchaseSection);
		}

	}
}
