package pk.branolia.texter.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.vo.InboxVo;

/**
 * LogModel.java is responsible for getting and updating SMS Log records.
 */

public class LogModel extends _BaseModel {

	/**
	 * This is static because the static methods use it too, and it is passed to the base model as
	 * its table.
	 */
	private static String tableName = "sms_log";

	private Context _context;

	public LogModel(Context context) {
		super(tableName, context);
		this._context = context;
	}

	public int getThreadColor(String number_id){
		// The default is "0", so a missing row gives color 0.
		String id = "0", query = "SELECT color from blocked_numbers where number_id = ?";
		Cursor c = ApplicationState._db.rawQuery(query, new String[] { number_id });
		if (c != null) {
			if (c.moveToFirst())
				id = c.getString(0);
			c.close();
		}
		// Returns 0 when the number has no row or its color is null or empty. Otherwise the stored
		// text must parse as an int.
		return id != null && !id.equalsIgnoreCase("") ? Integer.parseInt(id) : 0;
	}
	
	public String getBackgroumd(String number_id){
		// Returns "" when no row matches, and whatever getString gives for a null column
		// otherwise.
		String id = "", query = "SELECT background from blocked_numbers where number_id = ?";
		Cursor c = ApplicationState._db.rawQuery(query, new String[] { number_id });
		if (c != null) {
			if (c.moveToFirst())
				id = c.getString(0);
			c.close();
		}
		return id;
	}

	/**
	 * Returns the all message log in ArrayList.
	 * 
	 * @param screen_type
	 *            (String) determines that these messages are secondary OR
	 *            primary.
	 * @param number_id
	 *            (String) determines that message belongs to which number or
	 *            thread.
	 * @return ArrayList<InboxVo> if no log exists, it will return an empty
	 *         ArrayList.
	 */
	public ArrayList<InboxVo> getAllSms(String screen_type, String number_id) {
		ArrayList<InboxVo> records = new ArrayList<InboxVo>();
		// The INNER JOIN means a conversation with no messages yields an empty list. Rows come
		// oldest first.
		String query = "SELECT blocked_numbers.color,blocked_numbers.background,blocked_numbers.number_id,blocked_numbers.number,blocked_numbers.name,blocked_numbers.contact_id,blocked_numbers.number_type,sms_log.message,sms_log.inbox_time,sms_log.log_type,sms_log.status,sms_log.read,sms_log.message_log_id FROM blocked_numbers INNER JOIN sms_log ON blocked_numbers.number_id = sms_log.number_id WHERE blocked_numbers.number_type = ? AND blocked_numbers.number_id = ?"
				+ " ORDER BY sms_log.inbox_time ASC";
		Cursor cursor = ApplicationState._db.rawQuery(query, new String[] { screen_type, number_id });

		if (cursor.moveToFirst()) {
			do {
				InboxVo cVO = new InboxVo();
				// Unqualified column names work because each selected column name is unique in
				// this query.
				cVO.setMessageNumber(cursor.getString(cursor.getColumnIndex("number")));
				cVO.setMessageContent(cursor.getString(cursor.getColumnIndex("message")));
				cVO.setNumberId(cursor.getString(cursor.getColumnIndex("number_id")));
				cVO.setInboxTime(cursor.getString(cursor.getColumnIndex("inbox_time")));
				cVO.setSms_id(cursor.getString(cursor.getColumnIndex("message_log_id")));
				cVO.setType(cursor.getString(cursor.getColumnIndex("status")));
				cVO.setSenderName(cursor.getString(cursor.getColumnIndex("name")));
				cVO.setNumberType(cursor.getString(cursor.getColumnIndex("number_type")));
				cVO.setContact_id(cursor.getString(cursor.getColumnIndex("contact_id")));
				cVO.setRead(cursor.getString(cursor.getColumnIndex("read")));
				cVO.setColor(cursor.getString(cursor.getColumnIndex("color")));
				cVO.setBackground(cursor.getString(cursor.getColumnIndex("background")));

				records.add(cVO);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return records;
	}

	/**
	 * get All the sms for search list
	 * 
	 * @param screen_type
	 *            (String) which pincode is selected.
	 * @param number_id
	 *            (String) which conversation is selected.
	 * @param searchedString
	 *            (String) match key
	 * @return ArrayList<String> matched message ids to the key.
	 */
	public static ArrayList<String> getAllSmsForSearch(String screen_type, String number_id, String searchedString) {
		ArrayList<String> records = new ArrayList<String>();
		// The matched ids come oldest first. SQLite's LIKE ignores case for ASCII letters.
		String query = "SELECT sms_log.message_log_id FROM blocked_numbers INNER JOIN sms_log ON blocked_numbers.number_id = sms_log.number_id WHERE blocked_numbers.number_type = ? AND blocked_numbers.number_id = ? AND sms_log.message like ? "
				+ " ORDER BY sms_log.inbox_time ASC";
		// The search text is wrapped in % so it matches anywhere in the message. A % or _ typed by
		// the user also acts as a wildcard.
		Cursor cursor = ApplicationState._db.rawQuery(query, new String[] { screen_type, number_id, "%" + searchedString + "%" });

		if (cursor.moveToFirst()) {
			do {
				String cVO = cursor.getString(cursor.getColumnIndex("message_log_id"));
				records.add(cVO);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return records;
	}

	/**
	 * get All the Conversation for search list
	 * 
	 * @param screen_type
	 *            (String) which pincode is selected i.e. secondary
	 * @param pincode
	 *            (String) for which secondary.
	 * @param searchedString
	 *            (String) match key
	 * @return cursor
	 */
	public static Cursor getSearchedCursorSecondary(String screen_type, String searchedString, String pincode) {
		// The same pattern is bound three times, to message, number and name, so a match on any
		// one of them selects the conversation.
		String like = "%" + searchedString + "%";
		// The _id alias is the column name Android's CursorAdapter requires. The LEFT JOIN to
		// sms_log keeps numbers with no messages, so their number or name can still match. The
		// p_pincode filter in WHERE drops numbers whose pincode_id has no pinbox_settings row.
		String query = "SELECT blocked_numbers.number_id as _id, blocked_numbers.pincode_id, blocked_numbers.number, blocked_numbers.name,blocked_numbers.contact_id,blocked_numbers.number_type,blocked_numbers.last_update_time,pinbox_settings.p_pincode,pinbox_settings.pinbox_type,sms_log.message_log_id,sms_log.message,sms_log.inbox_time,sms_log.log_type,sms_log.status,sms_log.read FROM blocked_numbers LEFT JOIN sms_log ON blocked_numbers.number_id = sms_log.number_id LEFT JOIN pinbox_settings ON blocked_numbers.pincode_id = pinbox_settings.p_id" + " WHERE blocked_numbers.number_type = ? AND pinbox_settings.p_pincode = ? AND (sms_log.message like ? OR blocked_numbers.number like ? OR blocked_numbers.name like ?"
				+ ") GROUP BY blocked_numbers.number_id ORDER BY blocked_numbers.last_update_time DESC";

		// The caller owns the returned cursor and must close it.
		return ApplicationState._db.rawQuery(query, new String[] { screen_type, pincode, like, like, like });
	}

	/**
	 * get All the Conversation for search list
	 * 
	 * @param screen_type
	 *            (String) which pincode is selected i.e. primary.
	 * @param searchedString
	 *            (String) match key
	 * @return cursor
	 */
	public static Cursor getSearchedCursorPrimary(String screen_type, String searchedString) {
		// The same pattern is bound to message, number and name.
		String like = "%" + searchedString + "%";
		// The _id alias is the column name Android's CursorAdapter requires. There is no pincode
		// filter here, so numbers without a pinbox_settings row stay in with null p_pincode and
		// pinbox_type.
		String query = "SELECT blocked_numbers.number_id as _id, blocked_numbers.pincode_id, blocked_numbers.number, blocked_numbers.name,blocked_numbers.contact_id,blocked_numbers.number_type,blocked_numbers.last_update_time,pinbox_settings.p_pincode,pinbox_settings.pinbox_type,sms_log.message_log_id,sms_log.message,sms_log.inbox_time,sms_log.log_type,sms_log.status,sms_log.read FROM blocked_numbers LEFT JOIN sms_log ON blocked_numbers.number_id = sms_log.number_id LEFT JOIN pinbox_settings ON blocked_numbers.pincode_id = pinbox_settings.p_id" + " WHERE blocked_numbers.number_type = ? AND (sms_log.message like ? OR blocked_numbers.number like ? OR blocked_numbers.name like ?) GROUP BY blocked_numbers.number_id ORDER BY blocked_numbers.last_update_time DESC";

		// The caller owns the returned cursor and must close it.
		return ApplicationState._db.rawQuery(query, new String[] { screen_type, like, like, like });
	}

	/**
	 * get All the Conversation for search list
	 * 
	 * @param screen_type
	 *            (String) which pincode is selected i.e. primary. no pincode is
	 *            associated with primary.
	 * @param searchedString
	 *            (String) match key
	 * @return ArrayList<InboxVo> conversations for that pin .
	 */
	public static ArrayList<InboxVo> getAllSmsForMainSearchPrimary(String screen_type, String searchedString) {
		ArrayList<InboxVo> records = new ArrayList<InboxVo>();
		// The same pattern is bound to message, number and name.
		String like = "%" + searchedString + "%";
		String query = "SELECT blocked_numbers.number_id, blocked_numbers.pincode_id, blocked_numbers.number, blocked_numbers.name,blocked_numbers.contact_id,blocked_numbers.number_type,blocked_numbers.last_update_time,pinbox_settings.p_pincode,pinbox_settings.pinbox_type,sms_log.message_log_id,sms_log.message,sms_log.inbox_time,sms_log.log_type,sms_log.status,sms_log.read" + " FROM blocked_numbers LEFT JOIN sms_log ON blocked_numbers.number_id = sms_log.number_id LEFT JOIN pinbox_settings ON blocked_numbers.pincode_id = pinbox_settings.p_id WHERE blocked_numbers.number_type = ? AND (sms_log.message like ? OR blocked_numbers.number like ? OR blocked_numbers.name like ?) GROUP BY blocked_numbers.number_id ORDER BY blocked_numbers.last_update_time DESC";
		Cursor cursor = ApplicationState._db.rawQuery(query, new String[] { screen_type, like, like, like });

		if (cursor.moveToFirst()) {
			do {
				InboxVo cVO = new InboxVo();
				cVO.setMessageNumber(cursor.getString(cursor.getColumnIndex("number")));
				cVO.setNumberId(cursor.getString(cursor.getColumnIndex("number_id")));
				cVO.setSenderName(cursor.getString(cursor.getColumnIndex("name")));
				cVO.setContact_id(cursor.getString(cursor.getColumnIndex("contact_id")));
				cVO.setNumberType(cursor.getString(cursor.getColumnIndex("number_type")));

				String message_id = cursor.getString(cursor.getColumnIndex("message_log_id"));
				String inboxTime = cursor.getString(cursor.getColumnIndex("inbox_time"));
				String message = cursor.getString(cursor.getColumnIndex("message"));

				// The LEFT JOIN gives null sms_log columns for a number with no messages. The id
				// then becomes "", the time falls back to the number's last_update_time, and the
				// text becomes "No message".
				message_id = (TextUtils.isEmpty(message_id)) ? "" : message_id;
				inboxTime = (TextUtils.isEmpty(inboxTime)) ? cursor.getString(cursor.getColumnIndex("last_update_time")) : inboxTime;
				message = (TextUtils.isEmpty(message)) ? "No message" : message;

				cVO.setMessageContent(message);
				cVO.setSms_id(message_id);
				cVO.setInboxTime(inboxTime);
				cVO.setType(cursor.getString(cursor.getColumnIndex("status")));
				cVO.setLogType(cursor.getString(cursor.getColumnIndex("log_type")));
				cVO.setPincode(cursor.getString(cursor.getColumnIndex("p_pincode")));
				cVO.setPinboxType(cursor.getString(cursor.getColumnIndex("pinbox_type")));
				cVO.setRead(cursor.getString(cursor.getColumnIndex("read")));

				records.add(cVO);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return records;
	}

	/**
	 * get All the Conversation for search list
	 * 
	 * @param screen_type
	 *            (String) which pincode is selected i.e. secondary
	 * @param searchedString
	 *            (String) match key
	 * @param pincode
	 *            (String) for which secondary.
	 * @return ArrayList<InboxVo> conversations for that pin .
	 */
	public static ArrayList<InboxVo> getAllSmsForMainSearchSecondary(String screen_type, String searchedString, String pincode) {
		ArrayList<InboxVo> records = new ArrayList<InboxVo>();
		// The same pattern is bound to message, number and name.
		String like = "%" + searchedString + "%";
		String query = "SELECT blocked_numbers.number_id, blocked_numbers.pincode_id, blocked_numbers.number, blocked_numbers.name,blocked_numbers.contact_id,blocked_numbers.number_type,blocked_numbers.last_update_time,pinbox_settings.p_pincode,pinbox_settings.pinbox_type,sms_log.message_log_id,sms_log.message,sms_log.inbox_time,sms_log.log_type,sms_log.status,sms_log.read " + "FROM blocked_numbers LEFT JOIN sms_log ON blocked_numbers.number_id = sms_log.number_id LEFT JOIN pinbox_settings ON blocked_numbers.pincode_id = pinbox_settings.p_id WHERE blocked_numbers.number_type = ? AND pinbox_settings.p_pincode = ?"
				+ " AND (sms_log.message like ? OR blocked_numbers.number like ? OR blocked_numbers.name like ?) GROUP BY blocked_numbers.number_id ORDER BY blocked_numbers.last_update_time DESC";
		Cursor cursor = ApplicationState._db.rawQuery(query, new String[] { screen_type, pincode, like, like, like });

		if (cursor.moveToFirst()) {
			do {
				InboxVo cVO = new InboxVo();
				cVO.setMessageNumber(cursor.getString(cursor.getColumnIndex("number")));
				cVO.setNumberId(cursor.getString(cursor.getColumnIndex("number_id")));
				cVO.setSenderName(cursor.getString(cursor.getColumnIndex("name")));
				cVO.setContact_id(cursor.getString(cursor.getColumnIndex("contact_id")));
				cVO.setNumberType(cursor.getString(cursor.getColumnIndex("number_type")));

				String message_id = cursor.getString(cursor.getColumnIndex("message_log_id"));
				String inboxTime = cursor.getString(cursor.getColumnIndex("inbox_time"));
				String message = cursor.getString(cursor.getColumnIndex("message"));

				// Same fallbacks as the primary search: "" id, last_update_time for the time, and
				// "No message" for a conversation without messages.
				message_id = (TextUtils.isEmpty(message_id)) ? "" : message_id;
				inboxTime = (TextUtils.isEmpty(inboxTime)) ? cursor.getString(cursor.getColumnIndex("last_update_time")) : inboxTime;
				message = (TextUtils.isEmpty(message)) ? "No message" : message;

				cVO.setMessageContent(message);
				cVO.setSms_id(message_id);
				cVO.setInboxTime(inboxTime);
				cVO.setType(cursor.getString(cursor.getColumnIndex("status")));
				cVO.setLogType(cursor.getString(cursor.getColumnIndex("log_type")));
				cVO.setPincode(cursor.getString(cursor.getColumnIndex("p_pincode")));
				cVO.setPinboxType(cursor.getString(cursor.getColumnIndex("pinbox_type")));
				cVO.setRead(cursor.getString(cursor.getColumnIndex("read")));
				records.add(cVO);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return records;
	}

	/**
	 * Update the status of SMS i.e. sent, failed or canceled.
	 * 
	 * @param status
	 *            (String)
	 * @param message_log_id
	 *            (String)
	 * @return true.
	 */
	public Boolean updateSentSMS(String status, String message_log_id) {
		String query = "update sms_log SET status = ? where message_log_id = ?";

		// Matching no row is not an error, so true comes back even when the id does not exist.
		ApplicationState._db.execSQL(query, new Object[] { status, message_log_id });
		return true;
	}

	/**
	 * Update the status for read
	 * 
	 * @param read
	 *            (String)
	 * @param number_id
	 *            (String)
	 * @return true.
	 */
	public static Boolean updateReadStatus(String read, String number_id) {
		// Sets the read flag on every message of the conversation, not on a single message.
		String query = "update sms_log SET read = ? where number_id = ?";

		// Matching no row is not an error, so true comes back even when the number has no
		// messages.
		ApplicationState._db.execSQL(query, new Object[] { read, number_id });
		return true;
	}

	/**
	 * Insert message log
	 * 
	 * @param number_id
	 *            (String)
	 * @param sms
	 *            (String)
	 * @param inboxTime
	 *            (String)
	 * @param type
	 *            (String) status of the message
	 * @param log_type
	 *            (String)
	 * @param read
	 *            (String)
	 * @return true.
	 */
	public Boolean AddLog(String number_id, String sms, String inboxTime, String type, String log_type, String read) {
		// The SQL column order is status, read, log_type, which differs from the parameter order.
		// The argument array below follows the SQL order, so keep the two in step.
		String query = "insert into " + tableName + " (number_id,message , inbox_time , status , read,log_type) " + "values(?,?,?,?,?,?)";

		ApplicationState._db.execSQL(query, new Object[] { number_id, sms, inboxTime, type, read, log_type });
		// Moves the number's last_update_time to this message's time. The conversation lists sort
		// by that column.
		NumberModel.updateNumberTime(number_id, inboxTime);
		return true;
	}

	/**
	 * Get last inserted message id.
	 * 
	 * @param number_id
	 *            (String)
	 * @return String
	 */
	public String getLastInsertedId(String number_id) {
		// Takes the highest message_log_id for the number and returns "" when the number has no
		// messages.
		String id = "", query = "SELECT message_log_id from " + tableName + " where number_id = ? order by message_log_id DESC limit 1";
		Cursor c = ApplicationState._db.rawQuery(query, new String[] { number_id });
		if (c != null) {
			if (c.moveToFirst())
				id = c.getString(0);
			c.close();
		}
		return id;
	}

	/**
	 * get All the Conversation for secondary pin
	 * 
	 * @param screen_type
	 *            (String) which pincode is selected i.e. secondary
	 * @param pincode
	 *            (String) for which secondary.
	 * @return cursor
	 */
	public Cursor getCursorSecondary(String screen_type, String pincode) {
		// The p_pincode filter in WHERE leaves out numbers without a matching pinbox_settings row,
		// even though the join is a LEFT JOIN.
		String query = "SELECT blocked_numbers.number_id as _id, blocked_numbers.pincode_id, blocked_numbers.number, blocked_numbers.name,blocked_numbers.contact_id,blocked_numbers.number_type,blocked_numbers.last_update_time,pinbox_settings.p_pincode,pinbox_settings.pinbox_type,sms_log.message_log_id,sms_log.message,sms_log.inbox_time,sms_log.log_type,sms_log.status,sms_log.read  " + "FROM blocked_numbers LEFT JOIN sms_log ON blocked_numbers.number_id = sms_log.number_id LEFT JOIN pinbox_settings ON blocked_numbers.pincode_id = pinbox_settings.p_id  where blocked_numbers.number_type = ? AND pinbox_settings.p_pincode = ? GROUP BY blocked_numbers.number_id ORDER BY blocked_numbers.last_update_time DESC";
		// The caller owns the returned cursor and must close it.
		return ApplicationState._db.rawQuery(query, new String[] { screen_type, pincode });
	}

	/**
	 * get All the Conversation for primary pin
	 * 
	 * @param screen_type
	 *            (String) which pincode is selected i.e. primary. no pin is
	 *            associated with primary.
	 * @return cursor
	 */
	public Cursor getCursorPrimaryPin(String screen_type) {
		String query = "SELECT blocked_numbers.number_id as _id, blocked_numbers.pincode_id, blocked_numbers.number, blocked_numbers.name,blocked_numbers.contact_id,blocked_numbers.number_type,blocked_numbers.last_update_time,pinbox_settings.p_pincode,pinbox_settings.pinbox_type,sms_log.message_log_id,sms_log.message,sms_log.inbox_time,sms_log.log_type,sms_log.status,sms_log.read" + " FROM blocked_numbers LEFT JOIN sms_log ON blocked_numbers.number_id = sms_log.number_id LEFT JOIN pinbox_settings ON blocked_numbers.pincode_id = pinbox_settings.p_id WHERE blocked_numbers.number_type = ? GROUP BY blocked_numbers.number_id ORDER BY blocked_numbers.last_update_time DESC";
		// The caller owns the returned cursor and must close it.
		return ApplicationState._db.rawQuery(query, new String[] { screen_type });
	}

	/**
	 * get All the Conversation for primary pin.
	 * 
	 * @param screen_type
	 *            (String) primary no pin is associated with primary.
	 * @return ArrayList<InboxVo> conversations for that pin .
	 */
	public ArrayList<InboxVo> getAllConversationForPrimaryPincode(String screen_type) {
		ArrayList<InboxVo> records = new ArrayList<InboxVo>();
		// GROUP BY gives one row per number, newest activity first, and the message columns come
		// from one of that number's rows.
		String query = "SELECT blocked_numbers.number_id, blocked_numbers.pincode_id, blocked_numbers.number, blocked_numbers.name,blocked_numbers.contact_id,blocked_numbers.number_type,blocked_numbers.last_update_time,pinbox_settings.p_pincode,pinbox_settings.pinbox_type,sms_log.message_log_id,sms_log.message,sms_log.inbox_time,sms_log.log_type,sms_log.status,sms_log.read" + " FROM blocked_numbers LEFT JOIN sms_log ON blocked_numbers.number_id = sms_log.number_id LEFT JOIN pinbox_settings ON blocked_numbers.pincode_id = pinbox_settings.p_id WHERE blocked_numbers.number_type = ? GROUP BY blocked_numbers.number_id ORDER BY blocked_numbers.last_update_time DESC";
		Cursor cursor = ApplicationState._db.rawQuery(query, new String[] { screen_type });
		if (cursor.moveToFirst()) {
			do {
				InboxVo cVO = new InboxVo();
				cVO.setMessageNumber(cursor.getString(cursor.getColumnIndex("number")));
				cVO.setNumberId(cursor.getString(cursor.getColumnIndex("number_id")));
				cVO.setSenderName(cursor.getString(cursor.getColumnIndex("name")));
				cVO.setContact_id(cursor.getString(cursor.getColumnIndex("contact_id")));
				cVO.setNumberType(cursor.getString(cursor.getColumnIndex("number_type")));

				String message_id = cursor.getString(cursor.getColumnIndex("message_log_id"));
				// Conversations with no messages come back with null sms_log columns, and these
				// fallbacks fill them.
				message_id = (TextUtils.isEmpty(message_id)) ? "" : message_id;
				String inboxTime = cursor.getString(cursor.getColumnIndex("inbox_time"));
				inboxTime = (TextUtils.isEmpty(inboxTime)) ? cursor.getString(cursor.getColumnIndex("last_update_time")) : inboxTime;
				String message = cursor.getString(cursor.getColumnIndex("message"));
				message = (TextUtils.isEmpty(message)) ? "No message" : message;

				cVO.setMessageContent(message);
				cVO.setSms_id(message_id);
				cVO.setInboxTime(inboxTime);
				cVO.setType(cursor.getString(cursor.getColumnIndex("status")));
				cVO.setLogType(cursor.getString(cursor.getColumnIndex("log_type")));
				cVO.setPincode(cursor.getString(cursor.getColumnIndex("p_pincode")));
				cVO.setPinboxType(cursor.getString(cursor.getColumnIndex("pinbox_type")));
				cVO.setRead(cursor.getString(cursor.getColumnIndex("read")));
				records.add(cVO);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return records;
	}

	/**
	 * Get all the unread numbers for primary pin
	 * 
	 * @param screen_type
	 *            (String) keeps primary for this task.
	 * @return ArrayList<String>.
	 */
	public ArrayList<String> getAllUnreadIdsPrimary(String screen_type) {
		ArrayList<String> records = new ArrayList<String>();
		// Unread is stored as the string '0'. The INNER JOIN means only numbers that have at least
		// one unread message are returned, once each.
		String query = "SELECT blocked_numbers.number_id FROM blocked_numbers INNER JOIN sms_log ON blocked_numbers.number_id = sms_log.number_id WHERE blocked_numbers.number_type = ? AND sms_log.read = '0' GROUP BY blocked_numbers.number_id ORDER BY blocked_numbers.last_update_time DESC";
		Cursor cursor = ApplicationState._db.rawQuery(query, new String[] { screen_type });
		if (cursor.moveToFirst()) {
			do {
				records.add(cursor.getString(cursor.getColumnIndex("number_id")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return records;
	}

	/**
	 * Get all the unread numbers for secondary pin
	 * 
	 * @param screen_type
	 *            (String) keeps Secondary for this task.
	 * @param pincode
	 *            (String) which secondary.
	 * @return ArrayList<String>.
	 */
	public ArrayList<String> getAllUnreadIds(String screen_type, String pincode) {
		ArrayList<String> records = new ArrayList<String>();
		// Unread is stored as the string '0'. The inner joins leave out numbers without messages
		// and numbers without a matching pinbox_settings row.
		String query = "SELECT blocked_numbers.number_id FROM blocked_numbers INNER JOIN sms_log ON blocked_numbers.number_id = sms_log.number_id INNER JOIN pinbox_settings ON blocked_numbers.pincode_id = pinbox_settings.p_id WHERE blocked_numbers.number_type = ? AND pinbox_settings.p_pincode = ? AND sms_log.read = '0' GROUP BY blocked_numbers.number_id ORDER BY blocked_numbers.last_update_time DESC";
		Cursor cursor = ApplicationState._db.rawQuery(query, new String[] { screen_type, pincode });

		if (cursor.moveToFirst()) {
			do {
				records.add(cursor.getString(cursor.getColumnIndex("number_id")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return records;
	}

	/**
	 * get All the Conversation for secondary pin
	 * 
	 * @param screen_type
	 *            (String) which pincode is selected i.e. secondary
	 * @param pincode
	 *            (String) for which secondary.
	 * @return ArrayList<InboxVo> conversations for that pin .
	 */
	public ArrayList<InboxVo> getAllConversation(String screen_type, String pincode) {
		ArrayList<InboxVo> records = new ArrayList<InboxVo>();
		// The p_pincode filter in WHERE leaves out numbers without a matching pinbox_settings row,
		// even though the join is a LEFT JOIN.
		String query = "SELECT blocked_numbers.number_id, blocked_numbers.pincode_id, blocked_numbers.number, blocked_numbers.name,blocked_numbers.contact_id,blocked_numbers.number_type,blocked_numbers.last_update_time,pinbox_settings.p_pincode,pinbox_settings.pinbox_type,sms_log.message_log_id,sms_log.message,sms_log.inbox_time,sms_log.log_type,sms_log.status,sms_log.read  " + "FROM blocked_numbers LEFT JOIN sms_log ON blocked_numbers.number_id = sms_log.number_id LEFT JOIN pinbox_settings ON blocked_numbers.pincode_id = pinbox_settings.p_id  where blocked_numbers.number_type = ? AND pinbox_settings.p_pincode = ? GROUP BY blocked_numbers.number_id ORDER BY blocked_numbers.last_update_time DESC";
		Cursor cursor = ApplicationState._db.rawQuery(query, new String[] { screen_type, pincode });

		if (cursor.moveToFirst()) {
			do {
				InboxVo cVO = new InboxVo();
				cVO.setMessageNumber(cursor.getString(cursor.getColumnIndex("number")));
				cVO.setNumberId(cursor.getString(cursor.getColumnIndex("number_id")));
				cVO.setSenderName(cursor.getString(cursor.getColumnIndex("name")));
				cVO.setContact_id(cursor.getString(cursor.getColumnIndex("contact_id")));
				cVO.setNumberType(cursor.getString(cursor.getColumnIndex("number_type")));

				String message_id = cursor.getString(cursor.getColumnIndex("message_log_id"));
				String inboxTime = cursor.getString(cursor.getColumnIndex("inbox_time"));
				String message = cursor.getString(cursor.getColumnIndex("message"));

				// Conversations with no messages come back with null sms_log columns, and these
				// fallbacks fill them.
				message_id = (TextUtils.isEmpty(message_id)) ? "" : message_id;
				inboxTime = (TextUtils.isEmpty(inboxTime)) ? cursor.getString(cursor.getColumnIndex("last_update_time")) : inboxTime;
				message = (TextUtils.isEmpty(message)) ? "No message" : message;

				cVO.setMessageContent(message);
				cVO.setSms_id(message_id);
				cVO.setInboxTime(inboxTime);
				cVO.setType(cursor.getString(cursor.getColumnIndex("status")));
				cVO.setLogType(cursor.getString(cursor.getColumnIndex("log_type")));
				cVO.setPincode(cursor.getString(cursor.getColumnIndex("p_pincode")));
				cVO.setPinboxType(cursor.getString(cursor.getColumnIndex("pinbox_type")));
				cVO.setRead(cursor.getString(cursor.getColumnIndex("read")));
				records.add(cVO);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return records;
	}

	/**
	 * Remove the message logs when pin deleted.
	 * 
	 * @param pincodeId
	 *            (String) the pin for which logs should be deleted.
	 * @return boolean
	 */
	public boolean removeLog(String pincodeId) {
		ArrayList<String> numberIds = NumberModel.getNumberIdsViaPincodeId(pincodeId);
		String whereClause = "";
		// Builds one "number_id=?" per id, joined by OR, so the placeholder count always equals
		// numberIds.size(). For three ids the clause is "number_id=? OR number_id=? OR
		// number_id=?" and the same three ids are the arguments.
		for (String numberId : numberIds) {
			if (whereClause.equalsIgnoreCase("")) {
				whereClause = "number_id=?";
				continue;
			}
			whereClause += " OR number_id=?";
		}
		if (!whereClause.equalsIgnoreCase("")) {
			// An empty where clause would make delete() remove every row in sms_log, so this guard
			// returns false instead when the pin has no numbers.
			return ApplicationState._db.delete(tableName, whereClause, numberIds.toArray(new String[numberIds.size()])) > 0;
		}
		return false;
	}

	/**
	 * Delete a single message by its id.
	 * 
	 * @param id
	 *            (String) delete single message from a conversation
	 * @return boolean
	 */
	public boolean deleteMessageById(String id) {
		return ApplicationState._db.delete(tableName, "message_log_id=?", new String[] { id }) > 0;
	}

	/**
	 * Delete the messages with the given inbox time.
	 * 
	 * @param time
	 *            (String)
	 * @return boolean
	 */
	public boolean deleteMessageByTime(String time) {
		// Deletes every row with this exact time string, in all conversations.
		return ApplicationState._db.delete(tableName, "inbox_time=?", new String[] { time }) > 0;
	}

	/**
	 * Delete all the SMS log.
	 * 
	 * @return true if any log was deleted.
	 */
	public static boolean deleteall() {
		// A null where clause deletes every row. The result is false when the table was already
		// empty.
		return ApplicationState._db.delete(tableName, null, null) > 0;
	}

	/**
	 * Delete the conversation via thread id.
	 * 
	 * @param number_id
	 *            (String)
	 * @param screen_type
	 *            (String) not used.
	 * @return true if any log was deleted.
	 */
	public static boolean deleteThreadByNumberID(String number_id, String screen_type) {
		// Only sms_log rows are removed. The blocked_numbers row for the number stays.
		return ApplicationState._db.delete(tableName, "number_id=?", new String[] { number_id }) > 0;
	}
}
