/*
 * Shows recent phone calls as one row per distinct number, from which the user picks numbers to
 * add to the blocked list or to a private PIN-protected list. Each resume rebuilds the screen: it
 * queries the call log, deduplicates it into dataArray with the parallel numberArray, and hands
 * that list to ListViewCallAdapter. Taps on rows drive a selection mode held in static fields,
 * where selectedItemList stays index-aligned with ListViewCallAdapter.selectedThreadList. A
 * toolbar search field filters the adapter, and when ads are enabled a Facebook native ad is
 * placed as a list header.
 */
package pk.branolia.texter.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.CallLog;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.Toolbar.OnMenuItemClickListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThemeUtils;
import pk.branolia.texter.listadapter.ListViewCallAdapter;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.model.PinboxSettingModel;
import pk.branolia.texter.tabs.PrivateTab;
import pk.branolia.texter.tabs.SMSBlockedNumbersTabs;
import pk.branolia.texter.vo.CallLogVo;

/**
 * Most state is static so the static helpers below, and other classes through the public
 * accessors, can reach the current screen; these statics are reassigned on every resume and so
 * refer to the most recently resumed instance's views and context.
 */
@SuppressLint("ResourceAsColor") @TargetApi(Build.VERSION_CODES.HONEYCOMB) public class CallLogActivity extends Activity implements OnMenuItemClickListener, OnItemClickListener, AdListener,
		NativeAdsManager.Listener {
	String							adMsg				= "";
	String							adTitle				= "";
	String							adHtml				= "";
	String							adImageLink			= "";
	String							adId				= "";
	ApplicationState				state;
	/**
	 * Which list the selected numbers go to; the "number_type" extra overrides it, and any value
	 * other than ApplicationState.BLOCKED_NUMBERS takes the private-list path in onMenuItemClick.
	 */
	String							NumberType			= ApplicationState.BLOCKED_NUMBERS;

	private static ListViewCallAdapter	listViewCallAdapter;
	public static ListView			listViewInbox;
	public static TextView			tEmptySearch;


	/**
	 * Deduplicated call rows, newest first; numberArray holds each row's number at the same index,
	 * so numberArray.indexOf(n) finds that number's row in dataArray.
	 */
	private static ArrayList<CallLogVo>		dataArray;
	/**
	 * Selected rows in selection order; index i matches index i of
	 * ListViewCallAdapter.selectedThreadList, which removeSelectedItem relies on to drop both
	 * entries together.
	 */
	static ArrayList<CallLogVo>				selectedItemList;
	AdView							adView;
	/**
	 * Filtered rows, paired by index with searchedThreadList, looked up instead of the full lists
	 * while a search is open.
	 */
	static ArrayList<CallLogVo>				searchedArrayList;
	AdRequest						adRequest;
	/**
	 * True while the search field is shown; it changes what the back button does and keeps the
	 * search item hidden whenever the menu is rebuilt.
	 */
	public static boolean			flagSearchIsInProgress	= false;
	static MenuItem					MenuCustom, searchMenu;
	ImageView						img;
	private static TextView			alert;
	static String					playStoreLink			= "";
	/**
	 * Every number selected at the time of an add is collected here and copied into
	 * ApplicationState.numbersToMove, even those whose add did not succeed.
	 */
	ArrayList<String>				numbers;				// numbers for blocking|privacy
	static Context					context;
	ImageView						searchClearButton;
	/**
	 * Set by the first tap on a row and cleared by removeAllItemOnSelectionOFF or onDestroy; while
	 * true, taps toggle rows instead of starting a selection.
	 */
	public static boolean			selectionMode			= false;
	static LinearLayout				searchContainer;
	static EditText					toolbarSearchView;
	public static Toolbar			toolbar;
	private NativeAdsManager		listNativeAdsManager;
	private static ArrayList<String>		numberArray;
	static ArrayList<String>		searchedThreadList;

	/**
	 * Only calls super: layout and data are built by OnCreateStuff from onResume, so they are
	 * rebuilt whenever the activity returns to the foreground.
	 */
	@SuppressLint("NewApi") @Override public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}
    /*
     * Native Ad CallBacks
     */
	@Override public void onError(Ad ad, AdError error) {

	}

	@Override public void onAdLoaded(Ad ad) {

	}

	@Override public void onAdClicked(Ad ad) {

	}

	/*
	 * Interface for Native ads Manager
	 */
	@Override public void onAdsLoaded() {
		/*
		 * Get Native ad from the Native Ad Manager and add Ad the list view
		 */

		NativeAd ad;

		// The manager was asked for two ads, but only the next one is taken here; its listener is
		// cleared before it replaces any earlier ad.
		ad = listNativeAdsManager.nextNativeAd();
		ad.setAdListener(null);
		addNativeAd(ad);
	}

	@Override public void onAdError(final AdError error) {
		/*
		 * Not tracking Error event
		 */
	}

	/**
	 * The ad currently shown in the header, kept so its view can be unregistered when a newer ad
	 * arrives.
	 */
	private NativeAd	ad;

	/**
	 * Adds a new Facebook Ad
	 */
	public synchronized void addNativeAd(NativeAd ad) {
		// A null ad means the manager had nothing to hand out, so the header is left as it is.
		if (ad == null) {
			return;
		}
		// The previous ad is detached from its view before the field is overwritten.
		if (this.ad != null) {
			this.ad.unregisterView();
			this.ad = null;
		}
		this.ad = ad;
		// Uses the adapter's inflater, so listViewCallAdapter must already exist; OnCreateStuff
		// creates it before any ads are requested.
		View adView = listViewCallAdapter.inflater.inflate(R.layout.ad_list, null);
		inflateAd(ad, adView);

		if (adView != null) {
			if (listViewInbox.getHeaderViewsCount() > 0) {
				listViewInbox.removeHeaderView(adView);
				adView.setVisibility(View.VISIBLE);

				// The adapter is detached before the header is added and set again afterwards,
				// because older Android versions accept header views only before an adapter is
				// set.
				listViewInbox.setAdapter(null);
				listViewInbox.addHeaderView(adView);
				listViewInbox.setAdapter(listViewCallAdapter);
			} else {
				adView.setVisibility(View.VISIBLE);

				listViewInbox.setAdapter(null);
				listViewInbox.addHeaderView(adView);
				listViewInbox.setAdapter(listViewCallAdapter);
			}

			final ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);

			// The icon can be resized only after layout; removal runs only after getImage
			// succeeds, so if it throws, for example when the view holds no drawable yet, the
			// exception is swallowed and the listener tries again on the next layout pass.
			ViewTreeObserver observer = nativeAdIcon.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override public void onGlobalLayout() {
					try {
						getImage(nativeAdIcon);
						nativeAdIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} catch (Exception e) {
					}
				}
			});

		}
	}

	/**
	 * The ad layout has four status icon views; they are set to transparent so none of them shows
	 * on the ad row.
	 */
	private void inflateAd(NativeAd nativeAd, View adView) {
		ImageView muteNotificationFA = (ImageView) adView.findViewById(R.id.muteNotificationFA);
		ImageView iErrorrFA = (ImageView) adView.findViewById(R.id.iErrorrFA);
		ImageView iUnreadFA = (ImageView) adView.findViewById(R.id.iUnreadFA);
		ImageView mms_iconFA = (ImageView) adView.findViewById(R.id.mms_iconFA);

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
		// The icon stays hidden until getImage has resized it and made it visible again.
		nativeAdIcon.setVisibility(View.GONE);
		NativeAd.Image adIcon = nativeAd.getAdIcon();
		NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

		// The whole row is registered with the ad SDK so taps anywhere on it count as ad clicks.
		nativeAd.registerViewForInteraction(adView);
	}

	/**
	 * Copies the icon's bitmap onto a new bitmap of the same width, height and config, scales the
	 * copy with Common.getImageResize and shows it; the cast requires the view to hold a
	 * BitmapDrawable.
	 */
	public void getImage(final ImageView user) {
		BitmapDrawable drawable = ((BitmapDrawable) user.getDrawable());
		Bitmap icon = drawable.getBitmap();
		Bitmap newImage = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), icon.getConfig());
		Canvas newImageCanvas = new Canvas(newImage);
		newImageCanvas.drawBitmap(icon, 0, 0, null);

		icon = Common.getImageResize(newImage, context);

		user.setImageBitmap(icon);
		// Visibility returns 100 ms later on the main thread, after the resized bitmap has been
		// set.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override public void run() {
				user.setVisibility(View.VISIBLE);
			}
		}, 100);

	}

	@Override protected void onResume() {
		// Runs before super.onResume on every resume, so the call log is reread and all views are
		// recreated each time.
		OnCreateStuff();
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	private void OnCreateStuff() {

		// The theme is applied before setContentView, since views take their theme when the layout
		// is inflated.
		ThemeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_call_log);

		((ApplicationState) getApplication()).getTracker(ApplicationState.TrackerName.APP_TRACKER);
		// GetIntent data
		Bundle extras = getIntent().getExtras();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		/*
		*********************************************code for Toolbar Menu Starts******************************************************
		*/
		// Code Toolbar Menu, toolbar navigation item onclick listener
		toolbar.setTitle("Call Log");
		toolbar.setSubtitleTextColor(Color.WHITE);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setBackgroundColor(getResources().getColor(R.color.themeToolbarColor));
		toolbar.setNavigationIcon(R.drawable.ic_action_back);

		toolbar.setNavigationOnClickListener(new OnClickListener() {

			// The back arrow closes the innermost mode first: an open search, then a selection,
			// and only then the activity.
			@Override public void onClick(View v) {
				if (flagSearchIsInProgress == true) {
					displaySearchView(false);
				} else if (selectionMode) {
					removeAllItemOnSelectionOFF();
				} else {
					finish();
				}
			}
		});
		// setStatusBarColor exists only from Lollipop on; the status bar gets a darkened shade of
		// the toolbar color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// finally change the color
			window.setStatusBarColor(Common.darkenColor(getResources().getColor(R.color.themeToolbarColor)));
		}

		// Reset so numbers from an earlier visit are not handed on; action_add fills it again.
		ApplicationState.numbersToMove = new ArrayList<String>();
		// Code Toolbar Menu
		toolbar.inflateMenu(R.menu.inbox_menu);
		searchMenu = toolbar.getMenu().findItem(R.id.action_search);
		// Add stays hidden until a row is selected; the selection helpers re-inflate the menu to
		// bring it back.
		toolbar.getMenu().findItem(R.id.action_add).setVisible(false);
		toolbar.setOnMenuItemClickListener(this);
		//Code Toolbar ends
		//Code Search starts
		searchContainer = (LinearLayout) findViewById(R.id.search_container);
		toolbarSearchView = (EditText) findViewById(R.id.search_view);
		searchClearButton = (ImageView) findViewById(R.id.search_clear);
		tEmptySearch = (TextView) findViewById(R.id.tEmptySearch);

		toolbarSearchView.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);

		toolbarSearchView.addTextChangedListener(new TextWatcher() {

			@Override public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// Filtering runs only when there are rows; with an empty log the text is accepted
				// but nothing is filtered.
				if (dataArray != null) {
					if (dataArray.size() > 0) {
						listViewCallAdapter.getFilter().filter(cs);
					}

				}
				if (cs.length() == 0) {
					searchClearButton.setVisibility(View.GONE);
				} else {
					searchClearButton.setVisibility(View.VISIBLE);
				}
			}

			@Override public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override public void afterTextChanged(Editable arg0) {
			}
		});

		searchClearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toolbarSearchView.setText("");
			}
		});
		// Code Search ends
		searchContainer.setVisibility(ViewGroup.GONE);
		// Without extras NumberType keeps its BLOCKED_NUMBERS default.
		if (extras != null) {

			NumberType = extras.getString("number_type");
		}
		img = (ImageView) findViewById(R.id.iView);

		numbers = new ArrayList<String>();
		// Static context used by the static helpers for resources and the input method service.
		context = this;

		// The cursor is closed as soon as setCallLogs has copied what it needs into CallLogVo
		// objects.
		Cursor curLog = getAllCallLogs(getContentResolver());

		dataArray = setCallLogs(curLog);
		curLog.close();
		alert = (TextView) findViewById(R.id.tMessageAlert);
		state = new ApplicationState();

		// The empty-log message and image are shown only when no call qualified.
		if (dataArray.size() > 0) {
			alert.setVisibility(View.GONE);
			img.setVisibility(View.GONE);
		} else {
			alert.setVisibility(View.VISIBLE);
			img.setVisibility(View.VISIBLE);
		}
		listViewInbox = (ListView) findViewById(R.id.list);

		listViewInbox.setOnItemClickListener(this);

		listViewCallAdapter = new ListViewCallAdapter(this, R.layout.row_list_call_name, dataArray);

		listViewInbox.setAdapter(listViewCallAdapter);

		// Native ads load only when the app is not paid, bottom ads are enabled and the ad type is
		// "BOTTOM_ADS"; onAdsLoaded then puts one into the list header.
		if (ApplicationState.isPaid == false) {
			if (ApplicationState.BOTTOM_ADS == true) {
				if ("BOTTOM_ADS".equals(ApplicationState.AD_TYPE())) {

					listNativeAdsManager = new NativeAdsManager(this, getString(R.string.facebookNativeAd_placement), 2);
					listNativeAdsManager.setListener(this);

					listNativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
				}
			}

		}

	}

	@Override protected void onStop() {
		super.onStop();
		// Pairs with reportActivityStart in onStart so Google Analytics sees each visible period
		// of this screen.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}



	@Override protected void onStart() {

		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	private void initAdView() {
		adView.loadAd(adRequest);
	}
	/**
	 * Builds one row per distinct number. The cursor is newest first, so the first row seen for a
	 * number is its latest call and later rows for it are skipped through numberArray; calls from
	 * A, B and then A again, newest to oldest, give rows A (its newest call) and B.
	 */
	private ArrayList<CallLogVo>setCallLogs(Cursor curLog){
		
		ArrayList<CallLogVo> clv = new ArrayList<CallLogVo>();
				// numberArray is rebuilt here and stays index-aligned with the returned list,
				// because both get exactly one add per new number.
				numberArray = new ArrayList<String>();
		int count=0;
		// An empty cursor yields an empty list.
		if (curLog.moveToFirst()) {
			do {
				if(!numberArray.contains(curLog.getString(curLog.getColumnIndex(CallLog.Calls.NUMBER)))){
					
					count++;
					CallLogVo callV = new CallLogVo();
					String callNumber = curLog.getString(curLog.getColumnIndex(CallLog.Calls.NUMBER));
					callV.setCallNumber(callNumber);
					String callName = curLog.getString(curLog.getColumnIndex(CallLog.Calls.CACHED_NAME));
					
					// A number with no cached contact name gets an empty name, which onItemClick
					// later tests to choose the icon type.
					if(callName==null){
						callV.setName("");
					}else{
						callV.setName(callName);
					}
					
					String callDate = curLog.getString(curLog.getColumnIndex(CallLog.Calls.DATE));
					callV.setCallTime(callDate);
					String callType = curLog.getString(curLog.getColumnIndex(CallLog.Calls.TYPE));
					
					// One contact lookup per distinct number, not per call.
					String contactId=Common.fetchContactIdFromPhoneNumber(this,callNumber);
					callV.setContact_id(contactId);
					
					// Codes 1, 2 and 3 are the platform's incoming, outgoing and missed call
					// types; the query admits only these, so each row gets a status.
					if (callType.equals("1"))
						callV.setCallStatus("Incoming");
					else if (callType.equals("2"))
						callV.setCallStatus("Outgoing");
					else if (callType.equals("3"))
						callV.setCallStatus("Missed");
					
					callV.setSelected(false);
	
					numberArray.add(callV.getCallNumber());
					clv.add(callV);
					
					// stop after 100 distinct numbers
					if(count==100){
						// Moving to the last row makes the following moveToNext return false,
						// ending the loop at the hundredth distinct number; a log of 300 calls
						// from 150 numbers therefore yields 100 rows.
						curLog.moveToLast();
					}
				}
			} while (curLog.moveToNext());
		}
		return clv;
		
	}
	// cursor based
	public static Cursor getAllCallLogs(ContentResolver cr) {
		// Newest calls first, which setCallLogs depends on to keep each number's latest call.
		String strOrder = android.provider.CallLog.Calls.DATE + " DESC";

		Uri callUri = Uri.parse("content://call_log/calls");
		// Returns all columns for calls of type 1, 2 or 3; the caller owns the cursor and must
		// close it.
		return cr.query(callUri, null, 
				"type = 1 or type = 2 or type = 3",
                null, strOrder);

	}

	@Override public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_add:

				NumberModel nm = new NumberModel(this);	
				int count = 0;

				for (CallLogVo inboxVo : selectedItemList) {

					// Each selected number is recorded whether or not its add succeeds, while
					// count tallies only the adds that return true.
					numbers.add(inboxVo.getCallNumber());
					if (NumberType.equalsIgnoreCase(ApplicationState.BLOCKED_NUMBERS)) {
						
						if (nm.AddNumberByManual(inboxVo.getCallNumber(), inboxVo.getName(),inboxVo.getContact_id(),NumberType,"") == true) {
							count = count + 1;
						}
					} else {
						// For a private list nothing is added unless a PIN box is logged in; the
						// box id is looked up from its PIN.
						if (ApplicationState.LOGIN_PINBOX_PINCODE.equalsIgnoreCase("")) {

						} else {

							if (nm.AddNumberByManualWithwallpaper(inboxVo.getCallNumber(), inboxVo.getName(), inboxVo.getContact_id(), NumberType,PinboxSettingModel.getPinboxId(ApplicationState.LOGIN_PINBOX_PINCODE), 0, "") == true) {
								count = count + 1;
							}
						}
					}

				}

				// One success shows the singular message, several show for example "3 numbers are
				// added successfully", and zero shows no toast.
				if (count == 1) {
					Toast.makeText(getApplicationContext(), "1 number is added successfully", Toast.LENGTH_LONG).show();
				} else if (count > 1) {
					Toast.makeText(getApplicationContext(), count + " numbers are added successfully", Toast.LENGTH_LONG).show();
				}
				// All selected numbers are handed over through ApplicationState.numbersToMove
				// before the target tab's list is refreshed.
				ApplicationState.numbersToMove = new ArrayList<String>();
				ApplicationState.numbersToMove.addAll(numbers);
				if (NumberType.equalsIgnoreCase(ApplicationState.BLOCKED_NUMBERS)) {
					SMSBlockedNumbersTabs.startUpdatingList();
				} else {
					PrivateTab.updateList();
				}

				// Selection is cleared before finishing because these lists are static and would
				// otherwise carry over.
				selectedItemList.clear();
				numbers.clear();
				finish();
				break;
			case R.id.action_search:
				// Search opens only when there are rows to filter.
				if (dataArray != null && dataArray.size() > 0) {
					displaySearchView(true);
				} else {
					Toast.makeText(context, "There is no Log to search", Toast.LENGTH_SHORT).show();
				}
				break;
		}
		return true;
	}

	public static void displaySearchView(boolean visible) {

		if (visible) {

			/*
			 * Make Search Visible
			 */
			toolbar.setNavigationIcon(R.drawable.ic_action_back);
			// Hiding the search item keeps a second search from being started while one is open.
			flagSearchIsInProgress = true;
			toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
			searchContainer.setVisibility(ViewGroup.VISIBLE);
			toolbarSearchView.requestFocus();

			// simulate a tap on the search field to bring up the keyboard
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					toolbarSearchView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0));
					toolbarSearchView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0));

				}
			}, 200);

		} else {

			/*
			 * Make Search InVisible
			 */
			tEmptySearch.setVisibility(View.GONE);

			flagSearchIsInProgress = false;

			// While selecting, the close icon is shown so the next back press ends the selection.
			if (selectionMode) {
				toolbar.setNavigationIcon(R.drawable.ic_action_remove);
			} else {
				toolbar.setNavigationIcon(R.drawable.ic_action_back);
			}
			// After 200 ms the text is cleared, which runs the text watcher and so the adapter's
			// filter with an empty query when there are rows.
			toolbarSearchView.postDelayed(new Runnable() {

				@Override
				public void run() {
					toolbarSearchView.setText("");
					searchContainer.setVisibility(ViewGroup.GONE);
					toolbar.getMenu().findItem(R.id.action_search).setVisible(true);
				}
			}, 200);
			// Hides the keyboard that the simulated tap opened.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(toolbarSearchView.getWindowToken(), 0);

		}

	}

	public static ArrayList<CallLogVo> getSearchedArrayListInbox() {
		return searchedArrayList;
	}

	public static void setSearchedArrayListInbox(ArrayList<CallLogVo> list) {

		// Either branch ends by storing list itself, so afterwards the field is exactly the
		// argument, null included.
		if (searchedArrayList != null) {
			searchedArrayList = list;
		} else {
			searchedArrayList = new ArrayList<CallLogVo>();
			searchedArrayList = list;
		}
	}

	public static ArrayList<String> getSearchedThreadList() {
		return searchedThreadList;
	}

	public static void setSearchedThreadList(ArrayList<String> list) {

		searchedThreadList = list;
		if (searchedThreadList != null) {
			searchedThreadList = list;
		} else {
			searchedThreadList = new ArrayList<String>();
			searchedThreadList = list;
		}
	}

	public static ArrayList<CallLogVo> getArrayListInbox() {
		return dataArray;
	}

	public static void setArrayListInbox(ArrayList<CallLogVo> list) {
		dataArray = list;
	}
	
	public static ArrayList<String> getThreadList() {
		return numberArray;
	}

	public static void setThreadList(ArrayList<String> list) {
		numberArray = list;
	}

	public static void setEmptySearchText(String search) {
		// For a query of abc the text reads: No results found for 'abc'.
		tEmptySearch.setText("No results found for '" + search + "'");
	}

	public static void setEmptyStringVisible(boolean flag) {
		if (flag) {
			tEmptySearch.setVisibility(View.VISIBLE);
		} else {
			tEmptySearch.setVisibility(View.GONE);
		}
	}

	public static void setTitleQuantity() {
		// With an empty selection the title is left alone; removeSelectedItem has by then ended
		// selection mode and restored "Call Log".
		if (selectedItemList.size() != 0) {
			toolbar.setTitle(selectedItemList.size() + " Selected");
		}
	}
	public static void addfirstSelectedItemOnLongClickListener(String callNumber) {
		if (flagSearchIsInProgress == false) {
			toolbar.setNavigationIcon(R.drawable.ic_action_remove);
		}

		// Starts selection mode with a fresh list holding only this row. During a search the row
		// is looked up in the searched lists first and in the full lists otherwise; a number found
		// in neither leaves the selection empty.
		toolbar.setBackgroundColor(context.getResources().getColor(R.color.multipleSelectionToolbarColor));
		selectionMode = true;
		selectedItemList = new ArrayList<CallLogVo>();

		// if data was searched
		if (flagSearchIsInProgress) {
			// if searched arraylist contained
			if (searchedThreadList != null && searchedArrayList != null && searchedThreadList.contains(callNumber)) {
				selectedItemList.add(searchedArrayList.get(searchedThreadList.indexOf(callNumber)));
				ListViewCallAdapter.selectedThreadList.add(callNumber);

			} else if (numberArray.contains(callNumber)) {
				ListViewCallAdapter.selectedThreadList.add(callNumber);
				selectedItemList.add(dataArray.get(numberArray.indexOf(callNumber)));
			}
		} else {
			if (numberArray.contains(callNumber)) {
				ListViewCallAdapter.selectedThreadList.add(callNumber);
				selectedItemList.add(dataArray.get(numberArray.indexOf(callNumber)));
			}
		}

		// Rebuilding the menu without hiding action_add leaves it as the menu resource defines it,
		// so adding becomes available; search stays hidden while its field is open.
		toolbar.getMenu().clear();
		toolbar.inflateMenu(R.menu.inbox_menu);
		if (flagSearchIsInProgress) {
			toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
		}
	}

	public static void addSelectedItemOnClickListener(String callNumber) {
		// if data was searched
		if (flagSearchIsInProgress) {
			// if searched arraylist contained
			if (searchedThreadList != null && searchedArrayList != null && searchedThreadList.contains(callNumber)) {
				// Each branch adds the number and its row together, so both selection lists keep
				// matching indexes.
				ListViewCallAdapter.selectedThreadList.add(callNumber);
				selectedItemList.add(searchedArrayList.get(searchedThreadList.indexOf(callNumber)));
			} else if (numberArray.contains(callNumber)) {
				ListViewCallAdapter.selectedThreadList.add(callNumber);
				selectedItemList.add(dataArray.get(numberArray.indexOf(callNumber)));
			}
		} else {
			if (numberArray.contains(callNumber)) {
				ListViewCallAdapter.selectedThreadList.add(callNumber);
				selectedItemList.add(dataArray.get(numberArray.indexOf(callNumber)));
			}
		}
		toolbar.getMenu().clear();
		toolbar.inflateMenu(R.menu.inbox_menu);
		if (flagSearchIsInProgress) {
			toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
		}
	}

	public static void removeAllItemOnSelectionOFF() {
		// Ends selection mode and restores the normal toolbar, showing the search field again if a
		// search was open; after both selection lists are cleared, notifyDataSetChanged makes the
		// adapter redraw its rows.
		toolbar.setBackgroundColor(context.getResources().getColor(R.color.themeToolbarColor));
		selectionMode = false;
		if (flagSearchIsInProgress) {
			searchContainer.setVisibility(ViewGroup.VISIBLE);
		}
		toolbar.setNavigationIcon(R.drawable.ic_action_back);
		toolbar.setTitle("Call Log");
		toolbar.getMenu().clear();
		toolbar.inflateMenu(R.menu.inbox_menu);
		toolbar.getMenu().findItem(R.id.action_add).setVisible(false);
		if (flagSearchIsInProgress) {
			toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
		}
		selectedItemList.clear();
		ListViewCallAdapter.selectedThreadList.clear();
		listViewCallAdapter.notifyDataSetChanged();
	}

	public static void removeSelectedItem(int position) {
		// position indexes both selection lists: with A, B and C selected, position 1 removes B
		// and leaves two; dropping to one rebuilds the menu, and removing the last ends selection
		// mode.
		if (position < selectedItemList.size()) {
			ListViewCallAdapter.selectedThreadList.remove(position);
			selectedItemList.remove(position);
		}
		if (selectedItemList.size() == 1) {
			toolbar.getMenu().clear();
			toolbar.inflateMenu(R.menu.inbox_menu);
			if (flagSearchIsInProgress) {
				toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
			}
		} else if (selectedItemList.size() < 1) {
			removeAllItemOnSelectionOFF();
		}
	}
	
	@Override public void onItemClick(AdapterView<?> adapter, View l, int index, long arg3) {
		// With the ad header present, ListView counts it as position 0, so position 1 is the
		// adapter's first row.
		if (listViewInbox.getHeaderViewsCount() > 0) {
			index = index - 1;
		}
		CallLogVo callLogVo = listViewCallAdapter.getItem(index);
		ImageView view = (ImageView) l.findViewById(R.id.userIcon);

		// In selection mode a tap toggles the row: a selected row is removed and its image
		// restored, otherwise it is added and its icon animates to the selected mark; outside
		// selection mode a tap starts a selection with this row.
		if (selectionMode) {
			if (ListViewCallAdapter.selectedThreadList.contains(callLogVo.getCallNumber())) {
				removeSelectedItem(ListViewCallAdapter.selectedThreadList.indexOf(callLogVo.getCallNumber()));
				int type;
				// Type 0 for rows without a cached name and 1 otherwise, passed to the adapter to
				// pick the restored image.
				if(callLogVo.getName().equals("")) {
					type = 0;
				} else {
					type = 1;
				}
				ListViewCallAdapter.getImage(callLogVo, view, type, context, true);
				setTitleQuantity();
			} else {
				addSelectedItemOnClickListener(callLogVo.getCallNumber());

				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_icon);
				bitmap = ListViewCallAdapter.getImageResize(bitmap);

				ListViewCallAdapter.ImageViewAnimatedChange(context, view, bitmap);

				setTitleQuantity();
			}
		} else {
			// handle long press with onclick
			addfirstSelectedItemOnLongClickListener(callLogVo.getCallNumber());

			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_icon);
			bitmap = ListViewCallAdapter.getImageResize(bitmap);

			ListViewCallAdapter.ImageViewAnimatedChange(context, view, bitmap);

			setTitleQuantity();
		}

	}
	@Override protected void onDestroy() {
		super.onDestroy();
		// Selection state lives in static fields, so it is reset here to keep it from carrying
		// into the next instance.
		if (selectedItemList != null) {
			selectedItemList.clear();
		}
		if (ListViewCallAdapter.selectedThreadList != null) {
			ListViewCallAdapter.selectedThreadList.clear();
		}
		selectionMode = false;
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override protected void onPause() {

		super.onPause();

		// Pausing the banner while the screen is hidden matches the resume in onResume and the
		// destroy in onDestroy.
		if (adView != null) {
			adView.pause();
		}

	}

	@Override public void onLoggingImpression(Ad ad) {
	}
}
