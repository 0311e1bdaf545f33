/*
 * Covers three helpers in Common. Number matching must ignore format differences but still tell
 * senders apart. Timestamps are shown as a time today, "Yesterday", or a full date. Each thread
 * gets a colour that is created and stored on first request.
 */
package pk.branolia.texter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.model.PeopleSettingModel;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void numbersMatchAcrossFormatsButNotAcrossSenders() {
        // A +92 prefix, spaces, dashes and letter case do not block a match, but 8000 and 18000
        // differ even though one ends with the other; a null number never matches.
        assertTrue(Common.doesNumbersMatch("+92 300 1234567", "03001234567"));
        assertTrue(Common.doesNumbersMatch("0300-1234567", "03001234567"));
        assertTrue(Common.doesNumbersMatch("TELENOR", "telenor"));
        assertFalse(Common.doesNumbersMatch("03001234567", "03001234568"));
        assertFalse(Common.doesNumbersMatch("8000", "18000"));
        assertFalse(Common.doesNumbersMatch("TELENOR", "JAZZ"));
        assertFalse(Common.doesNumbersMatch(null, "03001234567"));
    }

    @Test
    public void dayTextIsTheTimeTodayYesterdayOrTheDate() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 9);
        today.set(Calendar.MINUTE, 5);
        // Today's time prints as "9:05 AM" in the test's default locale.
        assertEquals("9:05 AM", Common.checkDayString(String.valueOf(today.getTimeInMillis()), 0, context));

        Calendar old = Calendar.getInstance();
        old.set(2001, Calendar.MARCH, 5, 12, 0);
        assertEquals("Mon, 5 Mar 2001", Common.checkDayString(String.valueOf(old.getTimeInMillis()), 0, context));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Skips the yesterday check on the first day of a year, when yesterday falls in the
        // previous year.
        assumeTrue(yesterday.get(Calendar.YEAR) == today.get(Calendar.YEAR));
        assertEquals("Yesterday", Common.checkDayString(String.valueOf(yesterday.getTimeInMillis()), 0, context));
    }

    @Test
    public void threadColourComesFromItsSettingRowMadeOnFirstUse() {
        // Thread "42" has no setting row until getThemeColor creates one. The colour comes from
        // threadColorsArray, the same value returns on the next call, and thread "43" gets a
        // different colour.
        assertNull(PeopleSettingModel.getThreadSettings("42"));
        int colour = Common.getThemeColor(null, null, "42", context);
        assertNotNull(PeopleSettingModel.getThreadSettings("42"));
        assertTrue(ApplicationState.threadColorsArray.contains(colour));
        assertEquals(colour, Common.getThemeColor(null, null, "42", context));
        assertTrue(colour != Common.getThemeColor(null, null, "43", context));
    }
}
