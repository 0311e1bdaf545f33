/*
 * Counts the messages and conversations in the SMS content provider and offers three clean-up
 * options: conversations with senders that have no contact name, conversations with numbers on the
 * blocked list, and single messages older than a set number of days. Choosing option 0 or 1, or
 * calling deleteSMSFromInbox, first runs SmartScan in the background, which fills static result
 * lists and then builds a deletion batch and asks for confirmation. Confirming runs CleanInbox,
 * which deletes the batch, clears every cached result and recounts the inbox. All state lives in
 * static fields set by onCreateView, so the static methods and tasks need it to have run first.
 * From KitKat on, deleting needs the app to be the default SMS app, and a prompt offers to switch.
 */
package pk.branolia.texter.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;

import java.util.ArrayList;
import java.util.Calendar;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.listadapter.ListViewCleanInboxAdapter;
import pk.branolia.texter.listadapter.ListViewCleanInboxItem;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.vo.InboxVo;

@SuppressLint("NewApi")
public class CleanInboxFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request code for the system "change default SMS app" screen started in setDefault; the
     * result goes to the hosting activity, not to this fragment.
     */
    private static final int CLEANER_APP_DEFAULT = 18;
    /**
     * Banner shown while another app holds the default SMS role. onCreateView, onItemClick,
     * deleteSMSFromInbox and updateDefaultText change its visibility, and tapping it calls
     * setDefault.
     */
    static TextView textAlert;
    /**
     * Activity captured in onCreateView. The static dialogs, queries and tasks all use it, and
     * setDefault casts it to FragmentActivity.
     */
    static Context context;
    static ArrayList<ListViewCleanInboxItem> data;
    static ListViewCleanInboxAdapter adapter;
    static TextView smsThreads;
    static TextView smsCount;
    /**
     * Horizontal progress dialog shared by SmartScan and CleanInbox. Each task sets its maximum to
     * the row count it is about to walk.
     */
    static ProgressDialog dialog;
    static ProgressDialog dialog3;
    /**
     * Latest task instances. The cancel listeners on all three progress dialogs cancel whichever
     * tasks are stored here.
     */
    static SmartScan sc;
    static CleanInbox ci;
    static ProgressDialog dialogContacts;
    /**
     * Numbers read from the blocked list during scan "1". It is cleared after each deletion, so
     * the next scan reloads it.
     */
    static ArrayList<String> blocked = new ArrayList<String>();
    static ArrayList<String> contact = new ArrayList<String>();
    static String packageName;
    View rootView;
    ArrayList<String> address = new ArrayList<String>();
    ApplicationState state;
    AdRequest adRequest;
    String adMsg = "";
    String adTitle = "";
    String adHtml = "";
    String adImageLink = "";
    String adId = "";
    static ArrayList<InboxVo> log = new ArrayList<InboxVo>();
    /**
     * Results of the last scan for each option. They are reused on the next tap so that a second
     * tap skips the scan.
     */
    static ArrayList<InboxVo> unKnownNosLog = new ArrayList<InboxVo>();
    static ArrayList<InboxVo> blockedNosLog = new ArrayList<InboxVo>();
    static ArrayList<InboxVo> dateLimitLog = new ArrayList<InboxVo>();
    /**
     * The pending deletion batch that CleanInbox walks by index.
     */
    static ArrayList<InboxVo> completeLog = new ArrayList<InboxVo>();
    /**
     * Parallel to unKnownNosLog: index i holds the thread id of the row at index i of that list.
     */
    static ArrayList<String> unKnownNosThreadIds = new ArrayList<String>();
    /**
     * Parallel to blockedNosLog in the same way, holding thread ids.
     */
    static ArrayList<String> blockedNoThreadIds = new ArrayList<String>();
    static ArrayList<String> dateLimitSMSIds = new ArrayList<String>();
    /**
     * Parallel to completeLog. It holds thread ids for options 0 and 1 and message ids for option
     * 2, and CleanInbox reads it at the same index as completeLog.
     */
    static ArrayList<String> completeSMSIds = new ArrayList<String>();
    /**
     * Header texts built by start(), such as ": 42". They are copied into the TextViews
     * separately.
     */
    static String smsthreads = ": ";
    static String smscount = ": ";
    ListView listView;
    SharedPreferences getPrefs;
    /**
     * Day limit kept as text. It is loaded from the "daysLimit" preference with "30" as the
     * default, shown on row 2 and parsed by scan "2".
     */
    static String limit = "";
    AdView adView;
    static String playStoreLink = "";
    ActionBar actionBar;
    DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_inbox_cleanup, container, false);

        ((MaterialNavigationDrawer) getActivity()).getToolbar().setVisibility(View.VISIBLE);

        // Records the current drawer section title under "lastSectionTitleName" before anything
        // else is set up.
        getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor edit = getPrefs.edit();
        edit.putString("lastSectionTitleName", ((MaterialNavigationDrawer) getActivity()).getCurrentSection().getTitle().toString());
        edit.commit();
        // Must be assigned before start() below and before any static helper runs, since all of
        // them read this field.
        context = getActivity();

        state = new ApplicationState();
        // The static result lists outlive fragment instances, so results from an earlier screen
        // are dropped here and the first tap rescans.
        unKnownNosLog.clear();
        blockedNosLog.clear();
        unKnownNosThreadIds.clear();
        blockedNoThreadIds.clear();
        dateLimitLog.clear();
        completeLog.clear();
        completeSMSIds.clear();
        textAlert = (TextView) rootView.findViewById(R.id.tDefaultApp);
        textAlert.setOnClickListener(this);
        packageName = getActivity().getPackageName();

        // Telephony.Sms.getDefaultSmsPackage exists only from API 19. When another package holds
        // the role, the banner is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String myPackageName = getActivity().getPackageName();
            if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(getActivity()))) {
                textAlert.setVisibility(View.VISIBLE);
            }
        }

        // This local shadows the getPrefs field but reads the same default preferences through the
        // application context.
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());


        smsThreads = (TextView) rootView.findViewById(R.id.tSmsThreadCount);
        smsCount = (TextView) rootView.findViewById(R.id.tSmsCount);
        listView = (ListView) rootView.findViewById(R.id.listCleanOptions);
        listView.setOnItemClickListener(this);

        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Analyzing Inbox");
        dialog.setCancelable(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum of 0 is a placeholder until a task knows how many rows it will walk.
        dialog.setMax(0);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgress(0);

        sc = new SmartScan();
        ci = new CleanInbox();
        dialogContacts = new ProgressDialog(getActivity());
        dialogContacts.setMessage("Starting Scan...");
        dialogContacts.setCancelable(true);
        dialogContacts.setCanceledOnTouchOutside(false);
        dialogContacts.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelling the dialog with Back cancels both tasks. Their loops poll isCancelled and
        // return early, and touching outside does nothing.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                sc.cancel(true);
                ci.cancel(true);
            }
        });
        dialog3 = new ProgressDialog(getActivity());
        dialog3.setMessage("Fetching blocked number's sms...");
        dialog3.setCancelable(true);
        dialog3.setCanceledOnTouchOutside(false);
        dialog3.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog3.setMax(0);
        dialog3.setProgress(0);
        dialog3.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                sc.cancel(true);
                ci.cancel(true);
            }
        });

        dialogContacts.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                sc.cancel(true);
                ci.cancel(true);
            }
        });
        // Read before the rows are built so that row 2 shows the saved limit, for example "30
        // days".
        limit = getPrefs.getString("daysLimit", "30");

        // Rows sit at positions 0, 1 and 2, matching the positions tested in onItemClick and the
        // codes "0", "1" and "2" passed to the tasks.
        ListViewCleanInboxItem item1 = new ListViewCleanInboxItem(
                "SMS From Unknown Numbers",
                "Tap here to Move SMS from unknown numbers to SMS Log", "", "");
        ListViewCleanInboxItem item2 = new ListViewCleanInboxItem(
                "SMS From Blocked Numbers",
                "Tap here to Move SMS from blocked numbers to SMS Log", "", "");
        ListViewCleanInboxItem item3 = new ListViewCleanInboxItem(
                "SMS older than ",
                "Move older messages to SMS Log, tap here to changes days ", "", limit + " days");

        data = new ArrayList<ListViewCleanInboxItem>();
        data.add(item1);
        data.add(item2);
        data.add(item3);

        // Runs both count queries synchronously on the UI thread, filling smsthreads and smscount
        // before they are copied into the header views below.
        start();

        dialog.dismiss();
        smsThreads.setText(smsthreads);
        smsCount.setText(smscount);

        // The adapter is kept static so that the tasks' onPostExecute can clear it and refill it
        // with updated rows.
        adapter = new ListViewCleanInboxAdapter(getActivity(), R.layout.row_list_clean_inbox, data);
        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the host activity as started to Google Analytics each time the fragment becomes
        // visible.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks whether to make the app the default SMS app. Yes goes through setDefault, and No only
     * closes the dialog. It uses the static context, so onCreateView must have run.
     */
    public static void showSMSAppDialog() {
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the material light alert theme is used; older versions get the
            // default dialog theme.
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        builder.setTitle("Texter").setMessage("Set \"Texter\", as a default SMS app to use SMS Clean Inbox.\nDo you want to set it default?")
                .setCancelable(false)
                .setNegativeButton(R.string.dailog_btn_no, new DialogInterface.OnClickListener() {
                    @SuppressLint("CommitPrefEdits")
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setPositiveButton(R.string.dailog_btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setDefault(context);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Starts the system change-default screen only when the app is not already the default SMS
     * app. The context must be a FragmentActivity for the cast below.
     */
    public static void setDefault(Context context) {
        {
            String myPackageName = context.getPackageName();
            if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(context))) {
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
                ((FragmentActivity) context).startActivityForResult(intent, CLEANER_APP_DEFAULT);
            }
        }
    }

    /**
     * Counts every message row in the SMS provider and then the rows left after grouping by
     * thread_id. For example, 120 messages in 9 conversations give ": 120" and ": 9". Only the
     * static strings are updated; no view is touched.
     */
    private static void start() {

        Uri uriSms = Uri.parse("content://sms");
        Cursor cur = context.getContentResolver().query(uriSms, new String[]{"_id", "address"}, null, null, null);

        cur.moveToFirst();

        smscount = ": " + String.valueOf(cur.getCount());

        // The selection closes the WHERE clause so rows are grouped per thread
        Uri uriSmsConversation = Uri.parse("content://sms");
        // Because the selection is grouped, the row count is the number of conversations, not
        // messages.
        Cursor cursorConversation = context.getContentResolver().query(uriSmsConversation, null, "1=1 ) GROUP BY ( thread_id", null, null);
        smsthreads = ": " + String.valueOf(cursorConversation.getCount());
    }

    @Override
    public void onClick(View v) {
        // Only the default-app banner is registered with this listener.
        switch (v.getId()) {
            case R.id.tDefaultApp:
                setDefault(context);
                break;
        }
    }

    /**
     * Shows the final confirmation for the batch in completeLog. param is the option code handed
     * to CleanInbox.
     */
    public static void showDialogToConfirmDelete(String message, final String param) {
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }

        builder.setTitle("Delete SMS").setMessage(message)
                .setCancelable(false)
                .setNegativeButton(R.string.dailog_btn_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Declining drops the pending batch so that the next tap rebuilds it from
                        // the cached scan results.
                        completeLog.clear();
                        completeSMSIds.clear();
                    }
                }).setPositiveButton(R.string.dailog_btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A fresh task is created because an AsyncTask instance can be executed only once.
                ci = new CleanInbox();
                ci.execute(param);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Decides whether an epoch-millisecond date falls within the last days+1 calendar days of the
     * current year by comparing day-of-year numbers. For example, with days 30 and today on day
     * 130, a message on day 100 gives a difference of 30, which is below 31, so the result is
     * true. Day 98 gives 32, so the result is false. A message from any other year returns false,
     * even one sent yesterday across New Year. A date string that is not a number throws
     * NumberFormatException.
     */
    public static boolean checkDay(String date, int days) {
        long longDate = Long.parseLong(date);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(longDate);
        int msgDay = c.get(Calendar.DAY_OF_YEAR);

        Calendar todate = Calendar.getInstance();
        todate.getTime();
        int today = todate.get(Calendar.DAY_OF_YEAR);


        boolean withinDays = true;
        int msgYear = c.get(Calendar.YEAR);
        int thisYear = todate.get(Calendar.YEAR);

        if (msgYear == thisYear) {
            int difference = today - msgDay;
            if (difference >= (days + 1))
                withinDays = false;
            else
                withinDays = true;
        } else {
            withinDays = false;
        }
        return withinDays;
    }

    /**
     * arg2 is the tapped row position. Rows 0 and 1 delete through the scan and confirm flow, and
     * row 2 opens the day-limit dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        boolean flag = true;

        // Row 2 skips the default-app check because it only edits the saved limit and deletes
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && arg2 != 2) {
            String myPackageName = getActivity().getPackageName();
            if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(getActivity()))) {
                textAlert.setVisibility(View.VISIBLE);
                flag = false;
                showSMSAppDialog();
            }
        }


        // If an earlier scan left results, the batch is built from them directly. Otherwise
        // SmartScan runs, and its onPostExecute builds the batch and asks for confirmation.
        if (arg2 == 0 && flag) {
            if (unKnownNosLog.size() > 0) {
                // Copies each unknown-sender row together with its thread id from the same index,
                // keeping completeLog and completeSMSIds aligned.
                for (Integer i = 0; i < unKnownNosLog.size(); i++) {
                    completeLog.add(unKnownNosLog.get(i));
                    completeSMSIds.add(unKnownNosThreadIds.get(i));
                }
                showDialogToConfirmDelete("Are you sure you want delete SMS From " + completeLog.size() + " Unknown contacts", "0");
            } else {
                sc = new SmartScan();
                sc.execute("0");
            }
        } else if (arg2 == 1 && flag) {
            if (blockedNosLog.size() > 0) {
                for (Integer i = 0; i < blockedNosLog.size(); i++) {
                    // A row is skipped when its message id is already in the batch. When a row is
                    // added, its thread id is appended at the matching index.
                    if (!completeSMSIds.contains(blockedNosLog.get(i).getSms_id())) {
                        completeLog.add(blockedNosLog.get(i));
                        completeSMSIds.add(blockedNoThreadIds.get(i));
                    }
                }
                showDialogToConfirmDelete("Are you sure you want delete SMS from " + completeLog.size() + " blocked numbers", "1");
            } else {
                sc = new SmartScan();
                sc.execute("1");
            }
        } else if (arg2 == 2) {

            LayoutInflater li = LayoutInflater.from(getActivity());
            // Reuses the layout that holds an EditText and a TextView, with the prompt text
            // replaced below.
            View promptsView = li.inflate(R.layout.add_backup_name, null);
            AlertDialog alertDialogBuilder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                alertDialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
            } else {
                alertDialogBuilder = new AlertDialog.Builder(getActivity()).create();
            }

            alertDialogBuilder.setView(promptsView);
            alertDialogBuilder.setCancelable(true);
            final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
            userInput.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
            TextView t = (TextView) promptsView.findViewById(R.id.mms_design_audio_duration);

            t.setText("How much older SMS you want to remove?\n Enter Days:");
            // The phone input type brings up a numeric keypad for the day count.
            userInput.setInputType(InputType.TYPE_CLASS_PHONE);

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);

            // Pre-fills the current limit. Moving the cursor to the end is posted to the view's
            // queue so that it runs after this setup finishes.
            userInput.setText(limit);
            userInput.post(new Runnable() {
                public void run() {
                    userInput.setSelection(limit.length());
                }
            });
            alertDialogBuilder.setButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                    // Accepts only a non-empty string of digits with no leading zero, as checked
                    // by isValidDays.
                    if (userInput.getText().length() > 0 && isValidDays(userInput.getText().toString())) {
                        // The limit must stay below 365. For example, 30 gives a diff of 335 and
                        // is saved, while 365 gives 0 and shows the toast instead.
                        int diff = 365 - Integer.valueOf(userInput.getText().toString());
                        if (diff > 0) {
                            // The old scan was made for the previous limit, so it is discarded. As
                            // a result s3 below stays empty, and the next delete of option 2
                            // rescans.
                            dateLimitLog.clear();

                            SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor et = getPrefs.edit();
                            // The preference and the static limit are updated together, so later
                            // scans and rows use the new value.
                            et.putString("daysLimit", userInput.getText().toString());
                            limit = userInput.getText().toString();
                            et.commit();

                            String s1 = "", s2 = "", s3 = "";
                            if (unKnownNosLog.size() > 0)
                                s1 = "[" + String.valueOf(unKnownNosLog.size()) + "]";
                            if (blockedNosLog.size() > 0)
                                s2 = "[" + String.valueOf(blockedNosLog.size()) + "]";
                            if (dateLimitLog.size() > 0)
                                s3 = "[" + String.valueOf(dateLimitLog.size()) + "]";

                            ListViewCleanInboxItem item1 = new ListViewCleanInboxItem(
                                    "SMS From Unknown Numbers",
                                    "Tap here to Move SMS from unknown numbers to SMS Log", s1, "");
                            ListViewCleanInboxItem item2 = new ListViewCleanInboxItem(
                                    "SMS From Blocked Numbers",
                                    "Tap here to Move SMS from blocked numbers to SMS Log", s2, "");
                            ListViewCleanInboxItem item3 = new ListViewCleanInboxItem(
                                    "SMS older than ",
                                    "Move older messages to SMS Log, tap here to change days ", s3, limit + " days");

                            data = new ArrayList<ListViewCleanInboxItem>();
                            data.add(item1);
                            data.add(item2);
                            data.add(item3);

                            // The adapter is cleared and refilled so that row 2 shows the new "N
                            // days" label and the badges of the other rows are kept.
                            adapter.clear();

                            adapter.add(item1);
                            adapter.add(item2);
                            adapter.add(item3);

                            adapter.notifyDataSetChanged();
                        } else
                            Toast.makeText(getActivity().getApplicationContext(), "Number of days must be less than 365 ", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                }
            });

            // setButton2 sets the negative button. It only toggles the soft keyboard and keeps the
            // old limit.
            alertDialogBuilder.setButton2("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
            });

            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.show();
        }
    }

    /**
     * Returns true only for a positive whole number written without a leading zero. For example,
     * "30" passes, while "030", "0", "" and "-5" fail.
     */
    public static boolean isValidDays(String s) {
        return s.matches("[1-9][0-9]*");
    }

    /**
     * Deletes the pending batch in the background and then resets the screen. The option code
     * passed to execute is cast to String and picks between deleting whole conversations and
     * single messages.
     */
    static class CleanInbox extends AsyncTask<Object, Integer, Void> {
        String param = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the shared progress dialog, relabelled for the deletion pass.
            dialog.setMessage("Cleaning Inbox");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The deletions make every cached scan result stale, so all lists are cleared and the
            // next tap of any option rescans.
            blockedNosLog.clear();
            unKnownNosLog.clear();
            blockedNoThreadIds.clear();
            unKnownNosThreadIds.clear();
            blocked.clear();
            dateLimitLog.clear();
            log.clear();
            // Recounts messages and threads, and the header views are updated right after.
            start();

            smsThreads.setText(smsthreads);
            smsCount.setText(smscount);
            dialog.dismiss();

            // The rows are rebuilt without badges because nothing is cached any more.
            ListViewCleanInboxItem item1 = new ListViewCleanInboxItem(
                    "SMS From Unknown Numbers",
                    "Tap here to Move SMS from unknown numbers to SMS Log", "", "");
            ListViewCleanInboxItem item2 = new ListViewCleanInboxItem(
                    "SMS From Blocked Numbers",
                    "Tap here to Move SMS from blocked numbers to SMS Log", "", "");
            ListViewCleanInboxItem item3 = new ListViewCleanInboxItem(
                    "SMS older than ",
                    "Move older messages to SMS Log, tap here to changes days ", "", limit + " days");

            data = new ArrayList<ListViewCleanInboxItem>();
            data.add(item1);
            data.add(item2);
            data.add(item3);

            adapter.clear();

            adapter.add(item1);
            adapter.add(item2);
            adapter.add(item3);

            adapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Object... params) {
            param = (String) params[0];
            InboxVo lv = new InboxVo();

            // Progress runs from 0 to the batch size. Cancelling returns early and leaves the
            // batch as it is.
            dialog.setMax(completeLog.size());
            for (int i = 0; i < completeLog.size(); i++) {
                if (this.isCancelled())
                    return null;
                dialog.setProgress(i);

                lv = completeLog.get(i);
                String id = lv.getSms_id();
                // Codes "0" and "1" delete the whole conversation whose thread id sits at index i
                // of completeSMSIds. Code "2" deletes the single message by the _id stored in the
                // row itself.
                if (param.equalsIgnoreCase("0")) {
                    context.getContentResolver().delete(Uri.parse("content://sms/conversations/" + completeSMSIds.get(i)), null, null);
                } else if (param.equalsIgnoreCase("1")) {
                    context.getContentResolver().delete(Uri.parse("content://sms/conversations/" + completeSMSIds.get(i)), null, null);
                } else if (param.equalsIgnoreCase("2")) {
                    context.getContentResolver().delete(Uri.parse("content://sms/" + id), null, null);
                }
            }

            // Empties the batch after a full pass, so a later confirmation starts from nothing.
            completeLog.clear();
            completeSMSIds.clear();
            return null;
        }
    }

    /**
     * Scans the SMS provider in the background for one option code and fills the matching result
     * lists. onPostExecute then refreshes the row badges and either asks to confirm the new batch
     * or reports that nothing matched.
     */
    static class SmartScan extends AsyncTask<String, Integer, Void> {
        String param = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the shared dialog, whose message is still whatever was last set, "Analyzing
            // Inbox" or "Cleaning Inbox".
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Resets progress so that the next task's bar starts at zero.
            dialog.setProgress(0);
            dialog.dismiss();

            // A badge shows the number of cached results, for example "[4]" for four rows, and is
            // left empty when a list is empty.
            String s1 = "", s2 = "", s3 = "";
            if (unKnownNosLog.size() > 0)
                s1 = "[" + String.valueOf(unKnownNosLog.size()) + "]";
            if (blockedNosLog.size() > 0)
                s2 = "[" + String.valueOf(blockedNosLog.size()) + "]";
            if (dateLimitLog.size() > 0)
                s3 = "[" + String.valueOf(dateLimitLog.size()) + "]";

            ListViewCleanInboxItem item1 = new ListViewCleanInboxItem(
                    "SMS From Unknown Numbers",
                    "Tap here to Move SMS from unknown numbers to SMS Log", s1, "");
            ListViewCleanInboxItem item2 = new ListViewCleanInboxItem(
                    "SMS From Blocked Numbers",
                    "Tap here to Move SMS from blocked numbers to SMS Log", s2, "");
            ListViewCleanInboxItem item3 = new ListViewCleanInboxItem(
                    "SMS older than ",
                    "Move older messages to SMS Log, tap here to changes days ", s3, limit + " days");

            data = new ArrayList<ListViewCleanInboxItem>();
            data.add(item1);
            data.add(item2);
            data.add(item3);

            adapter.clear();

            adapter.add(item1);
            adapter.add(item2);
            adapter.add(item3);

            adapter.notifyDataSetChanged();

            String message = "";
            // Only one of these three checks can match the stored code, and each builds the batch
            // the same way onItemClick does before confirming.
            if (param.equalsIgnoreCase("0")) {
                if (unKnownNosLog.size() > 0) {
                    for (Integer i = 0; i < unKnownNosLog.size(); i++) {
                        completeLog.add(unKnownNosLog.get(i));
                        completeSMSIds.add(unKnownNosThreadIds.get(i));
                    }
                    message = "Are you sure you want to delete SMS From " + completeLog.size() + " Unknown contacts";
                    showDialogToConfirmDelete(message, param);
                } else
                    Toast.makeText(context, "There is no SMS in inbox from Unknown numbers ", Toast.LENGTH_SHORT).show();
            }

            if (param.equalsIgnoreCase("1")) {
                if (blockedNosLog.size() > 0) {
                    for (Integer i = 0; i < blockedNosLog.size(); i++) {
                        if (!completeSMSIds.contains(blockedNosLog.get(i).getSms_id())) {
                            completeLog.add(blockedNosLog.get(i));
                            completeSMSIds.add(blockedNoThreadIds.get(i));
                        }
                    }
                    message = "Are you sure you want to delete SMS From " + completeLog.size() + " blocked numbers";
                    showDialogToConfirmDelete(message, param);
                } else
                    Toast.makeText(context, "There is no SMS in inbox from blocked numbers", Toast.LENGTH_SHORT).show();
            }
            if (param.equalsIgnoreCase("2")) {
                if (dateLimitLog.size() > 0) {
                    for (Integer i = 0; i < dateLimitLog.size(); i++) {
                        if (!completeSMSIds.contains(dateLimitLog.get(i).getSms_id())) {
                            completeLog.add(dateLimitLog.get(i));
                            completeSMSIds.add(dateLimitLog.get(i).getSms_id());
                        }
                    }
                    message = "Are you sure you want to delete " + completeLog.size() + " older SMS";
                    showDialogToConfirmDelete(message, param);
                } else
                    Toast.makeText(context, "There is no SMS in inbox older than  " + limit + " days", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // Kept in a field so that onPostExecute knows which option was scanned.
            param = params[0];
            if (params[0].equalsIgnoreCase("0")) {
                Uri uriSmsConversation = Uri.parse("content://sms");
                // Message types 1, 2, 5 and 6 are the provider's inbox, sent, failed and queued
                // types, and the appended GROUP BY leaves one row per conversation.
                Cursor cursorConversation = context.getContentResolver().query(uriSmsConversation, new String[]{"_id", "address", "date", "body", "type", "read", "thread_id"},
                        "type ='1' or type='2' or type = '5' or type ='6' ) GROUP BY ( thread_id", null, null);

                if (cursorConversation != null) {
                    if (cursorConversation.getCount() > 0) {
                        dialog.setMax(cursorConversation.getCount());
                        cursorConversation.moveToFirst();
                        do {
                            dialog.setProgress(cursorConversation.getPosition());
                            // On cancel, all result lists are emptied so that a half-finished scan
                            // is never reused. After cancellation AsyncTask calls onCancelled
                            // instead of onPostExecute, so no confirmation appears.
                            if (this.isCancelled()) {
                                cursorConversation.moveToLast();
                                unKnownNosLog.clear();
                                blockedNosLog.clear();
                                dateLimitLog.clear();
                                blockedNoThreadIds.clear();
                                unKnownNosThreadIds.clear();
                                dateLimitSMSIds.clear();
                                return null;
                            } else {
                                // A sender counts as unknown when Common.getContactName returns an
                                // empty string for the address.
                                String senderName = Common.getContactName(context, cursorConversation.getString(cursorConversation.getColumnIndex("address"))).toString();
                                if (senderName.equalsIgnoreCase("")) {
                                    InboxVo lv = new InboxVo();
                                    lv.setSms_id(cursorConversation.getString(cursorConversation.getColumnIndex("_id")));
                                    lv.setMessageNumber(cursorConversation.getString(cursorConversation.getColumnIndex("address")));
                                    lv.setInboxTime(cursorConversation.getString(cursorConversation.getColumnIndex("date")));
                                    lv.setMessageContent(cursorConversation.getString(cursorConversation.getColumnIndex("body")));
                                    lv.setType(cursorConversation.getString(cursorConversation.getColumnIndex("type")));
                                    lv.setSenderName("");
                                    lv.setContact_id("");


                                    // The thread id is added at the same index as the row, keeping
                                    // the two lists parallel for the batch builders.
                                    unKnownNosThreadIds.add(cursorConversation.getString(cursorConversation.getColumnIndex("thread_id")));
                                    unKnownNosLog.add(lv);
                                }

                            }
                        } while (cursorConversation.moveToNext());
                    }
                }

                cursorConversation.close();
            } else if (params[0].equalsIgnoreCase("1")) {
                NumberModel nmodel = new NumberModel(context);
                // Loads the saved blocked entries and collects their numbers, which are appended
                // to the static list.
                ArrayList<InboxVo> vos = nmodel.getAllNumbers("", ApplicationState.BLOCKED_NUMBERS, "");
                for (InboxVo vo : vos)
                    blocked.add(vo.getMessageNumber());
                if (blocked != null) {
                    if (blocked.size() > 0) {
                        ArrayList<String> args = new ArrayList<String>();
                        String whereClause = "";
                        int blockedNoListSize = blocked.size();
                        for (int i = 0; i < blockedNoListSize; i++) {

                            String blockedNumber = blocked.get(i);
                            args.add(blockedNumber);

                            // Numbers longer than five characters are matched with LIKE, bound
                            // without added wildcards, and shorter ones with equality. For
                            // example, "03001234567" and "8080" give "address like ? or address =
                            // ?" with the two numbers as arguments.
                            if (blockedNumber.length() > 5) {
                                if (whereClause.equalsIgnoreCase(""))
                                    whereClause = "address like ?";
                                else
                                    whereClause += " or address like ?";
                            } else {
                                if (whereClause.equalsIgnoreCase(""))
                                    whereClause = "address = ?";
                                else
                                    whereClause += " or address = ?";
                            }
                        }

                        String[] numberSelectionArgs = args.toArray(new String[args.size()]);
                        // Closes the WHERE clause and groups by thread, so each row stands for one
                        // conversation with a blocked number.
                        whereClause += " ) GROUP BY ( thread_id";


                        Uri uriSmsConversation = Uri.parse("content://sms");
                        Cursor cursorConversation = context.getContentResolver().query(uriSmsConversation, new String[]{"_id", "address", "date", "body", "type", "read", "thread_id"},
                                whereClause, numberSelectionArgs, null);

                        // With an empty blocked list no query runs, blockedNosLog stays empty, and
                        // onPostExecute shows the "no SMS" toast.
                        if (cursorConversation != null) {
                            if (cursorConversation.getCount() > 0) {
                                dialog.setMax(cursorConversation.getCount());
                                cursorConversation.moveToFirst();
                                do {
                                    dialog.setProgress(cursorConversation.getPosition());
                                    if (this.isCancelled()) {
                                        cursorConversation.moveToLast();
                                        unKnownNosLog.clear();
                                        blockedNosLog.clear();
                                        dateLimitLog.clear();
                                        blockedNoThreadIds.clear();
                                        unKnownNosThreadIds.clear();
                                        dateLimitSMSIds.clear();
                                        return null;
                                    } else {
                                        InboxVo lv = new InboxVo();
                                        lv.setSms_id(cursorConversation.getString(cursorConversation.getColumnIndex("_id")));
                                        lv.setMessageNumber(cursorConversation.getString(cursorConversation.getColumnIndex("address")));
                                        lv.setInboxTime(cursorConversation.getString(cursorConversation.getColumnIndex("date")));
                                        lv.setMessageContent(cursorConversation.getString(cursorConversation.getColumnIndex("body")));
                                        lv.setType(cursorConversation.getString(cursorConversation.getColumnIndex("type")));

                                        lv.setSenderName("");
                                        lv.setContact_id("");


                                        blockedNoThreadIds.add(cursorConversation.getString(cursorConversation.getColumnIndex("thread_id")));
                                        blockedNosLog.add(lv);
                                    }
                                } while (cursorConversation.moveToNext());
                            }
                        }

                        cursorConversation.close();
                    }
                }
            } else if (params[0].equalsIgnoreCase("2")) {
                // Throws NumberFormatException if limit is not numeric. The setter in onItemClick
                // only stores strings that pass isValidDays.
                int lim = Integer.valueOf(limit);

                // Builds the cutoff by going back lim days and zeroing HOUR (the 12-hour field),
                // MINUTE and SECOND. For example, a limit of 30 at 15:20:45 gives 12:00:00 thirty
                // days earlier, with milliseconds kept.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_YEAR, -lim);
                cal.set(Calendar.HOUR, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);

                String dateInLong = String.valueOf(cal.getTimeInMillis());

                Uri uriSmsConversation = Uri.parse("content://sms");
                // There is no GROUP BY here, so each older message is its own row and is later
                // deleted by _id, not by thread.
                Cursor cursorConversation = context.getContentResolver().query(uriSmsConversation, new String[]{"_id", "address", "date", "body", "type", "read", "thread_id"},
                        "date < '" + dateInLong + "'", null, null);

                if (cursorConversation != null && cursorConversation.getCount() > 0) {
                    dialog.setMax(cursorConversation.getCount());
                    cursorConversation.moveToFirst();

                    do {
                        dialog.setProgress(cursorConversation.getPosition());
                        if (this.isCancelled()) {
                            cursorConversation.moveToLast();
                            unKnownNosLog.clear();
                            blockedNosLog.clear();
                            dateLimitLog.clear();
                            blockedNoThreadIds.clear();
                            unKnownNosThreadIds.clear();
                            dateLimitSMSIds.clear();
                            return null;
                        } else {
                            InboxVo lv = new InboxVo();
                            lv.setSms_id(cursorConversation.getString(cursorConversation.getColumnIndex("_id")));
                            lv.setMessageNumber(cursorConversation.getString(cursorConversation.getColumnIndex("address")));
                            lv.setInboxTime(cursorConversation.getString(cursorConversation.getColumnIndex("date")));
                            lv.setMessageContent(cursorConversation.getString(cursorConversation.getColumnIndex("body")));
                            lv.setType(cursorConversation.getString(cursorConversation.getColumnIndex("type")));
                            // Unlike the other two scans, this one resolves the contact name and
                            // contact id for every row.
                            lv.setSenderName(Common.getContactName(context, cursorConversation.getString(cursorConversation.getColumnIndex("address"))));
                            lv.setContact_id(Common.fetchContactIdFromPhoneNumber(context, cursorConversation.getString(cursorConversation.getColumnIndex("address"))));

                            dateLimitLog.add(lv);
                            // Fills dateLimitSMSIds in parallel with the rows, but the batch is
                            // built from each row's own id.
                            dateLimitSMSIds.add(lv.getSms_id());
                        }
                    } while (cursorConversation.moveToNext());
                }
                cursorConversation.close();
            }
            // Recounts the header strings after the scan. The TextViews keep their old text until
            // a deletion or a new onCreateView copies the strings.
            start();
            return null;
        }
    }

    /**
     * Shows the banner when isDefault is false and hides it when it is true. It relies on
     * textAlert having been set in onCreateView.
     */
    public static void updateDefaultText(boolean isDefault) {
        if (isDefault) {
            textAlert.setVisibility(View.GONE);
        } else {
            textAlert.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as onItemClick, but keyed by a code string. Code "2" scans and confirms deletion
     * of older messages instead of opening the day-limit dialog, and the default-app check covers
     * all three codes.
     */
    public static void deleteSMSFromInbox(String contentDescription) {
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String myPackageName = context.getPackageName();
            if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(context))) {
                textAlert.setVisibility(View.VISIBLE);
                flag = false;
                showSMSAppDialog();
            }
        }

        // With the default-app check failing, flag is false and no branch runs, so only the prompt
        // is shown.
        if (contentDescription.equalsIgnoreCase("0") && flag) {
            if (unKnownNosLog.size() > 0) {
                for (Integer i = 0; i < unKnownNosLog.size(); i++) {
                    completeLog.add(unKnownNosLog.get(i));
                    completeSMSIds.add(unKnownNosThreadIds.get(i));
                }
                showDialogToConfirmDelete("Are you sure you want delete SMS From " + completeLog.size() + " Unknown contacts", "0");
            } else {
                sc = new SmartScan();
                sc.execute("0");
            }
        } else if (contentDescription.equalsIgnoreCase("1") && flag) {
            if (blockedNosLog.size() > 0) {
                for (Integer i = 0; i < blockedNosLog.size(); i++) {
                    if (!completeSMSIds.contains(blockedNosLog.get(i).getSms_id())) {
                        completeLog.add(blockedNosLog.get(i));
                        completeSMSIds.add(blockedNoThreadIds.get(i));
                    }
                }
                showDialogToConfirmDelete("Are you sure you want delete SMS From " + completeLog.size() + " blocked numbers", "1");
            } else {
                sc = new SmartScan();
                sc.execute("1");
            }
        } else if (contentDescription.equalsIgnoreCase("2") && flag) {
            if (dateLimitLog.size() > 0) {
                for (Integer i = 0; i < dateLimitLog.size(); i++) {
                    // Skips a message whose id is already in the batch, so calling this twice does
                    // not queue the same message twice.
                    if (!completeSMSIds.contains(dateLimitLog.get(i).getSms_id())) {
                        completeLog.add(dateLimitLog.get(i));
                        completeSMSIds.add(dateLimitLog.get(i).getSms_id());
                    }
                }
                showDialogToConfirmDelete("Are you sure you want delete " + completeLog.size() + " older SMS", "2");
            } else {
                sc = new SmartScan();
                sc.execute("2");
            }
        }
    }
}
