/*
 * Tests the scheduled-SMS feature under Robolectric. Schedules are made through the new and edit
 * screens or written straight into the models by schedule(). The repeating alarm is then armed and
 * fired, and the tests check what the SMS manager sent, each recipient's status in the sent log,
 * the provider copies, notifications and the list screens. setUp prepares contacts, permissions,
 * the default SMS role, a SIM and carrier info before each test. The alarm's first trigger is
 * asserted as the earliest pending send time minus five minutes, repeating every 60000 ms.
 */
package pk.branolia.texter.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.EditScheduleSMSActivity;
import pk.branolia.texter.activity.MainActivity;
import pk.branolia.texter.activity.NewScheduleSMSActivity;
import pk.branolia.texter.activity.ScheduleSentActivity;
import pk.branolia.texter.devicestore.DeviceStore;
import pk.branolia.texter.devicestore.Sim;
import pk.branolia.texter.fragment.ScheduleFragment;
import pk.branolia.texter.fragment.SentFragment;
import pk.branolia.texter.library.AlertDialogActivity;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ContactsCompletionView;
import pk.branolia.texter.model.MessageContact;
import pk.branolia.texter.model.NewSMSModel;
import pk.branolia.texter.model.SentModel;
import pk.branolia.texter.receivers.SchedulerSMSAlarmReceiver;
import pk.branolia.texter.vo.NewSMSVo;
import pk.branolia.texter.vo.Person;
import pk.branolia.texter.vo.SentSMSVo;
import pk.renredor.texter.sms.ps.R;

/** The scheduler: its screens, the minute alarm and what it sends. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

    /**
     * Recipient numbers registered as contacts in setUp and attached to every schedule() row, in
     * this order.
     */
    private static final String ALICE = "+15550101";
    private static final String BOB = "+15550102";
    /**
     * Minute precision, matching the strings getMinimumScheduleTime returns. Parsing with it drops
     * seconds, so a send time compares as the start of its minute.
     */
    private static final SimpleDateFormat FULL = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private Application app;
    private ShadowAlarmManager alarms;
    /**
     * The last MainActivity controller built by openSchedulerTab, kept so a test can pause and
     * resume it to refresh its lists.
     */
    private ActivityController<MainActivity> tab;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceStore.register();
        DeviceStore.putContact("Alice", ALICE);
        DeviceStore.putContact("Bob", BOB);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.SEND_SMS);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        Sim.insert(app);
        // Read after the SIM is inserted and permissions are granted. The first-session test
        // empties ApplicationState.subInfoList afterwards to mimic a start before the grant.
        ApplicationState.GetCarriorsInformation();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void scheduleToTwoRecipientsFiveMinutesAheadShowsInTheListAndArmsTheAlarm() throws Exception {
        MainActivity main = openSchedulerTab();
        main.findViewById(R.id.fab_activity_action_button).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewScheduleSMSActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<NewScheduleSMSActivity> screen = Robolectric.buildActivity(NewScheduleSMSActivity.class, open).setup();
        NewScheduleSMSActivity add = screen.get();

        ContactsCompletionView to = (ContactsCompletionView) add.findViewById(R.id.addContactCompletionView);
        // Adds every contact Common.populateContacts returns, which are the two from setUp, as
        // recipients.
        for (Person person : Common.populateContacts(add)) {
            to.addObject(person);
        }
        idle();
        ((EditText) add.findViewById(R.id.eTextMessage)).setText("Happy birthday");
        // A full stop and restart must keep both the recipients and the text.
        screen.pause().stop().restart().start().resume(); // away and back: the form stays
        tapAdd(add);

        assertEquals("New Scheduled SMS added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        ArrayList<NewSMSVo> pending = new NewSMSModel(app).group_contact();
        assertEquals(1, pending.size());
        assertEquals("Happy birthday", pending.get(0).getSms());
        assertEquals("NEVER", pending.get(0).getRepeat());
        assertEquals(2, new MessageContact(app).getNumbers(pending.get(0).getId()).size());
        long due = FULL.parse(new NewSMSModel(app).getMinimumScheduleTime()).getTime();
        long ahead = due - System.currentTimeMillis();
        // Because parsing drops seconds, the due time is between four and five minutes ahead, with
        // 2 s slack for test time. For example, made at 12:00:40 for 12:05:40, it reads 12:05:00,
        // which is 4 min 20 s ahead.
        assertTrue(ahead > 4 * 60000 - 2000 && ahead <= 5 * 60000);

        // the minute alarm starts the confirmation time (5 minutes) before the send time: now
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger is the due minute minus the five-minute confirmation time, which is about
        // now.
        assertEquals(due - 5 * 60000, alarm.triggerAtTime);
        assertEquals(60000, alarm.interval);
        assertEquals(SchedulerSMSAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Pausing and resuming the tab is what makes the schedule list reload from the database.
        tab.pause().resume(); // back from the new-schedule screen
        idle();
        assertEquals(1, ScheduleFragment.listView.getAdapter().getCount());
    }

    @Test
    public void newScheduleRefusesNoRecipientsAndNoText() {
        NewScheduleSMSActivity add = Robolectric.setupActivity(NewScheduleSMSActivity.class);
        ((EditText) add.findViewById(R.id.eTextMessage)).setText("Hello");
        // Checked with text but no recipient first, then with a recipient but empty text; each
        // case must neither store a row nor arm an alarm.
        tapAdd(add);
        assertEquals("Enter the recepient number", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.eTextMessage)).setText("");
        ((ContactsCompletionView) add.findViewById(R.id.addContactCompletionView))
                .addObject(Common.populateContacts(add).get(0));
        idle();
        tapAdd(add);
        assertEquals("Message is empty, please enter some text", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new NewSMSModel(app).getCount());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void unpaidCapOfPendingSchedulesRefusesANewOne() {
        // Fills the pending list up to ApplicationState.allowed_scheduled_tasks, one minute apart
        // from 30 minutes ahead, so the add button then shows the limit toast and opens no screen.
        for (int i = 0; i < ApplicationState.allowed_scheduled_tasks; i++) {
            schedule("Task " + i, "NEVER", false, minutesAhead(30 + i));
        }
        MainActivity main = openSchedulerTab();
        main.findViewById(R.id.fab_activity_action_button).performClick();
        assertEquals(app.getString(R.string.scheduler_toast_msg_limit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pauseAndResumeFromTheList() {
        String id = schedule("Pay rent", "NEVER", false, minutesAhead(30));
        // schedule() writes rows without arming anything, so the alarm is set from the database
        // here.
        ApplicationState.setAlarmAfterDatabaseCheck();
        openSchedulerTab();

        openOptions().findViewById(R.id.rStatus).performClick();
        assertEquals(app.getString(R.string.scheduler_dailog_msg_paused_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("0", new NewSMSModel(app).getSMSById(id).isActive());
        // Pausing the only schedule leaves no pending send, so no alarm remains; resuming arms it
        // again.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        openOptions().findViewById(R.id.rStatus).performClick();
        assertEquals(app.getString(R.string.scheduler_dailog_msg_activated_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("1", new NewSMSModel(app).getSMSById(id).isActive());
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void editTextAndTime() throws Exception {
        // Tomorrow at 10:00. After the edit to 11:30 the earliest send time becomes tomorrow
        // 11:30, and the alarm moves to 11:25.
        Calendar tomorrow = minutesAhead(24 * 60);
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 0);
        String id = schedule("Old text", "NEVER", false, tomorrow);
        MainActivity main = openSchedulerTab();

        openOptions().findViewById(R.id.rEdit).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<EditScheduleSMSActivity> screen = Robolectric.buildActivity(EditScheduleSMSActivity.class, open).setup();
        EditScheduleSMSActivity edit = screen.get();
        idle();
        ((EditText) edit.findViewById(R.id.eTextMessage)).setText("New text");
        // This field opens a TimePickerDialog; its positive button applies 11:30 to the form.
        edit.findViewById(R.id.lLayoutField2).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(11, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.pause().stop().restart().start().resume(); // away and back: the edits stay
        tapAdd(edit);

        assertEquals("Scheduled SMS updated successfully", ShadowToast.getTextOfLatestToast());
        NewSMSVo saved = new NewSMSModel(app).getSMSById(id);
        assertEquals("New text", saved.getSms());
        // The time is stored as "hh:mm a" text; upper-casing makes the check independent of the
        // am/pm letter case.
        assertEquals("11:30 AM", saved.getScheduledTime().toUpperCase(Locale.ENGLISH));
        // Editing text and time keeps both recipients.
        assertEquals(2, new MessageContact(app).getNumbers(id).size());
        tomorrow.set(Calendar.HOUR_OF_DAY, 11);
        tomorrow.set(Calendar.MINUTE, 30);
        assertEquals(FULL.format(tomorrow.getTime()), new NewSMSModel(app).getMinimumScheduleTime());
        assertEquals(FULL.parse(FULL.format(tomorrow.getTime())).getTime() - 5 * 60000,
                alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void sendNowFromTheList() throws Exception {
        String id = schedule("Running late", "NEVER", false, minutesAhead(30));
        openSchedulerTab();

        openOptions().findViewById(R.id.rSend).performClick();
        // The options sheet's send asks for confirmation first; tOk confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tOk).performClick();
        idle();

        assertEquals(app.getString(R.string.scheduler_toast_msg_sending_multi), ShadowToast.getTextOfLatestToast());
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // The last sent parameters belong to the last recipient sent to, BOB, the second one
        // attached.
        assertEquals(BOB, sent.getDestinationAddress());
        assertEquals("Running late", sent.getParts().get(0));
        SentModel log = new SentModel(app);
        String sentOn = log.getSentConversations().get(0).getSent_on();
        // The sent log row starts at "0" and becomes "1" once the sent intent reports RESULT_OK.
        assertEquals("0", statusOf(log.getAllSentSMS(id, sentOn), "Bob"));
        sent.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        idle();
        assertEquals("1", statusOf(log.getAllSentSMS(id, sentOn), "Bob"));
        assertEquals("the copy is kept as sent", List.of(2), storedTypes("Running late"));
    }

    @Test
    public void deleteFromTheList() {
        schedule("Dentist", "NEVER", false, minutesAhead(30));
        ApplicationState.setAlarmAfterDatabaseCheck();
        openSchedulerTab();

        openOptions().findViewById(R.id.rDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tOk).performClick();
        idle();

        assertEquals(app.getString(R.string.scheduler_toast_msg_cancelled), ShadowToast.getTextOfLatestToast());
        assertTrue(new NewSMSModel(app).group_contact().isEmpty());
        assertEquals(0, ScheduleFragment.listView.getAdapter().getCount());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmSendsToEachRecipientAndMovesItToTheSentListWithADeliveryStatusEach() {
        // Due now and without confirmation, so the first firing sends straight away.
        String id = schedule("Meeting at five", "NEVER", false, minutesAhead(0));
        ApplicationState.setAlarmAfterDatabaseCheck();
        fireAlarm();

        // Alarm sends go through the SIM's subscription manager, not getDefault() as the list's
        // send-now path does.
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getSmsManagerForSubscriptionId(Sim.SUB_ID))
                .getLastSentMultipartTextMessageParams();
        assertEquals(BOB, sent.getDestinationAddress());
        assertEquals("Meeting at five", sent.getParts().get(0));
        SentModel log = new SentModel(app);
        ArrayList<SentSMSVo> sends = log.getSentConversations();
        assertEquals(1, sends.size());
        String sentOn = sends.get(0).getSent_on();
        assertEquals("0", statusOf(log.getAllSentSMS(id, sentOn), "Alice"));
        assertEquals("0", statusOf(log.getAllSentSMS(id, sentOn), "Bob"));
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4));
        // With the only one-time schedule sent, nothing is pending and the alarm is cancelled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // the radio reports Alice's part sent and Bob's failed
        reportSentResults(Activity.RESULT_OK, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals("1", statusOf(log.getAllSentSMS(id, sentOn), "Alice"));
        assertEquals("2", statusOf(log.getAllSentSMS(id, sentOn), "Bob"));
        assertEquals("the copies are kept as sent and failed", List.of(2, 5), storedTypes("Meeting at five"));

        MainActivity main = openSchedulerTab();
        assertEquals(0, ScheduleFragment.listView.getAdapter().getCount());
        assertEquals(1, SentFragment.listView.getAdapter().getCount());
        // Opening the sent entry shows one row per recipient.
        SentFragment.listView.performItemClick(null, 0, 0);
        ScheduleSentActivity details = Robolectric.buildActivity(ScheduleSentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView recipients = (ListView) details.findViewById(R.id.listViewSent);
        assertEquals(2, recipients.getAdapter().getCount());
    }

    @Test
    public void alarmInTheFirstSessionSendsWhenThePermissionsCameAfterTheStart() {
        // The sending path must still find the SIM although the list built at start is empty.
        ApplicationState.subInfoList = new ArrayList<>(); // as the start left it, before the grant
        schedule("First one", "NEVER", false, minutesAhead(0));
        ApplicationState.setAlarmAfterDatabaseCheck();
        fireAlarm();

        assertEquals("First one", shadowOf(SmsManager.getSmsManagerForSubscriptionId(Sim.SUB_ID))
                .getLastSentMultipartTextMessageParams().getParts().get(0));
    }

    @Test
    public void dailyScheduleIsSentAndMovesOnADay() throws Exception {
        Calendar now = minutesAhead(0);
        String id = schedule("Take the pills", "DAILY", false, now);
        ApplicationState.setAlarmAfterDatabaseCheck();
        fireAlarm();

        assertEquals("Take the pills", shadowOf(SmsManager.getSmsManagerForSubscriptionId(Sim.SUB_ID))
                .getLastSentMultipartTextMessageParams().getParts().get(0));
        // A daily schedule, once sent, moves its date and earliest send time forward one day, and
        // the alarm is re-armed five minutes before.
        now.add(Calendar.DAY_OF_YEAR, 1);
        NewSMSVo next = new NewSMSModel(app).getSMSById(id);
        assertEquals("2", next.getStatus());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(now.getTime()), next.getScheduledDate());
        assertEquals(FULL.format(now.getTime()), new NewSMSModel(app).getMinimumScheduleTime());
        assertEquals(FULL.parse(FULL.format(now.getTime())).getTime() - 5 * 60000,
                alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void confirmationIsAskedBeforeItsTimeAndCancelSkipsThatRun() {
        Calendar due = minutesAhead(5);
        // Due in five minutes with confirmation on, so the alarm, armed for about now, asks first
        // by starting AlertDialogActivity.
        String id = schedule("Call mum", "DAILY", true, due);
        ApplicationState.setAlarmAfterDatabaseCheck();
        fireAlarm();

        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), ask.getComponent().getClassName());
        Robolectric.buildActivity(AlertDialogActivity.class, ask).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The question lists the recipients' names, joined by a comma and a space.
        assertTrue(((TextView) dialog.findViewById(R.id.tText)).getText().toString().contains("Alice, Bob"));
        // Cancelling skips this run: nothing is sent or logged, but the daily schedule still moves
        // to the next day.
        dialog.findViewById(R.id.tCancel).performClick();

        assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(Sim.SUB_ID)).getLastSentMultipartTextMessageParams());
        assertTrue(new SentModel(app).getSentConversations().isEmpty());
        due.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(FULL.format(due.getTime()), new NewSMSModel(app).getMinimumScheduleTime());
    }

    @Test
    public void bootArmsTheAlarmAgain() throws Exception {
        schedule("After the reboot", "NEVER", false, minutesAhead(30));
        // Rows written by schedule() arm nothing until something reads the database, here the boot
        // broadcast.
        assertNull(alarms.peekNextScheduledAlarm());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        assertEquals(FULL.parse(new NewSMSModel(app).getMinimumScheduleTime()).getTime() - 5 * 60000,
                alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    // ---- helpers

    /** A schedule as the new-schedule screen writes it, to Alice and Bob; gives its id. */
    private String schedule(String text, String repeat, boolean confirm, Calendar when) {
        String date = new SimpleDateFormat("yyyy-MM-dd").format(when.getTime());
        String time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(when.getTime());
        NewSMSModel model = new NewSMSModel(app);
        model.AddSMS(text, date, time, confirm ? "1" : "0", "0", String.valueOf(System.currentTimeMillis()), "1",
                date, time, repeat.equals("NEVER") ? "0" : "1", "", "0", "0", repeat, "0", confirm ? "0" : "1",
                FULL.format(when.getTime()), "1", "0");
        String id = model.getLastInsertedId();
        MessageContact contacts = new MessageContact(app);
        contacts.AddContactForSMS(id, "1", "Alice", ALICE);
        contacts.AddContactForSMS(id, "2", "Bob", BOB);
        return id;
    }

    private static Calendar minutesAhead(int minutes) {
        // Wall-clock time plus the given minutes, with seconds kept; FULL later drops them.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.MINUTE, minutes);
        return when;
    }

    private void fireAlarm() {
        // Needs an armed alarm; fires the next one and runs what its receiver posts.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
    }

    /** The sent result of each part the alarm sent, in the order sent. */
    private void reportSentResults(int... results) {
        ArrayList<String> actions = new ArrayList<>();
        // One dynamically registered receiver per sent part, recognised by its first action's
        // SMS_SENT prefix. The count must match the results given.
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.getIntentFilter().countActions() == 0) {
                continue;
            }
            String action = receiver.getIntentFilter().getAction(0);
            if (action.startsWith("pk.branolia.smsmanager.library.SMS_SENT")) {
                actions.add(action);
            }
        }
        assertEquals(results.length, actions.size());
        for (int i = 0; i < results.length; i++) {
            // Each action is sent ordered with the result as its initial code, so the receiver
            // reads it as the radio's outcome for that part.
            app.sendOrderedBroadcast(new Intent(actions.get(i)), null, null, null, results[i], null, null);
            idle();
        }
    }

    /** The type of each message with this text in the phone's SMS store, lowest first. */
    private List<Integer> storedTypes(String body) {
        List<Integer> types = new ArrayList<>();
        // Sorted by type, so for example sent (2) comes before failed (5).
        Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), new String[]{"type"}, "body = ?",
                new String[]{body}, "type");
        while (c.moveToNext()) {
            types.add(c.getInt(0));
        }
        c.close();
        return types;
    }

    /**
     * Matches on the contact's display name, not the number; null when no row has it.
     */
    private static String statusOf(ArrayList<SentSMSVo> rows, String name) {
        for (SentSMSVo row : rows) {
            if (row.getContact().equals(name)) {
                return row.getDelivery_status();
            }
        }
        return null;
    }

    /** Taps the first schedule of the list; gives its options sheet. */
    private static Dialog openOptions() {
        ListView list = ScheduleFragment.listView;
        // A real row view is built for item 0 so the click handler gets a view to work with.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return ShadowDialog.getLatestDialog();
    }

    private MainActivity openSchedulerTab() {
        // The extra "key" set to "1" is what the tests pass to land on the scheduler tab.
        tab = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("key", "1"))
                .setup();
        MainActivity main = tab.get();
        idle();
        // Drains the activity starts the screen makes on its own (permission requests), so later
        // checks see only what the test triggered.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the start's own requests (permissions)
        }
        return main;
    }

    private static void tapAdd(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The same action_add item saves both the new-schedule and the edit screen.
        toolbar.getMenu().performIdentifierAction(R.id.action_add, 0);
        idle();
    }

    private static void idle() {
        // Runs only the tasks already due on the paused main looper, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
