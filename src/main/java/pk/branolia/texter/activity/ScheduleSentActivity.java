/*
 * Shows one sent scheduled message: its text, the date and time it was sent, and the delivery
 * status of each recipient. It loads the recipients from SentModel using the message_id and
 * sent_on extras. The whole screen is built in onResume instead of onCreate, so the layout is
 * re-inflated and the list re-queried every time the activity comes back to the foreground. The
 * message id, timestamp and text are kept in static fields that RefreshList and the delete dialog
 * read. The toolbar menu either opens EditScheduleSMSActivity filled from NewSMSModel, with a task
 * limit for unpaid users, or deletes the message after confirmation.
 */
package pk.branolia.texter.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThemeUtils;
import pk.branolia.texter.listadapter.ListViewDelieveredAdapter;
import pk.branolia.texter.model.NewSMSModel;
import pk.branolia.texter.model.SentModel;
import pk.branolia.texter.vo.NewSMSVo;
import pk.branolia.texter.vo.SentSMSVo;

public class ScheduleSentActivity
        extends Activity implements Toolbar.OnMenuItemClickListener {

    TextView message;
    TextView time;
    TextView date;
    /**
     * Counts RefreshList calls across all instances because it is static; from the second call on,
     * the old adapter and rows are cleared before reloading.
     */
    public static int count = 0;
    public static ListViewDelieveredAdapter customAdapter;
    /**
     * Static row list shared with the adapter, holding the rows of the latest refresh.
     */
    public static ArrayList<SentSMSVo> listArraySMS = new ArrayList<SentSMSVo>();
    public static ListView listViewSMS;
    public static TextView alert, alertShort;
    public static ImageView alertImage;
    /**
     * dateFull is expected in the "yyyy-MM-dd HH:mm" form of formatDateFull; it and message_id are
     * also the keys used to query and delete the sent rows.
     */
    static String dateFull = "", sms, message_id = "", playStoreLink = "";
    ApplicationState state;
    String timeString;
    /**
     * Formats the time part in 12-hour form, so "14:05" becomes "02:05 PM"; dateFormat gives
     * weekday, day, month name and year.
     */
    SimpleDateFormat convertTime = new SimpleDateFormat("hh:mm a");
    DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
    String dateString = "";
    static SimpleDateFormat formatDateFull = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");

    AdRequest adRequest;
    AdView adView;
    String adMsg = "", adTitle = "", adHtml = "", adImageLink = "", adId = "";

    @SuppressLint("ResourceAsColor")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the superclass runs here; the layout and data are set up in onResume.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Builds the screen before the superclass's onResume, so each resume re-inflates the
        // layout and reloads the list.
        OnCreateStuff();
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    private void OnCreateStuff() {
        ThemeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_sent);
        ((ApplicationState) getApplication()).getTracker(ApplicationState.TrackerName.APP_TRACKER);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Sent SMS");
        toolbar.setTitleTextColor(Color.WHITE);
        // The toolbar uses the scheduler colour; on Lollipop and later the status bar gets a
        // darker shade of the same colour from Common.darkenColor.
        toolbar.setBackgroundColor(this.getResources().getColor(
                R.color.SchedulerToolbarColor));

        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.sent_sms_detatil);

        toolbar.setOnMenuItemClickListener(this);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(Common.darkenColor(this.getResources().getColor(
                    R.color.SchedulerToolbarColor)));
        }

        message = (TextView) findViewById(R.id.tMessageDetails);
        time = (TextView) findViewById(R.id.tTime);
        date = (TextView) findViewById(R.id.tDate);
        listViewSMS = (ListView) findViewById(R.id.listViewSent);

        state = new ApplicationState();
        if (!ApplicationState.isPaid) {
            if (ApplicationState.BOTTOM_ADS && ApplicationState.AD_TYPE() == "BOTTOM_ADS") {
            }
        }
        // Without extras, the static fields keep the message, timestamp and id from an earlier
        // instance.
        Bundle tBundle = getIntent().getExtras();
        if (tBundle != null) {
            dateFull = tBundle.getString("sent_on");
            sms = tBundle.getString("sms");
            message_id = tBundle.getString("message_id");

            // The timestamp is parsed twice, once for the date label and once for the time label;
            // on ParseException the affected string keeps its previous value (dateString starts as
            // "", timeString as null).
            try {
                Date d1 = formatDateFull.parse(dateFull);
                dateString = dateFormat.format(d1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                Date d1 = formatDateFull.parse(dateFull);
                timeString = convertTime.format(d1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        message.setText(sms);
        time.setText(timeString);
        date.setText(dateString);

        // The list must be filled before its height is measured, because updateListViewHeight
        // reads the adapter that RefreshList sets.
        RefreshList(ScheduleSentActivity.this);
        updateListViewHeight(listViewSMS);
    }

    private void initAdView() {
        adView.loadAd(adRequest);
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

    /**
     * Reloads the recipient rows for the current static message_id and dateFull, replaces the
     * adapter, and hides the list when there are no rows.
     */
    public static void RefreshList(Context context) {
        if (count > 0) {
            customAdapter.clear();
            listArraySMS.clear();
        }
        count = count + 1;

        SentModel obj = new SentModel(context);
        ArrayList<SentSMSVo> smsListObj = obj.getAllSentSMS(message_id,
                dateFull);
        for (SentSMSVo r : smsListObj) {
            // Each row takes the message id, text and timestamp from the static fields; only the
            // delivery status, contact id and contact come from the query.
            listArraySMS.add(new SentSMSVo(message_id, r.getDelivery_status(),
                    r.getContact_id(), r.getContact(), sms, "", dateFull));
        }

        if (listArraySMS.size() > 0) {
            listViewSMS.setVisibility(View.VISIBLE);
        } else {
            listViewSMS.setVisibility(View.GONE);
        }

        customAdapter = new ListViewDelieveredAdapter(context,
                R.layout.row_list_sms_delivered, listArraySMS);
        listViewSMS.setAdapter(customAdapter);
    }

    /**
     * Sets the list's height to the sum of all row heights plus the dividers between them, so
     * every row is shown at full height. measure(0, 0) measures each row with unspecified width
     * and height. For example, three rows of 100 px with a 2 px divider give 300 + 2*2 = 304 px.
     */
    public static void updateListViewHeight(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter != null) {
            // get listview height
            int totalHeight = 0;
            int adapterCount = myListAdapter.getCount();
            for (int size = 0; size < adapterCount; size++) {
                View listItem = myListAdapter.getView(size, null, myListView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            // Change Height of ListView
            ViewGroup.LayoutParams params = myListView.getLayoutParams();
            params.height = totalHeight
                    + (myListView.getDividerHeight() * (adapterCount - 1));
            myListView.setLayoutParams(params);
        }
    }

    /**
     * Shows a confirmation dialog. Its OK button deletes the sent rows for the current message_id
     * and dateFull and closes the activity if that succeeds; otherwise it shows a retry toast.
     */
    public void showConfirmationDialog(String messageTitle, String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.import_backup_popup);
        TextView title = (TextView) dialog.findViewById(R.id.tTitle);
        title.setText(messageTitle);
        TextView mess = (TextView) dialog.findViewById(R.id.tText);
        mess.setText(message);
        TextView Save = (TextView) dialog.findViewById(R.id.tOk);

        Save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SentModel obj = new SentModel(getApplicationContext());
                boolean isDeleted = obj.deleteTask(message_id, dateFull);
                if (isDeleted) {
                    Toast.makeText(ScheduleSentActivity.this,
                            "Message Deleted", Toast.LENGTH_LONG).show();
                    finish(); // close activity.
                } else {
                    Toast.makeText(
                            ScheduleSentActivity.this,
                            "Messages are not deleted , please try again ",
                            Toast.LENGTH_LONG).show();
                }
                // The dialog is dismissed in both cases; after a successful delete, finish has
                // already been requested.
                dialog.dismiss();
            }
        });
        TextView cancel = (TextView) dialog.findViewById(R.id.tCancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handle item selection
        boolean flag = true;
        // The edit item reopens the message in EditScheduleSMSActivity; the delete item goes
        // through the confirmation dialog.
        switch (item.getItemId()) {
            case R.id.action_add_task:
                NewSMSModel newSMSModel = new NewSMSModel(getApplicationContext());
                // The scheduled task is read by message_id, and each of its fields is copied into
                // an extra for the edit screen.
                NewSMSVo vo = newSMSModel.getSMSById(message_id);
                Intent intentEditSMS = new Intent(getApplicationContext(),
                        EditScheduleSMSActivity.class);

                intentEditSMS.putExtra("intent", "sent");
                intentEditSMS.putExtra("id", vo.getId());
                intentEditSMS.putExtra("date", vo.getCreatedDate());
                intentEditSMS.putExtra("created_on", vo.getCreatedOn());
                intentEditSMS.putExtra("time", vo.getCreatedTime());
                intentEditSMS.putExtra("ends", vo.getEnds());
                intentEditSMS.putExtra("ends_after", vo.getEndsAfter());
                intentEditSMS.putExtra("ends_on", vo.getEndsOn());
                intentEditSMS.putExtra("repeat", vo.getRepeat());
                intentEditSMS.putExtra("next_date", vo.getScheduledDate());
                intentEditSMS.putExtra("next_time", vo.getScheduledTime());
                intentEditSMS.putExtra("message", vo.getSms());
                intentEditSMS.putExtra("status", vo.getStatus());
                intentEditSMS.putExtra("isactive", vo.isActive());
                intentEditSMS.putExtra("confirm", vo.isConfirm());
                intentEditSMS.putExtra("iteration_count",
                        vo.getIteration_Count());

                // checkSettings runs before isPaid is read, and paid users skip the task limit
                // entirely.
                ApplicationState.checkSettings();
                if (ApplicationState.isPaid) {
                    startActivity(intentEditSMS);
                } else {
                    // Unpaid users are blocked once the stored task count reaches the allowed
                    // number, so with a limit of 5, five existing tasks show the toast and the
                    // edit screen does not open.
                    if (newSMSModel.getCount() >= ApplicationState.allowed_scheduled_tasks) {
                        Toast.makeText(
                                getApplicationContext(),
                                "You have already created maximum allowed free Scheduled SMS tasks. "
                                        + "Please Buy premium version to create more.",
                                Toast.LENGTH_LONG).show();
                    } else {
                        startActivity(intentEditSMS);
                    }
                }
                break;
            case R.id.action_delete:
                showConfirmationDialog("Delete",
                        "Do you want to delete this message ?");
                break;
            default:
                // Any other item id is passed to onOptionsItemSelected, and its result is
                // returned.
                flag = super.onOptionsItemSelected(item);
                break;
        }

        return flag;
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

        if (adView != null) {
            adView.pause();
        }
    }
}
