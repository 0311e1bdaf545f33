package pk.branolia.texter.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.Display;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.ComposeThreadsActivity;
import pk.branolia.texter.activity.MainActivity;
import pk.branolia.texter.activity.QuickPopupActivity;
import pk.branolia.texter.devicestore.DeviceStore;
import pk.branolia.texter.devicestore.Sim;
import pk.branolia.texter.devicestore.SmsPdu;
import pk.branolia.texter.fragment.QuickPopupFragment;
import pk.branolia.texter.model.LogModel;
import pk.branolia.texter.model.MessageContact;
import pk.branolia.texter.model.NewSMSModel;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.model.PinboxSettingModel;
import pk.branolia.texter.services.QuickReplyService;
import pk.branolia.texter.services.SendSMSService;
import pk.branolia.texter.settings.BlockerSettings;
import pk.branolia.texter.vo.InboxVo;
import pk.branolia.texter.vo.NewSMSVo;
import pk.renredor.texter.sms.ps.R;

/** Receiving an SMS: SMS_RECEIVED broadcasts from real PDUs, with the app as the default SMS app. */
@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {

    /**
     * Two sender numbers. Tests that expect a display name register them with
     * DeviceStore.putContact; the others add them as blocked or private numbers, or leave them
     * unknown.
     */
    private static final String ALICE = "5550101";
    private static final String BOB = "5550102";
    private Application app;
    /**
     * Controllers the helpers built, in start order. A test that destroys one itself removes it
     * from this list first, so tearDown does not destroy it a second time.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceStore.register();
        Sim.insert(app);
        // Made the default SMS package before any broadcast; the blocked-number test relies on the
        // default SMS app writing received messages into the phone's store.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // Runs AsyncTask work inline on the calling thread, so idle() only has to drain the main
        // looper rather than wait for a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // No thread screen or popup is open from an earlier test.
        ComposeThreadsActivity.thread_id = null;
        QuickPopupActivity.customAdapter = null;
    }

    @After
    public void tearDown() {
        // Newest first, so a screen opened over another, such as the inbox after a popup, is torn
        // down before the one beneath it.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
    }

    /**
     * Advances the paused main looper by one simulated second in all, in ten 100 ms steps with a
     * short real sleep between. Posted and delayed work started by a broadcast therefore runs
     * before the caller asserts, as long as its delay is under a second.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The phone hands the message to the app's manifest receivers as an ordered broadcast. */
    private void receive(String from, String body) throws Exception {
        // Sent with no required permission, so every matching manifest receiver gets it; idle()
        // then lets the receivers and the work they post finish.
        app.sendOrderedBroadcast(SmsPdu.received(from, body), null);
        idle();
    }

    private QuickPopupActivity popup() throws Exception {
        // Consumes the next queued activity start, which must be the quick popup. The activity is
        // built from that very intent so its extras reach it. setup() takes it through create and
        // resume, and the controller is recorded so tearDown closes it.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull("popup started", open);
        assertEquals(QuickPopupActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<QuickPopupActivity> controller = Robolectric.buildActivity(QuickPopupActivity.class, open).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    private Cursor sms(String where, String... args) {
        // Callers must close the returned cursor; sms(null) with no arguments selects every stored
        // message.
        return app.getContentResolver().query(Uri.parse("content://sms"), null, where, args, null);
    }

    private Notification notification(int id) {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        return shadowOf(nm).getNotification(id);
    }

    /** Runs the started service of the given class, skipping the others (the unread count). */
    private <T extends android.app.Service> Intent run(Class<T> type) {
        // Drains started-service intents in order, discarding those of other classes until one
        // matches, so skipped starts are lost to later calls. The match is created and given one
        // start command. Returning null lets a test assert that no start of that service was
        // requested.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                Robolectric.buildService(type, next).create().startCommand(0, 1);
                return next;
            }
        }
        return null;
    }

    private static QuickPopupFragment page(int index) {
        // Pages live in the static ApplicationState.listFragments, which the popup fills. Index 0
        // is the first sender's page and later senders append.
        return ApplicationState.listFragments.get(index);
    }

    /** The bodies a popup page lists. */
    private static List<String> rows(QuickPopupFragment page) {
        ListView list = (ListView) page.getView().findViewById(R.id.listMessage);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a Cursor already moved to that row, so the body column is read
            // directly without moving it.
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            out.add(row.getString(row.getColumnIndex("body")));
        }
        return out;
    }

    /** The app's log of a blocked or private number ("" when none): its messages' bodies. */
    private List<String> log(String type, String number) {
        List<String> out = new ArrayList<>();
        // Asserts that the number is listed under the expected type (blocked or private), then
        // gathers the message contents LogModel keeps for that type and number id, in the order
        // LogModel returns them.
        InboxVo listed = new NumberModel(app).getBlockedOrPrivateNumberOnMessageReceived(number, "");
        assertEquals(type, listed.getNumberType());
        for (InboxVo vo : new LogModel(app).getAllSms(type, listed.getNumberId())) {
            out.add(vo.getMessageContent());
        }
        return out;
    }

    /** No popup opened, and the one notification shown is the given one (blocked 1, private 11). */
    private void assertNoPopupAndOnlyNotification(int id) {
        // Null means the broadcast started no activity at all. A size of 1 means no other
        // notification, such as a per-thread one, was posted next to the given id.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertNotNull(notification(id));
    }

    @Test
    public void aContactsMessageIsStoredNotifiedAndShownInThePopup() throws Exception {
        DeviceStore.putContact("Alice", ALICE);
        receive(ALICE, "Are you coming?");

        // type = 1 with read = 0 is an unread inbox row in the telephony provider.
        Cursor c = sms("address = ? and type = 1 and read = 0", ALICE);
        assertTrue(c.moveToFirst());
        assertEquals("Are you coming?", c.getString(c.getColumnIndex("body")));
        int thread = c.getInt(c.getColumnIndex("thread_id"));
        c.close();
        // The conversation notification is posted under the thread id as its notification id.
        Notification n = notification(thread);
        assertEquals("Alice", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Are you coming?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.incomming_sms_receiver_txt_replay), n.actions[0].title.toString());

        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        // The shadow keyguard now reports restricted input, so the popup sees a locked phone.
        shadowOf(keyguard).setinRestrictedInputMode(true); // the phone is locked
        QuickPopupActivity popup = popup();
        assertEquals(1, ApplicationState.listFragments.size());
        assertEquals(List.of("Are you coming?"), rows(page(0)));
        assertEquals("Alice", ((TextView) popup.findViewById(R.id.tTitle)).getText().toString());
        KeyguardManager.KeyguardLock lock = keyguard.newKeyguardLock("test");
        // A lock fetched after the popup opened reports disabled, so showing the popup turned the
        // keyguard off.
        assertFalse(shadowOf(lock).isEnabled());

        // turned sideways the popup keeps its page; dismissed, the lock screen is back
        ActivityController<?> controller = started.remove(0);
        controller.recreate();
        // After recreation the static adapter still holds the one page rather than being rebuilt
        // empty.
        assertEquals(1, QuickPopupActivity.customAdapter.getCount());
        controller.get().finish();
        controller.pause().stop().destroy();
        assertTrue(shadowOf(lock).isEnabled());
        // Finishing and destroying the popup puts the keyguard back and empties the static page
        // list.
        assertTrue(ApplicationState.listFragments.isEmpty());
    }

    @Test
    public void aReplyFromThePopupIsSentToTheThreadAndAnEmptyOneIsNot() throws Exception {
        DeviceStore.putContact("Alice", ALICE);
        receive(ALICE, "Are you coming?");
        popup();
        QuickPopupFragment page = page(0);

        // A tap with an empty field must not request SendSMSService.
        page.sendMessage.performClick();
        idle();
        assertNull(run(SendSMSService.class));

        page.eWriteSMStoSend.setText("On my way");
        page.sendMessage.performClick();
        idle();
        assertNotNull(run(SendSMSService.class));
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(ALICE, sent.getDestinationAddress());
        assertEquals("On my way", sent.getParts().get(0));
        // Fires the first part's sent PendingIntent with RESULT_OK, as the radio would. After that
        // the reply is stored as type 2 (sent) in the thread's conversation.
        sent.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        idle();
        Cursor c = app.getContentResolver().query(Uri.parse("content://sms/conversations/" + page.getThreadId()), null,
                "type = 2", null, null);
        assertTrue(c.moveToFirst());
        assertEquals("On my way", c.getString(c.getColumnIndex("body")));
        c.close();
        assertEquals(List.of("Are you coming?", "On my way"), rows(page));
        // A successful send clears the input field.
        assertEquals("", page.eWriteSMStoSend.getText().toString());
    }

    @Test
    public void aReplyScheduledFromThePopupIsStoredAndArmsTheAlarm() throws Exception {
        DeviceStore.putContact("Alice", ALICE);
        receive(ALICE, "Call me tomorrow");
        popup();
        QuickPopupFragment page = page(0);

        // The scheduler icon waits for the keyboard, then shows the date and time popup over it.
        page.iShowSchedulerPopup.performClick();
        Display display = ShadowDisplay.getDefaultDisplay();
        // Shrinking the display by 600 pixels and dispatching a global layout is how the test
        // makes the popup's layout listener see the keyboard as shown, so it opens the scheduler
        // window.
        shadowOf(display).setHeight(display.getHeight() - 600);
        QuickPopupActivity.rootView.getViewTreeObserver().dispatchOnGlobalLayout();
        PopupWindow scheduler = shadowOf(app).getLatestPopupWindow();
        assertTrue(scheduler.isShowing());
        ((CompoundButton) scheduler.getContentView().findViewById(R.id.scheduler_popup_switch)).setChecked(true);
        // Tomorrow's date keeps the chosen send time in the future, so the reply is stored as a
        // schedule instead of being sent now.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) scheduler.getContentView().findViewById(R.id.scheduler_popup_date)).updateDate(
                tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        page.eWriteSMStoSend.setText("See you then");
        page.sendMessage.performClick();
        idle();

        // Scheduling requests no immediate send; the reply is kept by NewSMSModel under the thread
        // and the repeating alarm targets SchedulerSMSAlarmReceiver.
        assertNull(run(SendSMSService.class));
        ArrayList<NewSMSVo> scheduled = NewSMSModel.getSMSForThread(page.getThreadId());
        assertEquals(1, scheduled.size());
        assertEquals("See you then", scheduled.get(0).getSms());
        assertEquals(ALICE, new MessageContact(app).getNumbers(scheduled.get(0).getId()).get(0).getNumber());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(SchedulerSMSAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertFalse(scheduler.isShowing());
        // The page lists the scheduled reply next to the received message.
        assertEquals(List.of("Call me tomorrow", "See you then"), rows(page));
    }

    @Test
    public void theReplyActionOpensThePopupForItsThread() throws Exception {
        DeviceStore.putContact("Alice", ALICE);
        receive(ALICE, "Are you coming?");
        // Discards the popup start the message itself caused, so the start checked later comes
        // from the notification action.
        shadowOf(app).getNextStartedActivity(); // the popup the message opened, left closed
        Cursor c = sms("address = ?", ALICE);
        c.moveToFirst();
        int thread = c.getInt(c.getColumnIndex("thread_id"));
        c.close();

        // Fires the Reply action. Its PendingIntent starts QuickReplyService, which cancels that
        // thread's notification and opens the popup with this thread as its only entry.
        notification(thread).actions[0].actionIntent.send();
        idle();
        assertNotNull(run(QuickReplyService.class));
        assertNull(notification(thread));
        popup();
        assertEquals(List.of(String.valueOf(thread)), ApplicationState.threadListFragments);
        assertEquals(List.of("Are you coming?"), rows(page(0)));
    }

    @Test
    public void twoSendersGiveTwoPagesAndAMutedThreadNone() throws Exception {
        DeviceStore.putContact("Alice", ALICE);
        DeviceStore.putContact("Bob", BOB);
        receive(ALICE, "Hi from Alice");
        QuickPopupActivity popup = popup();
        // With the popup already open, the second sender's message adds a page to it (the pager
        // moves to index 1, shown as "2/2") instead of starting another activity.
        receive(BOB, "Hi from Bob");

        assertEquals(2, ApplicationState.listFragments.size());
        assertEquals(1, QuickPopupActivity.pager.getCurrentItem());
        assertEquals("2/2", ((TextView) popup.findViewById(R.id.tCount)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Bob's thread muted from its thread screen: his next message opens nothing and notifies nothing.
        String bobThread = page(1).getThreadId();
        // The popup is closed and dropped from started before the thread screen opens, so the
        // muted message cannot be routed into an open popup.
        started.remove(0).pause().stop().destroy();
        ActivityController<ComposeThreadsActivity> thread = Robolectric.buildActivity(ComposeThreadsActivity.class,
                new Intent(app, ComposeThreadsActivity.class).putExtra("number", BOB).putExtra("name", "Bob")
                        .putExtra("contactID", "").putExtra("thread_id", bobThread)
                        .putExtra("flagComposeMessages", false)).setup();
        // performIdentifierAction returns true once the mute item is handled.
        assertTrue(((Toolbar) thread.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.mute_notification, 0));
        thread.pause().stop().destroy();
        // Clearing earlier notifications means a non-null lookup below could only come from the
        // muted thread's new message.
        app.getSystemService(NotificationManager.class).cancelAll();
        receive(BOB, "Still there?");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(notification(Integer.parseInt(bobThread)));
    }

    @Test
    public void aBlockedNumbersMessageIsLoggedAsBlocked() throws Exception {
        NumberModel numbers = new NumberModel(app);
        numbers.AddNumberByManual(ALICE, "Alice", "", ApplicationState.BLOCKED_NUMBERS, "");
        receive(ALICE, "Let me in");

        assertEquals(List.of("Let me in"), log(ApplicationState.BLOCKED_NUMBERS, ALICE));
        // The title is "1" followed by the blocker string, and it is posted under id 1.
        assertEquals("1" + app.getString(R.string.incomming_sms_receiver_sms_blocker),
                notification(1).extras.getString(Notification.EXTRA_TITLE));
        assertNoPopupAndOnlyNotification(1);
        // The phone's store keeps it (the default SMS app writes it), but the app's inbox hides the blocked thread.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(main);
        idle();
        ListView inbox = (ListView) main.get().findViewById(R.id.messageList);
        shadowOf(inbox).populateItems();
        assertEquals(1, inbox.getCount());
        assertNull(inbox.getChildAt(0).findViewById(R.id.tName));
    }

    @Test
    public void withUnknownSendersBlockedAStrangersMessageIsLoggedUnderItsNumber() throws Exception {
        ActivityController<BlockerSettings> settings = Robolectric.buildActivity(BlockerSettings.class).setup();
        started.add(settings);
        // Turns on blocking of unknown senders; BOB is not a contact here.
        settings.get().findViewById(R.id.rBlockSMS).performClick();
        receive(BOB, "You won a prize");

        // The stranger's number is added to the blocked list, its message is logged there, and a
        // toast names it.
        assertTrue(NumberModel.getAllBlockedNumber(ApplicationState.BLOCKED_NUMBERS).contains(BOB));
        assertEquals(List.of("You won a prize"), log(ApplicationState.BLOCKED_NUMBERS, BOB));
        assertEquals(BOB + "'s message is blocked", ShadowToast.getTextOfLatestToast());
        assertNoPopupAndOnlyNotification(1);
    }

    @Test
    public void aPrivateNumbersMessageGoesToItsBoxAndNotifiesWhenTheBoxSaysSo() throws Exception {
        NumberModel numbers = new NumberModel(app);
        // The two boxes differ in their third argument. Only the message to the second box, BOB's,
        // produces the id-11 notification, which is checked between the two receives.
        PinboxSettingModel.AddPinbox("1234", "me@example.org", "false", "false", ApplicationState.PRIMARY_PRIVATE_NUMBERS);
        PinboxSettingModel.AddPinbox("5678", "me@example.org", "true", "false", ApplicationState.SECONDARY_PRIVATE_NUMBERS);
        numbers.AddNumberByManual(ALICE, "Alice", "", ApplicationState.PRIVATE_NUMBERS, PinboxSettingModel.getPinboxId("*1234#"));
        numbers.AddNumberByManual(BOB, "Bob", "", ApplicationState.PRIVATE_NUMBERS, PinboxSettingModel.getPinboxId("*5678#"));

        receive(ALICE, "Secret one");
        assertNull(notification(11));
        receive(BOB, "Secret two");

        assertEquals(List.of("Secret one"), log(ApplicationState.PRIVATE_NUMBERS, ALICE));
        assertEquals(List.of("Secret two"), log(ApplicationState.PRIVATE_NUMBERS, BOB));
        assertEquals("1" + app.getString(R.string.incomming_sms_receiver_private_msg),
                notification(11).extras.getString(Notification.EXTRA_TITLE));
        // Neither private message reaches the phone's store: the provider holds no rows at all.
        Cursor c = sms(null);
        assertEquals(0, c.getCount());
        c.close();
        assertNoPopupAndOnlyNotification(11);
    }
}
