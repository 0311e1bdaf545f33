/*
 * Checks the state the test application starts in: Robolectric's application is ApplicationState,
 * its shared _db is at schema version 4 and holds the ten named tables. checkSettings reloads the
 * flags from stored settings, so setting isPaid to true by hand does not survive the reload on a
 * fresh install, and the pin stays off.
 */
package pk.branolia.texter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pk.branolia.texter.activity.ApplicationState;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStateTest {

    @Test
    public void appStartsOnTheBundledDatabaseUnpaid() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationState);
        assertEquals(4, ApplicationState._db.getVersion());
        Cursor tables = ApplicationState._db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN "
                + "('settings','pinbox_settings','blocked_numbers','sms_log','s_messages','s_message_contacts',"
                + "'s_message_sent','frequent_contacts','people_setting','backup')", null);
        // All ten names must be present; the IN list keeps any other tables from counting.
        assertEquals(10, tables.getCount());
        tables.close();

        ApplicationState.isPaid = true;
        ApplicationState.checkSettings();
        assertFalse(ApplicationState.isPaid);
        assertFalse(ApplicationState.isPinEnabled);
    }
}
