/*
 * Stand-in for the phone MMS stack's pk.com.android.mms.util.DownloadManager (repackaged outside
 * code, not served): keeps the download state of a received MMS in its row's status column "st".
 */
package pk.com.android.mms.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class DownloadManager {

	private static DownloadManager sInstance;

	private final Context mContext;

	private DownloadManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static void init(Context context) {
		if (sInstance == null) {
			sInstance = new DownloadManager(context);
		}
	}

	/**
	 * This stub returns null before init, whereas AOSP's getInstance throws IllegalStateException.
	 */
	public static DownloadManager getInstance() {
		return sInstance;
	}

	public void markState(Uri uri, int state) {
		ContentValues values = new ContentValues(1);
		values.put("st", state);
		mContext.getContentResolver().update(uri, values, null, null);
	}
}
