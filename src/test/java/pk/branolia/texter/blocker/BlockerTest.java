/*
 * Drives the blocker section of the main screen through its real UI under Robolectric. Each test
 * seeds DeviceStore with contacts, calls or SMS, or seeds NumberModel directly. It then calls
 * openBlocker, taps the add button and one dialog choice, and follows the picker activity that
 * choice starts. The results are checked in two places: the blocked-number table, through
 * blocked(), and the rendered list rows, through rows(). Tests must call openBlocker before add,
 * rows or tapMenu on main, because those helpers read the main field it sets.
 */
package pk.branolia.texter.blocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.CallLogActivity;
import pk.branolia.texter.activity.ComposeThreadsActivity;
import pk.branolia.texter.activity.ContactPickerActivity;
import pk.branolia.texter.activity.InboxContactPickerActivity;
import pk.branolia.texter.activity.MainActivity;
import pk.branolia.texter.devicestore.DeviceStore;
import pk.branolia.texter.model.LogModel;
import pk.branolia.texter.model.NumberModel;
import pk.renredor.texter.sms.ps.R;

/** The blocker tab of the main screen: adding numbers four ways, the list, opening and unblocking. */
@RunWith(RobolectricTestRunner.class)
public class BlockerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once when the instance is created, so seeded times such as now - 1000 and now - 2000
     * keep a fixed order: the smaller offset is the more recent event.
     */
    private final long now = System.currentTimeMillis();
    /**
     * Stays null in any test that never calls openBlocker, which is why tearDown checks it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // Runs before every test, ahead of any DeviceStore.putContact, putCall or putSms seeding.
        DeviceStore.register();
        // Makes this app the default SMS package; CleanInboxTest shows that SMS-changing paths
        // refuse to run without it.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // Runs each AsyncTask's background work inline on the calling thread; its completion is
        // still posted to the main looper, so tests call idle() to let it run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Walks the activity down through the lifecycle in order, so each test leaves no
            // resumed activity behind.
            controller.pause().stop().destroy();
        }
    }

    private void openBlocker() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when the next line switches sections.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.setSection(MainActivity.blockedSection);
        // Lets the section switch and the list load posted to the main looper finish before a test
        // looks at the views.
        idle();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the add button and the given choice of the dialog it opens. */
    private void add(int choice) {
        // The choices used below are t1 for the inbox picker, t2 for the contact picker, t3 for
        // the call log and t4 for the typed-number dialog.
        main.findViewById(R.id.fab_activity_action_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    private <T extends Activity> T startedFrom(Activity from, Class<T> type) {
        // Robolectric records the intent instead of launching the activity. This call takes the
        // next recorded intent, and the class-name check fails the test if the wrong screen was
        // requested.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Builds the activity from the same intent, so any extras the main screen put in it reach
        // the picker.
        T started = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return started;
    }

    private List<String> blocked() {
        // Copied into a new list so that sorting never reorders what the model returned, and so
        // assertions can compare against fixed sorted lists.
        List<String> numbers = new ArrayList<String>(NumberModel.getAllBlockedNumber(ApplicationState.BLOCKED_NUMBERS));
        Collections.sort(numbers);
        return numbers;
    }

    /** The blocker list's rows, each as "name sms-count call-count time". */
    private List<String> rows() {
        ListView list = (ListView) main.findViewById(R.id.listNumber);
        List<String> rows = new ArrayList<String>();
        // getChildCount counts only the rows laid out on screen, so this helper sees every row
        // only while all of them fit.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row reads, for example, "Ali 2 0 " followed by the time text.
            rows.add(text(row, R.id.tName) + " " + text(row, R.id.tSmsCount) + " " + text(row, R.id.tCallCount) + " "
                    + text(row, R.id.tTime));
        }
        // Sorting by plain string order puts digits before capital letters, so a row for
        // "03451112222" comes before the row for "Ali".
        Collections.sort(rows);
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void tapMenu(Activity activity, int item) {
        // performIdentifierAction returns false when no menu item with that id handled the call,
        // so a missing or disabled action fails here.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0));
    }

    @Test
    public void blockFromContacts() {
        DeviceStore.putContact("Ali", "03001234567");
        DeviceStore.putContact("Sara", "03217654321");
        DeviceStore.putContact("Omar", "03330000000");
        openBlocker();
        add(R.id.t2);
        ContactPickerActivity picker = startedFrom(main, ContactPickerActivity.class);
        ((ViewPager) picker.findViewById(R.id.pager)).setCurrentItem(2);
        // In the picker's pager, page 2 holds the contacts list and page 1 the call log, as the
        // tests below rely on.
        idle();
        // The pager keeps neighbouring pages' lists attached, so the list is found by the text of
        // one of its rows rather than by id.
        ListView contacts = findList(picker.findViewById(R.id.pager), "Sara");
        clickRowWith(contacts, "Ali");
        // Selects two of the three contacts; Omar stays unselected and must not be blocked.
        clickRowWith(contacts, "Sara");
        picker.findViewById(R.id.tDoneContact).performClick();
        idle();

        // Done both stores the selection and finishes the picker.
        assertTrue(picker.isFinishing());
        assertEquals(List.of("03001234567", "03217654321"), blocked());
        // The idle after Done lets the main screen reload, so it now shows one row per new number.
        assertEquals(2, rows().size());
    }

    @Test
    public void blockFromContactsAndCallLogTogether() {
        DeviceStore.putContact("Ali", "03001234567");
        DeviceStore.putCall("03007770001", null, 1, now - 1000);
        // A second call-log entry, so the test can select one number on that page and toggle
        // another off.
        DeviceStore.putCall("03007770002", null, 1, now - 2000);
        openBlocker();
        add(R.id.t2);
        ContactPickerActivity picker = startedFrom(main, ContactPickerActivity.class);
        ViewPager pager = (ViewPager) picker.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        idle();
        // Selects a contact on page 2 before switching pages, so the single Done below must gather
        // selections from both pages.
        clickRowWith(findList(pager, "Ali"), "Ali");
        pager.setCurrentItem(1);
        idle();
        ListView calls = findList(pager, "03007770001");
        clickRowWith(calls, "03007770001");
        // A second click on the same row clears its selection, so 03007770001 is left out of the
        // result.
        clickRowWith(calls, "03007770001");
        clickRowWith(calls, "03007770002");
        picker.findViewById(R.id.tDoneContact).performClick();
        // Checked without idle(), so the numbers are written during the Done click itself.
        assertEquals(List.of("03001234567", "03007770002"), blocked());
    }

    @Test
    public void blockFromCallLogSeveralRows() {
        DeviceStore.putCall("03007770001", null, 1, now - 1000);
        DeviceStore.putCall("03007770002", "Bob", 3, now - 2000);
        DeviceStore.putCall("03007770001", null, 2, now - 3000);
        DeviceStore.putCall("03007770003", null, 2, now - 4000);
        openBlocker();
        add(R.id.t3);
        CallLogActivity callLog = startedFrom(main, CallLogActivity.class);
        ListView calls = (ListView) callLog.findViewById(R.id.list);
        // Four calls from three distinct numbers collapse into three rows, because 03007770001's
        // two calls share one row.
        assertEquals("one row per number", 3, calls.getCount());
        // Opening the call log must not create an SMS conversation, so the conversations provider
        // stays empty.
        assertEquals("listing makes no thread", 0, app.getContentResolver().query(Uri.parse("content://mms-sms/conversations"), null, null, null, null).getCount());
        // The expected result shows that the two most recent numbers, 03007770001 and 03007770002,
        // fill the first two rows; 03007770003 is oldest.
        calls.getChildAt(0).performClick();
        calls.getChildAt(1).performClick();
        tapMenu(callLog, R.id.action_add);
        idle();

        // The toast reports the count of numbers selected, here 2.
        assertEquals("2 numbers are added successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(callLog.isFinishing());
        assertEquals(List.of("03007770001", "03007770002"), blocked());
        assertEquals(2, rows().size());
    }

    @Test
    public void blockFromCallLogSearch() {
        DeviceStore.putCall("03007770001", null, 1, now - 1000);
        DeviceStore.putCall("03007770002", null, 1, now - 2000);
        openBlocker();
        add(R.id.t3);
        CallLogActivity callLog = startedFrom(main, CallLogActivity.class);
        tapMenu(callLog, R.id.action_search);
        // "0002" matches only 03007770002, so after filtering that number's row is the one present
        // to click.
        search(callLog, "0002");
        clickRowWith((ListView) callLog.findViewById(R.id.list), "03007770002");
        tapMenu(callLog, R.id.action_add);
        assertEquals(List.of("03007770002"), blocked());
    }

    @Test
    public void blockFromContactsAfterClearingTheSearch() {
        DeviceStore.putContact("Ali", "03001234567");
        DeviceStore.putContact("Sara", "03217654321");
        openBlocker();
        add(R.id.t2);
        ContactPickerActivity picker = startedFrom(main, ContactPickerActivity.class);
        ((ViewPager) picker.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        ((Toolbar) picker.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        // Searching "Ali" hides Sara's row; clearing the search must bring the full list back,
        // otherwise the click on Sara below finds no row.
        search(picker, "Ali");
        picker.findViewById(R.id.search_clear).performClick();
        idle();
        clickRowWith(findList(picker.findViewById(R.id.pager), "Sara"), "Sara");
        picker.findViewById(R.id.tDoneContact).performClick();
        assertEquals(List.of("03217654321"), blocked());
    }

    @Test
    public void blockFromInboxThreadsSearch() {
        DeviceStore.putSms("03451112222", "win a prize", now - 2000, 1, false);
        DeviceStore.putSms("03339998888", "see you", now - 1000, 1, true);
        openBlocker();
        add(R.id.t1);
        InboxContactPickerActivity inbox = startedFrom(main, InboxContactPickerActivity.class);
        tapMenu(inbox, R.id.action_search);
        // "prize" appears only in the body of 03451112222's message, so this search matches on
        // message text, not only on the number.
        search(inbox, "prize");
        clickRowWith((ListView) inbox.findViewById(R.id.messageList), "03451112222");
        tapMenu(inbox, R.id.action_add);
        assertEquals(List.of("03451112222"), blocked());
    }

    @Test
    public void blockFromInboxThreads() {
        DeviceStore.putContact("Ali", "03001234567");
        DeviceStore.putSms("03001234567", "hi", now - 3000, 1, true);
        DeviceStore.putSms("03451112222", "win a prize", now - 2000, 1, false);
        DeviceStore.putSms("03339998888", "see you", now - 1000, 1, true);
        openBlocker();
        add(R.id.t1);
        InboxContactPickerActivity inbox = startedFrom(main, InboxContactPickerActivity.class);
        ListView threads = (ListView) inbox.findViewById(R.id.messageList);
        // Three senders give three thread rows.
        assertEquals(3, threads.getCount());
        // Ali's row shows the contact name, yet the number stored is 03001234567.
        clickRowWith(threads, "Ali");
        clickRowWith(threads, "03451112222");
        tapMenu(inbox, R.id.action_add);
        idle();

        assertEquals("2 numbers are added successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("03001234567", "03451112222"), blocked());
    }

    @Test
    public void blockTypedByHandRefusesAnEmptyNumber() {
        openBlocker();
        add(R.id.t4);
        Dialog input = ShadowDialog.getLatestDialog();
        // OK with an empty field closes the dialog and blocks nothing.
        input.findViewById(R.id.dialogApnButtonOK).performClick();
        assertFalse(input.isShowing());
        assertEquals(List.of(), blocked());

        add(R.id.t4);
        input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dailog_apn_et)).setText("03001234567");
        input.findViewById(R.id.dialogApnButtonOK).performClick();
        // The idle lets the list reload so the newly blocked number shows as one row.
        idle();
        assertEquals(List.of("03001234567"), blocked());
        assertEquals(1, rows().size());

        add(R.id.t4);
        input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dailog_apn_et)).setText("0300 1234567");
        // "0300 1234567" differs from the stored number only by a space, and it is treated as
        // already blocked.
        input.findViewById(R.id.dialogApnButtonOK).performClick();
        // The duplicate notice is a separate dialog, so its text is read from the newest dialog's
        // window rather than from the input dialog.
        assertEquals(app.getString(R.string.blocker_dailog_num_exists), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tText));
        assertEquals(List.of("03001234567"), blocked());
    }

    @Test
    public void listShowsCountsAndLastEventAndOpensTheMessages() {
        DeviceStore.putContact("Ali", "03001234567");
        DeviceStore.putSms("03001234567", "first blocked text", now - 5000, 1, false);
        DeviceStore.putSms("03001234567", "second blocked text", now - 4000, 1, false);
        NumberModel numbers = new NumberModel(app);
        // Seeds the blocked table directly, bypassing the UI, so this test covers only how the
        // list shows it.
        numbers.AddNumberByManual("03001234567", "Ali", "", ApplicationState.BLOCKED_NUMBERS, "");
        numbers.AddNumberByManual("03451112222", "", "", ApplicationState.BLOCKED_NUMBERS, "");
        // Fetches the stored row for 03451112222 so the log entry below can point at its id.
        String caller = numbers.getBlockedNumbersOnReceivedCalls("03451112222").getNumberId();
        // Logs one blocked call for 03451112222; that is where its call count of 1 and its "last
        // call blocked" text come from.
        new LogModel(app).AddLog(caller, "", String.valueOf(now), "1", "call", "0");
        openBlocker();

        List<String> rows = rows();
        assertEquals("2 numbers blocked", text(main.getWindow().getDecorView(), R.id.tBlockedNumbersCount));
        assertTrue(rows.get(0), rows.get(0).startsWith("03451112222 0 1 " + app.getString(R.string.block_adapter_txt_last_call_blocked)));
        // Ali's row counts the two SMS seeded from 03001234567, shows no calls, and labels the
        // contact as blocked.
        assertTrue(rows.get(1), rows.get(1).startsWith("Ali 2 0 " + app.getString(R.string.block_adapter_txt_contact_blocked)));

        // Tapping a blocked number opens its message thread, which must list both seeded texts.
        rowWith((ListView) main.findViewById(R.id.listNumber), "Ali").performClick();
        ComposeThreadsActivity thread = startedFrom(main, ComposeThreadsActivity.class);
        assertNotNull(rowWith((ListView) thread.findViewById(R.id.listMessage), "first blocked text"));
        assertNotNull(rowWith((ListView) thread.findViewById(R.id.listMessage), "second blocked text"));
    }

    @Test
    public void unblockOne() {
        NumberModel numbers = new NumberModel(app);
        numbers.AddNumberByManual("03001234567", "", "", ApplicationState.BLOCKED_NUMBERS, "");
        numbers.AddNumberByManual("03451112222", "", "", ApplicationState.BLOCKED_NUMBERS, "");
        openBlocker();
        // The long press selects the row so that the toolbar's delete action applies to it; tOk
        // confirms the removal.
        rowWith((ListView) main.findViewById(R.id.listNumber), "03451112222").performLongClick();
        tapMenu(main, R.id.delete_blockede_number);
        ShadowDialog.getLatestDialog().findViewById(R.id.tOk).performClick();
        idle();

        assertEquals(app.getString(R.string.blocker_toast_unblock_successfully_single), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("03001234567"), blocked());
        assertEquals(1, rows().size());
    }

    @Test
    public void unpaidCapRefusesOneMore() {
        NumberModel numbers = new NumberModel(app);
        // Fills the table exactly to the unpaid limit with distinct numbers; i = 0 gives
        // "3001000000", i = 1 gives "3001000001".
        for (int i = 0; i < ApplicationState.allowed_blocked_numbers; i++) {
            numbers.AddNumberByManual(String.valueOf(3001000000L + i), "", "", ApplicationState.BLOCKED_NUMBERS, "");
        }
        openBlocker();
        // The newest dialog before the tap; if it is still the newest afterwards, the tap opened
        // no choice dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.fab_activity_action_button).performClick();

        assertEquals(app.getString(R.string.blocker_toast_block_limit), ShadowToast.getTextOfLatestToast());
        assertEquals("no way to add is offered", before, ShadowDialog.getLatestDialog());
    }

    /** Types into the search field; the filter runs on its own thread. */
    private static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_view)).setText(text);
        // The filter posts its results from its own thread, so this loop gives it ten rounds,
        // idling the main looper in each, before a final idle shows the filtered rows.
        for (int i = 0; i < 10; i++) {
            idle();
            SystemClock.sleep(50);
        }
        idle();
    }

    private static ListView findList(View root, String withText) {
        // Depth-first search of the view tree; the first ListView with a visible row containing
        // the text wins, and null means none was found.
        if (root instanceof ListView && rowWith((ListView) root, withText) != null) {
            return (ListView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i), withText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> hits = new ArrayList<View>();
            // findViewsWithText matches a case-insensitive substring, so the text must pick out
            // one visible row; otherwise the first match in child order is returned.
            list.getChildAt(i).findViewsWithText(hits, text, View.FIND_VIEWS_WITH_TEXT);
            if (!hits.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        // Null when no visible row matches; clickRowWith turns that into a failed assertion named
        // after the text.
        return null;
    }

    private static void clickRowWith(ListView list, String text) {
        View row = rowWith(list, text);
        assertNotNull(text, row);
        int position = list.getPositionForView(row);
        // Clicks through the list's item-click path with the row's real position and adapter id,
        // as a tap on a list row does.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
