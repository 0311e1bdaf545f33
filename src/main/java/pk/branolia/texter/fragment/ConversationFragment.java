/*
 * Shows the SMS and MMS conversation list inside a navigation-drawer screen and handles every
 * action taken on it. An AsyncQueryHandler loads threads from the Telephony provider, and
 * setAdapter hands the resulting cursor to the list adapter. Content changes, incoming-SMS
 * broadcasts, swipe refresh, resume and most edits call startAsyncQuery to reload. A long press
 * starts selection mode: selectedItemList and selectedThreadList grow and shrink together, and the
 * toolbar menu is rebuilt for one or many threads so they can be muted, marked read, deleted,
 * blocked or moved to a private box through CleanInbox. Views and state are mostly static fields,
 * so the static helpers work only after onCreateView and its background task have set them, and
 * onDetach resets the shared flags.
 */
package pk.branolia.texter.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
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
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.software.shell.fab.ActionButton;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import pk.renredor.texter.conversation.Contact;
import pk.renredor.texter.conversation.ContactList;
import pk.renredor.texter.conversation.Conversation;
import pk.renredor.texter.conversation.DraftCache;
import pk.renredor.texter.conversation.MessagingNotification;
import pk.renredor.texter.conversation.SqliteWrapper;
import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.ComposeThreadsActivity;
import pk.branolia.texter.activity.FeedbackActivity;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThreadsLib;
import pk.branolia.texter.listadapter.ConversationListAdapter;
import pk.branolia.texter.listadapter.ConversationListItem;
import pk.branolia.texter.listadapter.ConversationListItemData;
import pk.branolia.texter.listadapter.ListViewSearchAdapter;
import pk.branolia.texter.model.LogModel;
import pk.branolia.texter.model.NewSMSModel;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.model.PeopleSettingModel;
import pk.branolia.texter.model.PinboxSettingModel;
import pk.branolia.texter.services.UnreadCountService;
import pk.branolia.texter.settings.MainSettings;
import pk.branolia.texter.vo.CallLogVo;
import pk.branolia.texter.vo.InboxVo;
import pk.branolia.texter.vo.NewSMSVo;
import pk.branolia.texter.vo.PeopleSettingVo;
import pk.branolia.texter.vo.Person;

/**
 * The fragment registers itself as the listener for toolbar menu clicks, list taps and long
 * presses, the default-app banner click, draft changes, swipe refresh and native ad loading, so
 * each of those events lands in a method of this class.
 */
public class ConversationFragment extends Fragment implements View.OnClickListener, Toolbar.OnMenuItemClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, DraftCache.OnDraftChangedListener, SwipeRefreshLayout.OnRefreshListener, NativeAdsManager.Listener {

    private static final boolean LOCAL_LOGV = false;
    private static final boolean DEBUG = false;

    /**
     * Tokens passed to the query handler tell a callback which async operation finished.
     * ThreadListQueryHandler acts only on THREAD_LIST_QUERY_TOKEN and DELETE_CONVERSATION_TOKEN;
     * any other token falls to its default branch.
     */
    public static final int DELETE_CONVERSATION_TOKEN = 1801;
    public static final int HAVE_LOCKED_MESSAGES_TOKEN = 1802;
    private static final int DELETE_OBSOLETE_THREADS_TOKEN = 1803;
    private static final int THREAD_LIST_QUERY_TOKEN = 1701;
    private static final String CHECKED_MESSAGE_LIMITS = "checked_message_limits";

    /**
     * Request code for the system prompt that asks to make this app the default SMS app;
     * setDefault passes it to the activity's startActivityForResult.
     */
    private static final int HOME_FRAGMENT_INBOX_APP_DEFAULT = 153;

    private static final String TAG = "ConversationList";

    /**
     * Set to the hosting activity in onCreateView. The static dialogs, toasts and CleanInbox all
     * use it, and CleanInbox casts it to Activity to lock and unlock the orientation.
     */
    static Context context;

    /**
     * Static so startAsyncQuery can be called without an instance; onCreateView rebuilds it around
     * the activity's ContentResolver each time.
     */
    private static ThreadListQueryHandler mQueryHandler;

    /**
     * Static so the static selection and search helpers can clear and re-inflate its menu; this is
     * the fragment's own toolbar, not the drawer's.
     */
    public static Toolbar toolbar;

    ImageView searchClearButton;

    // for mega search
    static MenuItem searchMenu;

    /**
     * Search results adapter. displaySearchView swaps it onto messageList in place of
     * mListAdapter, which holds the thread cursor.
     */
    public static ListViewSearchAdapter mSearchListAdapter;
    public static ConversationListAdapter mListAdapter;

    /**
     * Floating new-message button; displaySearchView hides it while searching and shows it again
     * when search closes.
     */
    static ActionButton actionButton;

    static MenuItem singleMuteNotification;
    static MenuItem multiMuteNotification;
    static MenuItem singleUnMuteNotifcation;
    static MenuItem multiUnMuteNotifcation;

    public static ArrayList<Person> AllPeopleContacts;
    public static ArrayList<Person> FrequentPeople;
    public static ArrayList<CallLogVo> RecentPeopleLogs;

    /**
     * Threads URI with the simple=true query parameter; loadScheduledDeletedThreads uses it to
     * check which stored thread ids still exist.
     */
    private static final Uri sAllThreadsUri = Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();

    static LinearLayout searchContainer;
    static EditText toolbarSearchView;
    /**
     * Text shown when a search finds nothing; setEmptySearchText fills it and
     * setEmptyStringVisible toggles it.
     */
    public static TextView tEmptySearch;

    /**
     * True while at least one thread is selected. A long press starts a selection only when this
     * is false, and while it is true a tap toggles selection instead of opening the thread.
     */
    public static boolean selectionMode = false;
    /**
     * Thread ids of the selection, kept index-aligned with selectedItemList. Both lists are
     * appended together and removeSelectedItem removes the same index from both, so an index found
     * in this list is valid for the other.
     */
    public static ArrayList<String> selectedThreadList;
    /**
     * Selected items as InboxVo, built the same way for search results and cursor rows so every
     * menu action treats both alike.
     */
    static ArrayList<InboxVo> selectedItemList;
    static TextView tDefaultApp;

    /**
     * True while the search bar is shown. Click handlers read it to decide whether a position
     * refers to mSearchListAdapter or to the thread cursor, and many actions close search before
     * leaving selection mode.
     */
    public static boolean flagSearchIsInProgress = false;

    private static final String[] ALL_THREADS_PROJECTION = {Threads._ID, Threads.DATE, Threads.MESSAGE_COUNT, Threads.RECIPIENT_IDS,
            Threads.SNIPPET, Threads.SNIPPET_CHARSET, Threads.READ, Threads.ERROR, Threads.HAS_ATTACHMENT, Threads.TYPE};

    /**
     * Only the _id column is needed to tell whether a stored thread id still exists.
     */
    private static final String[] SELECTED_THREAD_POJECTION = {Threads._ID};

    /**
     * Spinner and loading text are made visible in initializeListViewOptions and hidden when the
     * onCreateView task finishes or the fragment detaches.
     */
    static ProgressBar progressBar;
    static TextView tLoading;

    /**
     * Search results and their thread ids; the static accessors below set and read them, and
     * onDetach clears them.
     */
    static ArrayList<InboxVo> searchedArrayList;
    static ArrayList<String> searchedThreadList;

    static String playStoreLink = "";

    // for ads
    InterstitialAd mInterstitialAd;
    AdRequest adRequest;
    AdView adView;

    /**
     * Starts true and is cleared after the first completed thread-list query.
     */
    private boolean mNeedToMarkAsSeen;

    /**
     * Updated on every scroll to the first visible list position.
     */
    int mLastFirstVisibleItem = 0;

    /**
     * False until the first onResume after attach, so that resume skips the reload the
     * onCreateView task already starts; onDetach sets it back to false.
     */
    private boolean flagOnStart = false;

    /**
     * Native ads manager asked for two ads in LoadAdds. onAdsLoaded takes one, and addNativeAd
     * keeps it in ad and its row in myAdView so the next ad can replace both.
     */
    private NativeAdsManager listNativeAdsManager;
    private View myAdView;
    private NativeAd ad;

    String adMsg = "";
    String adTitle = "";
    String adHtml = "";
    String adImageLink = "";
    String adId = "";
    String adIcon = "";
    String adDownloads = "";

    Context navigationDrawerContext;
    ApplicationState state;

    Toolbar parentToolbar;
    View rootView;

    /**
     * Progress dialog shared by iniatilizeViews and CleanInbox; CleanInbox updates its message,
     * maximum and progress as messages move.
     */
    static ProgressDialog dialog;
    /**
     * The running move task, kept so onDetach and the dialog's cancel listener can cancel it.
     */
    static CleanInbox ci;

    @TargetApi(19)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and binds the toolbar and list right away. Menu, search and button
        // setup wait for the background task's onPostExecute, which runs on the main thread after
        // the thread query has been started.
        rootView = (View) inflater.inflate(R.layout.fragment_home, container, false);

        // context must be set before anything else here, since getPrefs, LoadAdds and the static
        // helpers all read it.
        context = getActivity();

        mQueryHandler = new ThreadListQueryHandler(getActivity().getContentResolver());

        selectedThreadList = new ArrayList<String>();

        // getPrefs is static and holds the per-thread notification flags that the selection menus
        // read.
        getPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // fetching parent toolbar if any
        parentToolbar = ((MaterialNavigationDrawer) getActivity()).getToolbar();
        // The drawer's own toolbar is hidden so only this fragment's toolbar shows; onResume hides
        // it again.
        parentToolbar.setVisibility(View.GONE);

        toolbar = (Toolbar) rootView.findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle(R.string.inbox_toolbar_title);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_action_drawer);

        // The navigation icon has three roles, checked in this order: close search, leave
        // selection mode, open the drawer. Search comes first because a selection can be active
        // inside search, and during that selection the icon stays the search back arrow.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flagSearchIsInProgress) {
                    displaySearchView(false);
                } else if (selectionMode) {
                    removeAllItemOnSelectionOFF();
                } else {
                    ((MaterialNavigationDrawer) context).openDrawer();
                }
            }
        });

        // Must run before the ads and before the task below: it assigns messageList and
        // mListAdapter, which addNativeAd and setAdapter use.
        initializeListViewOptions();

        // loading add
        try {
            // Any exception while setting up ads is swallowed so the inbox still loads.
            LoadAdds();
        } catch (Exception e) {
        }

        // doInBackground only starts the provider query, whose cursor arrives later through
        // mQueryHandler. onPostExecute then finishes the view setup on the main thread and hides
        // the loading indicator.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

                // The menu has to be inflated before iniatilizeViews, which looks up the
                // action_search item in it.
                toolbar.inflateMenu(R.menu.main_inbox_search_menu);

                // The fragment may have been detached while the task ran, so view setup is skipped
                // when there is no context or activity.
                if (context != null && getActivity() != null) {
                    iniatilizeViews();

                    initializeSearch();

                    // The banner asking the user to make this the default SMS app appears only
                    // when it is not already the default.
                    if (!(ApplicationState.isAppDefault(getActivity()))) {
                        tDefaultApp.setVisibility(View.VISIBLE);
                    }

                    // The contact cache is invalidated only when no thread load is in progress.
                    if (!Conversation.loadingThreads()) {
                        Contact.invalidateCache();
                    }
                }

                if (tLoading != null) {
                    tLoading.setVisibility(View.GONE);
                }

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            protected String doInBackground(Object... params) {
                startAsyncQuery();
                return null;
            }
        }.execute(null, null, null);

        return rootView;
    }

    @Override
    public void onAdsLoaded() {

        // Takes the next ad from the manager and clears its listener before addNativeAd places it
        // as a list header.
        NativeAd ad = listNativeAdsManager.nextNativeAd();
        ad.setAdListener(null);
        addNativeAd(ad);

    }

    /**
     * Ad load failures are ignored; the list works without the header.
     */
    @Override
    public void onAdError(AdError adError) {
    }

    /**
     * @param ad     - an unregistered NativeAd Object
     */
    public synchronized void addNativeAd(NativeAd ad) {
        // A null ad leaves the current header in place. Otherwise the previous ad's view is
        // unregistered before the new ad is kept, so only one ad is bound to a view at a time.
        if (ad == null) {
            return;
        } else {
            if (this.ad != null) {
                this.ad.unregisterView();
                this.ad = null;
            }
            this.ad = ad;
        }

        // Inflate the Ad view.
        View adView = mListAdapter.mFactory.inflate(R.layout.ad_list, null);

        // Fills the row and registers it for interaction before it becomes a header.
        inflateAd(ad, adView);
        // Notify the list view that data set has been changed so it redraws the view

        if (adView != null) {
            // When headers already exist, the old ad row is removed first so ads do not pile up.
            // Either branch ends with the new row as a header and the adapter notified. Because
            // this header sits at list position 0, the click handlers shift positions by one.
            if (messageList.getHeaderViewsCount() > 0) {
                // the param is a View, not position
                if (myAdView != null) {
                    messageList.removeHeaderView(myAdView);
                }
                myAdView = adView;

                adView.setVisibility(View.VISIBLE);
                messageList.addHeaderView(adView);
                mListAdapter.notifyDataSetChanged();

            } else {
                myAdView = adView;

                adView.setVisibility(View.VISIBLE);
                messageList.addHeaderView(adView);
                mListAdapter.notifyDataSetChanged();
            }

            // The icon stays hidden from inflateAd until getImage has resized it. The layout
            // listener retries on each layout pass: it is removed only after getImage succeeds, so
            // if the icon has no bitmap yet, the exception is swallowed and the next layout tries
            // again.
            final ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);

            ViewTreeObserver observer = nativeAdIcon.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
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
     * Clears the conversation-row status icons that the ad layout shares, then fills in the title,
     * the body and an "Ad" label. The icon download starts with the icon hidden.
     */
    private void inflateAd(NativeAd nativeAd, View adView) {
        // Clearing the status icons of the list row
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
        TextView nativeAdSocial = (TextView) adView.findViewById(R.id.native_ad_social_context);

        nativeAdSocial.setText("Ad");

        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Downloading and setting the ad icon.
        nativeAdIcon.setVisibility(View.GONE);
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Finally, register all native ad views with the native ad instanace.
        nativeAd.registerViewForInteraction(adView);
    }

    /**
     * set image to the listimageBackground
     */
    public void getImage(final ImageView user) {
        // Copies the icon's bitmap onto a new bitmap of the same width, height and config, resizes
        // it with Common.getImageResize and shows it after 100 ms. It throws when the drawable is
        // not yet a BitmapDrawable, and the layout listener relies on that to try again later.
        BitmapDrawable drawable = (BitmapDrawable) user.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        Bitmap icon_Bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(icon_Bitmap);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        icon_Bitmap = Common.getImageResize(icon_Bitmap, context);

        user.setImageBitmap(icon_Bitmap);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                user.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Registers for draft changes (removed again in onDetach) and wires the list with no cursor;
     * the thread cursor arrives later through setAdapter.
     */
    private void initializeListViewOptions() {
        DraftCache.getInstance().addOnDraftChangedListener(this);

        messageList = (ListView) rootView.findViewById(R.id.messageList);

        // The search adapter starts empty; the search field's text watcher drives its filter.
        mSearchListAdapter = new ListViewSearchAdapter(getActivity(), 2, new ArrayList<InboxVo>());
        // initialize conversation listadpaters
        mListAdapter = new ConversationListAdapter(getActivity(), null, true);
        // Any content change the adapter reports starts a fresh provider query.
        mListAdapter.setOnContentChangedListener(mContentChangedListener);
        messageList.setRecyclerListener(mListAdapter);
        mListAdapter.changeCursor(null);
        messageList.setScrollingCacheEnabled(false);
        messageList.setAdapter(mListAdapter);

        tLoading = (TextView) (rootView.findViewById(R.id.tMessageLoading));
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        // The loading text and spinner stay visible until the onCreateView task's onPostExecute or
        // onDetach hides them.
        tLoading.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        mNeedToMarkAsSeen = true;
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });

        messageList.setFastScrollEnabled(true);
        messageList.setOnItemClickListener(this);
        messageList.setOnItemLongClickListener(this);
    }

    /**
     * Listener handed to the adapter so that every change it reports reloads the thread list
     * through startAsyncQuery.
     */
    private final ConversationListAdapter.OnContentChangedListener mContentChangedListener = new ConversationListAdapter.OnContentChangedListener() {

        @Override
        public void onContentChanged(ConversationListAdapter adapter) {
            startAsyncQuery();
        }
    };

    /**
     * Loads ads only when the app is unpaid and bottom ads are enabled. The interstitial is
     * created once per fragment instance and reloads itself after each close, so one is ready for
     * the next show. The native ads manager asks for two ads and reports to onAdsLoaded.
     */
    private void LoadAdds() {
        if (!(ApplicationState.isPaid) && ApplicationState.BOTTOM_ADS) {
            // first check to load full screen adds or not
            if (ApplicationState.FullScreenAddsEnale && mInterstitialAd == null) {
                mInterstitialAd = new InterstitialAd(context);
                // Insert the Ad Unit ID
                mInterstitialAd.setAdUnitId(getString(R.string.AdfullScreenId));

                // Ad Request
                adRequest = new AdRequest.Builder().addTestDevice(context.getString(R.string.inbox_full_screen_add_debug_tag)).build();
                mInterstitialAd.loadAd(adRequest);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Load the next interstitial.
                        mInterstitialAd.loadAd(adRequest);
                    }
                });
            }

            getActivity().getLayoutInflater().inflate(R.layout.addall, null);

            if (ApplicationState.AD_TYPE() == "BOTTOM_ADS") {
                // Native list ads are requested only when the ad type is BOTTOM_ADS.
                listNativeAdsManager = new NativeAdsManager(getActivity(), getString(R.string.facebookNativeAd_placement), 2);
                listNativeAdsManager.setListener(this);
                listNativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
            }
        }
    }

    private void initAdView() {
        adView.loadAd(adRequest);
    }

    /**
     * intialize views
     */
    private void iniatilizeViews() {
        // Runs from onPostExecute after the menu is inflated. It sets the static views that the
        // static selection and search helpers use, so none of those helpers may run before it.
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this);

        swipeLayout.setColorSchemeColors(R.color.themeTabColor, R.color.BlockerTabColor, R.color.SchedulerTabColor, R.color.BackupTabColor);

        alert = (TextView) rootView.findViewById(R.id.tMessageAlert);
        iView = (ImageView) rootView.findViewById(R.id.iView);

        // init menuitem here
        searchMenu = toolbar.getMenu().findItem(R.id.action_search);

        toolbar.setOnMenuItemClickListener(this);

        tDefaultApp = (TextView) rootView.findViewById(R.id.tDefaultApp);
        tDefaultApp.setOnClickListener(this);

        setHasOptionsMenu(true);
        actionButton = (ActionButton) rootView.findViewById(R.id.fab_activity_action_button);
        actionButton.setButtonColor(ContextCompat.getColor(context, R.color.themeToolbarColor));
        actionButton.setButtonColorPressed(ContextCompat.getColor(context, R.color.themeTabColor));
        actionButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_new));
        actionButton.setHideAnimation(ActionButton.Animations.ROLL_TO_DOWN);
        actionButton.setShowAnimation(ActionButton.Animations.ROLL_FROM_DOWN);

        // added new message button listener
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // New message: empty name, number, contact and thread extras with
                // flagComposeMessages true open the compose screen for a new conversation.
                Intent intent = new Intent(getActivity().getBaseContext(), ComposeThreadsActivity.class);

                intent.putExtra("name", "");
                intent.putExtra("number", "");
                intent.putExtra("contactID", "");
                intent.putExtra("thread_id", "");

                intent.putExtra("flagComposeMessages", true);

                startActivity(intent);
            }
        });
        actionButton.setVisibility(View.VISIBLE);

        // Initialize Progress Dialogt
        dialog = new ProgressDialog(context);
        // CleanInbox.onPreExecute shows this dialog when it exists. It starts with maximum and
        // progress 0, and CleanInbox sets the maximum for each thread it moves.
        dialog.setMessage(context.getString(R.string.inbox_dailog_move_sms_to_private_msg));
        dialog.setCancelable(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(0);
        dialog.setCancelable(true);
        dialog.setProgress(0);
    }

    /**
     * Wires the search bar. Each text change filters mSearchListAdapter and shows the clear button
     * only while there is text. The bar starts hidden until displaySearchView(true).
     */
    private void initializeSearch() {
        // for mega search
        searchContainer = (LinearLayout) rootView.findViewById(R.id.search_container);
        toolbarSearchView = (EditText) rootView.findViewById(R.id.search_view);
        searchClearButton = (ImageView) rootView.findViewById(R.id.search_clear);
        // Text selection in the search field uses the action-mode callback kept in
        // ApplicationState.
        toolbarSearchView.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);

        tEmptySearch = (TextView) rootView.findViewById(R.id.tEmptySearch);
        // setting listeners on search field
        toolbarSearchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSearchListAdapter.getFilter().filter(s);
                if (s.length() == 0)
                    searchClearButton.setVisibility(View.GONE);
                else
                    searchClearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearing search text
                toolbarSearchView.setText("");
            }
        });
        searchContainer.setVisibility(View.GONE);
    }

    /**
     * Tears down the shared static state so a later instance starts clean. It detaches the cursor,
     * the draft listener and the blocked-number cursor, cancels a running move, and clears every
     * search and selection list.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        flagOnStart = false;

        if (tLoading != null) {
            tLoading.setVisibility(View.GONE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // Passing null makes the adapter drop and close its current cursor.
        mListAdapter.changeCursor(null);
        DraftCache.getInstance().removeOnDraftChangedListener(this);

        if (ConversationListAdapter.blockedCursor != null && !ConversationListAdapter.blockedCursor.isClosed()) {
            ConversationListAdapter.blockedCursor.close();
        }

        // Only a running move is cancelled. Its loop then calls onCancelled with the messages it
        // has copied but not yet deleted.
        if (ci != null && ci.getStatus() == AsyncTask.Status.RUNNING) {
            ci.cancel(true);
        }

        if (searchedArrayList != null)
            searchedArrayList.clear();

        if (searchedThreadList != null)
            searchedThreadList.clear();

        if (selectedItemList != null)
            selectedItemList.clear();

        if (selectedThreadList != null)
            selectedThreadList.clear();

        selectionMode = false;
        // The next fragment starts with its list, not the search results.
        flagSearchIsInProgress = false;
    }

    /**
     * mQueryHandler was created on the main thread in onCreateView, so posting through it runs the
     * refresh on that thread whatever thread reports the draft change.
     */
    @Override
    public void onDraftChanged(final long threadId, final boolean hasDraft) {
        // Run notifyDataSetChanged() on the main thread.
        mQueryHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Receives provider results on the main thread for the tokens this class uses.
     */
    private final class ThreadListQueryHandler extends AsyncQueryHandler {
        public ThreadListQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case THREAD_LIST_QUERY_TOKEN:
                    // Results are dropped when the fragment has lost its activity, because the
                    // steps below need it.
                    if (getActivity() != null) {
                        // The blocked-number cursor is closed and reopened before the new thread
                        // cursor is shown, so rows are bound against the current blocked numbers.
                        if (ConversationListAdapter.blockedCursor != null && !ConversationListAdapter.blockedCursor.isClosed()) {
                            ConversationListAdapter.blockedCursor.close();
                        }
                        ConversationListAdapter.blockedCursor = NumberModel.getBlockedNumberCursor();

                        setAdapter(cursor);

                        // refresh the unread count
                        Intent intent = new Intent(getActivity(), UnreadCountService.class);
                        getActivity().startService(intent);

                        // Runs after every list load. If it rewrites any thread id it starts
                        // another query, and on that pass the ids that now exist drop out of its
                        // work list.
                        loadScheduledDeletedThreads();

                        if (mNeedToMarkAsSeen) {
                            mNeedToMarkAsSeen = false;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            switch (token) {
                // After a conversation delete, the conversation state and the new-message and
                // failed-send notifications are refreshed before the list reloads.
                case DELETE_CONVERSATION_TOKEN:
                    Conversation.init(getActivity());

                    MessagingNotification.nonBlockingUpdateNewMessageIndicator(getActivity(), false, false);
                    MessagingNotification.updateSendFailedNotification(getActivity());
                    startAsyncQuery();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Static entry point used from many places. It only starts the query; the cursor arrives later
     * in ThreadListQueryHandler.onQueryComplete. It depends on mQueryHandler and context set in
     * onCreateView.
     */
    public static void startAsyncQuery() {
        try {
            Conversation.startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN);
        } catch (SQLiteException e) {
            SqliteWrapper.checkSQLiteException(context, e);
        }
    }

    /**
     * Keeps scheduled messages attached to a real thread. It takes the thread ids stored for
     * scheduled SMS and asks the provider which still exist. For each missing one it gets or
     * creates a thread for the stored recipients, inserts an SMS row there dated with the
     * scheduled message's creation time, and saves the new id. For example, stored ids 4 and 7
     * give the clause _id='4' or _id='7'; if only 4 comes back, 7 is rebuilt.
     */
    private void loadScheduledDeletedThreads() {
        boolean flagupdateListView = false;
        ArrayList<String> scheduledThreadIds = NewSMSModel.getThreadsForConversation();
        String whereClause = "";

        // Null ids are skipped; the rest are OR-ed into one clause.
        for (String vo : scheduledThreadIds) {
            if (vo != null) {
                if (whereClause.equalsIgnoreCase(""))
                    whereClause = Threads._ID + "='" + vo + "'";
                else
                    whereClause = whereClause + " or " + Threads._ID + "='" + vo + "'";
            }
        }

        // With no usable ids, no query runs and the list is not reloaded.
        if (!(whereClause.equalsIgnoreCase(""))) {
            Cursor c = context.getContentResolver().query(sAllThreadsUri, SELECTED_THREAD_POJECTION, whereClause, null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        // Each id the provider returns is removed from the list, leaving only
                        // threads that no longer exist.
                        if (scheduledThreadIds.contains(c.getString(c.getColumnIndex(Threads._ID)))) {
                            scheduledThreadIds.remove(scheduledThreadIds.indexOf(c.getString(c.getColumnIndex(Threads._ID))));
                        }
                    } while (c.moveToNext());
                }
                c.close();

                //initialize matcher to filter null and wrong contacts
                String regex = "\\d+";
                // A new thread id is used only when it is all digits; any other value leaves the
                // stored entry unchanged.
                Pattern pattern = Pattern.compile(regex);

                for (String thread_id : scheduledThreadIds) {
                    NewSMSVo scheduledSMS = NewSMSModel.getContactsByThreadId(thread_id);

                    // fetch new threadid
                    String newThreadId = null;

                    // method for multiple receipents
                    if (scheduledSMS.getContact() != null && scheduledSMS.getContact().contains(",")) {
                        // Comma-separated contacts are trimmed into a set, so a group thread is
                        // looked up by its whole recipient set; "123, 456" gives {123, 456}, and a
                        // repeated number counts once.
                        String[] numbers = scheduledSMS.getContact().split(",");
                        Set<String> recipients = new HashSet<String>();
                        for (String num : numbers) {
                            num = num.trim();
                            recipients.add(num);
                        }

                        newThreadId = String.valueOf(ThreadsLib.getOrCreateThreadId(context, recipients));

                    } else if (scheduledSMS.getContact() != null) {
                        newThreadId = String.valueOf(ThreadsLib.getOrCreateThreadId(context, scheduledSMS.getContact()));
                    }

                    // The inserted row needs the stored creation time as its date and a numeric
                    // thread id. It is written with body "scheduled sms" and type 0 into that
                    // thread.
                    if (scheduledSMS.getCreatedOn() != null && newThreadId != null && !(newThreadId.equalsIgnoreCase(""))
                            && (pattern.matcher(newThreadId).matches())) {
                        // adding a placeholder sms so the thread is kept
                        ContentValues cv2 = new ContentValues();
                        cv2.put("body", "scheduled sms");
                        cv2.put("type", "0");
                        cv2.put("date", scheduledSMS.getCreatedOn());
                        cv2.put("thread_id", newThreadId);
                        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
                        contentResolver.insert(Uri.parse("content://sms/"), cv2);
                    }
                    // updating new ids to archeveing modalscheduled
                    if (newThreadId != null && pattern.matcher(newThreadId).matches() && NewSMSModel.updateThreadId(newThreadId, thread_id)) {
                        // Any successful id update means the list needs reloading.
                        flagupdateListView = true;
                    }
                }
            }
        }
        // Reloading here makes the newly created threads appear in the list.
        if (flagupdateListView) {
            startAsyncQuery();
        }
    }

    /**
     * @param str - text that is searched
     * @return - inbox sms matching the given text
     */
    protected Cursor getCursorForSearch(CharSequence str) {
        // Null or empty text returns null without a query. Otherwise it matches inbox messages
        // whose body contains the text, or whose address contains a number from a contact whose
        // name matches. For "ali" with one matching number 555, the selection is body like ? or
        // address like ? with ["%ali%", "%555%"]. The text appended to the selection groups rows
        // by thread_id, and results come newest first; any exception yields null.
        Cursor mCursor = null;
        if (str == null || str.length() == 0) {
            return mCursor;
        }
        HashSet<String> numbers = Common.getNumberByName(getActivity(), String.valueOf(str));

        // values are bound as arguments so quotes in the search text can't break the query
        ArrayList<String> selectionArgs = new ArrayList<String>();
        StringBuilder selection = new StringBuilder("body like ?");
        selectionArgs.add("%" + str + "%");
        for (String number : numbers) {
            selection.append(" or address like ?");
            selectionArgs.add("%" + number + "%");
        }
        try {
            Uri uriSms = Uri.parse("content://sms/inbox");
            mCursor = getActivity().getContentResolver().query(uriSms, null,
                    selection + "  ) GROUP BY ( thread_id", selectionArgs.toArray(new String[selectionArgs.size()]), "date DESC");
        } catch (Exception e) {
        }
        return mCursor;
    }

    BroadcastReceiver mIntentReceiver;

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so each pause removes the receiver that the
        // preceding resume created.
        getActivity().unregisterReceiver(mIntentReceiver);
        // Increase counter
        ApplicationState.FullScreenAddCounter++;
    }

    /**
     * Dispatches actions from the normal menu and from both selection menus. Single-selection
     * actions need exactly one selected item and multi actions need more than one. Every listed
     * case returns true even when its guard skips the work.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.action_search:
                displaySearchView(true);
                handled = true;
                break;

            case R.id.add_to_private_list:

                // Adds the single selected sender to the private list. It needs a plain number (no
                // comma, since a comma marks a group) and a logged-in pinbox; the thread's own
                // settings supply the color index and background.
                if (selectedItemList != null && selectedItemList.size() == 1) {
                    String number = selectedItemList.get(0).getMessageNumber();

                    ArrayList<String> numbers = new ArrayList<String>();
                    ArrayList<String> numberIds = new ArrayList<String>();

                    if (number != null && !(number.equalsIgnoreCase("")) && !(number.contains(","))) {
                        String id;
                        NumberModel nm = new NumberModel(context);
                        boolean flag = false;
                        String pincode = "";
                        // A non-empty LOGIN_PINBOX_PINCODE means a pinbox is logged in.
                        if (!(ApplicationState.LOGIN_PINBOX_PINCODE.equalsIgnoreCase(""))) {
                            flag = true;
                            PinboxSettingModel.getPinboxType(ApplicationState.LOGIN_PINBOX_PINCODE);
                            pincode = ApplicationState.LOGIN_PINBOX_PINCODE;
                        }

                        if (flag == true) {
                            PeopleSettingVo threadSettings = PeopleSettingModel.getThreadSettings(selectedItemList.get(0).getThread_id());

                            id = nm.AddNumberForUnknownContacts(number, Common.getContactName(getActivity(), number), Common.fetchContactIdFromPhoneNumber(context, number),
                                    ApplicationState.PRIVATE_NUMBERS, PinboxSettingModel.getPinboxId(pincode), threadSettings.getColorIndex(),
                                    threadSettings.getBackground());

                            // An empty id means the number was not added, which is reported as
                            // already being in the private list.
                            if (!(id.equalsIgnoreCase(""))) {
                                numberIds.add(id);
                                numbers.add(number);

                                if (flagSearchIsInProgress) {
                                    displaySearchView(false);
                                }
                                removeAllItemOnSelectionOFF();
                                // Moving the existing messages deletes them from the provider, so
                                // it is offered only when this is the default SMS app; otherwise a
                                // toast reports only the addition.
                                if (ApplicationState.isAppDefault(getActivity())) {
                                    showConfirmationDialogForSMS(numbers, numberIds, context.getString(R.string.inbox_dailog_move_sms_title),
                                            context.getString(R.string.inbox_dailog_move_sms_to_ptivate_msg));
                                } else {
                                    Toast.makeText(getActivity(), context.getString(R.string.inbox_toast_move_sms_to_ptivate_one_msg), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, context.getString(R.string.inbox_toast_exists_in_private_list), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.inbox_toast_error_again), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.inbox_toast_cant_add_multi_msg, Toast.LENGTH_SHORT).show();
                    }
                }

                handled = true;
                break;
            case R.id.Feedback_menu:
                Intent feedbackIntent = new Intent(context, FeedbackActivity.class);

                startActivity(feedbackIntent);
                handled = true;
                break;
            case R.id.Single_mute:
                if (selectedItemList != null && selectedItemList.size() == 1) {
                    // Notification flags are stored per thread under notificationFlag followed by
                    // the thread id. false mutes the thread, and every reader defaults to true
                    // when the key is missing.
                    SharedPreferences.Editor edit = getPrefs.edit();
                    edit.putBoolean("notificationFlag" + selectedItemList.get(0).getThread_id(), false);
                    edit.commit();

                    if (flagSearchIsInProgress) {
                        displaySearchView(false);
                    }
                    removeAllItemOnSelectionOFF();

                    // Redraws the rows without a new provider query.
                    mListAdapter.notifyDataSetChanged();
                }
                handled = true;
                break;
            case R.id.Single_unmute:
                if (selectedItemList != null && selectedItemList.size() == 1) {
                    SharedPreferences.Editor edit = getPrefs.edit();
                    edit.putBoolean("notificationFlag" + selectedItemList.get(0).getThread_id(), true);
                    edit.commit();

                    if (flagSearchIsInProgress) {
                        displaySearchView(false);
                    }
                    removeAllItemOnSelectionOFF();

                    mListAdapter.notifyDataSetChanged();
                }
                handled = true;
                break;
            // Deletion waits for the confirmation dialog; the final true selects its single-thread
            // path, while Multi_delete_sms passes false.
            case R.id.Single_delete:
                // confirmation for delete thread here
                showConfirmationDeleteThread("", context.getString(R.string.inbox_dailog_delete_title), context.getString(R.string.inbox_dailog_delete_single_msg), true);
                handled = true;
                break;
            case R.id.Multi_delete_sms:
                showConfirmationDeleteThread("", context.getString(R.string.inbox_dailog_delete_title), context.getString(R.string.inbox_dailog_delete_multi_msg),
                        false);
                handled = true;
                break;
            case R.id.Multi_mute:
                // Commits one edit per selected thread, setting each thread's flag to false.
                if (selectedItemList != null && selectedItemList.size() > 1) {
                    SharedPreferences.Editor edit;
                    for (InboxVo in : selectedItemList) {
                        edit = getPrefs.edit();
                        edit.putBoolean("notificationFlag" + in.getThread_id(), false);
                        edit.commit();
                    }
                    if (flagSearchIsInProgress) {
                        displaySearchView(false);
                    }
                    removeAllItemOnSelectionOFF();

                    mListAdapter.notifyDataSetChanged();
                }
                handled = true;
                break;
            case R.id.Multi_unmute:
                if (selectedItemList != null && selectedItemList.size() > 1) {
                    SharedPreferences.Editor edit;
                    for (InboxVo in : selectedItemList) {
                        edit = getPrefs.edit();
                        edit.putBoolean("notificationFlag" + in.getThread_id(), true);
                        edit.commit();
                    }
                    removeAllItemOnSelectionOFF();
                    if (flagSearchIsInProgress) {
                        displaySearchView(false);
                    }

                    mListAdapter.notifyDataSetChanged();
                }
                handled = true;
                break;
            case R.id.Multi_read_all:

                // Marks the unread inbox messages of all selected threads read in a single update,
                // then leaves selection and reloads.
                if (selectedItemList != null && selectedItemList.size() > 1) {
                    if (ApplicationState.isAppDefault(getActivity())) {
                        final String READ = Sms.READ;
                        String where_clause = "";
                        ArrayList<String> ids = new ArrayList<String>();

                        // The first argument binds the read=? term, and thread ids follow in the
                        // order of the "?" marks. Threads 5 and 9 give "read=? and (thread_id=? or
                        // thread_id=?)" with ["0","5","9"].
                        ids.add("0");

                        for (InboxVo vo : selectedItemList) {
                            ids.add(vo.getThread_id());

                            if (where_clause.equalsIgnoreCase("")) {
                                where_clause = Sms.THREAD_ID + "=?";
                            } else {
                                where_clause = where_clause + " or " + Sms.THREAD_ID + "=?";
                            }
                        }
                        // Only unread rows of the selected threads match.
                        where_clause = READ + "=? and (" + where_clause + ")";

                        String[] args = ids.toArray(new String[ids.size()]);
                        ContentValues values = new ContentValues();
                        values.put(READ, 1);
                        context.getContentResolver().update(Uri.parse("content://sms/inbox"), values, where_clause, args);

                        if (flagSearchIsInProgress) {
                            displaySearchView(false);
                        }

                        removeAllItemOnSelectionOFF();

                        ids.remove(0);
                        startAsyncQuery();

                        Toast.makeText(context, R.string.inbox_toast_successfully_mark_read, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.inbox_toast_set_default_app, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.inbox_toast_no_sms_selected, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            case R.id.Multi_add_to_private_list:

                // Adds every plain-number sender in the selection to the private list, skipping
                // group threads and numbers already there. The count of numbers actually added
                // decides which message follows.
                if (selectedItemList != null && selectedItemList.size() > 1) {
                    ArrayList<String> numbers = new ArrayList<String>();
                    ArrayList<String> numberIds = new ArrayList<String>();

                    boolean flag = false;
                    String pincode = "";
                    if (!(ApplicationState.LOGIN_PINBOX_PINCODE.equalsIgnoreCase(""))) {
                        flag = true;
                        PinboxSettingModel.getPinboxType(ApplicationState.LOGIN_PINBOX_PINCODE);
                        pincode = ApplicationState.LOGIN_PINBOX_PINCODE;
                    }

                    if (flag == true) {
                        for (InboxVo inboxVo : selectedItemList) {
                            String number = inboxVo.getMessageNumber();
                            if (number != null && !(number.equalsIgnoreCase("")) && !(number.contains(","))) {
                                String id;
                                NumberModel nm = new NumberModel(context);
                                // Each number takes its color index and background from its own
                                // thread's settings.
                                PeopleSettingVo threadSettings = PeopleSettingModel.getThreadSettings(inboxVo.getThread_id());
                                id = nm.AddNumberForUnknownContacts(number, Common.getContactName(getActivity(), number),
                                        Common.fetchContactIdFromPhoneNumber(context, number), ApplicationState.PRIVATE_NUMBERS,
                                        PinboxSettingModel.getPinboxId(pincode), threadSettings.getColorIndex(), threadSettings.getBackground());
                                if (!(id.equalsIgnoreCase(""))) {
                                    numbers.add(number);
                                    numberIds.add(id);
                                }
                            }
                        }

                        if (flagSearchIsInProgress) {
                            displaySearchView(false);
                        }
                        removeAllItemOnSelectionOFF();
                        // One added number uses the single-number texts. More than one puts the
                        // count in front, so 3 added gives "3" followed by the plural text. None
                        // means all were already private.
                        if (numbers.size() == 1) {
                            if (ApplicationState.isAppDefault(getActivity())) {
                                showConfirmationDialogForSMS(numbers, numberIds, getString(R.string.inbox_dailog_move_sms_title),
                                        context.getString(R.string.inbox_dailog_move_sms_to_ptivate_msg));
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.inbox_toast_move_sms_to_ptivate_one_msg), Toast.LENGTH_SHORT).show();
                            }
                        } else if (numbers.size() > 0) {
                            if (ApplicationState.isAppDefault(getActivity())) {
                                showConfirmationDialogForSMS(numbers, numberIds, getString(R.string.inbox_dailog_move_sms_title),
                                        numbers.size() + context.getString(R.string.inbox_dailog_move_sms_to_ptivate_msg_));
                            } else {
                                Toast.makeText(getActivity(), numbers.size() + getString(R.string.inbox_toast_move_sms_to_ptivate_one_msg_), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, getString(R.string.inbox_toast_exists_in_private_msg), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.inbox_toast_error_again, Toast.LENGTH_SHORT).show();
                    }
                }
                handled = true;
                break;
            // Both block actions only open a confirmation dialog; the blocking runs in the
            // dialog's Yes handler.
            case R.id.Multi_block_number:
                showConfirmationDialogForAddToBlockListMulti(context.getString(R.string.inbox_dailog_add_to_block_title),
                        context.getString(R.string.inbox_dailog_add_to_block_confermation_multi_msg));
                handled = true;
                break;
            case R.id.block_number:

                showConfirmationDialogForAddToBlocklistSingle(context.getString(R.string.inbox_dailog_add_to_block_title),
                        context.getString(R.string.inbox_dailog_add_to_block_confermation_single_msg));
                handled = true;
                break;
            case R.id.action_read_all:

                // Marks every unread inbox SMS read through read=? bound to "0". Only the default
                // SMS app may write to the provider, hence the check.
                if (ApplicationState.isAppDefault(getActivity())) {
                    ContentValues values = new ContentValues();
                    values.put("read", 1);
                    String[] args = {"0"};

                    context.getContentResolver().update(Uri.parse("content://sms/inbox"), values, Sms.READ + " =?", args);
                    Toast.makeText(context, R.string.inbox_toast_successfully_mark_read, Toast.LENGTH_SHORT).show();
                    // call non blocking api
                    startAsyncQuery();

                } else {
                    Toast.makeText(context, R.string.inbox_toast_set_default_to_set_all_read, Toast.LENGTH_SHORT).show();
                }
                handled = true;
                break;
            case R.id.settings:

                Intent settingsIntent = new Intent(getActivity(), MainSettings.class);
                startActivity(settingsIntent);
                handled = true;
                break;
        }

        return handled;

    }

    // moves the sms of the given numbers into the private box
    public static class CleanInbox extends AsyncTask<Object, Integer, String> {
        ArrayList<String> numbers;
        /**
         * Number of messages moved; onPostExecute picks its toast by whether this is 0, 1 or more.
         */
        int countSMS = 0;
        /**
         * Set in onPreExecute when a pinbox pincode is logged in. While it is false,
         * doInBackground does nothing and onPostExecute shows a toast asking to enable the private
         * inbox.
         */
        boolean flag = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!(ApplicationState.LOGIN_PINBOX_PINCODE.equalsIgnoreCase(""))) {
                flag = true;
            }

            // The orientation is locked with NOSENSOR while the move runs and released in
            // onPostExecute.
            if (flag == true) {
                // locking orientation
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                // The dialog from iniatilizeViews is shown as it is. Only a dialog built here gets
                // the cancel listener that cancels ci.
                if (dialog != null) {
                    // Show Progress Dialog
                    dialog.show();
                } else {
                    dialog = new ProgressDialog(context);
                    dialog.setMessage(context.getString(R.string.inbox_dailog_analyzing_inbox));
                    dialog.setCancelable(true);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setMax(0);
                    dialog.setCancelable(true);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling this dialog cancels the running move task.
                            if (ci != null) {
                                ci.cancel(true);
                            }
                        }
                    });
                    dialog.setProgress(0);
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (flag == true) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (countSMS == 0) {
                    Toast.makeText(context, R.string.inbox_toast_no_msg_inbox, Toast.LENGTH_LONG).show();
                } else if (countSMS == 1) {
                    Toast.makeText(context, R.string.inbox_toast_one_move_msg, Toast.LENGTH_LONG).show();
                } else if (countSMS > 1) {
                    // More than one moved message puts the count in front of the text, so 12 gives
                    // "12" followed by the string.
                    Toast.makeText(context, countSMS + context.getString(R.string.inbox_toast_msg_move_to_private_box), Toast.LENGTH_LONG).show();
                }

                // loading main thread
                startAsyncQuery();

                // unlocking orientation
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                Toast.makeText(context, R.string.inbox_toast_enable_private_inbox_clean, Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);

            // On a cancel inside the loop this runs twice. The first call comes straight from
            // doInBackground with the clause of messages copied but not yet deleted. The second
            // comes from AsyncTask with the null that doInBackground then returns, which this
            // check ignores.
            if (result != null && !result.equalsIgnoreCase("") && context != null) {
                // Delete that Persons SMS
                context.getContentResolver().delete(Uri.parse("content://sms/"), result, null);
                Log.d("onCanccelled", result);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Shows which number is being processed, for example 2/5 for the second of five
            // numbers.
            dialog.setMessage(context.getString(R.string.inbox_dailog_msg_moving) + values[0] + "/" + values[1]);
        }

        @Override
        protected String doInBackground(Object... params) {

            // For each number it finds the thread and copies each message into LogModel under the
            // number's private-list id. It collects the copied _ids into a where clause and
            // deletes them from the provider in batches, so a message leaves the inbox only after
            // it has been logged.
            if (flag == true) {
                ArrayList<String> privateNumbers = (ArrayList<String>) params[0];
                NumberModel nm = new NumberModel(context);

                long thread_id;
                int countThread = 0;
                for (String s : privateNumbers) {
                    thread_id = ThreadsLib.getOrCreateThreadId(context, s);
                    // A thread id of -1 skips the number without counting it toward progress.
                    if (thread_id != -1) {
                        countThread++;
                        // Progress counts the numbers that have a thread, out of all numbers
                        // given.
                        publishProgress(countThread, privateNumbers.size());
                        Uri uriSms = Uri.parse("content://sms/conversations/" + thread_id);
                        Cursor cur = context.getContentResolver().query(uriSms,
                                new String[]{"_id", "thread_id", "address", "person", "date", "body", "type", "read"}, null, null, null);

                        LogModel lm = new LogModel(context);
                        dialog.setMax(cur.getCount());

                        StringBuilder whereCluse = new StringBuilder("");
                        String number_id;

                        // The private-list id is looked up in the primary or the secondary private
                        // list, depending on the logged-in pinbox's type.
                        if (PinboxSettingModel.getPinboxType(ApplicationState.LOGIN_PINBOX_PINCODE).equalsIgnoreCase(ApplicationState.PRIMARY_PRIVATE_NUMBERS)) {
                            number_id = nm.getNumberId(s, ApplicationState.PRIVATE_NUMBERS, ApplicationState.PRIMARY_PRIVATE_NUMBERS);
                        } else {
                            number_id = nm.getNumberId(s, ApplicationState.PRIVATE_NUMBERS, ApplicationState.SECONDARY_PRIVATE_NUMBERS);
                        }

                        // Without a private-list id, a cursor or any messages, nothing is copied
                        // for this number.
                        if (!(number_id == null || number_id.equalsIgnoreCase("")) && cur != null && cur.moveToFirst()) {
                            while (cur.getPosition() < cur.getCount()) {
                                dialog.setProgress(cur.getPosition());
                                // Before returning, the messages already copied are deleted
                                // through onCancelled so they are not kept in both places.
                                if (isCancelled()) {
                                    onCancelled(whereCluse.toString());

                                    cur.moveToLast();
                                    return null;
                                }

                                // A row needs an address and a non-empty _id to be copied and
                                // queued for deletion.
                                if (!(cur.getString(cur.getColumnIndex(Sms.ADDRESS)) == null) && !(number_id.equalsIgnoreCase(""))
                                        && !(cur.getString(cur.getColumnIndex("_id")) == null) && !(cur.getString(cur.getColumnIndex("_id")).equalsIgnoreCase(""))) {

                                    countSMS++;

                                    // Each message is logged with its body, date, type, read state
                                    // and the kind "sms" before its _id is queued.
                                    lm.AddLog(number_id, cur.getString(cur.getColumnIndex(Sms.BODY)), cur.getString(cur.getColumnIndex(Sms.DATE)),
                                            cur.getString(cur.getColumnIndex(Sms.TYPE)), "sms", cur.getString(cur.getColumnIndex(Sms.READ)));

                                    // now delete messages from inbox
                                    if (whereCluse.toString().equalsIgnoreCase("")) {
                                        whereCluse = whereCluse.append("_id" + "='" + cur.getString(cur.getColumnIndex("_id")) + "'");
                                    } else {
                                        whereCluse = whereCluse.append(" OR " + "_id" + "='" + cur.getString(cur.getColumnIndex("_id")) + "'");
                                    }
                                }

                                // Deletes the pending batch whenever the position is a multiple of
                                // 700: after the first row, then at 700, 1400 and so on, which
                                // keeps each where clause bounded. The builder is then reset.
                                if (cur.getPosition() % 700 == 0 && !(whereCluse.toString().equalsIgnoreCase(""))) {
                                    Log.d("inWhereClause", "inWhereClause");
                                    // Delete that Persons SMS
                                    context.getContentResolver().delete(Uri.parse("content://sms/"), whereCluse.toString(), null);
                                    whereCluse = new StringBuilder("");
                                }

                                cur.moveToNext();
                            }
                            cur.close();
                            // Deletes whatever is left after the last full batch.
                            if (!(whereCluse.toString().equalsIgnoreCase(""))) {
                                Log.d("inWhereClause", "inWhereClause");
                                // Delete that Persons SMS
                                context.getContentResolver().delete(Uri.parse("content://sms/"), whereCluse.toString(), null);
                            }
                        }
                    }
                }
            }

            // The empty result means that if AsyncTask delivers it to onCancelled after a late
            // cancel, there is nothing to delete.
            return "";
        }
    }

    // on click listeners method
    @Override
    public void onClick(View v) {
        // handle button clicks here
        switch (v.getId()) {
            // Only the default-app banner is registered with this listener.
            case R.id.tDefaultApp:
                setDefault(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Opens the More submenu of the toolbar's current menu when that menu has one; otherwise it
     * does nothing.
     */
    public static void onKeyUpOpenMenuMOre() {
        if (toolbar.getMenu() != null) {
            if (toolbar.getMenu().findItem(R.id.More) != null) {
                toolbar.getMenu().performIdentifierAction(R.id.More, 0);
            }
        }
    }

    /**
     * The first resume after attach only sets flagOnStart, since onCreateView's task already
     * loads. Later resumes reload the threads, reopen the blocked-number cursor and update the
     * banner. Every resume registers a fresh receiver that reloads on the
     * SMS_UPDATE_ON_INCOMING_SMS broadcast.
     */
    @TargetApi(19)
    @Override
    public void onResume() {
        super.onResume();

        if (flagOnStart) {
            // here update contact name threads
            startAsyncQuery();

            if (!Conversation.loadingThreads()) {
                Contact.invalidateCache();
            }

            // data need yo be update again here
            if (ConversationListAdapter.blockedCursor != null && !ConversationListAdapter.blockedCursor.isClosed()) {
                ConversationListAdapter.blockedCursor.close();
            }
            // Reopened on each later resume so changes to the block list show after returning to
            // this screen.
            ConversationListAdapter.blockedCursor = NumberModel.getBlockedNumberCursor();

            if ((tDefaultApp != null) && ApplicationState.isAppDefault(getActivity())) {
                tDefaultApp.setVisibility(View.GONE);
            } else if (tDefaultApp != null) {
                tDefaultApp.setVisibility(View.VISIBLE);
            }
        } else {
            flagOnStart = true;
        }

        // listen for incoming sms broadcasts and refresh the threads
        IntentFilter intentFilter = new IntentFilter("SMS_UPDATE_ON_INCOMING_SMS");
        mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startAsyncQuery();

                if (!Conversation.loadingThreads()) {
                    Contact.invalidateCache();
                }
            }
        };
        getActivity().registerReceiver(mIntentReceiver, intentFilter);

        // Hidden again on every resume, as in onCreateView.
        if (parentToolbar != null) {
            parentToolbar.setVisibility(View.GONE);
        }
    }

    // statice method to update default text
    public static void updateDefaultText(boolean isDefault) {
        // Static so other screens can update the banner; it needs tDefaultApp, which
        // iniatilizeViews sets.
        if (isDefault) {
            tDefaultApp.setVisibility(View.GONE);
        } else {
            tDefaultApp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the system prompt to become the default SMS app only when another package holds that
     * role. The result goes to the activity under HOME_FRAGMENT_INBOX_APP_DEFAULT.
     */
    @TargetApi(19)
    public void setDefault(Context context) {
        // set as default messaging app
        String myPackageName = context.getPackageName();
        if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
            getActivity().startActivityForResult(intent, HOME_FRAGMENT_INBOX_APP_DEFAULT);
        }
    }

    /**
     * Outside selection mode, a tap opens the compose screen for the thread. Inside it, a tap
     * toggles the thread's selection and swaps its avatar between the selected icon and the
     * contact image. Search mode reads items from mSearchListAdapter; normal mode reads them from
     * the cursor.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Any compose screen that is already open is finished first, so only one stays.
        if (ComposeThreadsActivity.activityComposeMessage != null) {
            ComposeThreadsActivity.activityComposeMessage.finish();
        }
        Intent intent = new Intent(getActivity(), ComposeThreadsActivity.class);

        ImageView view = (ImageView) itemView.findViewById(R.id.userIcon);

        if (flagSearchIsInProgress) {
            // checking if we have header, if so return position - 1
            if (messageList.getHeaderViewsCount() > 0) {
                // The ad header takes list position 0, so with a header the first search row
                // arrives as 1 and maps to index 0. The clamp below maps a tap on the header
                // itself to index 0.
                position = position - 1;
            }

            if (position < 0)
                position = 0;

            InboxVo inboxVo = (InboxVo) mSearchListAdapter.getItem(position);
            if (selectionMode) {
                if (selectedThreadList.contains(inboxVo.getThread_id())) {

                    // Deselects the item: its index in selectedThreadList is also its index in
                    // selectedItemList, because both lists are appended together.
                    removeSelectedItem(selectedThreadList.indexOf(inboxVo.getThread_id()));

                    // change image from selected to contact image
                    ContactList contactlist = new ContactList();
                    contactlist.add(inboxVo.getContact());
                    // set image from here
                    ConversationListItem.getImage(contactlist, view, true, inboxVo.getThread_id());

                    // update selectedItem counter
                    setTitleQuantity();
                } else {
                    // add selected inbox item here
                    addSelectedItemOnClickListener(null, null, inboxVo);

                    // The selected icon is decoded and resized with Common.getImageResize before
                    // the animated swap.
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_icon);
                    // resizing image
                    bitmap = Common.getImageResize(bitmap, context);

                    // also here change image
                    Common.ImageViewAnimatedChange(context, view, bitmap);
                    // update selectedItem counter
                    setTitleQuantity();
                }
            } else {
                // FLAG_ACTIVITY_NEW_TASK is set on the compose intent in both open paths.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Rows found by their message body pass the search text along, so the thread opens
                // with that text searched.
                if (inboxVo.isBodySearched()) {
                    intent.putExtra("searchText", ListViewSearchAdapter.searchedString);
                    intent.putExtra("flagSearchMessages", true);
                }

                intent.putExtra("name", inboxVo.getContact().getName());
                intent.putExtra("number", inboxVo.getContact().getNumber());
                intent.putExtra("contactID", inboxVo.getContact().getPersonId());
                intent.putExtra("thread_id", inboxVo.getThread_id());

                intent.putExtra("flagComposeMessages", false);

                // jumping to Sms thread compose activity
                startActivity(intent);
            }
        } else {
            // adjust to header
            if (position == 0 && messageList.getHeaderViewsCount() > 0) {
                // getItemAtPosition counts header rows, so position 0 is the ad; it is moved to
                // the first thread row.
                position = 1;
            }

            Cursor cursor = (Cursor) messageList.getItemAtPosition(position);
            Conversation conv = Conversation.from(getActivity(), cursor);

            if (selectionMode) {

                // Thread ids are stored as strings, so the long id is converted before the lookup.
                if (selectedThreadList.contains(String.valueOf(conv.getThreadId()))) {

                    removeSelectedItem(selectedThreadList.indexOf(String.valueOf(conv.getThreadId())));

                    // change image from selected to contact image
                    ConversationListItem.getImage(conv.getRecipients(), view, true, String.valueOf(conv.getThreadId()));

                    // update selectedItem counter
                    setTitleQuantity();
                } else {
                    // add selected inbox item here
                    addSelectedItemOnClickListener(null, conv, null);

                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_icon);
                    // resizing image
                    bitmap = Common.getImageResize(bitmap, context);

                    // also here change image
                    Common.ImageViewAnimatedChange(context, view, bitmap);

                    // clear the status icons of the selected row
                    ImageView muteNotification = (ImageView) itemView.findViewById(R.id.muteNotification);
                    ImageView iErrorr = (ImageView) itemView.findViewById(R.id.iErrorr);
                    ImageView iUnread = (ImageView) itemView.findViewById(R.id.iUnread);
                    // The selected row hides its mute, error and unread icons while it shows the
                    // selected icon.
                    ConversationListItem.setImagesNull(muteNotification, iErrorr, iUnread);

                    // update selectedItem counter
                    setTitleQuantity();
                }
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The names and numbers of all recipients are each joined with commas.
                intent.putExtra("name", conv.getRecipients().formatNames(","));
                intent.putExtra("number", conv.getRecipients().formatNumber(","));
                // More than one recipient tells the compose screen this is a group thread.
                if (conv.getRecipients().size() > 1) {
                    intent.putExtra("multithreads", true);
                } else {
                    intent.putExtra("multithreads", false);
                }

                intent.putExtra("contactID", String.valueOf(conv.getRecipients().getPersonId()));
                intent.putExtra("thread_id", String.valueOf(conv.getThreadId()));

                intent.putExtra("flagComposeMessages", false);

                intent.putExtra("flagComposeMessages", false);

                // jumping to Sms thread compose activity
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {

        // A long press only starts a selection; while a selection already exists, it is reported
        // as not handled.
        boolean handled = true;
        if (!selectionMode) {

            ImageView view = (ImageView) itemView.findViewById(R.id.userIcon);

            if (flagSearchIsInProgress) {
                // checking if we have header, if so return position - 1
                if (messageList.getHeaderViewsCount() > 0) {
                    position = position - 1;
                }

                if (position < 0)
                    position = 0;

                InboxVo inboxVo = (InboxVo) mSearchListAdapter.getItem(position);
                // add selected inbox item here
                addfirstSelectedItemOnLongClickListener(null, null, inboxVo);

                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_icon);

                // also here change image
                Common.ImageViewAnimatedChange(context, view, bitmap);

                // update selectedItem counter
                setTitleQuantity();
            } else {
                // sometime it return 0 invalid position so reset it to 1
                if (position == 0 && messageList.getHeaderViewsCount() > 0) {
                    position = 1;
                }

                Cursor cursor = (Cursor) messageList.getItemAtPosition(position);
                Conversation conv = Conversation.from(getActivity(), cursor);

                // add selected inbox item here
                addfirstSelectedItemOnLongClickListener(null, conv, null);

                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_icon);

                // remove message numbers and labels before adding selected_item_icon
                ImageView muteNotification = (ImageView) itemView.findViewById(R.id.muteNotification);
                ImageView iErrorr = (ImageView) itemView.findViewById(R.id.iErrorr);
                ImageView iUnread = (ImageView) itemView.findViewById(R.id.iUnread);
                ConversationListItem.setImagesNull(muteNotification, iErrorr, iUnread);

                // also here change image
                Common.ImageViewAnimatedChange(context, view, bitmap);
                // update selectedItem counter
                setTitleQuantity();
            }
        } else {
            handled = false;
        }

        return handled;
    }

    // alert dialogue
    public static void showConfirmationDialogForAddToBlockListMulti(String Title, String message) {

        // Builds a yes/no dialog from import_backup_popup. Yes blocks every plain-number sender in
        // a multi selection and counts how many numbers AddNumberByManual reports as added.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.import_backup_popup);

        TextView title = (TextView) dialog.findViewById(R.id.tTitle);
        title.setText(Title);

        TextView mess = (TextView) dialog.findViewById(R.id.tText);
        mess.setText(message);

        TextView Save = (TextView) dialog.findViewById(R.id.tOk);
        Save.setText(R.string.dailog_btn_yes);
        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check its object to avoid exception
                if (selectedItemList != null && selectedItemList.size() > 1) {
                    int countAddedNumbers = 0;
                    NumberModel nm;
                    boolean id;
                    for (InboxVo inboxVo : selectedItemList) {
                        String number = inboxVo.getMessageNumber();

                        if (number != null && !(number.equalsIgnoreCase("")) && !(number.contains(","))) {
                            nm = new NumberModel(context);
                            id = nm.AddNumberByManual(number, Common.getContactName(context, number), Common.fetchContactIdFromPhoneNumber(context, number),
                                    ApplicationState.BLOCKED_NUMBERS, "");

                            if (id)
                                countAddedNumbers++;
                        }
                    }
                    if (flagSearchIsInProgress) {
                        displaySearchView(false);
                    }

                    removeAllItemOnSelectionOFF();

                    // One added number gets a count-prefixed single text, more get a plural text,
                    // and none get the block-limit text. Only the first two reload the list.
                    if (countAddedNumbers == 1) {
                        Toast.makeText(context, countAddedNumbers + context.getString(R.string.inbox_toast_add_to_blocklist_single), Toast.LENGTH_SHORT).show();
                        startAsyncQuery();
                    } else if (countAddedNumbers > 0) {
                        Toast.makeText(context, countAddedNumbers + context.getString(R.string.inbox_toast_add_to_blocklist_multi), Toast.LENGTH_SHORT).show();
                        startAsyncQuery();
                    } else {
                        Toast.makeText(context, R.string.inbox_toast_block_limit_msg, Toast.LENGTH_SHORT).show();
                    }
                }

                dialog.dismiss();

            }
        });

        TextView cancel = (TextView) dialog.findViewById(R.id.tCancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setText(R.string.dailog_btn_no);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // alert dialogue
    public static void showConfirmationDialogForAddToBlocklistSingle(String Title, String message) {

        // Same dialog for a single selection. A group thread or an empty number is refused, a
        // number already blocked gets its own toast, and only a successful block leaves selection
        // and reloads.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.import_backup_popup);

        TextView title = (TextView) dialog.findViewById(R.id.tTitle);
        title.setText(Title);

        TextView mess = (TextView) dialog.findViewById(R.id.tText);
        mess.setText(message);

        TextView Save = (TextView) dialog.findViewById(R.id.tOk);
        Save.setText(R.string.dailog_btn_yes);
        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check its object to avoid exception
                if (selectedItemList != null && selectedItemList.size() == 1) {

                    String number = selectedItemList.get(0).getMessageNumber();

                    if (number != null && !(number.equalsIgnoreCase("")) && !(number.contains(","))) {
                        boolean id;
                        NumberModel nm;

                        nm = new NumberModel(context);
                        id = nm.AddNumberByManual(number, Common.getContactName(context, number), Common.fetchContactIdFromPhoneNumber(context, number),
                                ApplicationState.BLOCKED_NUMBERS, "");

                        if (id) {
                            if (flagSearchIsInProgress) {
                                displaySearchView(false);
                            }

                            removeAllItemOnSelectionOFF();

                            // fetching threads
                            startAsyncQuery();

                            Toast.makeText(context, context.getString(R.string.inbox_toast_add_to_blocklist_single), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.inbox_toast_exists_blocklist, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.inbox_toast_cant_multi_cont, Toast.LENGTH_SHORT).show();
                    }
                }

                dialog.dismiss();

            }
        });

        TextView cancel = (TextView) dialog.findViewById(R.id.tCancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setText(R.string.dailog_btn_no);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // alert dialogue
    public static void showConfirmationDialogForSMS(final ArrayList<String> numbers, final ArrayList<String> numberIds, String Title, String message) {
        // Offers to move the numbers' messages into the private box; without a logged-in pinbox it
        // shows only a toast.
        boolean flag = false;

        if (!(ApplicationState.LOGIN_PINBOX_PINCODE.equalsIgnoreCase(""))) {
            flag = true;
        }

        if (flag == true) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.import_backup_popup);

            TextView title = (TextView) dialog.findViewById(R.id.tTitle);
            title.setText(Title);

            TextView mess = (TextView) dialog.findViewById(R.id.tText);
            mess.setText(message);

            TextView Save = (TextView) dialog.findViewById(R.id.tOk);
            Save.setText("Move");
            Save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // start async task here
                    ci = new CleanInbox();
                    // Both lists go to CleanInbox, which reads the numbers from its first
                    // parameter. ci is kept so the task can be cancelled.
                    ci.execute(numbers, numberIds);

                    dialog.dismiss();

                }
            });

            TextView cancel = (TextView) dialog.findViewById(R.id.tCancel);
            cancel.setVisibility(View.VISIBLE);
            cancel.setText("No need");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } else {
            Toast.makeText(context, R.string.inbox_toast_enable_private_box, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Switches the shared ListView between the thread adapter and the search adapter and sets the
     * toolbar, button and banner to match. Closing search also clears the text, reloads the
     * threads and hides the keyboard.
     */
    public static void displaySearchView(boolean visible) {
        if (visible) {

            tDefaultApp.setVisibility(View.GONE);

            actionButton.setVisibility(View.GONE);

            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            flagSearchIsInProgress = true;

            toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
            // changing toolbar goto to search
            searchContainer.setVisibility(View.VISIBLE);
            toolbarSearchView.requestFocus();

            // A synthetic down-and-up touch on the field focuses it the way a tap would, which
            // brings up the soft keyboard.
            toolbarSearchView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
            toolbarSearchView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

            // The search adapter replaces the thread adapter while searching; the click handlers
            // check flagSearchIsInProgress to know which one is in place.
            messageList.setAdapter(mSearchListAdapter);
        } else {
            flagSearchIsInProgress = false;

            actionButton.setVisibility(View.VISIBLE);

            if (ApplicationState.isAppDefault(context)) {
                tDefaultApp.setVisibility(View.GONE);
            } else {
                tDefaultApp.setVisibility(View.VISIBLE);
            }

            // When a selection is still active after search closes, the icon becomes the remove
            // icon that leaves selection.
            if (selectionMode) {
                toolbar.setNavigationIcon(R.drawable.ic_action_remove);
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_action_drawer);
            }

            // resetting search text field
            toolbarSearchView.setText("");
            tEmptySearch.setVisibility(View.GONE);

            searchContainer.setVisibility(View.GONE);
            toolbar.getMenu().findItem(R.id.action_search).setVisible(true);

            // restoring runtime thread update
            messageList.setAdapter(mListAdapter);
            // update data set from cursor
            startAsyncQuery();

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(toolbarSearchView.getWindowToken(), 0);
        }
    }

    //send to search singleton to cancel results when it is in progress
    public static ArrayList<InboxVo> getSearchedArrayListInbox() {
        return searchedArrayList;
    }

    public static void setSearchedArrayListInbox(ArrayList<InboxVo> list) {
        if (searchedArrayList != null)
            searchedArrayList = list;
        else {
            searchedArrayList = new ArrayList<InboxVo>();
            searchedArrayList = list;
        }
    }

    // setter getter to send and receive Inbox arraylist
    public static ArrayList<String> getSearchedThreadList() {
        return searchedThreadList;
    }

    public static void setSearchedThreadList(ArrayList<String> list) {
        searchedThreadList = list;
        if (searchedThreadList != null)
            searchedThreadList = list;
        else {
            searchedThreadList = new ArrayList<String>();
            searchedThreadList = list;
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
     * Shows the number of selected threads followed by a text, so 3 selected gives "3" plus the
     * string. An empty selection leaves the title unchanged.
     */
    public static void setTitleQuantity() {
        if (selectedItemList.size() != 0) {
            toolbar.setTitle(selectedItemList.size() + context.getString(R.string.inbox_set_title_txt));
        }
    }

    // method for add selected threads
    public static void addfirstSelectedItemOnLongClickListener(ConversationListItemData data, Conversation conversation, InboxVo inboxVo2) {
        // Starts selection mode with one item, built from whichever argument is non-null first:
        // list item data, a Conversation, or an InboxVo from search. It replaces selectedItemList
        // with a new one-item list, tints the toolbar and banner, and builds the single-selection
        // menu.
        InboxVo vo;

        if (data != null)
            vo = convertToInbox(data);
        else if (conversation != null)
            vo = convertToInbox(conversation);
        else
            vo = inboxVo2;

        // During search the back icon stays, so the navigation click still closes search first.
        if (!flagSearchIsInProgress) {
            toolbar.setNavigationIcon(R.drawable.ic_action_remove);
        }

        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.multipleSelectionToolbarColor));

        tDefaultApp.setBackgroundColor(ContextCompat.getColor(context, R.color.multipleSelectionToolbarColor));

        // modifying arraylist and its views
        selectionMode = true;
        selectedItemList = new ArrayList<InboxVo>();
        selectedItemList.add(vo);
        // selectedThreadList is appended rather than recreated. It is cleared whenever selection
        // mode ends, which keeps it aligned with the new one-item selectedItemList.
        selectedThreadList.add(vo.getThread_id());

        // setting single list
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.thread_single_selection_menu);

        if (flagSearchIsInProgress) {
            toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
        }

        // The add-to-private-list item is hidden when no pinbox is logged in.
        if ((ApplicationState.LOGIN_PINBOX_PINCODE.equalsIgnoreCase(""))) {
            toolbar.getMenu().findItem(R.id.add_to_private_list).setVisible(false);
        }

        singleMuteNotification = toolbar.getMenu().findItem(R.id.Single_mute);
        singleUnMuteNotifcation = toolbar.getMenu().findItem(R.id.Single_unmute);

        // A number of "," marks a group thread (see convertToInbox); such a thread gets no mute
        // items and no More menu. Otherwise the stored flag, true by default, shows mute when
        // notifications are on and unmute when they are off.
        if (!(vo.getMessageNumber().equalsIgnoreCase(","))) {
            if (getPrefs.getBoolean("notificationFlag" + selectedItemList.get(0).getThread_id(), true)) {
                singleMuteNotification.setVisible(true);
                singleUnMuteNotifcation.setVisible(false);
            } else {
                singleMuteNotification.setVisible(false);
                singleUnMuteNotifcation.setVisible(true);
            }

        } else {
            singleMuteNotification.setVisible(false);
            singleUnMuteNotifcation.setVisible(false);

            // hidding more button
            toolbar.getMenu().findItem(R.id.More).setVisible(false);
        }
    }

    // convert to inbox that we use same remove and updating method for both search and non search
    private static InboxVo convertToInbox(ConversationListItemData data) {
        // A group thread gets "," as its number, which the menus use to hide actions that act on
        // one number.
        InboxVo vo = new InboxVo();
        vo.setThread_id(String.valueOf(data.getThreadId()));

        if (data.getContacts().size() == 1) {
            vo.setMessageNumber(data.getContacts().get(0).getNumber());
        } else {
            vo.setMessageNumber(",");
        }
        return vo;
    }

    // convert to inbox that we use same remove and updating method for both search and non search
    private static InboxVo convertToInbox(Conversation data) {
        // Same mapping from a Conversation: exactly one recipient gives that number, and any other
        // count gives ",".
        InboxVo vo = new InboxVo();
        vo.setThread_id(String.valueOf(data.getThreadId()));

        if (data.getRecipients().size() == 1) {
            vo.setMessageNumber(data.getRecipients().get(0).getNumber());
        } else {
            vo.setMessageNumber(",");
        }
        return vo;
    }

    // method for add selected threads
    public static void addSelectedItemOnClickListener(ConversationListItemData data, Conversation conversation, InboxVo inboxVo2) {
        // Adds one item to an existing selection and rebuilds the multiple-selection menu. Mute
        // shows if any selected thread has notifications on and unmute if any has them off, so one
        // of each shows both. If any item is a group thread, both items and the More menu are
        // hidden.
        InboxVo vo;

        if (data != null)
            vo = convertToInbox(data);
        else if (conversation != null)
            vo = convertToInbox(conversation);
        else
            vo = inboxVo2;

        // thread ids are kept alongside the items for muting the selected threads
        selectedThreadList.add(vo.getThread_id());
        selectedItemList.add(vo);

        // setting list of buttons
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.thread_multiple_selection_menu);

        if (flagSearchIsInProgress) {
            toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
        }

        // hiding add to private list when no pinbox is logged in
        if ((ApplicationState.LOGIN_PINBOX_PINCODE.equalsIgnoreCase(""))) {
            toolbar.getMenu().findItem(R.id.Multi_add_to_private_list).setVisible(false);
        }

        multiMuteNotification = toolbar.getMenu().findItem(R.id.Multi_mute);
        multiUnMuteNotifcation = toolbar.getMenu().findItem(R.id.Multi_unmute);

        boolean flagMute = false, flagUnmute = false, flagAddToBlockList = true;
        for (InboxVo inboxVo : selectedItemList) {
            if (getPrefs.getBoolean("notificationFlag" + inboxVo.getThread_id(), true)) {
                flagMute = true;
            } else {
                flagUnmute = true;
            }

            // Any comma in the number counts as a group thread here.
            if (inboxVo.getMessageNumber().contains(",")) {
                flagAddToBlockList = false;
            }
        }

        if (flagAddToBlockList) {
            toolbar.getMenu().findItem(R.id.More).setVisible(true);

            if (flagMute && flagUnmute) {
                multiMuteNotification.setVisible(true);
                multiUnMuteNotifcation.setVisible(true);
            } else if (flagMute && !flagUnmute) {
                multiMuteNotification.setVisible(true);
                multiUnMuteNotifcation.setVisible(false);
            } else if (!flagMute && flagUnmute) {
                multiMuteNotification.setVisible(false);
                multiUnMuteNotifcation.setVisible(true);
            }
        } else {
            multiMuteNotification.setVisible(false);
            multiUnMuteNotifcation.setVisible(false);

            // hidding more button
            toolbar.getMenu().findItem(R.id.More).setVisible(false);
        }

    }

    /**
     * Leaves selection mode. It restores the toolbar color, icon, title and normal menu, clears
     * both selection lists and redraws the rows. During search the back icon and search bar stay
     * visible and the search item stays hidden.
     */
    public static void removeAllItemOnSelectionOFF() {
        toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.themeToolbarColor));

        tDefaultApp.setBackgroundColor(ContextCompat.getColor(context, R.color.themeToolbarColor));

        selectionMode = false;

        if (flagSearchIsInProgress) {
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            searchContainer.setVisibility(View.VISIBLE);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_action_drawer);
        }

        toolbar.setTitle(context.getString(R.string.inbox_toolbar_title));
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.main_inbox_search_menu);

        if (flagSearchIsInProgress) {
            toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
        }

        selectedItemList.clear();
        selectedThreadList.clear();

        mListAdapter.notifyDataSetChanged();
    }

    // method for removing particular selected item
    public static void removeSelectedItem(int position) {
        // modifying arraylist and its views
        if (position < selectedItemList.size()) {
            // The same index is removed from both lists, keeping them aligned.
            selectedThreadList.remove(position);

            // updating selected item lise
            selectedItemList.remove(position);
        }

        // With one item left, the single-selection menu replaces the multi menu under the same
        // rules as addfirstSelectedItemOnLongClickListener. With two or more, the multi menu stays
        // and only its item visibility is recomputed. With none, selection mode ends.
        if (selectedItemList.size() == 1) {

            // setting single list
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.thread_single_selection_menu);

            if (flagSearchIsInProgress) {
                toolbar.getMenu().findItem(R.id.action_search).setVisible(false);
            }

            // hiding add to private list when no pinbox is logged in
            if ((ApplicationState.LOGIN_PINBOX_PINCODE.equalsIgnoreCase(""))) {
                toolbar.getMenu().findItem(R.id.add_to_private_list).setVisible(false);
            }

            singleMuteNotification = toolbar.getMenu().findItem(R.id.Single_mute);
            singleUnMuteNotifcation = toolbar.getMenu().findItem(R.id.Single_unmute);

            if (!(selectedItemList.get(0).getMessageNumber().equalsIgnoreCase(","))) {
                if (getPrefs.getBoolean("notificationFlag" + selectedItemList.get(0).getThread_id(), true)) {
                    singleMuteNotification.setVisible(true);
                    singleUnMuteNotifcation.setVisible(false);
                } else {
                    singleMuteNotification.setVisible(false);
                    singleUnMuteNotifcation.setVisible(true);
                }
            } else {
                singleMuteNotification.setVisible(false);
                singleUnMuteNotifcation.setVisible(false);

                // hidding more button for multi contacts
                toolbar.getMenu().findItem(R.id.More).setVisible(false);
            }
        } else if (selectedItemList.size() > 1) {
            multiMuteNotification = toolbar.getMenu().findItem(R.id.Multi_mute);
            multiUnMuteNotifcation = toolbar.getMenu().findItem(R.id.Multi_unmute);

            boolean flagMute = false, flagUnmute = false, flagAddToBlockList = true;
            for (InboxVo inboxVo : selectedItemList) {
                if (getPrefs.getBoolean("notificationFlag" + inboxVo.getThread_id(), true)) {
                    flagMute = true;
                } else {
                    flagUnmute = true;
                }

                // Here only the exact "," marker counts as a group thread.
                if (inboxVo.getMessageNumber().equalsIgnoreCase(",")) {
                    flagAddToBlockList = false;
                }
            }

            if (flagAddToBlockList) {
                toolbar.getMenu().findItem(R.id.More).setVisible(true);

                if (flagMute && flagUnmute) {
                    multiMuteNotification.setVisible(true);
                    multiUnMuteNotifcation.setVisible(true);
                } else if (flagMute && !flagUnmute) {
                    multiMuteNotification.setVisible(true);
                    multiUnMuteNotifcation.setVisible(false);
                } else if (!flagMute && flagUnmute) {
                    multiMuteNotification.setVisible(false);
                    multiUnMuteNotifcation.setVisible(true);
                }
            } else {
                multiMuteNotification.setVisible(false);
                multiUnMuteNotifcation.setVisible(false);

                // hidding more button for multi contacts
                toolbar.getMenu().findItem(R.id.More).setVisible(false);
            }
        } else if (selectedItemList.size() < 1) {
            removeAllItemOnSelectionOFF();
        }
    }

    // take conformation on delete button
    public void showConfirmationDeleteThread(final String thread_id, String Title, String message, final boolean singleThread) {

        // Asks for confirmation, then deletes the SMS and MMS of the selected threads
        // synchronously while a spinner shows. Deleting requires the default SMS app. Afterwards
        // obsolete threads are cleaned asynchronously and the list reloads.
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(context.getString(R.string.inbox_dailog_deleting_msg));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.import_backup_popup);

        TextView title = (TextView) dialog.findViewById(R.id.tTitle);
        title.setText(Title);

        TextView mess = (TextView) dialog.findViewById(R.id.tText);
        mess.setText(message);

        TextView Save = (TextView) dialog.findViewById(R.id.tOk);
        Save.setText(R.string.dailog_btn_yes);
        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                progress.show();

                // singleThread selects the one-item path; the other path needs more than one
                // selected thread.
                if (singleThread) {
                    if (selectedItemList != null && selectedItemList.size() == 1) {

                        if (ApplicationState.isAppDefault(getActivity())) {

                            if ((selectedItemList.get(0).getThread_id() != null) && !(selectedItemList.get(0).getThread_id().equalsIgnoreCase(""))) {
                                // The thread id is bound as an argument rather than written into
                                // the clause.
                                String[] args = {selectedItemList.get(0).getThread_id()};
                                context.getContentResolver().delete(Uri.parse("content://sms/"), "thread_id=?", args);
                                context.getContentResolver().delete(Uri.parse("content://mms/"), "thread_id=?", args);

                                if (flagSearchIsInProgress) {
                                    displaySearchView(false);
                                }

                                removeAllItemOnSelectionOFF();

                                // clean cursor
                                Conversation.asyncDeleteObsoleteThreads(mQueryHandler, DELETE_OBSOLETE_THREADS_TOKEN);
                                startAsyncQuery();

                                Toast.makeText(getActivity(), R.string.inbox_toast_successfully_deleted, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.inbox_toast_not_deleted_again, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.inbox_toast_make_default_delete, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (selectedItemList != null && selectedItemList.size() > 1) {
                        if (ApplicationState.isAppDefault(getActivity())) {
                            String where_clause = "";
                            ArrayList<String> ids = new ArrayList<String>();
                            for (InboxVo in : selectedItemList) {

                                // Null or empty thread ids are skipped, so the clause and the
                                // argument list stay matched: ids 3 and 8 give thread_id=? or
                                // thread_id=? with ["3","8"].
                                if ((in.getThread_id() != null) && !(in.getThread_id().equalsIgnoreCase(""))) {
                                    ids.add(in.getThread_id());

                                    if (where_clause.equalsIgnoreCase("")) {
                                        where_clause = Sms.THREAD_ID + "=?";
                                    } else {
                                        where_clause = where_clause + " or " + Sms.THREAD_ID + "=?";
                                    }
                                }

                            }
                            String[] args = ids.toArray(new String[ids.size()]);

                            // If every id was empty, nothing is deleted and no toast is shown.
                            if (args.length > 0) {
                                context.getContentResolver().delete(Uri.parse("content://sms/"), where_clause, args);
                                context.getContentResolver().delete(Uri.parse("content://mms/"), where_clause, args);

                                if (flagSearchIsInProgress) {
                                    displaySearchView(false);
                                }
                                removeAllItemOnSelectionOFF();

                                // clean cursor
                                Conversation.asyncDeleteObsoleteThreads(mQueryHandler, DELETE_OBSOLETE_THREADS_TOKEN);
                                startAsyncQuery();

                                Toast.makeText(getActivity(), R.string.inbox_toast_successfully_deleted, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.inbox_toast_make_default_delete, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.inbox_toast_empty_selection, Toast.LENGTH_LONG).show();
                    }
                }
                // The spinner is dismissed as soon as the synchronous deletes return.
                progress.dismiss();

            }
        });

        TextView cancel = (TextView) dialog.findViewById(R.id.tCancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setText(R.string.dailog_btn_no);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Swaps the thread cursor into the adapter, which closes the previous one. The empty-inbox
     * text and image show only for a non-null cursor with zero rows; a null cursor hides them.
     */
    public static void setAdapter(Cursor mCursor) {
        //refresh adpater
        if (mListAdapter != null) {
            mListAdapter.changeCursor(mCursor);
        }

        if (alert != null) {
            if (mCursor != null && mCursor.getCount() == 0) {
                alert.setVisibility(View.VISIBLE);
                iView.setVisibility(View.VISIBLE);
            } else {
                alert.setVisibility(View.GONE);
                iView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the no-results text by appending the search text and a closing apostrophe to the
     * string.
     */
    public static void setEmptySearchText(String searchtext) {
        tEmptySearch.setText(context.getString(R.string.inbox_search_no_result) + searchtext + "'");
    }

    // empty list alert and message list
    private static TextView alert;
    /**
     * Static so the static selection and search helpers can swap its adapter; assigned in
     * initializeListViewOptions.
     */
    private static ListView messageList;
    private static ImageView iView;

    /**
     * Default shared preferences, holding the per-thread notificationFlag entries.
     */
    static SharedPreferences getPrefs;

    // for swipe refresh layout
    SwipeRefreshLayout swipeLayout;

    @Override
    public void onRefresh() {
        // The refresh spinner is cleared at once; the reload finishes later through the query
        // handler.
        startAsyncQuery();
        swipeLayout.setRefreshing(false);
    }

}
