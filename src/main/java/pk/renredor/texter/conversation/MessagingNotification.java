/*
 * Reconciles posted notifications with the SMS store. It lists the active notifications that carry
 * the message icon, splits them by id into new-message ids (the thread id) and failed-send ids
 * (multiples of FAILED_ID_FACTOR), and cancels each one whose thread is missing from a query for
 * unread inbox or failed messages. init must run before either update method, because both use the
 * stored NotificationManager. The new-message pass runs on Contact's background runner, and the
 * failed-send pass runs on the caller's thread.
 */
package pk.renredor.texter.conversation;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony.Sms;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Brings the app's message notifications in line with the phone's SMS store after messages or
 * threads went away. The receivers post them: a new message under its thread id
 * (IncomingSMSReceiver), a failed send under the thread id followed by "00000"
 * (GSMSmsUpdateReceiver). A notification whose thread has no unread message, or no failed one,
 * is cancelled.
 */
public class MessagingNotification {

    /**
     * A failed-send id is the thread id times this factor, so thread 7 gives 700000.
     * notifiedThreads tells the two kinds apart by whether the id is divisible by it.
     */
    private static final int FAILED_ID_FACTOR = 100000;

    private static Context sContext;
    private static NotificationManager sNotificationManager;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sNotificationManager = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Cancels, on the background loader, the new-message notifications of threads left without
     * unread messages. The receivers notify new messages themselves, so isNew and isStatusMessage
     * ask for no sound or ticker here.
     */
    public static void nonBlockingUpdateNewMessageIndicator(final Context context, boolean isNew, boolean isStatusMessage) {
        Contact.runInBackground(new Runnable() {
            @Override
            public void run() {
                // READ "0" on the inbox selects received messages not yet read; the set holds
                // their thread ids, with duplicates collapsed.
                HashSet<Long> unread = threadIds(context, Sms.Inbox.CONTENT_URI, Sms.READ + "=?", "0");
                for (long threadId : notifiedThreads(context, false)) {
                    if (!unread.contains(threadId)) {
                        // A new-message notification's id is the thread id narrowed to int, the
                        // same value notifiedThreads read back from the posted id.
                        sNotificationManager.cancel((int) threadId);
                    }
                }
            }
        });
    }

    /**
     * Cancels the failed-send notifications of threads left without a failed message.
     */
    public static void updateSendFailedNotification(Context context) {
        // The whole store is queried, not one folder, for messages of the failed type.
        HashSet<Long> failed = threadIds(context, Sms.CONTENT_URI, Sms.TYPE + "=?", String.valueOf(Sms.MESSAGE_TYPE_FAILED));
        for (long threadId : notifiedThreads(context, true)) {
            if (!failed.contains(threadId)) {
                // Rebuilds the posted id from the thread id, for example thread 7 gives 700000.
                sNotificationManager.cancel((int) (threadId * FAILED_ID_FACTOR));
            }
        }
    }

    private static HashSet<Long> threadIds(Context context, Uri uri, String selection, String arg) {
        HashSet<Long> ids = new HashSet<Long>();
        // The single-column projection makes getLong(0) the thread id. A null cursor yields an
        // empty set, and the callers then cancel every notification of the kind.
        Cursor c = context.getContentResolver().query(uri, new String[]{Sms.THREAD_ID}, selection, new String[]{arg}, null);
        if (c != null) {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
            c.close();
        }
        return ids;
    }

    /**
     * The threads that have a notification of the kind up, told apart from the app's other
     * notifications by the message icon. The system lists them from API 23; before, none is known.
     */
    private static ArrayList<Long> notifiedThreads(Context context, boolean failed) {
        ArrayList<Long> threads = new ArrayList<Long>();
        // getActiveNotifications exists only from API 23. Earlier the list stays empty, so neither
        // update cancels anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int messageIcon = pk.renredor.texter.sms.ps.R.drawable.main_icon_notify_small;
            for (StatusBarNotification sbn : sNotificationManager.getActiveNotifications()) {
                int id = sbn.getId();
                // The id > 0 test keeps 0 out, since 0 % factor == 0 would otherwise read as a
                // failed id. For example, 700000 with failed=true gives thread 7, and 42 with
                // failed=false gives thread 42.
                if (sbn.getNotification().icon == messageIcon && id > 0 && (id % FAILED_ID_FACTOR == 0) == failed) {
                    threads.add(failed ? (long) (id / FAILED_ID_FACTOR) : (long) id);
                }
            }
        }
        return threads;
    }
}
