/*
 * Walks through the private box as a user would: creating one, logging in, adding numbers from
 * every source, moving SMS in and out of the phone's store, reading, replying, copying, deleting,
 * keeping boxes apart and logging out. Tests drive real screens through the start helper, which
 * records each controller so tearDown can close them in reverse order. Lists are given a fixed
 * layout before rows are looked up, since unlaid lists have no row views. Boxes, numbers and
 * messages are seeded straight into the app's models by privateNumber, and results are read back
 * from those models and from the phone's SMS provider. Background tasks run inline, and idle()
 * drains what they and clicks post to the main looper.
 */
package pk.branolia.texter.privatebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pk.branolia.texter.Views.tapDrawer;
import static pk.branolia.texter.Views.textViews;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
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
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.CallLogActivity;
import pk.branolia.texter.activity.ContactPickerActivity;
import pk.branolia.texter.activity.InboxContactPickerActivity;
import pk.branolia.texter.activity.MainActivity;
import pk.branolia.texter.activity.Messages;
import pk.branolia.texter.devicestore.DeviceStore;
import pk.branolia.texter.devicestore.Sim;
import pk.branolia.texter.fragment.ContactPickerAllFragment;
import pk.branolia.texter.model.LogModel;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.model.PinboxSettingModel;
import pk.branolia.texter.services.ClipboardService;
import pk.branolia.texter.services.SendEmailPinboxEnableService;
import pk.branolia.texter.services.SendSMSServicePrivateInbox;
import pk.branolia.texter.settings.PinboxDetailSettings;
import pk.branolia.texter.settings.PinboxSetting;
import pk.branolia.texter.vo.InboxVo;
import pk.renredor.texter.sms.ps.R;

/** The private box as a new user meets it: the Private Box entry of the main screen's drawer and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class PrivateBoxTest {

    /** Every screen a test starts, closed after it, as leaving the app would. */
    private static final List<ActivityController<?>> started = new ArrayList<>();
    private Application app;
    /**
     * Base time for seeded messages and calls; offsets below it fix their order, e.g. a call at
     * now - 8000 comes before an SMS at now - 7000.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceStore.register();
        // AsyncTask work runs on the calling thread at once; its posted results still need idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The phone's own messaging app is the default SMS app until a test makes it this one.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        ApplicationState.LOGIN_PINBOX_PINCODE = "";
        // The thread screen keeps its selection in statics, which outlive a test's abandoned screen.
        Messages.selectionMode = false;
    }

    @After
    public void tearDown() {
        // Closes the newest screen first, so a screen started from another is gone before the one
        // that started it.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        started.clear();
    }

    // ------------------------------------------------------------------ helpers

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Recorded so tearDown can close the screen even when a test fails before finishing.
        started.add(controller);
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first text view under view whose text starts with text, or null. */
    private static View find(View view, String text) {
        for (TextView t : textViews(view)) {
            // A prefix match, so a row whose text carries more after the name or body still
            // matches.
            if (t.getText().toString().startsWith(text)) {
                return t;
            }
        }
        return null;
    }

    /** The texts shown under view. */
    private static void texts(View view, List<String> out) {
        for (TextView t : textViews(view)) {
            if (t.isShown()) {
                out.add(t.getText().toString());
            }
        }
    }

    /** Starts the main screen and taps the drawer's Private Box entry. */
    private static MainActivity openPrivateBox() {
        MainActivity main = start(MainActivity.class, null);
        tapDrawer(main, main.getString(R.string.main_activity_drawer_private_box_label));
        return main;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static MainActivity logIn(String pin) {
        MainActivity main = openPrivateBox();
        logIn(main, pin);
        return main;
    }

    private static void logIn(MainActivity main, String pin) {
        type(main, R.id.ePincode, pin);
        main.findViewById(R.id.bPincode).performClick();
        idle();
    }

    /** The list laid out on a phone-sized screen, so its rows exist. */
    private static ListView laidOut(ListView list) {
        // Without a measure and layout pass the list has no child views, so getChildCount is 0 and
        // the row helpers would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static ListView list(Activity a, int id) {
        return laidOut((ListView) a.findViewById(id));
    }

    /** Texts of the private box's rows. */
    private static List<String> rows(MainActivity main) {
        List<String> out = new ArrayList<>();
        ListView box = list(main, R.id.lLog);
        // A locked box hides its list, so this gives an empty list rather than rows left over from
        // before.
        if (box.isShown()) {
            texts(box, out);
        }
        return out;
    }

    private static void tapRowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                // The child index is passed as the adapter position, which holds while the list
                // shows its first row at the top, as a fresh layout does.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the box's + button and an entry of its dialog (t1 inbox threads, t2 contacts, t3 call log, t4 by hand). */
    private static void addFrom(MainActivity main, int entry) {
        main.findViewById(R.id.fab_activity_action_button).performClick();
        // The + button opens a dialog of sources; the chosen entry then starts a picker or, for
        // t4, opens another dialog.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        idle();
    }

    private static void menu(Activity a, int item) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** A box, and a private number of it with messages (body, type) stored unread. */
    private String privateNumber(String pin, String number, String name, String... messages) {
        // Looks the box up by its wrapped pin; an empty type means no box has that pin yet.
        String type = PinboxSettingModel.getPinboxType("*" + pin + "#");
        if (type.equals("")) {
            // The first box created is primary, any later one secondary.
            type = PinboxSettingModel.getCount() == 0 ? ApplicationState.PRIMARY_PRIVATE_NUMBERS : ApplicationState.SECONDARY_PRIVATE_NUMBERS;
            PinboxSettingModel.AddPinbox(pin, "me@example.org", "false", "false", type);
        }
        NumberModel nm = new NumberModel(app);
        nm.AddNumberByManual(number, name, "", ApplicationState.PRIVATE_NUMBERS, PinboxSettingModel.getPinboxId("*" + pin + "#"));
        String id = nm.getNumberId(number, ApplicationState.PRIVATE_NUMBERS, type);
        for (int i = 0; i < messages.length; i += 2) {
            // Arguments come in body/type pairs, so i steps by 2; the time now - 10000 + i keeps
            // their order, e.g. two messages get now - 10000 and now - 9998, and the trailing "0"
            // stores each unread.
            new LogModel(app).AddLog(id, messages[i], String.valueOf(now - 10000 + i), messages[i + 1], "sms", "0");
        }
        return id;
    }

    private List<String> log(String numberId) {
        List<String> out = new ArrayList<>();
        for (InboxVo vo : new LogModel(app).getAllSms(ApplicationState.PRIVATE_NUMBERS, numberId)) {
            // Each entry reads body:type, so a test sees both content and state.
            out.add(vo.getMessageContent() + ":" + vo.getType());
        }
        return out;
    }

    /** The phone's SMS bodies (address:body). */
    private List<String> phoneSms() {
        List<String> out = new ArrayList<>();
        // Sorted by date, oldest first.
        Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), new String[]{"address", "body"}, null, null, "date");
        while (c.moveToNext()) {
            out.add(c.getString(0) + ":" + c.getString(1));
        }
        c.close();
        return out;
    }

    private Messages openThread(MainActivity main, String rowText) {
        tapRowWith(list(main, R.id.lLog), rowText);
        // Tapping the row only starts the thread screen; it is built here from that intent.
        return start(Messages.class, shadowOf(main).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void createABoxWithAFourDigitPinAndAnEmail() {
        MainActivity main = openPrivateBox();
        // A locked box shows the pin entry first.
        assertEquals(View.VISIBLE, main.findViewById(R.id.pincodeLayout).getVisibility());
        main.findViewById(R.id.tCreatePincode).performClick();
        PinboxSetting form = start(PinboxSetting.class, shadowOf(main).getNextStartedActivity());

        type(form, R.id.eEnterPin, "123");
        type(form, R.id.eReEnterPin, "123");
        type(form, R.id.eEmail, "me@example.org");
        type(form, R.id.reEmail, "me@example.org");
        ((CheckBox) form.findViewById(R.id.cConfirm)).setChecked(true);
        form.findViewById(R.id.bResetPincode).performClick();
        // A three-digit pin is refused with the digit-count error.
        assertEquals(form.getString(R.string.settings_pinbox_txt_must_contain_3_digits), text(form, R.id.tInvalidPin));

        type(form, R.id.eEnterPin, "1234");
        type(form, R.id.eReEnterPin, "1234");
        type(form, R.id.eEmail, "me@example");
        type(form, R.id.reEmail, "me@example");
        form.findViewById(R.id.bResetPincode).performClick();
        // This address is refused, and no box is stored while any field is invalid.
        assertEquals(form.getString(R.string.settings_pinbox_txt_mail_invalid), text(form, R.id.tInvalidEmail));
        assertEquals(0, PinboxSettingModel.getCount());

        type(form, R.id.eEmail, "me@example.org");
        type(form, R.id.reEmail, "me@example.org");
        // Cleared first, so the next started service is the one this click starts.
        shadowOf(app).clearStartedServices();
        form.findViewById(R.id.bResetPincode).performClick();
        // The first box is primary, and its pin is stored wrapped.
        assertEquals(ApplicationState.PRIMARY_PRIVATE_NUMBERS, PinboxSettingModel.getPinboxType("*1234#"));
        Intent mail = shadowOf(app).getNextStartedService();
        assertEquals(SendEmailPinboxEnableService.class.getName(), mail.getComponent().getClassName());
        // The mail service is handed the bare pin and the address.
        assertEquals("1234", mail.getStringExtra("pin"));
        assertEquals("me@example.org", mail.getStringExtra("pinEmail"));
        // Once created, the box's details screen opens.
        assertEquals(PinboxDetailSettings.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInWithThePin() {
        privateNumber("1234", "5550001", "Ann", "hello", "1");
        MainActivity main = openPrivateBox();

        logIn(main, "9999");
        assertEquals(View.VISIBLE, main.findViewById(R.id.tInvalidPin).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pincodeLayout).getVisibility());
        // A wrong pin leaves the login empty and keeps the pin entry on screen.
        assertEquals("", ApplicationState.LOGIN_PINBOX_PINCODE);

        logIn(main, "1234");
        assertEquals("*1234#", ApplicationState.LOGIN_PINBOX_PINCODE);
        // A right pin stores the wrapped login and hides the pin entry, showing the box's rows.
        assertEquals(View.GONE, main.findViewById(R.id.pincodeLayout).getVisibility());
        assertTrue(rows(main).contains("Ann"));
        assertTrue(rows(main).contains("hello"));
    }

    @Test
    public void addPrivateNumbersFromContactsCallLogInboxThreadsAndByHand() {
        PinboxSettingModel.AddPinbox("1234", "me@example.org", "false", "false", ApplicationState.PRIMARY_PRIVATE_NUMBERS);
        DeviceStore.putContact("Ann", "5550001");
        DeviceStore.putCall("5550002", null, 1, now - 8000);
        DeviceStore.putSms("5550003", "from a thread", now - 6000, 1, false);
        MainActivity main = logIn("1234");

        addFrom(main, R.id.t2);
        ContactPickerActivity contacts = start(ContactPickerActivity.class, shadowOf(main).getNextStartedActivity());
        ((ViewPager) contacts.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        for (Fragment f : contacts.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactPickerAllFragment) {
                tapRowWith(laidOut((ListView) f.getView().findViewById(R.id.listContacts)), "Ann");
            }
        }
        contacts.findViewById(R.id.tDoneContact).performClick();
        idle();

        addFrom(main, R.id.t3);
        CallLogActivity calls = start(CallLogActivity.class, shadowOf(main).getNextStartedActivity());
        // Clicking a call-log row selects it; the add menu item then stores the number and closes
        // the picker.
        rowWith(list(calls, R.id.list), "5550002").performClick();
        menu(calls, R.id.action_add);

        addFrom(main, R.id.t1);
        InboxContactPickerActivity threads = start(InboxContactPickerActivity.class, shadowOf(main).getNextStartedActivity());
        // A thread row is tapped the same way, then added from the menu.
        tapRowWith(list(threads, R.id.messageList), "5550003");
        menu(threads, R.id.action_add);

        addFrom(main, R.id.t4);
        // The by-hand entry opens a dialog on the main screen, not another activity.
        Dialog byHand = ShadowDialog.getLatestDialog();
        ((EditText) byHand.findViewById(R.id.dailog_apn_et)).setText("5550004");
        byHand.findViewById(R.id.dialogApnButtonOK).performClick();
        idle();

        assertTrue(contacts.isFinishing() && calls.isFinishing() && threads.isFinishing());
        List<String> rows = rows(main);
        for (String number : new String[]{"Ann", "5550002", "5550003", "5550004"}) {
            assertTrue(number + " in " + rows, rows.contains(number));
        }
        // Not the default SMS app: nothing is taken from the phone's store.
        assertEquals(1, phoneSms().size());
    }

    @Test
    public void moveTheNumbersSmsFromThePhonesInboxIntoTheBox() {
        // As the default SMS app, the box may take messages out of the phone's store.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        PinboxSettingModel.AddPinbox("1234", "me@example.org", "false", "false", ApplicationState.PRIMARY_PRIVATE_NUMBERS);
        DeviceStore.putSms("5550004", "typed one", now - 5000, 1, true);
        DeviceStore.putSms("5550004", "my answer", now - 4000, 2, true);
        DeviceStore.putCall("5550002", null, 1, now - 8000);
        DeviceStore.putSms("5550002", "from a caller", now - 7000, 1, false);
        DeviceStore.putSms("5550003", "stays", now - 6000, 1, false);
        MainActivity main = logIn("1234");

        addFrom(main, R.id.t4);
        Dialog byHand = ShadowDialog.getLatestDialog();
        ((EditText) byHand.findViewById(R.id.dailog_apn_et)).setText("5550004");
        byHand.findViewById(R.id.dialogApnButtonOK).performClick();
        idle();
        // After a number is added, a dialog offers to move its phone messages; OK moves both, and
        // the toast begins with the count, 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.tOk).performClick();
        idle();
        assertEquals("2" + main.getString(R.string.private_inbox_toast_msg_moved), ShadowToast.getTextOfLatestToast());

        // From a picker, the main screen offers the move when the picker returns.
        addFrom(main, R.id.t3);
        Intent pick = shadowOf(main).getNextStartedActivity();
        CallLogActivity calls = start(CallLogActivity.class, pick);
        rowWith(list(calls, R.id.list), "5550002").performClick();
        menu(calls, R.id.action_add);
        // The picker's result comes back cancelled, yet the move is still offered for the number
        // it stored.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tOk).performClick();
        idle();

        // Only the unrelated number's message stays on the phone.
        assertEquals(List.of("5550003:stays"), phoneSms());
        NumberModel nm = new NumberModel(app);
        // Moved messages keep their SMS type: 1 for received, 2 for sent.
        assertEquals(List.of("typed one:1", "my answer:2"), log(nm.getNumberId("5550004", ApplicationState.PRIVATE_NUMBERS, ApplicationState.PRIMARY_PRIVATE_NUMBERS)));
        assertEquals(List.of("from a caller:1"), log(nm.getNumberId("5550002", ApplicationState.PRIVATE_NUMBERS, ApplicationState.PRIMARY_PRIVATE_NUMBERS)));
        assertTrue(rows(main).containsAll(List.of("my answer", "from a caller")));
    }

    @Test
    public void openAPrivateThreadReadItAndReply() throws Exception {
        Sim.insert(app);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        String id = privateNumber("1234", "5550001", "Ann", "first", "1", "second", "1");
        MainActivity main = logIn("1234");

        Messages thread = openThread(main, "Ann");
        List<String> shown = new ArrayList<>();
        texts(list(thread, R.id.listMessage), shown);
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("first")) && shown.stream().anyMatch(t -> t.startsWith("second")));
        // Opening the thread marks its messages read, leaving no unread ids.
        assertEquals(List.of(), new LogModel(app).getAllUnreadIdsPrimary(ApplicationState.PRIVATE_NUMBERS));

        type(thread, R.id.eSendMessage, "my reply");
        shadowOf(app).clearStartedServices();
        thread.findViewById(R.id.iSendMessage).performClick();
        idle();
        // The reply is logged at once as the third entry with type 6, before any send result.
        assertEquals("my reply:6", log(id).get(2));
        // The send service is only queued by the click; it runs here by hand so SmsManager records
        // the message.
        Robolectric.buildService(SendSMSServicePrivateInbox.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("5550001", sent.getDestinationAddress());
        assertEquals(List.of("my reply"), sent.getParts());

        // Firing the sent intent with RESULT_OK reports success, which turns the reply's type into
        // 2 and adds it to the open thread's list.
        sent.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        idle();
        assertEquals(List.of("first:1", "second:1", "my reply:2"), log(id));
        assertEquals(3, list(thread, R.id.listMessage).getCount());
    }

    @Test
    public void copyAMessageToTheClipboard() {
        privateNumber("1234", "5550001", "Ann", "first", "1", "copy me", "1");
        Messages thread = openThread(logIn("1234"), "Ann");

        // A long click selects the message and brings up the copy action.
        rowWith(list(thread, R.id.listMessage), "copy me").performLongClick();
        shadowOf(app).clearStartedServices();
        menu(thread, R.id.action_copy);
        // The copy goes through a service, which is run here by hand.
        Robolectric.buildService(ClipboardService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deleteMessages() {
        String id = privateNumber("1234", "5550001", "Ann", "one", "1", "two", "1", "three", "2", "four", "1");
        Messages thread = openThread(logIn("1234"), "Ann");

        // A long click and the single-delete action remove only that message.
        rowWith(list(thread, R.id.listMessage), "one").performLongClick();
        menu(thread, R.id.Single_delete);
        ListView messages = list(thread, R.id.listMessage);
        // A long click starts selection and a plain click adds the next row; multi delete then
        // removes both.
        rowWith(messages, "two").performLongClick();
        rowWith(list(thread, R.id.listMessage), "three").performClick();
        menu(thread, R.id.Multi_delete_sms);

        assertEquals(List.of("four:1"), log(id));
        // The open thread's list follows the store, leaving one row.
        assertEquals(1, list(thread, R.id.listMessage).getCount());
    }

    @Test
    public void moveANumberBackWithItsMessagesToTheInbox() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        String id = privateNumber("1234", "5550001", "Ann", "hers", "1", "mine", "2");
        privateNumber("1234", "5550002", "Bob", "stays private", "1");
        MainActivity main = logIn("1234");

        rowWith(list(main, R.id.lLog), "Ann").performLongClick();
        menu(main, R.id.delete_private_log);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((CheckBox) confirm.findViewById(R.id.checkBox)).setChecked(true);
        confirm.findViewById(R.id.tOk).performClick();
        idle();

        assertEquals(List.of("5550001:hers", "5550001:mine"), phoneSms());
        assertEquals(List.of(), log(id));
        assertEquals("", new NumberModel(app).getNumberId("5550001", ApplicationState.PRIVATE_NUMBERS, ApplicationState.PRIMARY_PRIVATE_NUMBERS));
        // The other private number stays in the box.
        assertTrue(rows(main).contains("Bob"));
        assertTrue(!rows(main).contains("Ann"));
    }

    @Test
    public void aSecondBoxSeesOnlyItsOwnNumbers() {
        privateNumber("1234", "5550001", "Ann", "hers", "1");
        // A second pin makes a secondary box, since one box already exists.
        privateNumber("5678", "5550009", "Zed", "his", "1");

        // Logged in to the second box, only that box's numbers are listed.
        List<String> rows = rows(logIn("5678"));

        assertTrue(rows.contains("Zed"));
        assertTrue(!rows.contains("Ann"));
    }

    @Test
    public void logOut() {
        privateNumber("1234", "5550001", "Ann", "hers", "1");
        MainActivity main = logIn("1234");

        // Logging out clears the login and returns to the Inbox section.
        menu(main, R.id.log_out_pinbox);
        assertEquals("", ApplicationState.LOGIN_PINBOX_PINCODE);
        assertEquals(main.getString(R.string.main_activity_txt_section_name_inbox), main.getCurrentSection().getTitle());

        // Reopening asks for the pin again, and the hidden list gives no rows.
        tapDrawer(main, main.getString(R.string.main_activity_drawer_private_box_label));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pincodeLayout).getVisibility());
        assertEquals(List.of(), rows(main));
    }
}
