/*
 * Checks both ways of replacing a private box's pin: changing it from the box's settings with the
 * old pin, and recovering it by mail when it is forgotten. Each test stores one primary box and
 * points the app's mailer at a local loopback server, so the mail is read back from what that
 * server received. The mail goes out through a separate service. The first test runs it by hand
 * from its started intent, while the second confirms a dialog and drains the main looper. Pins are
 * stored and compared wrapped in an asterisk and a hash, while the mail carries the bare digits.
 */
package pk.branolia.texter.privatebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import loopback.MailerServer;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.model.PinboxSettingModel;
import pk.branolia.texter.services.SendEmailPinboxEnableService;
import pk.branolia.texter.settings.PinboxDetailSettings;
import pk.branolia.texter.settings.PinboxReset;
import pk.renredor.texter.sms.ps.R;

@RunWith(RobolectricTestRunner.class)
public class PinboxResetTest {

    private MailerServer mailer;

    @Before
    public void setUp() throws Exception {
        mailer = new MailerServer();
        // The app reads the mailer address from this preference, so its posts reach the local
        // server.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefsMailerUrl", mailer.getUrl()).commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PinboxSettingModel.AddPinbox("1234", "me@example.org", "false", "false", ApplicationState.PRIMARY_PRIVATE_NUMBERS);
        // Starts logged out; the first test logs in by setting it.
        ApplicationState.LOGIN_PINBOX_PINCODE = "";
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so it is stopped after every one.
        mailer.stop();
    }

    @Test
    public void changePinFromTheBoxSettingsAndMailIt() throws Exception {
        // Logged in to the box before its settings screen opens.
        ApplicationState.LOGIN_PINBOX_PINCODE = "*1234#";
        PinboxDetailSettings details = Robolectric.setupActivity(PinboxDetailSettings.class);
        details.findViewById(R.id.rPinboxReset).performClick();
        Intent open = shadowOf(details).getNextStartedActivity();
        // The reset screen is built from the intent the settings row started.
        PinboxReset reset = Robolectric.buildActivity(PinboxReset.class, open).setup().get();

        ((EditText) reset.findViewById(R.id.eOldPin)).setText("1111");
        ((EditText) reset.findViewById(R.id.eEnterPin)).setText("5678");
        ((EditText) reset.findViewById(R.id.eReEnterPin)).setText("5678");
        // A wrong old pin shows an error and leaves the stored pin as it was, as the next
        // assertion checks.
        reset.findViewById(R.id.bResetPincode).performClick();
        assertEquals(reset.getString(R.string.settings_pinbox_reset_old_pin_incorrect),
                ((TextView) reset.findViewById(R.id.tInvalidOldPin)).getText().toString());
        assertTrue(PinboxSettingModel.isValidPincode("*1234#"));

        ((EditText) reset.findViewById(R.id.eOldPin)).setText("1234");
        ((CheckBox) reset.findViewById(R.id.cEmailReset)).setChecked(true);
        // With the correct old pin and mail ticked, the change is stored and the mail service is
        // started.
        reset.findViewById(R.id.bResetPincode).performClick();
        assertTrue(PinboxSettingModel.isValidPincode("*5678#"));
        assertFalse(PinboxSettingModel.isValidPincode("*1234#"));
        // The login follows the new pin, so the user stays logged in.
        assertEquals("*5678#", ApplicationState.LOGIN_PINBOX_PINCODE);

        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SendEmailPinboxEnableService.class.getName(), mail.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the post has reached the
        // local server before the checks below.
        Robolectric.buildIntentService(SendEmailPinboxEnableService.class, mail).create().handleIntent();
        // The mailed fields sit under "emaildata", with the bare pin and a type telling change
        // from recovery.
        JSONObject sent = mailer.getReceived().get(0).getJSONObject("emaildata");
        assertEquals("me@example.org", sent.getString("email"));
        assertEquals("5678", sent.getString("pincode"));
        assertEquals("pin_change", sent.getString("email_type"));
    }

    @Test
    public void forgotPinMailsANewPinAndSetsIt() throws Exception {
        // Opened with no intent and logged out, the screen works as forgot-pin recovery keyed on
        // the box's mail address.
        PinboxReset reset = Robolectric.buildActivity(PinboxReset.class).setup().get();
        ((EditText) reset.findViewById(R.id.eEmail)).setText("other@example.org");
        reset.findViewById(R.id.bResetPincode).performClick();
        // An address that is not the box's is refused with an error.
        assertEquals(reset.getString(R.string.settings_pinbox_reset_incorrect_mail),
                ((TextView) reset.findViewById(R.id.tInvalidEmail)).getText().toString());

        ((EditText) reset.findViewById(R.id.eEmail)).setText("me@example.org");
        reset.findViewById(R.id.bResetPincode).performClick();
        // Confirming the dialog mails a new pin and sets it; idling runs the work it queued.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject sent = mailer.getReceived().get(0).getJSONObject("emaildata");
        assertEquals("me@example.org", sent.getString("email"));
        assertEquals("pin_recovery", sent.getString("email_type"));
        // The new pin is known only from the mail, so it is wrapped the way stored pins are before
        // checking it.
        String newPin = "*" + sent.getString("pincode") + "#";
        assertTrue(PinboxSettingModel.isValidPincode(newPin));
        assertFalse(PinboxSettingModel.isValidPincode("*1234#"));
        assertTrue(reset.isFinishing());
    }
}
