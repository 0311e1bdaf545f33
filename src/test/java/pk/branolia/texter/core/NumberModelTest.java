/*
 * Exercises NumberModel under Robolectric by adding blocked and private numbers and looking them
 * up again in the forms an incoming message or call would carry. It also checks the cap on blocked
 * numbers. The private number needs a pinbox to exist first: its id is passed on insert, and its
 * pincode comes back on look-up.
 */
package pk.branolia.texter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.model.PinboxSettingModel;
import pk.branolia.texter.vo.InboxVo;

@RunWith(RobolectricTestRunner.class)
public class NumberModelTest {

    private final NumberModel numbers = new NumberModel(RuntimeEnvironment.getApplication());

    @Test
    public void blockedAndPrivateNumbersComeBackFromTheirLookUps() {
        // Stored in the spaced, dashed +92 form. The look-ups below use 03001234567 and
        // +923001234567, so the test expects all three forms to reach the same row.
        assertTrue(numbers.AddNumberByManual("+92 300-1234567", "Ali", "", ApplicationState.BLOCKED_NUMBERS, ""));
        PinboxSettingModel.AddPinbox("1234", "me@example.com", "true", "false", ApplicationState.PRIMARY_PRIVATE_NUMBERS);
        // The pinbox is fetched by its *1234# form, and the same string is what the private
        // look-up later returns from getPincode().
        String pinboxId = PinboxSettingModel.getPinboxId("*1234#");
        String privateId = numbers.AddNumberForUnknownContacts("03337654321", "NoName", "", ApplicationState.PRIVATE_NUMBERS,
                pinboxId, 0, "");

        InboxVo blocked = numbers.getBlockedOrPrivateNumberOnMessageReceived("03001234567", "");
        assertEquals(ApplicationState.BLOCKED_NUMBERS, blocked.getNumberType());
        assertEquals(blocked.getNumberId(), numbers.getBlockedNumbersOnReceivedCalls("+923001234567").getNumberId());

        InboxVo secret = numbers.getBlockedOrPrivateNumberOnMessageReceived("+923337654321", "");
        assertEquals(ApplicationState.PRIVATE_NUMBERS, secret.getNumberType());
        assertEquals(privateId, secret.getNumberId());
        assertEquals("*1234#", secret.getPincode());
        assertEquals(privateId, numbers.getNumberId("03337654321", ApplicationState.PRIVATE_NUMBERS,
                ApplicationState.PRIMARY_PRIVATE_NUMBERS));

        // A number that was never stored gives null rather than an empty result.
        assertNull(numbers.getBlockedOrPrivateNumberOnMessageReceived("03009999999", ""));
        assertFalse("a number is kept once per type", numbers.AddNumberByManual("03001234567", "Ali", "",
                ApplicationState.BLOCKED_NUMBERS, ""));
    }

    @Test
    public void unpaidUserCannotPassTheCap() {
        // Fills the blocked type exactly to allowed_blocked_numbers with distinct numbers, and
        // each of them must be accepted.
        for (int i = 0; i < ApplicationState.allowed_blocked_numbers; i++) {
            assertTrue(numbers.AddNumberByManual(String.valueOf(3001000000L + i), "", "", ApplicationState.BLOCKED_NUMBERS, ""));
        }
        assertFalse(numbers.AddNumberByManual("03459999999", "", "", ApplicationState.BLOCKED_NUMBERS, ""));
        // The unknown-contact path reports the same refusal with an empty id instead of false.
        assertEquals("", numbers.AddNumberForUnknownContacts("03459999999", "", "", ApplicationState.BLOCKED_NUMBERS, "",
                0, ""));
        assertEquals(ApplicationState.allowed_blocked_numbers, numbers.getCount(ApplicationState.BLOCKED_NUMBERS));
        // the cap counts per number type: private numbers still go in
        assertTrue(numbers.AddNumberByManual("03459999999", "", "", ApplicationState.PRIVATE_NUMBERS, ""));
    }
}
