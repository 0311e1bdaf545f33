/*
 * Shows a feedback form where the user picks bug report or feature request, writes a message,
 * gives an email and may allow contact, then sends it to a feedback server. Pressing submit runs
 * onClick, which checks connectivity and the fields, then starts the inner SendEmail task. That
 * task reads the form on a background thread, saves the email to shared preferences, builds a JSON
 * payload and passes it as a URL query value to getInputStreamFromUrl. That method performs the
 * GET and sets the shared flag when the reply's result_code is 200; onPostExecute then shows the
 * success toast, clears flag and hides the progress dialog.
 */
package pk.branolia.texter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThemeUtils;

@SuppressLint("ResourceAsColor")
public class FeedbackActivity extends Activity implements View.OnClickListener{

	EditText eEmail, eMessage;
	
	RadioButton featureButton;

	RadioButton reportButton;

	CheckBox cNotify;
	static String playStoreLink = "";
	/*
	 * 
	 * ads
	 */
	AdView adView;
	AdRequest adRequest;

	Button bSubmit;
	/**
	 * Set to true on the background thread by getInputStreamFromUrl when the server answers 200,
	 * and read then cleared in onPostExecute on the UI thread.
	 */
	boolean flag = false;
	
	SendEmail sendEmail;
	ProgressDialog progressD;
	
	/**
	 * Holds the last used email under emailFeedback and an optional server base URL under
	 * prefsFeedbackUrl.
	 */
	SharedPreferences getPrefs;
	
	Menu menuCustom;
	Toolbar toolbar;
	
	String adMsg = "";
	String adTitle = "";
	String adHtml = "";
	String adImageLink = "";
	String adId = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OnCreateStuff();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if (adView != null) {
			adView.resume();
		}
	}

	@SuppressWarnings("deprecation")
	
	
	private void OnCreateStuff(){
		// The theme must be applied before setContentView, because views take their style when the
		// layout is inflated.
		ThemeUtils.onActivityCreateSetTheme(this);
		
		setContentView(R.layout.activity_feedback);
		
		// Get tracker.
		((ApplicationState) getApplication())
				.getTracker(ApplicationState.TrackerName.APP_TRACKER);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.help_feedback_title_1);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setBackgroundColor(getResources().getColor(R.color.themeToolbarColor));
		toolbar.setNavigationIcon(R.drawable.ic_action_back);
		toolbar.setNavigationOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}
		);
		
		// The system-bar background flag must be set and translucent status cleared, or
		// setStatusBarColor has no effect; the status bar gets a darker shade of the toolbar
		// color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    Window window = getWindow();
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    window.setStatusBarColor(Common.darkenColor(getResources().getColor(R.color.themeToolbarColor)));
		}
		
			getPrefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			
			ApplicationState.checkSettings();
	
			// Must run before the next line, since eEmail stays null until initialiseViews looks
			// it up.
			initialiseViews();
	
			// Refills the email saved by the last SendEmail run, or leaves the field empty on
			// first use.
			eEmail.setText(getPrefs.getString("emailFeedback", ""));
			if (!ApplicationState.isPaid) {
				if (ApplicationState.BOTTOM_ADS && (ApplicationState.AD_TYPE() == "BOTTOM_ADS")) {
					
				}
			}
	
			// While the message box is touched, the parent is told not to intercept, so dragging
			// scrolls the text instead of the outer layout; ACTION_UP gives control back.
			// Returning false lets the EditText still handle the event itself.
			eMessage.setOnTouchListener(new View.OnTouchListener() {
	
				@SuppressLint("ClickableViewAccessibility") @Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v.getId() == R.id.eText) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							v.getParent()
									.requestDisallowInterceptTouchEvent(false);
							break;
						}
					}
					// end if
					return false;
				}
	
			});
			

	}
	
	private void initialiseViews(){

		featureButton = (RadioButton) findViewById(R.id.radio_feature);
		reportButton = (RadioButton) findViewById(R.id.radio_report);
		
		eEmail = (EditText) findViewById(R.id.eTextEmail);
		eMessage = (EditText) findViewById(R.id.eText);
		cNotify = (CheckBox) findViewById(R.id.checkBox1);

		bSubmit = (Button) findViewById(R.id.bSubmit);
		bSubmit.setOnClickListener(this);
		
		// Not cancelable, so the user cannot dismiss it mid-send; SendEmail shows it in
		// onPreExecute and dismisses it in onPostExecute.
		progressD = new ProgressDialog(this);

		progressD
				.setMessage(getString(R.string.help_feedback_msg_sending_developer));
		progressD.setIndeterminate(true);
		progressD.setCancelable(false);
		
		
		// The toolbar is hidden while the text selection bar is shown, so the two bars do not
		// stack, and shown again when selection ends.
		eEmail.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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
				// Returning false leaves copy, paste and the other selection items to their
				// default handling.
				return false;
			}
		});
		
		eMessage.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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
	}

	// To get IP address of user from the internet.
	public String getIpAddress() {
		// Any network or JSON failure is swallowed, so callers get an empty string rather than an
		// exception.
		String ip = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(
					"http://ip2country.sourceforge.net/ip2c.php?format=JSON");

			String result = null;
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();

			entity.getContentLength();
			result = EntityUtils.toString(entity);
			JSONObject jObject = new JSONObject(result);
			ip = jObject.getString("ip");
		} catch (Exception e) {

		}
		return ip;
	}

	private void initAdView() {
		adView.loadAd(adRequest);
	}

	@Override
	protected void onStop() {

		// Stop the analytics tracking
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}

	@Override
	protected void onStart() {
		// Start the analytics tracking
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}

	/**
	 * Checks run in this order: connectivity, then non-empty message, then non-empty email; each
	 * failure shows its own toast and nothing is sent.
	 */
	public void onClick(View v) {
		if (getConnectivityStatus(getApplicationContext())) {
			// Only a truly empty message is rejected; a message of just spaces passes.
			if (eMessage.getText().toString().equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(),
						R.string.help_feedback_toast_provide_detail,
						Toast.LENGTH_SHORT).show();
			} else {
				// checking whether email field is empty or not
				if (eEmail.getText().toString().length() > 0) {
					sendEmail = new SendEmail();
					if (sendEmail != null)
					{
						if (sendEmail.getStatus() != AsyncTask.Status.RUNNING) {
							// sendEmail is not destroyed and no
							// instance of
							// Async Task is running
							sendEmail.execute();
						}
					}
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.help_feedback_toast_enter_mail,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.help_feedback_toast_is_online,
					Toast.LENGTH_SHORT).show();
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// When menuCustom holds an item with id More, the hardware menu key opens that item
		// instead of the default handling.
		boolean tf = false;
		if (keyCode == KeyEvent.KEYCODE_MENU && menuCustom != null
				&& menuCustom.findItem(R.id.More) != null) {
			menuCustom.performIdentifierAction(R.id.More, 0);
			tf = true;
		} else {
			tf = super.onKeyUp(keyCode, event);
		}
		return tf;
	}

	/**
	 * The outcome is carried by flag, not by the return value. Any failure to fetch or parse,
	 * including a missing result_code, shows the failure toast from the UI thread and returns
	 * null.
	 */
	public InputStream getInputStreamFromUrl(String url) {
		InputStream content = null;

		String resultCode;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(url));
			String json = EntityUtils.toString(response.getEntity());
			JSONObject jObject = new JSONObject(json);
			resultCode = jObject.getString("result_code");
		} catch (Exception exn) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(
							getApplicationContext(),
							R.string.help_feedback_toast_unable_submit,
							Toast.LENGTH_LONG).show();
				}
			});
			return null;
		}

		// The code is compared as text, so "200" sets flag; any other value, for example "500",
		// leaves flag unchanged and shows the failure toast.
		if (resultCode.equalsIgnoreCase("200")) {
			flag = true;
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getApplicationContext(),
							R.string.help_feedback_toast_unable_submit,
							Toast.LENGTH_LONG).show();
				}
			});
		}
		return content;
	}

	/**
	 * Only Wi-Fi and mobile networks count as online; no active network or any other network type
	 * gives false.
	 */
	public static boolean getConnectivityStatus(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (null != activeNetwork) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				return true;

			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				return true;
		}
		return false;
	}

	/**
	 * For manufacturer "acme" and model "X1" this gives "Acme X1"; for model "acme X1" it gives
	 * "Acme X1" without repeating the maker.
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Only the first character is upper-cased, so "acme" becomes "Acme"; null or empty input gives
	 * "".
	 */
	private String capitalize(String s) {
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null)
			adView.pause();
	}
	
	/**
	 * Reads the form and sends it off the UI thread; the orientation lock and the progress dialog
	 * bracket the whole run.
	 */
	class SendEmail extends AsyncTask<Void, Integer, Void> {

		@Override
		protected Void doInBackground(Void... urls) {
			try {

				String email = eEmail.getText().toString();
				String can_contact;
				// storing email for further use
				SharedPreferences.Editor et = getPrefs.edit();
				// commit writes synchronously, which is acceptable here because this runs on the
				// background thread.
				et.putString("emailFeedback", email);
				et.commit();

				String category = "bug"; //default display
				// Category is "bug" only when the report button is checked; otherwise it is
				// "feature", even when neither button is checked.
				if (reportButton.isChecked())
					category = "bug";
				else{
					category = "feature";
				}
					
				can_contact = "0";

				if (cNotify.isChecked())
					can_contact = "1";

				ApplicationState.checkSettings();
				String purchased = "0";
				if(ApplicationState.isPaid){
					purchased = "1";
				}
				
				// Local time in the device's default time zone, in the form year-month-day
				// hour:minute:second.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String currentDateandTime = sdf.format(new Date());

				String messsage = eMessage.getText().toString();

				// If the package lookup fails, version stays null and is written as the text null,
				// with versionCode 0.
				String version = null;
				int versionCode = 0;
				try {
				    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				    version = pInfo.versionName;
				    versionCode = pInfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
				    e.printStackTrace();
				}
				
				String url = "";
				String identifier = "YOUR_APP_IDENTIFIER";
				
				TelephonyManager mngr = (TelephonyManager) FeedbackActivity.this
                    .getSystemService(Context.TELEPHONY_SERVICE);
				// If this call throws, the outer catch clears flag and shows the failure toast.
				String imei = mngr.getDeviceId();
				
				try {
					// Newlines become "+" before encoding, so "a\nb" becomes "a+b", then "a%2Bb"
					// inside the JSON, and after the whole payload is encoded again it reaches the
					// URL as "a%252Bb".
					messsage = messsage.replaceAll("\n", "+");
					
					
					// Only the email is escaped with JSONObject.quote; every other value is placed
					// between quotes as it stands.
					String feedbackData = "{\"device\":{\"imei\":\""+imei+"\"},\"app\":{\"identifier\":\""+identifier+"\",\"version\":\""+version+"\",\"versioncode\":\""+versionCode+"\",\"source\":\""+ApplicationState.source+"\"},\"feedback\":{\"type\":\""+category+"\",\"details\":\""+URLEncoder.encode(messsage, "utf-8")+"\",\"email\":"+JSONObject.quote(email)+",\"can_contact\":\""+can_contact+"\",\"purchased\":\""+purchased+"\",\"local_time\":\""+currentDateandTime+"\"}}";
					feedbackData = URLEncoder.encode(feedbackData, "utf-8"); 
					// A base URL stored under prefsFeedbackUrl replaces the default, and the
					// encoded payload is appended as the feedbackdata value.
					url = getPrefs.getString("prefsFeedbackUrl", "https://apps.feedback-host.example/feedback/?feedbackdata=")+feedbackData;
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The return value is not used; success reaches onPostExecute only through flag.
				getInputStreamFromUrl(url);

			} catch (Exception e) {
				// An exception anywhere in the task clears flag, so onPostExecute shows no success
				// toast.
				flag = false;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								R.string.help_feedback_toast_unable_submit,
								Toast.LENGTH_LONG).show();
					}
				});		
			}
			return null;
		}

		@SuppressLint("InlinedApi") @Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Locks the screen orientation so the activity is not rotated while the request runs;
			// onPostExecute restores it.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			progressD.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (flag) {
				// Reset so that a later failed send does not show the success toast left over from
				// this one.
				flag = false;
				Toast.makeText(getApplicationContext(),
						R.string.help_feedback_toast_feedback_recevied,
						Toast.LENGTH_LONG).show();
			}
			progressD.dismiss();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}
}
