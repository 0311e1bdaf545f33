/*
 * Robolectric tests check that a ringing call from a number on the blocked list is ended through
 * TelecomManager and counted against that number, while other calls go through. setUp first stores
 * one blocked number. It then sends a phone-state broadcast to PhoneCallReceiver so the receiver
 * sets up its listener. Last, it takes the shadow TelephonyManager, whose setCallState the tests
 * use to drive calls. The EndedCalls shadow replaces endCall and counts the calls ended in a
 * static field that setUp resets.
 */
package pk.branolia.texter.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.vo.InboxVo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCallBlockingTest.EndedCalls.class)
public class PhoneCallBlockingTest {

    /** Robolectric's TelecomManager, counting the calls the app ends. */
    @Implements(TelecomManager.class)
    public static class EndedCalls extends ShadowTelecomManager {
        /**
         * Static so that the shadow instance Robolectric creates and the test read the same count;
         * setUp zeroes it so each test sees only its own calls.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private ShadowTelephonyManager phone;

    @Before
    public void setUp() {
        EndedCalls.ended = 0;
        // The receiver keeps its listener in this static field; clearing it before the broadcast
        // below keeps a listener from an earlier test from carrying over.
        PhoneCallReceiver.phoneStateListener = null;
        new NumberModel(app).AddNumberByManual("03001234567", "", "", ApplicationState.BLOCKED_NUMBERS, "");
        new PhoneCallReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    private int blockedCalls() {
        List<InboxVo> rows = new NumberModel(app).getAllBlockedNumbersWithCount(ApplicationState.BLOCKED_NUMBERS, "");
        // The list holds only the number stored in setUp, so row 0 is that number; its call count
        // comes back as a string.
        return Integer.parseInt(rows.get(0).getCallCount());
    }

    @Test
    public void ringingCallFromABlockedNumberIsEndedAndCounted() {
        // The ringing number carries the +92 prefix while the stored one starts with 0, so this
        // test expects the two forms to match.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "+923001234567");

        assertEquals(1, EndedCalls.ended);
        assertEquals(1, blockedCalls());
        assertEquals("call", new NumberModel(app).getAllBlockedNumbersWithCount(ApplicationState.BLOCKED_NUMBERS, "")
                .get(0).getLogType());
    }

    @Test
    public void otherCallsAndCallsWithBlockingOffRing() {
        // Three cases, none of which may end or count a call: an unlisted number ringing, the
        // blocked number going off-hook rather than ringing, and the blocked number ringing after
        // the blocking preference is turned off.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "03009999999");
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "03001234567");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefsBlockCallFromBlockedNumbers", false).commit();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "03001234567");

        assertEquals(0, EndedCalls.ended);
        assertEquals(0, blockedCalls());
    }
}
