package pk.branolia.texter.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.MainActivity;
import pk.branolia.texter.model.LogModel;

/**
 * Started after each change to unread messages. Recounts them and shows the counts on the drawer's
 * entries: on Inbox the conversations of the phone's inbox with unread messages, on Blocked the
 * blocked numbers with unread messages in the app's log. The private box shows no count outside it.
 */
public class UnreadCountService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The drawer's sections exist once MainActivity has been created.
		if (MainActivity.inboxSection != null) {
			MainActivity.inboxSection.setNotifications(getUnreadInboxThreadsCount(this));
		}
		if (MainActivity.blockedSection != null) {
			MainActivity.blockedSection.setNotifications(new LogModel(this).getAllUnreadIdsPrimary(ApplicationState.BLOCKED_NUMBERS).size());
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/**
	 * The number of threads with at least one unread message in the phone's inbox.
	 */
	private int getUnreadInboxThreadsCount(Context context) {
		Set<String> threads = new HashSet<String>();
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"thread_id"},
				"read = ?", new String[]{"0"}, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				threads.add(cursor.getString(0));
			}
			cursor.close();
		}
		return threads.size();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
