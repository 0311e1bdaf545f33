package pk.renredor.texter.conversation;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * One address of a thread with what the phone's contacts store knows of it: the name, the contact
 * id and the photo. Contacts are cached per address. A look-up that may not block runs on the
 * package's background loader; once it has changed a contact, the update listeners are told.
 */
public class Contact {

    public interface UpdateListener {
        void onUpdate(Contact updated);
    }

    private static final String[] LOOKUP_PROJECTION = {PhoneLookup._ID, PhoneLookup.DISPLAY_NAME};

    private static Context sContext;
    private static final HashMap<String, Contact> sCache = new HashMap<String, Contact>();
    private static final HashSet<UpdateListener> sListeners = new HashSet<UpdateListener>();

    private static HandlerThread sLoaderThread;
    private static Handler sLoader;

    /**
     * Photo of the contact as stored by the contacts store, or null when it has none.
     */
    public byte[] mAvatarData;

    private final String mNumber;
    private String mName;
    private long mPersonId;
    // A stale contact is looked up again on its next get; a pending one is queued on the loader.
    private boolean mStale = true;
    private boolean mQueryPending;

    private Contact(String number) {
        mNumber = number;
        mName = number;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        synchronized (sCache) {
            sCache.clear();
        }
        ContactList.clearAddresses();
    }

    /**
     * The cached contact of the number, looked up first when it is new or stale: in this call when
     * canBlock, else on the loader (the contact then shows the number until the look-up is done).
     */
    public static Contact get(String number, boolean canBlock) {
        Contact contact;
        synchronized (sCache) {
            contact = sCache.get(number);
            if (contact == null) {
                contact = new Contact(number);
                sCache.put(number, contact);
            }
        }

        if (canBlock) {
            if (contact.isStale()) {
                contact.load();
            }
        } else {
            contact.loadInBackground();
        }
        return contact;
    }

    /**
     * Marks every cached contact stale, so each is looked up again when next asked for.
     */
    public static void invalidateCache() {
        synchronized (sCache) {
            for (Contact contact : sCache.values()) {
                synchronized (contact) {
                    contact.mStale = true;
                }
            }
        }
    }

    public static void addListener(UpdateListener l) {
        synchronized (sListeners) {
            sListeners.add(l);
        }
    }

    public static void removeListener(UpdateListener l) {
        synchronized (sListeners) {
            sListeners.remove(l);
        }
    }

    public synchronized String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }

    public synchronized long getPersonId() {
        return mPersonId;
    }

    private synchronized boolean isStale() {
        return mStale;
    }

    private void loadInBackground() {
        synchronized (this) {
            if (!mStale || mQueryPending) {
                return;
            }
            mQueryPending = true;
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    /**
     * Looks the number up through PhoneLookup and reads the found contact's photo. Listeners are
     * told when the name, id or photo changed.
     */
    private void load() {
        String name = mNumber;
        long personId = 0;
        byte[] avatar = null;

        ContentResolver resolver = sContext.getContentResolver();
        Cursor c = null;
        try {
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mNumber));
            c = resolver.query(uri, LOOKUP_PROJECTION, null, null, null);
            if (c != null && c.moveToFirst()) {
                personId = c.getLong(0);
                if (c.getString(1) != null && c.getString(1).length() > 0) {
                    name = c.getString(1);
                }
            }
        } catch (SecurityException e) {
            // Contacts not readable yet (permission not granted): the contact stays the number.
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (personId != 0) {
            Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId),
                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            Cursor p = null;
            try {
                p = resolver.query(photoUri, new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
                if (p != null && p.moveToFirst()) {
                    avatar = p.getBlob(0);
                }
            } catch (SecurityException e) {
                // no photo without the permission
            } finally {
                if (p != null) {
                    p.close();
                }
            }
        }

        boolean changed;
        synchronized (this) {
            changed = !name.equals(mName) || personId != mPersonId || !Arrays.equals(avatar, mAvatarData);
            mName = name;
            mPersonId = personId;
            mAvatarData = avatar;
            mStale = false;
            mQueryPending = false;
        }

        if (changed) {
            ArrayList<UpdateListener> listeners;
            synchronized (sListeners) {
                listeners = new ArrayList<UpdateListener>(sListeners);
            }
            for (UpdateListener l : listeners) {
                l.onUpdate(this);
            }
        }
    }

    /**
     * Runs the job on the package's one background loader thread, started again when it has
     * ended.
     */
    static synchronized void runInBackground(Runnable job) {
        if (sLoader == null || !sLoader.post(job)) {
            sLoaderThread = new HandlerThread("ConversationLoader", Process.THREAD_PRIORITY_BACKGROUND);
            sLoaderThread.start();
            sLoader = new Handler(sLoaderThread.getLooper());
            sLoader.post(job);
        }
    }
}
