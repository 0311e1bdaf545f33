/*
 * Looks up the conversation id for a set of recipients. It queries the threads provider with one
 * "recipient" query parameter per address and reads the _id of the first row. The single-address
 * form wraps the address in a set and delegates.
 */
package pk.branolia.texter.library;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * Thread ids from the phone's threads store (content://mms-sms/threadID), which hands out the id
 * of the conversation with exactly these recipients and makes one when there is none.
 */
public class ThreadsLib {

	private static final Uri THREAD_ID_CONTENT_URI = Uri.parse("content://mms-sms/threadID");

	public static long getOrCreateThreadId(Context context, String recipient) {
		Set<String> recipients = new HashSet<String>();
		recipients.add(recipient);
		return getOrCreateThreadId(context, recipients);
	}

	/**
	 * Returns -1 when the store gives no id (no recipient, no store, or an error).
	 */
	public static long getOrCreateThreadId(Context context, Set<String> recipients) {
		// A null or empty set skips the query, because there is nothing to key a thread on.
		if (recipients == null || recipients.isEmpty()) {
			return -1;
		}
		Uri.Builder uriBuilder = THREAD_ID_CONTENT_URI.buildUpon();
		for (String recipient : recipients) {
			uriBuilder.appendQueryParameter("recipient", recipient);
		}
		long threadId = -1;
		Cursor cursor = null;
		try {
			// Any exception is caught and printed, so callers must check for -1 rather than handle
			// errors. The cursor is closed in finally on every path, including an empty result.
			cursor = context.getContentResolver().query(uriBuilder.build(), new String[] { "_id" }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				threadId = cursor.getLong(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return threadId;
	}
}
