/*
 * Seeds the phone's providers for tests. register() installs one DeviceStoreProvider under all its
 * authorities, and the put methods then write SMS, contact and call-log rows through the
 * application's ordinary ContentResolver. Each put returns the new row's uri, and the puts only
 * work after register() has run in the same test.
 */
package pk.branolia.texter.devicestore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Registers the device-store stand-in (stubs/, DeviceStoreProvider) for the phone's sms, mms,
 * mms-sms, call_log and contacts authorities, and puts data into it through plain provider
 * inserts. Call register() once per test (Robolectric starts each test with no providers).
 */
public final class DeviceStore {

    private DeviceStore() {
    }

    public static DeviceStoreProvider register() {
        // Robolectric creates the provider, runs its onCreate and binds it under
        // DeviceStoreProvider.AUTHORITIES. The instance is returned so a test can reach it
        // directly.
        return Robolectric.setupContentProvider(DeviceStoreProvider.class, DeviceStoreProvider.AUTHORITIES);
    }

    /** An SMS from or to address; type 1 inbox, 2 sent, 3 draft, 5 failed. Its thread follows the address. */
    public static Uri putSms(String address, String body, long date, int type, boolean read) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("type", type);
        // The read flag is stored as 1 or 0, the integer form the sms table uses.
        values.put("read", read ? 1 : 0);
        // No thread_id is given, so the provider picks the thread from the address, which
        // ThreadsLibTest relies on.
        return resolver().insert(Uri.parse("content://sms"), values);
    }

    /** A contact with one mobile number; gives the phone row's uri. */
    public static Uri putContact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        // Name and number go together in a single insert on the phone-data uri, not as a raw
        // contact followed by data rows.
        return resolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /** A call log entry; type 1 incoming, 2 outgoing, 3 missed. */
    public static Uri putCall(String number, String cachedName, int type, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, cachedName);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        return resolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    private static ContentResolver resolver() {
        // Looked up on each call, so it always follows the current test's application.
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}
