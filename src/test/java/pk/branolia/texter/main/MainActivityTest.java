/*
 * Starts the main screen under Robolectric with varied intents and checks which drawer section it
 * lands on, what each drawer entry opens, and how the back and menu keys behave. It also covers
 * when the rate dialog appears and how the screen acts on the contact picker's return. Every start
 * goes through one helper that builds the activity through resume and drains the main looper, so
 * posted work such as fragment transactions has run before anything is asserted. The section is
 * read from the activity's current section, and a fragment only counts as shown once it is
 * resumed. setUp resets the shared login state and the default SMS app before each test.
 */
package pk.branolia.texter.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pk.branolia.texter.Views.find;
import static pk.branolia.texter.Views.tapDrawer;
import static pk.branolia.texter.Views.textViews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.List;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.ComposeThreadsActivity;
import pk.branolia.texter.activity.ContactPickerActivity;
import pk.branolia.texter.activity.HelpActivity;
import pk.branolia.texter.activity.MainActivity;
import pk.branolia.texter.devicestore.DeviceStore;
import pk.branolia.texter.fragment.CleanInboxFragment;
import pk.branolia.texter.fragment.ContactPickerAllFragment;
import pk.branolia.texter.fragment.ConversationFragment;
import pk.branolia.texter.library.AlertDialogPurchaseActivity;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.model.PinboxSettingModel;
import pk.branolia.texter.settings.MainSettings;
import pk.branolia.texter.tabs.PrivateTab;
import pk.branolia.texter.tabs.SMSBackupFragmentTab;
import pk.branolia.texter.tabs.SMSBlockedNumbersTabs;
import pk.branolia.texter.tabs.SMSSchedulerTab;
import pk.renredor.texter.sms.ps.R;

/** The main screen: its drawer sections, keys, extras and the pickers' results. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        DeviceStore.register();
        // Runs each AsyncTask's background work on the calling thread at once; what it posts back
        // still waits until the main looper is drained.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The private-box login lives in static state; clearing it makes every test start logged
        // out.
        ApplicationState.LOGIN_PINBOX_PINCODE = "";
        // The phone's own messaging app is the default SMS app until the user picks this one.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static MainActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume; idling afterwards runs what
        // those steps posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static MainActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * The "key" extra picks where the main screen goes on start, as the key tests below show.
     */
    private static Intent withKey(String key) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key", key);
    }

    private static String section(MainActivity main) {
        return main.getCurrentSection().getTitle();
    }

    /**
     * Returns null unless the current section's fragment is resumed, so an instanceof check on the
     * result fails both for the wrong fragment and for one not yet on screen.
     */
    private static Object shownFragment(MainActivity main) {
        return main.getCurrentSection().getTargetFragment().isResumed() ? main.getCurrentSection().getTargetFragment() : null;
    }

    @Test
    public void startsOnTheInboxWithTheDrawerSectionsAndTheVersion() {
        MainActivity main = start();

        assertEquals("Inbox", section(main));
        assertTrue(shownFragment(main) instanceof ConversationFragment);
        List<String> drawer = new ArrayList<>();
        // Collects every text view under the window, the drawer's included whether or not it is
        // open; the version label is one of them.
        for (TextView view : textViews(main.getWindow().getDecorView())) {
            drawer.add(view.getText().toString());
        }
        for (String label : new String[] {"Inbox", "Private Box", "Blocker", "Scheduler", "Backup", "Clean Inbox",
                "Settings", "Help & Feedback", "Purchase App", "v 1.0"}) {
            assertTrue(label, drawer.contains(label));
        }
    }

    @Test
    public void eachSectionOpensFromTheDrawerAndBackReturnsToTheInbox() {
        MainActivity main = start();
        Object[][] sections = {{"Private Box", PrivateTab.class}, {"Blocker", SMSBlockedNumbersTabs.class},
                {"Scheduler", SMSSchedulerTab.class}, {"Backup", SMSBackupFragmentTab.class},
                {"Clean Inbox", CleanInboxFragment.class}};
        for (Object[] s : sections) {
            tapDrawer(main, (String) s[0]);
            assertEquals(s[0], section(main));
            assertTrue((String) s[0], ((Class<?>) s[1]).isInstance(shownFragment(main)));

            // Back is sent as a key-down; from any section it returns to the Inbox instead of
            // leaving the screen.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Inbox", section(main));
            assertTrue(shownFragment(main) instanceof ConversationFragment);
        }

        // These entries open separate activities rather than switching sections, so the started
        // intent is checked and the section stays Inbox.
        Object[][] screens = {{"Settings", MainSettings.class}, {"Help & Feedback", HelpActivity.class},
                {"Purchase App", AlertDialogPurchaseActivity.class}};
        for (Object[] s : screens) {
            tapDrawer(main, (String) s[0]);
            assertEquals(((Class<?>) s[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertEquals("Inbox", section(main));
        }
    }

    @Test
    public void theMenuKeyOpensTheDrawer() {
        MainActivity main = start();
        // Closed first, so an open drawer afterwards can only come from the menu key.
        main.closeDrawer();

        // The menu key is handled on key-up.
        main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));

        assertTrue(main.isDrawerOpen());
        // onKeyDown returns false for a key it does not handle, which leaves the key to the
        // system.
        assertFalse("the volume key is left to the system",
                main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void theKeyExtraOpensTheSchedulerThePrivateBoxOrAThread() {
        // Key "1" lands on the scheduler section.
        assertEquals("Scheduler", section(start(withKey("1"))));

        PinboxSettingModel.AddPinbox("1234", "me@example.org", "false", "false", ApplicationState.PRIMARY_PRIVATE_NUMBERS);
        // Key "3" with a pincode extra opens the private box and logs in with it; the stored login
        // keeps the asterisk and hash around the pin.
        MainActivity main = start(withKey("3").putExtra("pincode", "*1234#"));
        assertEquals("Private Box", section(main));
        assertEquals("*1234#", ApplicationState.LOGIN_PINBOX_PINCODE);

        // Key "0" does not switch section; it forwards the thread's id and number to the thread
        // screen.
        main = start(withKey("0").putExtra("thread_id", "7").putExtra("number", "5551234")
                .putExtra("name", "Ann").putExtra("flagComposeMessages", false));
        Intent thread = shadowOf(main).getNextStartedActivity();
        assertEquals(ComposeThreadsActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("7", thread.getStringExtra("thread_id"));
        assertEquals("5551234", thread.getStringExtra("number"));

        // Key "2" goes the same way and also passes the unblock-menu flag through.
        main = start(withKey("2").putExtra("thread_id", "8").putExtra("number", "5559999").putExtra("flagUnblockMenu", true));
        thread = shadowOf(main).getNextStartedActivity();
        assertEquals(ComposeThreadsActivity.class.getName(), thread.getComponent().getClassName());
        assertTrue(thread.getBooleanExtra("flagUnblockMenu", false));

        // A notification reaching the running main screen (singleTask) comes in through onNewIntent.
        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent delivers to the already resumed activity, so this checks that the onNewIntent
        // path reaches the same section choice.
        running.newIntent(withKey("1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Scheduler", section(running.get()));
    }

    @Test
    public void theRateDialogShowsOnceTwentyStartsAreCounted() {
        // With the start counter preset to 19, the next start shows no dialog and the one after it
        // shows the rate dialog.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("status", 19).commit();
        start();
        // No dialog at all yet, so the one fetched after the second start can only be the rate
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());

        start();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate);
        assertTrue(rate.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.main_activity_dailog_rate_us),
                ((TextView) rate.findViewById(R.id.tTitle)).getText().toString());
    }

    @Test
    public void aPrivateNumberFromTheContactPickerReachesTheListAndOffersToMoveItsMessages() {
        // Made the default SMS app here, so the move of the phone's message is offered below.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        DeviceStore.putContact("Ann", "5551234");
        DeviceStore.putSms("5551234", "hello", System.currentTimeMillis(), 1, true);
        PinboxSettingModel.AddPinbox("1234", "me@example.org", "false", "false", ApplicationState.PRIMARY_PRIVATE_NUMBERS);
        MainActivity main = start(withKey("3").putExtra("pincode", "*1234#"));

        // Inside the box, the action button opens a dialog of sources; t2 is the contacts entry.
        main.findViewById(R.id.fab_activity_action_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.t2).performClick();
        // Started for a result, so the main screen hears back through receiveResult below.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ContactPickerActivity.class.getName(), pick.getComponent().getClassName());

        ActivityController<ContactPickerActivity> picker = Robolectric.buildActivity(ContactPickerActivity.class, pick).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker opens on another tab; the contacts tab is chosen by its label, and idling
        // lets its fragment come up.
        find(picker.get().getWindow().getDecorView(), picker.get().getString(R.string.contact_picker_tab_name_contacts)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView contacts = null;
        for (Fragment tab : picker.get().getSupportFragmentManager().getFragments()) {
            if (tab instanceof ContactPickerAllFragment) {
                contacts = (ListView) tab.getView().findViewById(R.id.listContacts);
            }
        }
        // Selects the first row, the only stored contact.
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
        picker.get().findViewById(R.id.tDoneContact).performClick();
        assertTrue(picker.get().isFinishing());
        // The result comes back cancelled and with no data, yet the number is listed and the move
        // offered, so the main screen learns the choice from what the picker stored, not from the
        // result.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(NumberModel.getAllBlockedNumber(ApplicationState.PRIVATE_NUMBERS).contains("5551234"));
        // PrivateTab.listView is a static field read directly.
        assertEquals(1, PrivateTab.listView.getAdapter().getCount());
        // The latest dialog is the offer to move the phone's message for the new private number.
        Dialog move = ShadowDialog.getLatestDialog();
        assertTrue(move.isShowing());
        assertEquals(main.getString(R.string.main_activity_dailog_move_sms),
                ((TextView) move.findViewById(R.id.tTitle)).getText().toString());
    }
}
