/*
 * Shows recent calls as one row per distinct number, keeping only the newest 20 numbers, and adds
 * a tapped entry to the compose screen as a Person. The call log is queried once and cached in the
 * static ConversationFragment.RecentPeopleLogs, so later views rebind the cached list without
 * reading the provider. The toolbar add action turns every entry in selectedItemList into a Person
 * for the compose screen and then clears the selection. On Lollipop and later the status bar is
 * tinted a darker shade of the toolbar color, and the ad view is resumed, paused and destroyed
 * with the fragment's lifecycle when it exists.
 */
package pk.branolia.texter.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.ComposeThreadsActivity;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.listadapter.ListViewCallAdapter;
import pk.branolia.texter.listadapter.ListViewCallAdapterForRecentFrag;
import pk.branolia.texter.vo.CallLogVo;
import pk.branolia.texter.vo.Person;

public class RecentLogsFragment extends Fragment implements Toolbar.OnMenuItemClickListener, AdapterView.OnItemClickListener {
    String adMsg = "";
    String adTitle = "";
    String adHtml = "";
    String adImageLink = "";
    String adId = "";
    String NumberType = ApplicationState.BLOCKED_NUMBERS;
    static MenuItem MenuCustom;
    public static ListView listViewInbox;
    private static ListViewCallAdapterForRecentFrag listViewCallAdapter;
    static ArrayList<CallLogVo> selectedItemList;
    static Context context;
    static String playStoreLink = "";
    public static boolean flagSearchIsInProgress = false;
    static ArrayList<String> searchedThreadList;
    ApplicationState state;
    private static TextView alert;
    private static ArrayList<String> numberArray;
    ArrayList<String> numbers;
    ImageView searchClearButton;
    public static boolean selectionMode = false;
    static ArrayList<CallLogVo> searchedArrayList;
    ImageView img;
    View result;
    AdRequest adRequest;
    AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        result = inflater.inflate(R.layout.fragment_call_log, container, false);
        // setStatusBarColor exists only from API 21, and the color only shows when the window
        // draws system bar backgrounds and the translucent status flag is cleared.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Common.darkenColor(getResources().getColor(R.color.themeToolbarColor)));
        }
        searchClearButton = (ImageView) result.findViewById(R.id.search_clear);
        img = (ImageView) result.findViewById(R.id.iView);
        numbers = new ArrayList<String>();
        context = getActivity();

        // The provider is read only while the cache is null; the cursor is closed once its rows
        // have been copied into CallLogVo objects.
        if (ConversationFragment.RecentPeopleLogs == null) {
            Cursor curLog = getAllCallLogs(getActivity()
                    .getContentResolver());
            ConversationFragment.RecentPeopleLogs = new ArrayList<CallLogVo>();
            ConversationFragment.RecentPeopleLogs.clear();
            ConversationFragment.RecentPeopleLogs = setCallLogs(curLog);
            curLog.close();
        }

        alert = (TextView) result
                .findViewById(R.id.tMessageAlert);
        state = new ApplicationState();

        // The empty-state text and image are shown only when no call entries were found.
        if (ConversationFragment.RecentPeopleLogs.size() > 0) {
            alert.setVisibility(View.GONE);
            img.setVisibility(View.GONE);
        } else {
            alert.setVisibility(View.VISIBLE);
            img.setVisibility(View.VISIBLE);
        }
        listViewInbox = (ListView) result.findViewById(R.id.list);
        listViewInbox.setOnItemClickListener(this);
        // The adapter wraps the cached list, so onItemClick can index that list with the row
        // position.
        listViewCallAdapter = new ListViewCallAdapterForRecentFrag(
                context, R.layout.row_list_call_name,
                ConversationFragment.RecentPeopleLogs);
        listViewInbox.setAdapter(listViewCallAdapter);
        LoadAdd();
        // retaining this fragment
        setRetainInstance(true);

        return result;
    }

    /**
     * Walks the cursor newest-first and keeps a number only the first time it appears, so each row
     * holds that number's latest call. For calls from A, B, A, C the result is A, B, C, with A's
     * newer call. numberArray is reset on each call, and count counts distinct numbers, not rows.
     */
    private ArrayList<CallLogVo> setCallLogs(Cursor curLog) {
        ArrayList<CallLogVo> clv = new ArrayList<CallLogVo>();
        numberArray = new ArrayList<String>();
        int count = 0;
        if (curLog.moveToFirst()) {
            do {

                // skip numbers that are already in the list
                if (!numberArray.contains(curLog.getString(curLog.getColumnIndex(CallLog.Calls.NUMBER)))) {
                    count++;
                    CallLogVo callV = new CallLogVo();
                    String callNumber = curLog.getString(curLog
                            .getColumnIndex(CallLog.Calls.NUMBER));
                    callV.setCallNumber(callNumber);
                    String callName = curLog.getString(curLog
                            .getColumnIndex(CallLog.Calls.CACHED_NAME));
                    if (callName == null) {
                        callV.setName("");
                    } else {
                        callV.setName(callName);
                    }
                    String callDate = curLog.getString(curLog
                            .getColumnIndex(CallLog.Calls.DATE));
                    callV.setCallTime(callDate);
                    String callType = curLog.getString(curLog
                            .getColumnIndex(CallLog.Calls.TYPE));
                    // Looks up the contact id for every kept number, so the walk does one lookup
                    // per distinct number.
                    callV.setContact_id(Common.fetchContactIdFromPhoneNumber(context, callNumber));
                    // Type codes 1, 2 and 3 are the CallLog.Calls incoming, outgoing and missed
                    // types, the only ones the query returns.
                    if (callType.equals("1")) {
                        callV.setCallStatus("Incoming");
                    } else if (callType.equals("2")) {
                        callV.setCallStatus("Outgoing");
                    } else if (callType.equals("3")) {
                        callV.setCallStatus("Missed");
                    }
                    callV.setSelected(false);
                    numberArray.add(callV.getCallNumber());
                    clv.add(callV);
                    // stop after 20 distinct numbers
                    if (count == 20) {
                        // Jumping to the last row makes the loop's moveToNext return false, which
                        // ends the walk after the 20th distinct number.
                        curLog.moveToLast();
                    }
                }
            } while (curLog.moveToNext());
        }

        return clv;
    }

    /**
     * Returns every column for incoming, outgoing and missed calls, newest first; the URI is the
     * standard call log calls content URI.
     */
    public static Cursor getAllCallLogs(ContentResolver cr) {

        String strOrder = CallLog.Calls.DATE + " DESC";
        Uri callUri = Uri.parse("content://call_log/calls");
        return cr.query(callUri, null, CallLog.Calls.TYPE
                + " = 1 or " + CallLog.Calls.TYPE + " = 2 or " + CallLog.Calls.TYPE + " = 3", null, strOrder);
    }

    /**
     * Every selected entry becomes a Person whose name falls back to the phone number when the
     * cached name is empty; the selection and numbers lists are then cleared. Other menu ids do
     * nothing but still return true.
     */
    public boolean onMenuItemClick(MenuItem arg0) {
        switch (arg0.getItemId()) {
            case R.id.action_add:

                Person person;
                for (CallLogVo inboxVo : selectedItemList) {
                    person = new Person();
                    person.setId(inboxVo.getContact_id());
                    if (inboxVo.getName() != null
                            && !inboxVo.getName().equalsIgnoreCase("")) {
                        person.setName(inboxVo.getName());
                    } else {
                        person.setName(inboxVo.getCallNumber());
                    }
                    person.setNumber(inboxVo.getCallNumber());
                    ComposeThreadsActivity.addObjectFromChildFragment(person);
                }
                selectedItemList.clear();
                numbers.clear();
                break;
        }
        return true;
    }

    public static void addfirstSelectedItemOnLongClickListener(
            String callNumber) {
    }

    public static void addSelectedItemOnClickListener(
            String callNumber) {
    }

    /**
     * Unlike the toolbar action, an entry without a cached name gets the localized no-name string
     * instead of its number.
     */
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

        CallLogVo callLogVo = ConversationFragment.RecentPeopleLogs.get(arg2);
        ImageView img = (ImageView) arg1.findViewById(R.id.userIcon);
        Person person = new Person();
        person.setId(callLogVo.getContact_id());
        if (callLogVo.getName() != null
                && !callLogVo.getName().equalsIgnoreCase("")) {
            person.setName(callLogVo.getName());
        } else {
            person.setName(getString(R.string.recent_logs_frag_txt_no_name));
        }
        person.setNumber(callLogVo.getCallNumber());

        ComposeThreadsActivity.addObjectFromChildFragment(person);
    }

    @Override
    public void onDestroyView() {
        // Clears this fragment's static selection and the adapter's static selected list and
        // leaves selection mode, so a recreated view starts with nothing selected.
        super.onDestroyView();
        if (selectedItemList != null)
            selectedItemList.clear();
        if (ListViewCallAdapter.selectedThreadList != null)
            ListViewCallAdapter.selectedThreadList.clear();
        selectionMode = false;
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The ad view exists only if it was created elsewhere, hence the null checks in each
        // lifecycle method.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adView != null) {
            adView.pause();
        }
    }

    private void LoadAdd() {

        if (!ApplicationState.isPaid) {
            if (ApplicationState.BOTTOM_ADS) {
                if (ApplicationState.AD_TYPE() == "BOTTOM_ADS") {
                }
            }
        }
    }

    private void initAdView() {
        adView.loadAd(adRequest);
    }

}
