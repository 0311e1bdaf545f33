/*
 * Checks ThreadsLib.getOrCreateThreadId against the device store. It gives -1 while no provider is
 * registered, then one stable id per single address and a separate id for a set of addresses. An
 * SMS inserted through the store lands in the thread already made for its address.
 */
package pk.branolia.texter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import pk.branolia.texter.devicestore.DeviceStore;
import pk.branolia.texter.library.ThreadsLib;

@RunWith(RobolectricTestRunner.class)
public class ThreadsLibTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachAddressOrSetHasOneThread() {
        // Must run before register(), because once the providers exist the -1 case cannot be
        // reached in this test.
        assertEquals("no threads store", -1, ThreadsLib.getOrCreateThreadId(context, "03001234567"));

        DeviceStore.register();
        long ali = ThreadsLib.getOrCreateThreadId(context, "03001234567");
        assertTrue(ali > 0);
        assertEquals(ali, ThreadsLib.getOrCreateThreadId(context, "03001234567"));
        long sara = ThreadsLib.getOrCreateThreadId(context, "03337654321");
        assertNotEquals(ali, sara);
        // The set of both numbers counts as its own recipient group, so its id differs from either
        // single thread.
        long both = ThreadsLib.getOrCreateThreadId(context, new HashSet<String>(Arrays.asList("03001234567", "03337654321")));
        assertNotEquals(ali, both);
        assertNotEquals(sara, both);

        Uri sms = DeviceStore.putSms("03001234567", "hello", System.currentTimeMillis(), 1, false);
        Cursor cursor = context.getContentResolver().query(sms, new String[] { "thread_id" }, null, null, null);
        cursor.moveToFirst();
        assertEquals(ali, cursor.getLong(0));
        cursor.close();
    }
}
