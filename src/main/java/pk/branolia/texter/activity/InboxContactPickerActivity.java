/*
 * Shows the device's SMS conversation list so the user can pick threads whose single sender number
 * is then added to either the blocked-number list or the private inbox, depending on the
 * number_type extra. Each onResume rebuilds the layout, starts an asynchronous thread query whose
 * handler passes the cursor to the list adapter, and registers a receiver that requeries on
 * incoming SMS. Taps toggle threads in two parallel static lists, selectedThreadList and
 * selectedItemList, which the add menu action reads before finishing. A search mode swaps in a
 * filtering adapter, and a native ad may be inserted as a list header. Most views and state are
 * static so the public static helpers can reach them without an instance.
 */
package pk.branolia.texter.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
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
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.software.shell.fab.ActionButton;

import java.util.ArrayList;
import java.util.HashSet;

import pk.renredor.texter.conversation.ContactList;
import pk.renredor.texter.conversation.Conversation;
import pk.renredor.texter.conversation.DraftCache;
import pk.renredor.texter.conversation.MessagingNotification;
import pk.renredor.texter.conversation.SqliteWrapper;
import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThemeUtils;
import pk.branolia.texter.listadapter.ConversationListAdapter;
import pk.branolia.texter.listadapter.ConversationListItem;
import pk.branolia.texter.listadapter.ConversationListItemData;
import pk.branolia.texter.listadapter.ListViewSearchAdapter;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.model.PeopleSettingModel;
import pk.branolia.texter.model.PinboxSettingModel;
import pk.branolia.texter.tabs.PrivateTab;
import pk.branolia.texter.tabs.SMSBlockedNumbersTabs;
import pk.branolia.texter.vo.InboxVo;
import pk.branolia.texter.vo.PeopleSettingVo;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class InboxContactPickerActivity extends Activity implements
		Toolbar.OnMenuItemClickListener, AdapterView.OnItemClickListener,
		DraftCache.OnDraftChangedListener,
		SwipeRefreshLayout.OnRefreshListener,
		AdListener, NativeAdsManager.Listener {

	/**
	 * Token that onDeleteComplete matches to refresh conversation state, notifications and the
	 * list after a delete finishes.
	 */
	public static final int DELETE_CONVERSATION_TOKEN = 1801;
	public static final int HAVE_LOCKED_MESSAGES_TOKEN = 1802;
	private static final int DELETE_OBSOLETE_THREADS_TOKEN = 1803;
	private static final boolean LOCAL_LOGV = false;
	/**
	 * Token passed to Conversation.startQueryForAll; onQueryComplete only hands cursors carrying
	 * this token to the adapter.
	 */
	private static final int THREAD_LIST_QUERY_TOKEN = 1701;
	private static final String CHECKED_MESSAGE_LIMITS = "checked_message_limits";

	/**
	 * Static UI and selection state shared by the static helpers; OnCreateStuff reassigns the view
	 * references on every resume, so they always point at the latest inflated layout.
	 */
	public static Toolbar toolbar;
	/**
	 * True while at least one thread is selected; removeSelectedItem and
	 * removeAllItemOnSelectionOFF turn it off once the selection empties.
	 */
	public static boolean selectionMode = false;
	/**
	 * True while the search container is shown and the list uses mSearchListAdapter instead of
	 * mListAdapter.
	 */
	public static boolean flagSearchIsInProgress = false;

	private static final int HOME_FRAGMENT_INBOX_APP_DEFAULT = 153;
	private static final String TAG = "ConversationList";
	private static final boolean DEBUG = false;
	
	public static ListViewSearchAdapter mSearchListAdapter;
	/**
	 * Parallel to selectedItemList: entry i of both lists describes the same thread, which
	 * removeSelectedItem relies on when it removes by index.
	 */
	public static ArrayList<String> selectedThreadList;
	public static ConversationListAdapter mListAdapter;
	static MenuItem searchMenu;
	static Context context;
	
   	private boolean mNeedToMarkAsSeen;
	BroadcastReceiver mIntentReceiver;
	private boolean flagOnStart = false;
	ArrayList<String> numbers;
	Context navigationDrawerContext;

	private static TextView alert;
	static ProgressBar progressBar;
	private static ThreadListQueryHandler mQueryHandler;
	private static ListView messageList;
	static ActionButton actionButton;
	static ArrayList<InboxVo> searchedArrayList;
	static ArrayList<InboxVo> selectedItemList;
	static ArrayList<String> searchedThreadList;

	static TextView tDefaultApp;
	static TextView tLoading;
	public static TextView tEmptySearch; 
	static SharedPreferences getPrefs;
	static ProgressDialog dialog;
	static EditText toolbarSearchView;
	ImageView searchClearButton;
	static LinearLayout searchContainer;
	SwipeRefreshLayout swipeLayout;
	/**
	 * Chooses the target of the add action; defaults to blocked numbers and is replaced by the
	 * number_type extra when the launch intent carries extras.
	 */
	String NumberType = ApplicationState.BLOCKED_NUMBERS;
	
	private NativeAd ad;
	private NativeAdsManager listNativeAdsManager; 

	/**
	 * Requeries the thread list whenever the adapter reports its content changed.
	 */
	private final ConversationListAdapter.OnContentChangedListener mContentChangedListener = new ConversationListAdapter.OnContentChangedListener() {
		public void onContentChanged(ConversationListAdapter adapter) {
			startAsyncQuery();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAdClicked(Ad ad) {
	}

	@Override
	public void onAdLoaded(Ad ad) {
	}

	@Override
	public void onError(Ad ad, AdError adError) {
	}

	@Override
	public void onLoggingImpression(Ad ad) {
	}

	@Override
	public void onAdsLoaded() {
		NativeAd ad = listNativeAdsManager.nextNativeAd();
		ad.setAdListener(null);
		addNativeAd(ad);
	}

	
	@Override
	public void onAdError(AdError adError) {
	}
	

	/**
	 * Shows one native ad as a list header, replacing any ad currently held. The previous ad's
	 * view is unregistered first so interaction tracking moves to the new row.
	 */
	public synchronized void addNativeAd(NativeAd ad) {
  if (ad != null) {
   if (this.ad != null) {
    this.ad.unregisterView();
    this.ad = null;
   }
   this.ad = ad;
   // The ad row reuses the adapter's inflater, so the ad_list layout shares the look of
   // conversation rows.
   View adView = mListAdapter.mFactory.inflate(R.layout.ad_list,
     null);
   // Setting ad assets to add while adding row
   inflateAd(ad, adView);
   if (adView != null) {
    if (messageList.getHeaderViewsCount() > 0) {
     messageList.removeHeaderView(adView);
     adView.setVisibility(View.VISIBLE);
     // The adapter is detached before addHeaderView and set again after, because on older
     // platforms ListView accepts header views only while no adapter is set.
     messageList.setAdapter(null);
     messageList.addHeaderView(adView);
     messageList
       .setAdapter(mListAdapter);
    } else {
     adView.setVisibility(View.VISIBLE);
     messageList.setAdapter(null);
     messageList.addHeaderView(adView);
     messageList
       .setAdapter(mListAdapter);
    }
    
    final ImageView nativeAdIcon = (ImageView) adView
    		  .findViewById(R.id.native_ad_icon);
    		// The icon is only processed once the layout pass has given it a drawable; getImage is
    		// retried on each layout pass until it succeeds.
    		final ViewTreeObserver observer = nativeAdIcon.getViewTreeObserver();
    		
    		 observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

    		  public void onGlobalLayout() {
    		   try {
    			   getImage(nativeAdIcon);
    			   // The listener is removed only after getImage returns; if getImage throws, for
    			   // example because the downloaded image is not yet a bitmap drawable, the
    			   // listener stays and the next layout pass tries again.
    			   nativeAdIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    		   } catch (Exception e) {
    		   }
    		  }
    		 });
    
    
   }
  }

 }

	

	/**
	 * Fills the ad row with the ad's title, body and icon and registers the whole row for ad
	 * clicks and impressions.
	 */
	private void inflateAd(final NativeAd nativeAd, final View adView) {
		
		ImageView muteNotificationFA = (ImageView) adView
  				.findViewById(R.id.muteNotificationFA);
  		ImageView iErrorrFA = (ImageView) adView
  				.findViewById(R.id.iErrorrFA);
  		ImageView iUnreadFA = (ImageView) adView
  				.findViewById(R.id.iUnreadFA);
  		ImageView mms_iconFA = (ImageView) adView
  				.findViewById(R.id.mms_iconFA);

  		// The ad row carries the status icons of a conversation row; clearing them to transparent
  		// keeps mute, error, unread and MMS markers from showing on the ad.
  		muteNotificationFA.setImageResource(android.R.color.transparent);
  		iErrorrFA.setImageResource(android.R.color.transparent);
  		iUnreadFA.setImageResource(android.R.color.transparent);
  		mms_iconFA.setImageResource(android.R.color.transparent);
		
		ImageView nativeAdIcon = (ImageView) adView
		  .findViewById(R.id.native_ad_icon);

		TextView nativeAdTitle = (TextView) adView
		  .findViewById(R.id.native_ad_title);
		
		TextView nativeAdBody = (TextView) adView
				  .findViewById(R.id.native_ad_body);
		
		TextView nativeAdSocialContext = (TextView) adView
				  .findViewById(R.id.native_ad_social_context);
		nativeAdSocialContext.setText("Ad");

		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdBody.setText(nativeAd.getAdBody());

		
		// Hidden until getImage has resized the downloaded icon, so the raw image never flashes at
		// its original size.
		nativeAdIcon.setVisibility(View.GONE);
		
		NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
		
		nativeAd.registerViewForInteraction(adView);
	}
	
	
	
	/**
	 * Copies the image view's current bitmap into a fresh bitmap of the same size and config,
	 * resizes it with Common.getImageResize and shows it, then makes the view visible 100 ms
	 * later. Throws if the view's drawable is not a BitmapDrawable.
	 */
	public void getImage(final ImageView user)
		{
		
			
			BitmapDrawable drawable = (BitmapDrawable) user.getDrawable();
			Bitmap bitmap = drawable.getBitmap();
			
			Bitmap newBitmap = Bitmap.
					   createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
			
			Canvas c = new Canvas(newBitmap);
			c.drawBitmap(bitmap, 0,0, null);
					
			
			bitmap = Common.getImageResize(newBitmap, context);
			user.setImageBitmap(bitmap);
			// The handler is created on the calling thread, which is the UI thread when reached
			// from the layout listener, so the delayed visibility change runs there too.
			Handler handler = new Handler(); 
		    handler.postDelayed(new Runnable() { 
		         public void run() { 
		        	 user.setVisibility(View.VISIBLE);
		         } 
		    }, 100); 
		
					
		}
	
	
	
	/**
	 * Requests ads only for unpaid users with bottom ads enabled; the manager is asked for two ads
	 * and calls onAdsLoaded when they arrive.
	 */
	private void LoadAdds() {
		if (!ApplicationState.isPaid && ApplicationState.BOTTOM_ADS
		  && ApplicationState.AD_TYPE() == "BOTTOM_ADS") {

		 listNativeAdsManager = new NativeAdsManager(this,
		   getString(R.string.facebookNativeAd_placement), 2);
		 // This activity is the listener, so onAdsLoaded or onAdError receives the result.
		 listNativeAdsManager.setListener(this);
		 listNativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
		}
	}
	

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void onResume() {
		// The whole layout is rebuilt on every resume, so view state such as scroll position,
		// search text and selection icons does not survive a pause.
		OnCreateStuff();
		super.onResume();
		// Refreshes the blocked-number cursor that the adapter reads, so rows reflect numbers
		// blocked while the activity was paused.
		ConversationListAdapter.blockedCursor = NumberModel
		  .getBlockedNumberCursor();
		IntentFilter intent = new IntentFilter("SMS_UPDATE_ON_INCOMING_SMS");
		mIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent receivedIntent) {
				startAsyncQuery();
			}
		};
		// Registered on the application context; onPause must unregister it through the same
		// context, so each resume registers a fresh receiver and each pause removes it.
		getApplicationContext().registerReceiver(mIntentReceiver, intent);
	}

	/**
	 * Sets the theme and layout, creates the query handler and starts the first query. It must run
	 * before any static helper that uses mQueryHandler, toolbar or the views, since those are null
	 * until it runs.
	 */
	private void OnCreateStuff() {
		ThemeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.fragment_home);
		context = getApplicationContext();

		// To track app using GA
		((ApplicationState) getApplication())
				.getTracker(ApplicationState.TrackerName.APP_TRACKER);
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			NumberType = extra
					.getString("number_type");
		}

		// Created here, on the UI thread, so query callbacks and posted runnables run on the UI
		// thread.
		mQueryHandler = new ThreadListQueryHandler(getApplicationContext()
				.getContentResolver());

		// Kept across resumes so a selection made before a pause is not lost when the layout is
		// rebuilt.
		if (selectedThreadList == null) {
			selectedThreadList = new ArrayList<String>();
		}
		getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Reset on each resume; the add action fills it with the numbers the target tab should
		// move.
		ApplicationState.numbersToMove = new ArrayList<String>();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Inbox");
		toolbar.setSubtitleTextColor(Color.WHITE);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setBackgroundColor(getResources().getColor(
				R.color.themeToolbarColor));
		toolbar.setNavigationIcon(R.drawable.ic_action_back);
		// Back navigation first closes search, then ends selection mode, and only finishes the
		// activity when neither is active.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flagSearchIsInProgress) {
					displaySearchView(false);
				} else if (selectionMode) {
					removeAllItemOnSelectionOFF();
				} else {
					finish();
				}
			}
		});

		toolbar.inflateMenu(R.menu.inbox_menu);
		// The list and its adapter must exist before startAsyncQuery, because the query result is
		// handed to mListAdapter through setAdapter.
		initializeListViewOptions();
		startAsyncQuery();

		numbers = new ArrayList<String>();

		iniatilizeViews();
		initializeSearch();
		
		
		// Setting notification bar color programmatically
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Common.darkenColor(getResources()
					.getColor(R.color.themeToolbarColor)));
		}

		// Shows a notice when this app is not the default SMS app.
		if (!ApplicationState.isAppDefault(getApplicationContext())) {
			tDefaultApp.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Registers for draft changes and wires the list to a conversation adapter that starts with no
	 * cursor; rows appear once the async query completes. Ad loading is wrapped so a failure there
	 * cannot stop list setup.
	 */
	private void initializeListViewOptions() {
		DraftCache.getInstance().addOnDraftChangedListener(this);

		messageList = (ListView) findViewById(R.id.messageList);

		mListAdapter = new ConversationListAdapter(this, null, false);
		mSearchListAdapter = new ListViewSearchAdapter(this, 2,
				new ArrayList<InboxVo>());
		mListAdapter.setOnContentChangedListener(mContentChangedListener);
		// The adapter also acts as the recycler listener so it can release per-row resources when
		// rows scroll away.
		messageList.setRecyclerListener(mListAdapter);
		mListAdapter.changeCursor(null);
		messageList.setAdapter(mListAdapter);
		mNeedToMarkAsSeen = true;

		messageList.setFastScrollEnabled(true);
		messageList.setOnItemClickListener(this);

		try {
			LoadAdds();
		} catch (Exception e) {
		}
	}

	/**
	 * Binds the loading indicators, refresh layout, floating button and progress dialog; the
	 * loading text and spinner stay visible until setAdapter hides them.
	 */
	private void iniatilizeViews() {

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
		swipeLayout.setOnRefreshListener(this);
		// Scheme colors for animation
		swipeLayout.setColorScheme(R.color.themeTabColor,
				R.color.BlockerTabColor, R.color.SchedulerTabColor,
				R.color.BackupTabColor);
		tLoading = (TextView) findViewById(R.id.tMessageLoading);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		alert = (TextView) this.findViewById(R.id.tMessageAlert);

		tLoading.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		// The search item is looked up after inflateMenu so the selection helpers can hide and
		// show it.
		searchMenu = toolbar.getMenu().findItem(R.id.action_search);
		toolbar.setOnMenuItemClickListener(this);

		tDefaultApp = (TextView) findViewById(R.id.tDefaultApp);
		tDefaultApp.setVisibility(View.GONE);

		actionButton = (ActionButton) findViewById(R.id.fab_activity_action_button);
		actionButton.setVisibility(View.GONE);

		dialog = new ProgressDialog(context);
		dialog.setMessage("Moving SMS to private inbox...");
		dialog.setCancelable(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(0);
		dialog.setCancelable(true);
		dialog.setProgress(0);
	}

	/**
	 * Wires the search field so every text change filters mSearchListAdapter and toggles the clear
	 * button. Search starts hidden.
	 */
	private void initializeSearch() {
		searchContainer = (LinearLayout) findViewById(R.id.search_container);
		toolbarSearchView = (EditText) findViewById(R.id.search_view);
		searchClearButton = (ImageView) findViewById(R.id.search_clear);

		toolbarSearchView
				.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
		tEmptySearch = (TextView) findViewById(R.id.tEmptySearch);

		toolbarSearchView.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtering runs on each change, including the change to empty made by the clear
				// button and by displaySearchView(false).
				mSearchListAdapter.getFilter().filter(s);
				if (s.length() == 0) {
					searchClearButton.setVisibility(View.GONE);
				} else {
					searchClearButton.setVisibility(View.VISIBLE);
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});

		searchClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toolbarSearchView.setText("");
			}
		});

		searchContainer.setVisibility(View.GONE);
		flagSearchIsInProgress = false;

	}

	/**
	 * Closes the adapter's cursor by swapping in null and clears the static lists, which would
	 * otherwise outlive the activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		mListAdapter.changeCursor(null);
		DraftCache.getInstance().removeOnDraftChangedListener(this);
		if (searchedArrayList != null) {
			searchedArrayList.clear();
		}
		if (searchedThreadList != null) {
			searchedThreadList.clear();
		}
		if (selectedItemList != null) {
			selectedItemList.clear();
		}
		if (selectedThreadList != null) {
			selectedThreadList.clear();
		}

		selectionMode = false;
	}

	/**
	 * Posts to the query handler so notifyDataSetChanged runs on the UI thread even if the draft
	 * cache reports from another thread.
	 */
	public void onDraftChanged(final long threadId, final boolean hasDraft) {
		mQueryHandler.post(new Runnable() {
			public void run() {
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Queries all conversation threads in the background; the result arrives in
	 * ThreadListQueryHandler.onQueryComplete. Requires OnCreateStuff to have set mQueryHandler.
	 */
	public static void startAsyncQuery() {
		try {
			Conversation.startQueryForAll(mQueryHandler,
					THREAD_LIST_QUERY_TOKEN);
		} catch (SQLiteException e) {
			SqliteWrapper.checkSQLiteException(context, e);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		// The first onStart skips the query because the following onResume already starts one;
		// later starts, after the activity was stopped, requery.
		if (flagOnStart) {
			startAsyncQuery();
		} else {
			flagOnStart = true;
		}
	}

	/**
	 * Returns a cursor of inbox messages whose body contains the search text or whose address
	 * contains a number of a contact matching it, newest first. Null or empty search, or a failed
	 * query, returns null.
	 */
	protected Cursor getCursorForSearch(CharSequence search) {
		Cursor mCursor = null;
		if (search == null || search.length() == 0) {
		} else {
			HashSet<String> numbers = Common.getNumberByName(
					getApplicationContext(), String.valueOf(search));
			// Search text and numbers are passed as arguments, not in the SQL
			ArrayList<String> selectionArgs = new ArrayList<String>();
			// Example: search "ann" with one matching contact number "123" gives selection "body
			// like ? or address like ?" and arguments "%ann%" and "%123%".
			StringBuilder selection = new StringBuilder("body like ?");
			selectionArgs.add("%" + search + "%");
			for (String number : numbers) {
				selection.append(" or address like ?");
				selectionArgs.add("%" + number + "%");
			}

			try {
				Uri uriSms = Uri.parse("content://sms/inbox");
				// The provider wraps the selection in parentheses, so the appended text closes
				// that group and adds GROUP BY thread_id, giving one row per thread.
				mCursor = getApplicationContext().getContentResolver().query(
						uriSms,
						null,
						selection
								+ "  ) GROUP BY ( thread_id",
						selectionArgs.toArray(new String[selectionArgs.size()]),
						"date DESC");
			} catch (Exception e) {
			}

		}
		return mCursor;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; both use the application context.
		getApplicationContext().unregisterReceiver(mIntentReceiver);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		// Adds each selected thread's single sender number to the target list, then tells the
		// matching tab to refresh and finishes. Numbers that are null, empty or the "," marker for
		// multi-recipient threads are skipped.
		case R.id.action_add:
			if (selectedItemList != null && selectedItemList.size() > 0) {
				int count = 0;
				NumberModel nm = new NumberModel(this);
				StringBuffer responseText = new StringBuffer();
				responseText.append("The following numbers...");
				StringBuffer showResultString = new StringBuffer();
				showResultString.append("The following numbers...");
				for (InboxVo v : selectedItemList) {
					String number = v.getMessageNumber();
					if (number != null && !number.equalsIgnoreCase("")
							&& !number.contains(",")) {

						// Collected before the add call, so numbersToMove also holds numbers whose
						// add returned false.
						numbers.add(number);
						if (NumberType
								.equalsIgnoreCase(ApplicationState.BLOCKED_NUMBERS)) {
							if (nm.AddNumberByManual(number,
									v.getSenderName(), v.getContact_id(),
									NumberType, "")) {
								++count;
								responseText.append("\n"
										+ v.getMessageNumber());
							}
						} else {
							// For the private inbox an empty pincode means no pinbox is open, so
							// nothing is added for that number.
							if (ApplicationState.LOGIN_PINBOX_PINCODE
									.equalsIgnoreCase(""))
								;
							else {

								// The thread's color index and background are carried over so the
								// private conversation keeps its look.
								PeopleSettingVo peopleSettingVo = PeopleSettingModel
										.getThreadSettings(v.getThread_id());
								if (nm.AddNumberByManualWithwallpaper(
										v.getMessageNumber(),
										v.getSenderName(),
										v.getContact_id(),
										NumberType,
										PinboxSettingModel
												.getPinboxId(ApplicationState.LOGIN_PINBOX_PINCODE),
										peopleSettingVo.getColorIndex(),
										peopleSettingVo.getBackground())) {
									++count;
									responseText.append("\n"
											+ v.getMessageNumber());
								}
							}
						}

					}
				}

				// count only grows on a successful add; with zero successes no toast is shown but
				// the activity still finishes.
				if (count == 1) {
					responseText.deleteCharAt(20);
					Toast.makeText(getApplicationContext(),
							"1 number is added successfully", Toast.LENGTH_LONG)
							.show();
				} else if (count > 1) {

					Toast.makeText(getApplicationContext(),
							count + " numbers are added successfully",
							Toast.LENGTH_LONG).show();
				}

				ApplicationState.numbersToMove = new ArrayList<String>();
				ApplicationState.numbersToMove.addAll(numbers);
				// The refresh target follows NumberType, the same choice that picked the add
				// method above.
				if (NumberType
						.equalsIgnoreCase(ApplicationState.BLOCKED_NUMBERS)) {
					SMSBlockedNumbersTabs.startUpdatingList();
				} else {
					PrivateTab.updateList();
				}

				selectedItemList.clear();
				selectedThreadList.clear();
				numbers.clear();
				finish();

			} else {
				Toast.makeText(getApplicationContext(), "Please tap to select",
						Toast.LENGTH_LONG).show();
			}
			consumed = true;
			break;
		// Opens the search field and switches the list to the search adapter.
		case R.id.action_search:
			displaySearchView(true);
			consumed = true;
			break;

		}
		return consumed;
	}

	/**
	 * Tapping a row toggles its selection: a selected thread is removed and its avatar restored;
	 * an unselected thread either starts selection mode or joins it, and its avatar becomes the
	 * selected icon.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(getApplicationContext(),
				ComposeThreadsActivity.class);
		ImageView userIcon = (ImageView) view.findViewById(R.id.userIcon);

		if (flagSearchIsInProgress) {
			// In search mode the position is shifted back by one when an ad header is present and
			// clamped at 0, since mSearchListAdapter indexes items without the header. Example:
			// with a header, tapping position 3 reads search item 2.
			position = (messageList.getHeaderViewsCount() > 0) ? (position - 1)
					: position;
			position = (position < 0) ? 0 : position;
			InboxVo v = mSearchListAdapter.getItem(position);
			// Search items are filled with the contact's id and name here so the add action has
			// them.
			v.setContact_id(String.valueOf(v.getContact().getPersonId()));
			v.setSenderName(v.getContact().getName());

			if (selectedThreadList != null
					&& selectedThreadList.contains(v.getThread_id())) {
				// The index comes from selectedThreadList after a contains check, so it is
				// non-negative and also indexes the same thread in selectedItemList.
				removeSelectedItem(selectedThreadList.indexOf(v.getThread_id()));
				ContactList contactlist = new ContactList();
				contactlist.add(v.getContact());

				ConversationListItem.getImage(contactlist, userIcon, true,
						v.getThread_id());
				setTitleQuantity();
			} else {
				if (!selectionMode) {

					addfirstSelectedItemOnLongClickListener(null, null, v);
				} else {
					addSelectedItemOnClickListener(null, null, v);
				}

				Bitmap ic = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.selected_icon);
				ic = Common.getImageResize(ic, context);
				Common.ImageViewAnimatedChange(context, userIcon, ic);

				setTitleQuantity();
			}
		} else {

			// Outside search, getItemAtPosition goes through the list's header-aware adapter, so
			// no header adjustment is needed here.
			Cursor cursor = (Cursor) messageList.getItemAtPosition(position);
			Conversation conv = Conversation.from(getApplicationContext(),
					cursor);

			if (selectedThreadList != null
					&& selectedThreadList.contains(String.valueOf(conv
							.getThreadId()))) {
				removeSelectedItem(selectedThreadList.indexOf(String
						.valueOf(conv.getThreadId())));

				ConversationListItem.getImage(conv.getRecipients(), userIcon,
						true, String.valueOf(conv.getThreadId()));
				setTitleQuantity();
			} else {
				if (!selectionMode) {
					addfirstSelectedItemOnLongClickListener(null, conv, null);
				} else {
					addSelectedItemOnClickListener(null, conv, null);
				}

				Bitmap ic = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.selected_icon);
				ic = Common.getImageResize(ic, context);
				Common.ImageViewAnimatedChange(context, userIcon, ic);
				setTitleQuantity();
			}
		}

	}

	/**
	 * Toggles search mode. Opening shows the search field, sends a synthetic touch down and up at
	 * its corner to make it take focus and raise the keyboard, and swaps in the search adapter.
	 * Closing clears the text, restores the normal adapter, requeries and hides the keyboard.
	 */
	public static void displaySearchView(boolean flagSet) {
		if (flagSet == true) {
			toolbar.setNavigationIcon(R.drawable.ic_action_back);
			flagSearchIsInProgress = true;
			toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
			searchContainer.setVisibility(View.VISIBLE);
			toolbarSearchView.requestFocus();
			toolbarSearchView.dispatchTouchEvent(MotionEvent.obtain(
					SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
					MotionEvent.ACTION_DOWN, 0, 0, 0));
			toolbarSearchView.dispatchTouchEvent(MotionEvent.obtain(
					SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
					MotionEvent.ACTION_UP, 0, 0, 0));
			messageList.setAdapter(mSearchListAdapter);

		} else {
			flagSearchIsInProgress = false;
			if (selectionMode) {
				// Closing search while threads are still selected keeps the remove icon that
				// signals selection mode.
				toolbar.setNavigationIcon(R.drawable.ic_action_remove);

			} else {
				toolbar.setNavigationIcon(R.drawable.ic_action_back);
			}
			toolbarSearchView.setText("");
			tEmptySearch.setVisibility(View.GONE);
			searchContainer.setVisibility(View.GONE);
			toolbar.getMenu().findItem(R.id.action_search).setVisible(true);
			messageList.setAdapter(mListAdapter);
			startAsyncQuery();
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(toolbarSearchView.getWindowToken(), 0);
		}
	}

	public static ArrayList<InboxVo> getSearchedArrayListInbox() {
		return searchedArrayList;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes the caller makes are visible
	 * here.
	 */
	public static void setSearchedArrayListInbox(ArrayList<InboxVo> arrayList) {
		if (searchedArrayList != null) {
			searchedArrayList = arrayList;
		} else {
			searchedArrayList = new ArrayList<InboxVo>();
			searchedArrayList = arrayList;
		}
	}

	public static ArrayList<String> getSearchedThreadList() {
		return searchedThreadList;
	}

	/**
	 * Stores the caller's list itself, not a copy.
	 */
	public static void setSearchedThreadList(ArrayList<String> arrayList) {
		searchedThreadList = arrayList;
		if (searchedThreadList != null) {
			searchedThreadList = arrayList;
		} else {
			searchedThreadList = new ArrayList<String>();
			searchedThreadList = arrayList;
		}

	}

	public static void setEmptyStringVisible(boolean flag) {
		if (flag) {
			tEmptySearch.setVisibility(View.VISIBLE);
		} else {
			tEmptySearch.setVisibility(View.GONE);
		}

	}

	/**
	 * Example: three selected items give the title "3 Selected". With none selected the title is
	 * left unchanged; removeAllItemOnSelectionOFF resets it to "Inbox".
	 */
	public static void setTitleQuantity() {
		if (selectedItemList.size() != 0) {
			toolbar.setTitle(selectedItemList.size() + " Selected");
		}
	}

	/**
	 * Starts selection mode with one thread, built from whichever of the three arguments is
	 * non-null, checked in order data, conv, temp. Recolors the toolbar and notice and starts a
	 * new selectedItemList.
	 */
	public static void addfirstSelectedItemOnLongClickListener(
			ConversationListItemData data, Conversation conv, InboxVo temp) {

		InboxVo v = null;
		if (data != null) {
			v = convertToInbox(data);
		} else if (conv != null) {
			v = convertToInbox(conv);
		} else {
			v = temp;
		}

		if (!flagSearchIsInProgress) {
			toolbar.setNavigationIcon(R.drawable.ic_action_remove);
		}
		toolbar.setBackgroundColor(context.getResources().getColor(
				R.color.multipleSelectionToolbarColor));
		tDefaultApp.setBackgroundColor(context.getResources().getColor(
				R.color.multipleSelectionToolbarColor));
		selectionMode = true;

		selectedItemList = new ArrayList<InboxVo>();
		selectedItemList.add(v);
		// selectedThreadList is appended to, not recreated, so it is expected to be empty here, as
		// removeAllItemOnSelectionOFF and onDestroy leave it.
		selectedThreadList.add(v.getThread_id());
		if (flagSearchIsInProgress) {
			toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
		}

	}

	/**
	 * Builds a selection entry from list item data. Only a thread with exactly one contact gets
	 * its number, id and name; any other count stores "," as the number, which the add action
	 * skips.
	 */
	private static InboxVo convertToInbox(ConversationListItemData data) {
		InboxVo v = new InboxVo();
		v.setThread_id(String.valueOf(data.getThreadId()));
		if (data.getContacts().size() == 1) {

			v.setMessageNumber(data.getContacts().get(0).getNumber());
			v.setContact_id(String.valueOf(data.getContacts().get(0)
					.getPersonId()));
			v.setSenderName(data.getContacts().get(0).getName());
		} else {
			v.setMessageNumber(",");
		}

		return v;
	}

	/**
	 * Same conversion from a Conversation: one recipient gives number, id and name; any other
	 * count stores the "," marker.
	 */
	private static InboxVo convertToInbox(Conversation data) {
		InboxVo v = new InboxVo();
		v.setThread_id(String.valueOf(data.getThreadId()));
		if (data.getRecipients().size() == 1) {
			v.setContact_id(String.valueOf(data.getRecipients().get(0)
					.getPersonId()));
			v.setSenderName(data.getRecipients().get(0).getName());
			v.setMessageNumber(data.getRecipients().get(0).getNumber());
		} else {
			v.setMessageNumber(",");
		}
		return v;
	}

	/**
	 * Adds a thread to an existing selection, keeping the two lists parallel by appending to both.
	 * Picks its source in the same order as addfirstSelectedItemOnLongClickListener.
	 */
	public static void addSelectedItemOnClickListener(
			ConversationListItemData data, Conversation conv, InboxVo temp) {

		InboxVo v = null;
		if (data != null) {
			v = convertToInbox(data);
		} else if (conv != null) {
			v = convertToInbox(conv);
		} else {
			v = temp;
		}

		selectedThreadList.add(v.getThread_id());
		selectedItemList.add(v);

		if (flagSearchIsInProgress) {
			toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
		}
	}

	/**
	 * Ends selection mode: restores theme colors, the back icon and the "Inbox" title, clears both
	 * lists and redraws rows so selected icons revert.
	 */
	public static void removeAllItemOnSelectionOFF() {
		toolbar.setBackgroundColor(context.getResources().getColor(
				R.color.themeToolbarColor));
		tDefaultApp.setBackgroundColor(context.getResources().getColor(
				R.color.themeToolbarColor));
		selectionMode = false;

		if (flagSearchIsInProgress) {
			toolbar.setNavigationIcon(R.drawable.ic_action_back);
			// While search is still open the search field is kept visible and the search menu item
			// stays hidden.
			searchContainer.setVisibility(View.VISIBLE);
		} else {
			toolbar.setNavigationIcon(R.drawable.ic_action_back);
		}

		toolbar.setTitle("Inbox");
		if (flagSearchIsInProgress) {
			toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
		}
		selectedItemList.clear();
		selectedThreadList.clear();
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes entry position from both parallel lists when it is in range. One remaining entry
	 * keeps selection mode; none ends it through removeAllItemOnSelectionOFF.
	 */
	public static void removeSelectedItem(int position) {

		if (position < selectedItemList.size()) {
			selectedThreadList.remove(position);
			selectedItemList.remove(position);
		}

		if (selectedItemList.size() == 1) {
			if (flagSearchIsInProgress) {
				toolbar.getMenu().findItem(R.id.action_search)
						.setVisible(false);
			}
		} else if (selectedItemList.size() < 1) {
			removeAllItemOnSelectionOFF();
		}

	}

	/**
	 * Receives the query result: swaps the cursor into the adapter and hides the loading
	 * indicators. The empty-list alert shows only for a non-null cursor with zero rows; a null
	 * cursor hides it.
	 */
	public static void setAdapter(Cursor cursor) {

		if (mListAdapter != null) {
			mListAdapter.changeCursor(cursor);

		}
		if (tLoading != null) {
			tLoading.setVisibility(View.GONE);
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (alert != null) {
			if (cursor != null && cursor.getCount() == 0) {
				alert.setVisibility(View.VISIBLE);
			} else {
				alert.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Inner, not static, so its callbacks can use the activity's fields and getApplicationContext;
	 * runs callbacks on the thread that created it.
	 */
	private final class ThreadListQueryHandler extends AsyncQueryHandler {
		public ThreadListQueryHandler(ContentResolver contentResolver) {
			super(contentResolver);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case THREAD_LIST_QUERY_TOKEN:
				// The blocked-number cursor is refreshed before the new thread cursor reaches the
				// adapter, so rows are matched against the current blocked list.
				ConversationListAdapter.blockedCursor = NumberModel
						.getBlockedNumberCursor();

				setAdapter(cursor);

				if (mNeedToMarkAsSeen) {
					mNeedToMarkAsSeen = false;
				}
				break;
			default:
				break;
			}
		}

		@Override
		protected void onDeleteComplete(int token, Object cookie, int result) {
			switch (token) {
			case DELETE_CONVERSATION_TOKEN:
				// After a conversation delete the conversation cache is reinitialised, unread and
				// send-failure notifications are updated, and the list is requeried.
				Conversation.init(getApplicationContext());
				MessagingNotification.nonBlockingUpdateNewMessageIndicator(
						getApplicationContext(), false, false);
				MessagingNotification
						.updateSendFailedNotification(getApplicationContext());
				startAsyncQuery();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Example: s "bob" gives "No results found for 'bob'".
	 */
	public static void setEmptySearchText(String s) {
		tEmptySearch.setText("No results found for '" + s + "'");
	}

	/**
	 * The spinner is stopped right away; the list itself updates later when the async query
	 * completes.
	 */
	@Override
	public void onRefresh() {
		startAsyncQuery();
		swipeLayout.setRefreshing(false);
	}

	/**
	 * Pairs with reportActivityStart in onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	
}
