package pk.branolia.texter.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;

import java.time.Duration;

import pk.branolia.texter.activity.ComposeThreadsActivity;
import pk.branolia.texter.devicestore.DeviceStore;
import pk.branolia.texter.devicestore.Sim;
import pk.branolia.texter.fragment.ConversationFragment;
import pk.branolia.texter.model.FrequentContactModel;
import pk.branolia.texter.services.SendSMSService;
import pk.branolia.texter.tabs.pageradapter.ThreadSMSPagerAdapter;
import pk.renredor.texter.sms.ps.R;

/**
 * The thread screen in compose mode, as the inbox's new-message button starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceStore.register();
        Sim.insert(app);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // AsyncTasks run on the calling thread, so their results are in place by the next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The pages keep their contact lists in these statics; each test starts without them.
        ConversationFragment.AllPeopleContacts = null;
        ConversationFragment.FrequentPeople = null;
    }

    /**
     * Alternates advancing the paused main looper by 100 ms with a 20 ms real sleep, ten times, so
     * delayed posts and work posted back from other threads run before the assertions.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private ActivityController<ComposeThreadsActivity> compose() throws Exception {
        Intent intent = new Intent(app, ComposeThreadsActivity.class)
                .putExtra("name", "").putExtra("number", "").putExtra("contactID", "").putExtra("thread_id", "")
                .putExtra("flagComposeMessages", true);
        ActivityController<ComposeThreadsActivity> controller = Robolectric.buildActivity(ComposeThreadsActivity.class, intent).setup();
        idle();
        return controller;
    }

    // Taps the first row of a page (0 frequent, 2 contacts).
    private static void pick(ComposeThreadsActivity activity, int page) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The idle after switching pages lets the page be shown, so its view exists for
        // findViewById below.
        pager.setCurrentItem(page);
        idle();
        Fragment fragment = ((ThreadSMSPagerAdapter) pager.getAdapter()).getItem(page);
        ListView list = (ListView) fragment.getView().findViewById(R.id.listContacts);
        // Robolectric does not lay out the list, so its rows are created before the first child
        // can be clicked.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
    }

    private Cursor sms(String where, String... args) {
        return app.getContentResolver().query(Uri.parse("content://sms"), null, where, args, null);
    }

    // Runs the started SendSMSService; gives what went to SmsManager.
    private ShadowSmsManager.TextMultipartParams runSend() {
        // getNextStartedService takes the oldest queued start, so each call consumes the next
        // recipient's send in order.
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals(SendSMSService.class.getName(), send.getComponent().getClassName());
        // Robolectric records the start without running the service. Building it and calling
        // startCommand runs its onStartCommand once, with start id 1.
        Robolectric.buildService(SendSMSService.class, send).create().startCommand(0, 1);
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    @Test
    public void newMessageToAContactAndAFrequentContactIsSent() throws Exception {
        DeviceStore.putContact("Alice", "5550001");
        new FrequentContactModel(app).AddContact("Bob", "5550003", "", String.valueOf(System.currentTimeMillis()));
        ComposeThreadsActivity activity = compose().get();

        pick(activity, 2);
        pick(activity, 0);
        // One recipient from each page: the contact Alice and the frequent entry Bob.
        assertEquals(2, ComposeThreadsActivity.completionView.getObjects().size());
        ComposeThreadsActivity.eWriteSMStoSend.setText("Dinner at 8");
        activity.findViewById(R.id.iSendMessage).performClick();
        idle();

        // There is one send per recipient. Firing each sent intent with RESULT_OK reports success
        // back to the app, after which two sent rows (type 2) are expected.
        for (int i = 0; i < 2; i++) {
            ShadowSmsManager.TextMultipartParams sent = runSend();
            assertEquals("Dinner at 8", sent.getParts().get(0));
            sent.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
            idle();
        }
        Cursor c = sms("body = ? and type = 2", "Dinner at 8");
        assertEquals(2, c.getCount());
        c.close();
        ListView messages = (ListView) activity.findViewById(R.id.listMessage);
        assertEquals(2, messages.getAdapter().getCount());
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        DeviceStore.putContact("Alice", "5550001");
        ComposeThreadsActivity activity = compose().get();
        pick(activity, 2);
        activity.findViewById(R.id.iSendMessage).performClick();
        idle();

        // No service was started and the sms table stays empty, so nothing was stored either, not
        // even a draft.
        assertNull(shadowOf(app).getNextStartedService());
        Cursor c = sms(null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void leavingWithTextKeepsADraft() throws Exception {
        DeviceStore.putContact("Alice", "5550001");
        ActivityController<ComposeThreadsActivity> controller = compose();
        pick(controller.get(), 2);
        ComposeThreadsActivity.eWriteSMStoSend.setText("Half a thought");
        // Tearing the activity down with text in the field is what stores the draft; type 3 is a
        // draft, as DeviceStore.putSms lists.
        controller.pause().stop().destroy();

        Cursor c = sms("type = 3");
        assertTrue(c.moveToFirst());
        assertEquals("Half a thought", c.getString(c.getColumnIndex("body")));
        assertEquals("5550001", c.getString(c.getColumnIndex("address")));
        String thread = c.getString(c.getColumnIndex("thread_id"));
        c.close();

        // Reopening in thread mode with the draft's number and thread id brings the draft text
        // back into the field.
        Intent reopen = new Intent(app, ComposeThreadsActivity.class)
                .putExtra("number", "5550001").putExtra("thread_id", thread).putExtra("flagComposeMessages", false);
        Robolectric.buildActivity(ComposeThreadsActivity.class, reopen).setup();
        assertEquals("Half a thought", ComposeThreadsActivity.eWriteSMStoSend.getText().toString());
    }
}
