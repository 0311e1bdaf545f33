/*
 * Keeps one process-wide set of the thread ids that hold a draft, and tells registered listeners
 * when an id enters or leaves it. init must run first: it stores the application context and
 * schedules rebuildCache on Contact's background runner. rebuildCache compares a fresh SMS query
 * with the set and notifies only the ids that differ. setDraftState, hasDraft and the listener
 * methods all lock the single instance, while callbacks run outside that lock on a copied list.
 */
package pk.renredor.texter.conversation;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony.Sms;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The ids of the threads that hold a draft SMS (type 3) in the phone's SMS store. init reads them
 * in the background; setDraftState records a draft saved or dropped since. Listeners hear of
 * every change.
 */
public class DraftCache {

    /**
     * Called once for each thread id whose draft state actually changed, on the thread that made
     * the change: the background runner after a rebuild, or the caller of setDraftState.
     */
    public interface OnDraftChangedListener {
        void onDraftChanged(long threadId, boolean hasDraft);
    }

    /**
     * Created eagerly, so getInstance works even before init; hasDraft then answers false until a
     * draft is recorded.
     */
    private static final DraftCache sInstance = new DraftCache();

    private Context mContext;
    private final HashSet<Long> mDraftSet = new HashSet<Long>();
    private final HashSet<OnDraftChangedListener> mListeners = new HashSet<OnDraftChangedListener>();

    private DraftCache() {
    }

    public static void init(Context context) {
        sInstance.mContext = context.getApplicationContext();
        Contact.runInBackground(new Runnable() {
            @Override
            public void run() {
                sInstance.rebuildCache();
            }
        });
    }

    public static DraftCache getInstance() {
        return sInstance;
    }

    private void rebuildCache() {
        // The query result goes into a local set first, so the shared set is locked only for the
        // short swap and not during the provider query.
        HashSet<Long> drafts = new HashSet<Long>();
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(Sms.CONTENT_URI, new String[]{Sms.THREAD_ID},
                    Sms.TYPE + "=?", new String[]{String.valueOf(Sms.MESSAGE_TYPE_DRAFT)}, null);
            if (c != null) {
                while (c.moveToNext()) {
                    drafts.add(c.getLong(0));
                }
            }
        } catch (SecurityException e) {
            // SMS not readable yet (permission not granted): no drafts known.
        } finally {
            if (c != null) {
                c.close();
            }
        }

        HashSet<Long> added;
        HashSet<Long> removed;
        // The difference is taken against the old contents under the lock. For example, old {1, 2}
        // and fresh {2, 3} give added {3} and removed {1}, and the set becomes {2, 3}; thread 2
        // gets no callback.
        synchronized (this) {
            added = new HashSet<Long>(drafts);
            added.removeAll(mDraftSet);
            removed = new HashSet<Long>(mDraftSet);
            removed.removeAll(drafts);
            mDraftSet.clear();
            mDraftSet.addAll(drafts);
        }
        // Callbacks run after the lock is released, so listeners never run while holding the
        // cache's monitor.
        for (Long threadId : added) {
            notifyListeners(threadId, true);
        }
        for (Long threadId : removed) {
            notifyListeners(threadId, false);
        }
    }

    public void setDraftState(long threadId, boolean hasDraft) {
        boolean changed;
        synchronized (this) {
            // HashSet's add and remove report whether the set changed, so recording the same state
            // twice (saving a draft again) sends no second notification.
            changed = hasDraft ? mDraftSet.add(threadId) : mDraftSet.remove(threadId);
        }
        if (changed) {
            notifyListeners(threadId, hasDraft);
        }
    }

    public synchronized boolean hasDraft(long threadId) {
        return mDraftSet.contains(threadId);
    }

    public synchronized void addOnDraftChangedListener(OnDraftChangedListener l) {
        mListeners.add(l);
    }

    public synchronized void removeOnDraftChangedListener(OnDraftChangedListener l) {
        mListeners.remove(l);
    }

    private void notifyListeners(long threadId, boolean hasDraft) {
        ArrayList<OnDraftChangedListener> listeners;
        synchronized (this) {
            // The listener set is copied under the lock, so a listener may add or remove listeners
            // during its callback without disturbing this loop.
            listeners = new ArrayList<OnDraftChangedListener>(mListeners);
        }
        for (OnDraftChangedListener l : listeners) {
            l.onDraftChanged(threadId, hasDraft);
        }
    }
}
