package pk.renredor.texter.conversation;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Threads;

/**
 * One thread of the phone's threads store (content://mms-sms/conversations?simple=true) as the
 * inbox list shows it.
 */
public class Conversation {

    private static final Uri sAllThreadsUri = Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();

    private static final String[] ALL_THREADS_PROJECTION = {Threads._ID, Threads.DATE, Threads.MESSAGE_COUNT,
            Threads.RECIPIENT_IDS, Threads.SNIPPET, Threads.SNIPPET_CHARSET, Threads.READ, Threads.ERROR,
            Threads.HAS_ATTACHMENT, Threads.TYPE};

    private static final int ID = 0;
    private static final int DATE = 1;
    private static final int RECIPIENT_IDS = 3;
    private static final int SNIPPET = 4;
    private static final int READ = 6;
    private static final int ERROR = 7;

    private static Context sContext;
    private static volatile boolean sLoadingThreads;

    private long mThreadId;
    private ContactList mRecipients;
    private long mDate;
    private String mSnippet;
    private boolean mHasUnreadMessages;
    private boolean mHasError;

    private Conversation() {
    }

    /**
     * Loads the recipients of every thread into the contact cache on the background loader;
     * loadingThreads() is true until that is done.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sLoadingThreads = true;
        Contact.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    cacheAllThreads();
                } finally {
                    sLoadingThreads = false;
                }
            }
        });
    }

    private static void cacheAllThreads() {
        Cursor c = null;
        try {
            c = sContext.getContentResolver().query(sAllThreadsUri, ALL_THREADS_PROJECTION, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    ContactList.getByIds(sContext, c.getString(RECIPIENT_IDS), true);
                }
            }
        } catch (SecurityException e) {
            // SMS not readable yet (permission not granted): nothing to cache.
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static boolean loadingThreads() {
        return sLoadingThreads;
    }

    /**
     * Queries all threads, newest first; the cursor arrives in the handler's onQueryComplete under
     * the token and is read with from().
     */
    public static void startQueryForAll(AsyncQueryHandler handler, int token) {
        handler.cancelOperation(token);
        handler.startQuery(token, null, sAllThreadsUri, ALL_THREADS_PROJECTION, null, null, Threads.DATE + " DESC");
    }

    /**
     * Deletes the thread rows left without messages; the handler's onDeleteComplete gets the token.
     */
    public static void asyncDeleteObsoleteThreads(AsyncQueryHandler handler, int token) {
        handler.startDelete(token, null, Threads.OBSOLETE_THREADS_URI, null, null);
    }

    /**
     * The conversation at the cursor's row (a cursor of startQueryForAll). Recipients not yet in the
     * contact cache are looked up in the background.
     */
    public static Conversation from(Context context, Cursor cursor) {
        Conversation conv = new Conversation();
        conv.mThreadId = cursor.getLong(ID);
        conv.mDate = cursor.getLong(DATE);
        conv.mRecipients = ContactList.getByIds(context, cursor.getString(RECIPIENT_IDS), false);
        conv.mSnippet = cursor.getString(SNIPPET) != null ? cursor.getString(SNIPPET) : "";
        conv.mHasUnreadMessages = cursor.getInt(READ) == 0;
        conv.mHasError = cursor.getInt(ERROR) != 0;
        return conv;
    }

    public long getThreadId() {
        return mThreadId;
    }

    public ContactList getRecipients() {
        return mRecipients;
    }

    public long getDate() {
        return mDate;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public boolean hasUnreadMessages() {
        return mHasUnreadMessages;
    }

    public boolean hasError() {
        return mHasError;
    }

    public boolean hasDraft() {
        return DraftCache.getInstance().hasDraft(mThreadId);
    }
}
