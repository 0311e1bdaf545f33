/*
 * Drives the purchase prompt and incoming push messages through Robolectric and checks what the
 * user would see. The first test goes from the settings screen's purchase row into the purchase
 * dialog. It checks that confirming only records that a purchase was started, leaving both the
 * in-memory and the stored paid flag unset. The second sends one push broadcast twice: plain, it
 * must post a notification; with the popup kind added, it must start the startup dialog showing
 * the same title and text.
 */
package pk.branolia.texter.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.MainActivity;
import pk.branolia.texter.devicestore.DeviceStore;
import pk.branolia.texter.model.SettingModel;
import pk.branolia.texter.settings.MainSettings;
import pk.renredor.texter.sms.ps.R;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAndPushTest {

    @Test
    public void purchaseIsDeclinedAndTheAppStaysUnpaid() {
        DeviceStore.register();
        Robolectric.setupActivity(MainActivity.class);
        // The main screen is set up first, then the settings screen whose purchase row is tapped.
        MainSettings settings = Robolectric.setupActivity(MainSettings.class);
        // The purchase dialog is a separate activity, so the click only records its intent; the
        // dialog is built from that intent below.
        settings.findViewById(R.id.rPurshaseApp).performClick();
        AlertDialogPurchaseActivity purchase = Robolectric.buildActivity(AlertDialogPurchaseActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(purchase.getString(R.string.lib_alert_dailog_purchase_add_free),
                ((TextView) purchase.findViewById(R.id.tText)).getText().toString());

        // Confirming marks the purchase as started in preferences and closes the dialog, but
        // grants nothing: both paid checks below stay false.
        purchase.findViewById(R.id.tOk).performClick();
        assertTrue(ApplicationState.getPrefs.getBoolean("startAppPurchase", false));
        assertTrue(purchase.isFinishing());
        assertFalse(ApplicationState.isPaid);
        assertFalse("true".equals(new SettingModel(purchase).getSettings().getPaid()));
    }

    @Test
    public void pushMessageNotifiesAndItsPopupKindOpensTheDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // The message holds a literal backslash followed by n, not a newline; the assertions show
        // the app turns it into a line break.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("action", "message").putExtra("message", "New themes\\nare here").putExtra("title", "News");
        app.sendBroadcast(push);
        // Broadcast delivery is queued on the main looper, so it must be drained before the
        // notification exists.
        shadowOf(Looper.getMainLooper()).idle();
        // The push notification is looked up under id 3.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(3);
        assertEquals("News", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New themes" + System.lineSeparator() + "are here", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // putExtra changes the same intent, so this second broadcast carries the first one's title
        // and message plus the popup kind.
        app.sendBroadcast(push.putExtra("ad_type", "popup"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent popup = shadowOf(app).getNextStartedActivity();
        StartupDailog dialog = Robolectric.buildActivity(StartupDailog.class, popup).setup().get();
        assertEquals("News", ((TextView) dialog.findViewById(R.id.tTitle)).getText().toString());
        assertEquals("New themes" + System.lineSeparator() + "are here",
                ((TextView) dialog.findViewById(R.id.tText)).getText().toString());
        TextView button = (TextView) dialog.findViewById(R.id.tOk);
        assertEquals("OK", button.getText().toString());
        button.performClick();
        assertTrue(dialog.isFinishing());
    }
}
