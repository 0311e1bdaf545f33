/*
 * Shows a help, about or privacy page in a WebView, picking the toolbar title and link from the
 * intent's "path", "name" and "link" extras. Every resume rebuilds the whole screen. If Wi-Fi or
 * mobile data is active, it loads a URL that appends URL-encoded JSON of device and app details to
 * the chosen link. Otherwise it shows a static offline layout whose refresh icon starts
 * LoadWebView, an AsyncTask that rebuilds the same URL and loads it when done. The toolbar menu
 * opens FeedbackActivity, and lifecycle callbacks are forwarded to Google Analytics and the ad
 * view.
 */
package pk.branolia.texter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThemeUtils;

@SuppressLint("ResourceAsColor")
public class HelpActivity extends Activity implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

	WebView webView;
	ProgressDialog dialog;
	ApplicationState state;
	String link, name;
	LoadWebView lw;
	LinearLayout staticView;
	ImageView iRefresh;
	AdView adView;
	AdRequest adRequest;
	/**
	 * Set from the "path" extra on each resume; when true the toolbar gets no menu.
	 */
	boolean About;
	boolean Privacy;
	static String playStoreLink = "";
	String adMsg = "";
	String adTitle = "";
	String adHtml = "";
	String adImageLink = "", adId = "";
	/**
	 * Tap counter for the toolbar; startMillis marks the first tap of the current three-second
	 * window, and 0 means no window has started.
	 */
	private int countTap = 0;
	private long startMillis = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The layout, toolbar and page are rebuilt here rather than in onCreate, so returning from
		// FeedbackActivity or the background re-inflates the view and reloads the page.
		OnCreateStuff();
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	private void OnCreateStuff() {

		ThemeUtils.onActivityCreateSetTheme(this);

		setContentView(R.layout.activity_help);

		// Case-insensitive "about" and "privacy" take name and link from extras; any other value
		// or a missing extra falls back to the fixed help link, which ends in a devicedata query
		// parameter.
		String s = getIntent().getStringExtra("path");

		if (s != null) {
			if (s.equalsIgnoreCase("about")) {
				About = true;
				name = getIntent().getStringExtra("name");
				link = getIntent().getStringExtra("link");
			} else if (s.equalsIgnoreCase("privacy")) {
				About = false;
				Privacy = true;
				name = getIntent().getStringExtra("name");
				link = getIntent().getStringExtra("link");
			} else {
				About = false;
				name = "Help";
				link = "https://helpdesk.example/help/?devicedata=";
			}
		} else {
			About = false;
			link = "https://helpdesk.example/help/?devicedata=";
			name = "Help";
		}
		((ApplicationState) getApplication()).getTracker(ApplicationState.TrackerName.APP_TRACKER);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(name);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setBackgroundColor(getResources().getColor(R.color.themeToolbarColor));
		toolbar.setNavigationIcon(R.drawable.ic_action_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (!About) {
			toolbar.inflateMenu(R.menu.help_menu);
			toolbar.setOnMenuItemClickListener(this);
		}
		// Count taps on the toolbar within three seconds
		toolbar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean consumed = false;

				int eventaction = event.getAction();
				switch (eventaction) {
				case MotionEvent.ACTION_DOWN:

					long time = System.currentTimeMillis();
					// The window is measured from the first tap, not the previous one. Taps at 0,
					// 1000 and 2000 ms give counts 1, 2 and 3; a tap at 3500 ms is more than 3000
					// after the start, so the count resets to 1 with a new start.
					if (startMillis != 0 && (time - startMillis) <= 3000)
						countTap++;
					else {
						countTap = 1;
						startMillis = time;
					}

					// On the fifth tap inside the window the count restarts at 1 from that tap's
					// time.
					if (countTap == 5) {

						countTap = 1;
						startMillis = time;
					}

					// Only ACTION_DOWN is consumed; every other action returns false and passes on
					// to the toolbar.
					consumed = true;
					break;
				}

				return consumed;
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// On API 21 and later the status bar takes a darkened shade of the toolbar colour.
			window.setStatusBarColor(Common.darkenColor(getResources().getColor(R.color.themeToolbarColor)));
		}
		
		state = new ApplicationState();

		webView = (WebView) findViewById(R.id.webview);

		webView.getSettings().setJavaScriptEnabled(true);

		// A missing theme preference counts as "Light", which gives a white page background.
		if (ApplicationState.getPrefs.getString("prefsSelectedTheme", "Light").equalsIgnoreCase("Light"))
			webView.setBackgroundColor(getResources().getColor(R.color.white));
		else
			webView.setBackgroundColor(getResources().getColor(R.color.DarkThemeColorBackground));

		staticView = (LinearLayout) findViewById(R.id.helpLayout);

		iRefresh = (ImageView) findViewById(R.id.iRefresh);
		iRefresh.setOnClickListener(this);

		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.help_feedback_msg_loading));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		loadAdds();

		// When online the offline layout is hidden and the spinner shows until onPageFinished
		// reveals the WebView.
		if (getConnectivityStatus(getApplicationContext())) {

			staticView.setVisibility(View.GONE);
			dialog.show();

			webView.loadUrl(MakeUrl());
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// Every link is loaded inside this same WebView rather than handed to another
					// app.
					view.loadUrl(url);
					return false;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					webView.setVisibility(View.VISIBLE);
					dialog.dismiss();
				}

			});
		} else {
			webView.setVisibility(View.GONE);
			staticView.setVisibility(View.VISIBLE);
		}

	}

	private void loadAdds() {
		if (!ApplicationState.isPaid) {
			if (ApplicationState.BOTTOM_ADS) {
				if (ApplicationState.AD_TYPE() == "BOTTOM_ADS") {
				}
			}
		}
	}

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

	private void initAdView() {
		if (adView != null)
			adView.loadAd(adRequest);
	}

	/**
	 * Returns null if any exception escapes before url is assigned. A missing package gives a null
	 * version, which is concatenated as the text "null" into the JSON. In privacy mode the bare
	 * link is used; otherwise the link is followed by the encoded JSON, so a link ending in
	 * "?devicedata=" receives it as that parameter's value.
	 */
	String MakeUrl() {
		String url = null;
		try {
			String packageVersion = null;

			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				packageVersion = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String packageName = "YOUR_APP_IDENTIFIER";
			TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = mngr.getDeviceId();
			String language = Locale.getDefault().toString();
			try {
				String param = URLEncoder.encode("{\"device\":{\"imei\":\"" + imei + "\",\"os\":\"" + android.os.Build.VERSION.RELEASE + "\",\"make\":\"" + getDeviceName() + "\",\"language\":\"" + language
						+ "\"},\"app\":{\"identifier\":\"" + packageName + "\",\"version\":\"" + packageVersion + "\"}}", "utf-8");
				if (Privacy) {
					url = link;
				} else
					url = link + param;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {

		}
		return url;
	}

	/**
	 * Only Wi-Fi and mobile count as online; any other active network type, or no active network,
	 * returns false.
	 */
	public static boolean getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (null != activeNetwork) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				return true;

			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				return true;
		}
		return false;
	}

	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// With manufacturer "acme" and model "acme X1" the result is "Acme X1"; with model "X1" it
		// is "Acme X1" from the else branch.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	private String capitalize(String s) {
		// Null or empty input yields an empty string; otherwise only the first character is
		// upper-cased.
		if (s == null || s.length() == 0) {
			s = "";

		} else {
			char first = s.charAt(0);
			if (!Character.isUpperCase(first)) {
				s = Character.toUpperCase(first) + s.substring(1);
			}
		}
		return s;
	}

	@Override
	public void onClick(View v) {

		if (getConnectivityStatus(getApplicationContext())) {
			staticView.setVisibility(View.GONE);
			// Passes the activity's link to the task, whose own link field shadows it inside
			// LoadWebView.
			lw = new LoadWebView(link);
			lw.execute();

		} else {
			Toast.makeText(getApplicationContext(), R.string.help_feedback_toast_is_online, Toast.LENGTH_LONG).show();
			webView.setVisibility(View.GONE);
			staticView.setVisibility(View.VISIBLE);
		}

	}

	class LoadWebView extends AsyncTask<Void, Integer, Void> {
		boolean flag = false;
		String url = "";

		protected void onPreExecute() {
			super.onPreExecute();
			// Orientation is fixed for the duration of the load so a rotation does not recreate
			// the activity mid-task; it is restored in onPostExecute.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			if (dialog == null)
				dialog = new ProgressDialog(HelpActivity.this);
			dialog.setMessage(getString(R.string.help_feedback_msg_loading));
			dialog.setCancelable(true);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the running task, so isCancelled below leaves
					// flag false.
					lw.cancel(true);
				}
			});
			dialog.show();
		}

		String link = "";

		LoadWebView(String linkPath) {
			link = linkPath;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				String packageVersion = null;

				try {
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					packageVersion = pInfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				String packageName = "YOUR_APP_IDENTIFIER";
				TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String imei = mngr.getDeviceId();
				String language = Locale.getDefault().toString();

				try {
					String param = URLEncoder.encode("{\"device\":{\"imei\":\"" + imei + "\",\"os\":\"" + android.os.Build.VERSION.RELEASE + "\",\"make\":\"" + getDeviceName() + "\",\"language\":\"" + language
							+ "\"},\"app\":{\"identifier\":\"" + packageName + "\",\"version\":\"" + packageVersion + "\"}}", "utf-8");
					if (Privacy)
						this.url = link;
					else
						this.url = link + param;
					// flag is true only if the URL was built and the task was not cancelled; any
					// exception leaves it false, which shows the offline layout.
					if (isCancelled())
						flag = false;
					else
						flag = true;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {

			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			if (flag) {
				try {

					webView.loadUrl(url);
					// A plain WebViewClient keeps navigation in the WebView but has no
					// page-finished hook, so visibility is switched right away.
					webView.setWebViewClient(new WebViewClient());

					webView.setVisibility(View.VISIBLE);
					staticView.setVisibility(View.GONE);
				} catch (Exception e) {
					webView.setVisibility(View.GONE);
					staticView.setVisibility(View.VISIBLE);
				}
			} else {
				webView.setVisibility(View.GONE);
				staticView.setVisibility(View.VISIBLE);
			}

			// The dialog may already be dismissed by cancellation, so it is dismissed only while
			// still showing.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		}

	}

	@Override
	public boolean onMenuItemClick(MenuItem arg0) {
		// Every menu item opens the feedback screen; returning false reports the click as not
		// handled.
		startActivity(new Intent(this,FeedbackActivity.class));

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			// Releases the ad view only if one was set.
			adView.destroy();
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

}
