package pk.branolia.texter.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.QuickPopupActivity;
import pk.branolia.texter.fragment.QuickPopupFragment;

/**
 * Started by the Reply action of an incoming message's notification with "name", "number",
 * "thread_id" and "contactID". Clears that notification (its id is the thread id) and opens the
 * quick reply popup on the thread: when the popup is already open, its page is shown, added first
 * when the thread has none; otherwise the popup is started for the thread.
 */
public class QuickReplyService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null && extras.getString("thread_id") != null) {
				String name = extras.getString("name");
				String number = extras.getString("number");
				String thread_id = extras.getString("thread_id");
				String contactID = extras.getString("contactID");

				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(Integer.valueOf(thread_id));

				if (ApplicationState.listFragments != null && ApplicationState.listFragments.size() > 0 && QuickPopupActivity.customAdapter != null && QuickPopupActivity.fm != null && QuickPopupActivity.pager != null) {
					// The two lists stay parallel: a new page and its thread id go at the same index.
					if (!ApplicationState.threadListFragments.contains(thread_id)) {
						ApplicationState.threadListFragments.add(thread_id);
						QuickPopupActivity.customAdapter.addFragment(QuickPopupFragment.newInstance(name, number, thread_id, contactID));
					}
					QuickPopupActivity.pager.setCurrentItem(ApplicationState.threadListFragments.indexOf(thread_id), true);
					QuickPopupActivity.setTitle();
				} else {
					Intent i = new Intent(this, QuickPopupActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("name", name);
					i.putExtra("number", number);
					i.putExtra("thread_id", thread_id);
					i.putExtra("contactID", contactID);
					startActivity(i);
				}
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
