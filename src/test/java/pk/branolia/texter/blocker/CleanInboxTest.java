/*
 * Drives the inbox-cleaner section of the main screen. setUp seeds four SMS: a recent and a
 * 60-day-old one from contact Ali, one from an unknown number, and one from contact Sara, whom it
 * also blocks. It then opens the section by its drawer label. In the options list, row 0 deletes
 * messages from non-contacts and row 1 deletes messages from blocked numbers. Row 2 first asks for
 * a day count, and its checkbox then deletes messages older than that. Each deletion waits for the
 * positive button of a confirmation dialog, and bodies() reads what is left, newest first.
 */
package pk.branolia.texter.blocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.List;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.MainActivity;
import pk.branolia.texter.devicestore.DeviceStore;
import pk.branolia.texter.model.NumberModel;
import pk.renredor.texter.sms.ps.R;

/** The inbox cleaner section of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CleanInboxTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private ListView options;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        DeviceStore.register();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        long now = System.currentTimeMillis();
        DeviceStore.putContact("Ali", "03001234567");
        DeviceStore.putContact("Sara", "03339998888");
        DeviceStore.putSms("03001234567", "from a friend", now - DAY, 1, true);
        // Sixty days old, so it outlives neither a 45-day limit nor would survive any day limit
        // under 60.
        DeviceStore.putSms("03001234567", "from a friend, long ago", now - 60 * DAY, 1, true);
        DeviceStore.putSms("03451112222", "from a stranger", now - DAY, 1, false);
        DeviceStore.putSms("03339998888", "from a blocked contact", now - DAY, 1, false);
        // Sara is both a contact and blocked, so row 0 keeps her message and row 1 removes it.
        new NumberModel(app).AddNumberByManual("03339998888", "Sara", "", ApplicationState.BLOCKED_NUMBERS, "");

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.setSection(main.getSectionByTitle(app.getString(R.string.main_activity_drawer_clean_inbox_label)));
        idle();
        // Looked up after idle(), once the section's list exists and is laid out.
        options = (ListView) main.findViewById(R.id.listCleanOptions);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> bodies() {
        List<String> bodies = new ArrayList<String>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms"),
                new String[]{"body"}, null, null, "date DESC");
        while (c.moveToNext()) {
            bodies.add(c.getString(0));
        }
        c.close();
        return bodies;
    }

    private void tapOption(int position) {
        // Passes the position as the item id as well.
        options.performItemClick(options.getChildAt(position), position, position);
        idle();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void deletesTheChosenKindAndLeavesTheRest() {
        tapOption(0);
        confirm();
        // Only the stranger's message is gone; Sara's survives because she is a contact.
        assertEquals(List.of("from a friend", "from a blocked contact", "from a friend, long ago"), bodies());
        // A non-contact message added after the first clean, to check that a second run of row 0
        // also removes it.
        DeviceStore.putSms("03457778888", "from another stranger", System.currentTimeMillis() - DAY, 1, false);
        tapOption(0);
        confirm();
        assertEquals("a second clean takes the new stranger's thread",
                List.of("from a friend", "from a blocked contact", "from a friend, long ago"), bodies());

        tapOption(1);
        confirm();
        assertEquals(List.of("from a friend", "from a friend, long ago"), bodies());

        tapOption(2);
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) days.findViewById(R.id.editTextDialogUserInput)).setText("45");
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After OK, the row's second title shows the chosen limit.
        assertEquals("45 days", ((TextView) options.getChildAt(2).findViewById(R.id.tTitle2)).getText().toString());
        // Ticking the row's checkbox starts the delete, which then waits for confirm().
        options.getChildAt(2).findViewById(R.id.cSelectOption).performClick();
        idle();
        confirm();
        // The 60-day-old message is older than 45 days and goes; the one-day-old friend message
        // stays.
        assertEquals(List.of("from a friend"), bodies());
    }

    @Test
    public void refusesWhileNotTheDefaultSmsAppAndKeepsTheDayLimitUnderAYear() {
        // Another package now owns SMS, so row 0 shows a message naming the default SMS app
        // instead of deleting; all four bodies remain.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        tapOption(0);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("default SMS app"));
        assertEquals(4, bodies().size());

        // "365", "0" and "+5" are each entered and accepted with OK, yet none of them replaces the
        // limit.
        for (String refused : new String[]{"365", "0", "+5"}) {
            tapOption(2);
            AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) days.findViewById(R.id.editTextDialogUserInput)).setText(refused);
            days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        // The label still shows the 30-day value the section starts with.
        assertEquals("30 days", ((TextView) options.getChildAt(2).findViewById(R.id.tTitle2)).getText().toString());
    }
}
