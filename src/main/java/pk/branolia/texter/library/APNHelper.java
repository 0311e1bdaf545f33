/*
 * Queries the telephony carriers provider on every call and turns each suitable row into an APN
 * with trimmed values. The context is used only for its content resolver.
 */
package pk.branolia.texter.library;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the MMS access points of the phone's APN table (the current carrier's entries).
 */
public class APNHelper {

	private final Context mContext;

	public APNHelper(Context context) {
		mContext = context;
	}

	/**
	 * The current carrier's APNs that carry MMS (type empty, "*" or listing "mms") and name an
	 * MMSC. An empty port is the HTTP port 80. Empty when the table can't be read.
	 */
	public List<APN> getMMSApns() {
		List<APN> apns = new ArrayList<APN>();
		// Telephony.Carriers names these only from API 19; the code also runs on 15 to 18.
		Cursor cursor = mContext.getContentResolver().query(
				Uri.parse("content://telephony/carriers/current"),
				new String[] { "type", "mmsc", "mmsproxy", "mmsport" }, null, null, null);
		if (cursor == null) {
			return apns;
		}
		// Column indexes follow the projection order: 0 type, 1 mmsc, 2 mmsproxy, 3 mmsport.
		while (cursor.moveToNext()) {
			String type = cursor.getString(0);
			String mmsc = cursor.getString(1);
			// Example: type "default,supl,mms" passes and type "default" is skipped. Any row with
			// an empty mmsc is skipped whatever its type.
			if ((TextUtils.isEmpty(type) || type.contains("*") || type.contains("mms"))
					&& !TextUtils.isEmpty(mmsc)) {
				APN apn = new APN();
				apn.setMMSCenterUrl(mmsc.trim());
				// A null proxy becomes empty text; an empty but non-null one also ends up empty
				// after trimming.
				apn.setMMSProxy(cursor.isNull(2) ? "" : cursor.getString(2).trim());
				apn.setMMSPort(TextUtils.isEmpty(cursor.getString(3)) ? "80"
						: cursor.getString(3).trim());
				apns.add(apn);
			}
		}
		cursor.close();
		return apns;
	}
}
