/*
 * Runs MainActivity's inbox over a device store that setUp seeds with one contact (Alice,
 * 5550001), an unread text from her and a read text from the unknown 5550002. It checks the listed
 * rows and the actions a user takes on them: opening a thread, search, multi-select mute and
 * mark-read, delete, block, and moving a thread to the private box. Menu actions go through
 * ConversationFragment's static toolbar and confirmations through the latest dialog's OK view.
 * Effects are checked both in the list and in the sms provider or the app's models.
 */
package pk.branolia.texter.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;

import java.time.Duration;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.ComposeThreadsActivity;
import pk.branolia.texter.activity.MainActivity;
import pk.branolia.texter.devicestore.DeviceStore;
import pk.branolia.texter.fragment.ConversationFragment;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.model.LogModel;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.model.PinboxSettingModel;
import pk.renredor.texter.sms.ps.R;

/**
 * The inbox (ConversationFragment in MainActivity) over threads put in the device store.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private long now;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceStore.register();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Dates are set relative to now, so Alice's newer message sorts first and the row's date
        // text can be recomputed with Common.checkDayString.
        now = System.currentTimeMillis();
        DeviceStore.putContact("Alice", "5550001");
        DeviceStore.putSms("5550001", "Lunch at noon?", now - 60000, 1, false);
        DeviceStore.putSms("5550002", "Your code is 1234", now - 120000, 1, true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Sets controller for tearDown and main for the intent checks before handing back the inbox
     * list.
     */
    private ListView startInbox() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        return (ListView) main.findViewById(R.id.messageList);
    }

    // Thread and contact look-ups and the search filter run on worker threads.
    private static void idle() throws Exception {
        // Twenty rounds of 100 ms of looper time and a 20 ms real sleep give each background
        // result time to post back and be drawn.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static View row(ListView list, int position) {
        // Robolectric does not lay out lists, so rows are created before a child is read by
        // position.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private static int resId(View row, int imageId) {
        // Compares by the resource id the drawable was created from, which Robolectric's drawable
        // shadow records; a transparent colour id means no icon is shown.
        return shadowOf(((ImageView) row.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View row, int textId) {
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    private static void longClick(ListView list, int position) {
        // Calls the listener directly, with the row view and its position used as both position
        // and id, the way a long press would.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
    }

    private static void menu(int id) {
        ConversationFragment.toolbar.getMenu().performIdentifierAction(id, 0);
    }

    private static void confirm() {
        // Taps the OK view of whichever dialog was shown last, so it must follow the action that
        // opened that dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tOk).performClick();
    }

    private int count(String uri, String where, String... args) {
        Cursor c = app.getContentResolver().query(Uri.parse(uri), null, where, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void inboxListsThreadsWithNamesSnippetDateAndUnread() throws Exception {
        ListView list = startInbox();
        assertEquals(2, list.getAdapter().getCount());

        View first = row(list, 0);
        assertEquals("Alice", text(first, R.id.tName));
        assertEquals("Lunch at noon?", text(first, R.id.tSms));
        assertEquals(Common.checkDayString(String.valueOf(now - 60000), 0, app), text(first, R.id.tTime));
        // Alice's message was stored unread, so her row carries the unread icon; the second row
        // shows the bare number because 5550002 has no contact.
        assertEquals(R.drawable.ic_markunread, resId(first, R.id.iUnread));

        View second = row(list, 1);
        assertEquals("5550002", text(second, R.id.tName));
        assertEquals("Your code is 1234", text(second, R.id.tSms));
        assertEquals(android.R.color.transparent, resId(second, R.id.iUnread));
    }

    @Test
    public void aThreadOpensWithItsMessages() throws Exception {
        // A sent reply (type 2) gives Alice's thread two messages, with the older incoming one
        // listed first.
        DeviceStore.putSms("5550001", "Yes, see you there", now - 30000, 2, true);
        ListView list = startInbox();
        list.performItemClick(row(list, 0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ComposeThreadsActivity.class.getName(), open.getComponent().getClassName());

        // Robolectric records activity starts without launching them, so the recorded intent is
        // replayed into a new activity.
        ComposeThreadsActivity thread = Robolectric.buildActivity(ComposeThreadsActivity.class, open).setup().get();
        idle();
        ListView messages = (ListView) thread.findViewById(R.id.listMessage);
        assertEquals(2, messages.getAdapter().getCount());
        assertTrue(text(row(messages, 0), R.id.tSmsLog).startsWith("Lunch at noon?"));
        assertTrue(text(row(messages, 1), R.id.tSmsLog).startsWith("Yes, see you there"));
        // Opening the thread marks its inbox messages read, and the other seeded message was
        // already read, so none remain unread.
        assertEquals(0, count("content://sms/inbox", "read = 0"));
    }

    @Test
    public void searchFindsAMessageAndOpensItsThread() throws Exception {
        ListView list = startInbox();
        menu(R.id.action_search);
        ((EditText) main.findViewById(R.id.search_view)).setText("code");
        idle();

        // Only the thread whose message body contains "code" stays listed.
        assertEquals(1, list.getAdapter().getCount());
        View found = row(list, 0);
        assertEquals("Your code is 1234", text(found, R.id.tSms));

        list.performItemClick(found, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ComposeThreadsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("5550002", open.getStringExtra("number"));
        assertEquals("code", open.getStringExtra("searchText"));
    }

    @Test
    public void selectedThreadsAreMutedAndMarkedRead() throws Exception {
        // A third unread thread, older than the others, stays out of the selection, which shows
        // that mark-read touches only the selected threads.
        DeviceStore.putSms("5550003", "Not selected", now - 180000, 1, false);
        ListView list = startInbox();
        // The long press on row 0 starts selection, and a plain click on row 1 then adds it,
        // giving the title "2 selected".
        longClick(list, 0);
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("2 selected", ConversationFragment.toolbar.getTitle().toString());

        menu(R.id.Multi_mute);
        // Reads column 0 of the adapter's first cursor row as the thread id. Muting stores
        // notificationFlag plus that id as false, so a missing key, which defaults to true here,
        // would fail the check.
        String thread = ConversationFragment.mListAdapter.getCursor().moveToFirst()
                ? ConversationFragment.mListAdapter.getCursor().getString(0) : null;
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("notificationFlag" + thread, true));

        // The two rows are selected again for mark-read, rather than relying on the selection used
        // for mute.
        longClick(list, 0);
        list.performItemClick(row(list, 1), 1, 1);
        menu(R.id.Multi_read_all);
        idle();
        assertEquals(1, count("content://sms/inbox", "read = 0 and address = ?", "5550003"));
        // Only 5550003's message is still unread, so both selected threads were marked read and
        // the unselected one was left alone.
        assertEquals(1, count("content://sms/inbox", "read = 0"));
        View first = row(list, 0);
        assertEquals(R.drawable.mute_notification, resId(first, R.id.muteNotification));
        assertEquals(android.R.color.transparent, resId(first, R.id.iUnread));
    }

    @Test
    public void deletingAThreadRemovesItsMessages() throws Exception {
        ListView list = startInbox();
        longClick(list, 0);
        menu(R.id.Single_delete);
        confirm();
        idle();

        // All of Alice's messages are gone, leaving 5550002 as the only row.
        assertEquals(0, count("content://sms", "address = ?", "5550001"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("5550002", text(row(list, 0), R.id.tName));
    }

    @Test
    public void blockingAThreadHidesIt() throws Exception {
        ListView list = startInbox();
        longClick(list, 1);
        menu(R.id.block_number);
        confirm();
        idle();

        assertTrue(NumberModel.getAllBlockedNumber(ApplicationState.BLOCKED_NUMBERS).contains("5550002"));
        // The second row still exists, but it has no name view, so the blocked thread is drawn
        // without its content.
        assertNull(row(list, 1).findViewById(R.id.tName));
    }

    @Test
    public void movingAThreadToThePrivateBox() throws Exception {
        // A primary pinbox with pincode 1234 must exist before the inbox starts.
        // LOGIN_PINBOX_PINCODE is then set to its *1234# form so the move targets that box.
        PinboxSettingModel.AddPinbox("1234", "me@example.org", "false", "false", ApplicationState.PRIMARY_PRIVATE_NUMBERS);
        ListView list = startInbox();
        ApplicationState.LOGIN_PINBOX_PINCODE = "*1234#";
        longClick(list, 0);
        menu(R.id.add_to_private_list);
        Dialog move = ShadowDialog.getLatestDialog();
        move.findViewById(R.id.tOk).performClick();
        idle();

        // The move takes the messages out of the phone's sms store and into LogModel under the new
        // private number id, and the thread leaves the inbox list.
        assertEquals(0, count("content://sms", "address = ?", "5550001"));
        NumberModel nm = new NumberModel(app);
        String numberId = nm.getNumberId("5550001", ApplicationState.PRIVATE_NUMBERS, ApplicationState.PRIMARY_PRIVATE_NUMBERS);
        assertEquals("Lunch at noon?", new LogModel(app).getAllSms(ApplicationState.PRIVATE_NUMBERS, numberId).get(0).getMessageContent());
        assertEquals(1, list.getAdapter().getCount());
    }
}
