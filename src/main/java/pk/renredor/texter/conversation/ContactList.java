package pk.renredor.texter.conversation;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The recipients of a thread, in the order of the thread's recipient ids.
 */
public class ContactList extends ArrayList<Contact> {

    private static final Uri CANONICAL_ADDRESSES_URI = Uri.parse("content://mms-sms/canonical-addresses");

    // Canonical address ids never change their address, so they are kept once read.
    private static final HashMap<String, String> sAddresses = new HashMap<String, String>();

    /**
     * The contacts of the space-separated canonical address ids of a thread (Threads.RECIPIENT_IDS).
     */
    static ContactList getByIds(Context context, String spaceSepIds, boolean canBlock) {
        ContactList list = new ContactList();
        if (spaceSepIds == null) {
            return list;
        }
        for (String id : spaceSepIds.trim().split(" +")) {
            if (id.length() == 0) {
                continue;
            }
            String address = getAddress(context, id);
            if (address != null) {
                list.add(Contact.get(address, canBlock));
            }
        }
        return list;
    }

    /** Forgets the addresses read, with the contact cache (Contact.init, at the app's start). */
    static void clearAddresses() {
        synchronized (sAddresses) {
            sAddresses.clear();
        }
    }

    private static String getAddress(Context context, String id) {
        synchronized (sAddresses) {
            if (!sAddresses.containsKey(id)) {
                // An unknown id reads the whole table again: new threads add new addresses.
                Cursor c = context.getContentResolver().query(CANONICAL_ADDRESSES_URI,
                        new String[]{"_id", "address"}, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        sAddresses.put(c.getString(0), c.getString(1));
                    }
                    c.close();
                }
            }
            return sAddresses.get(id);
        }
    }

    public String formatNames(String separator) {
        StringBuilder names = new StringBuilder();
        for (Contact contact : this) {
            if (names.length() > 0) {
                names.append(separator);
            }
            names.append(contact.getName());
        }
        return names.toString();
    }

    public String formatNumber(String separator) {
        StringBuilder numbers = new StringBuilder();
        for (Contact contact : this) {
            if (numbers.length() > 0) {
                numbers.append(separator);
            }
            numbers.append(contact.getNumber());
        }
        return numbers.toString();
    }

    /**
     * The contact id of a one-recipient list; 0 for a group or an empty list.
     */
    public long getPersonId() {
        return size() == 1 ? get(0).getPersonId() : 0;
    }

    /**
     * The presence icon of the recipients. The phone's presence states are not read, so there is
     * none (0).
     */
    public int getPresenceResId() {
        return 0;
    }
}
