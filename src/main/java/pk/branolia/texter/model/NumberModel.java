/*
 * Reads and writes the blocked_numbers table, where each stored phone number belongs to a
 * number_type list (blocked or private) and can point to a pinbox_settings row through pincode_id.
 * All queries go through the shared ApplicationState._db handle. The three add methods share one
 * path: a quota check that unpaid users must pass, removal of dashes, a duplicate check through
 * CheckAvailability, an MD5 gate, and then the insert. The lookup methods compare each stored
 * number with an incoming one through Common.doesNumbersMatch, one row at a time, so incoming SMS
 * and calls can be routed to the private or blocked lists.
 */
package pk.branolia.texter.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.vo.InboxVo;

public class NumberModel extends _BaseModel {
	/**
	 * Name of the table that every query in this class targets; it is static so the static helpers
	 * can use it too.
	 */
	private static String tableName = "blocked_numbers";

	private Context _context;

	public NumberModel(Context context) {
		super(tableName, context);
		_context = context;
	}

	/**
	 * Each record carries the number's row data, the joined pincode and pinbox type, and two
	 * values from sms_log subqueries: count_calls, the number of 'call' log rows for the number,
	 * and last_type, the log_type of the row whose inbox_time equals that number's latest
	 * inbox_time. Rows are newest first by last_update_time.
	 */
	public List<InboxVo> getAllBlockedNumbersWithCount(String number_type,
			String pincode) {
		List<InboxVo> records = new ArrayList<InboxVo>();

		// Numbers of the given type with their call count and last log type
		String query = "SELECT "
				+ " ( SELECT count(*) from sms_log "
				+ "where number_id =blocked_numbers.number_id AND log_type='call') AS count_calls, "
				+ "(SELECT log_type from sms_log "
				+ "where inbox_time =(SELECT max(inbox_time) from sms_log "
				+ "where number_id= blocked_numbers.number_id) ) AS last_type,"
				+ "blocked_numbers.*, pinbox_settings.p_pincode, pinbox_settings.pinbox_type "
				+ "FROM blocked_numbers LEFT JOIN pinbox_settings "
				+ "ON blocked_numbers.pincode_id = pinbox_settings.p_id  WHERE "
				+ "blocked_numbers.number_type = ? "
				+ " ORDER BY blocked_numbers.last_update_time DESC";

		// Because of the LEFT JOIN, a number whose pincode_id matches no pinbox_settings row is
		// still returned, with null p_pincode and pinbox_type.
		Cursor cursor = ApplicationState._db.rawQuery(query,
				new String[] { String.valueOf(number_type) });
		// Move to first row
		if (cursor.moveToFirst()) {
			do {
				InboxVo vo = new InboxVo();
				vo.setMessageNumber(cursor.getString(cursor
						.getColumnIndex("number")));
				vo.setNumberId(cursor.getString(cursor
						.getColumnIndex("number_id")));
				vo.setSenderName(cursor.getString(cursor
						.getColumnIndex("name")));
				vo.setNumberType(cursor.getString(cursor
						.getColumnIndex("number_type")));
				vo.setPinboxType(cursor.getString(cursor
						.getColumnIndex("pinbox_type")));
				vo.setPincode(cursor
						.getString(cursor.getColumnIndex("p_pincode")));
				vo.setInboxTime(cursor.getString(cursor
						.getColumnIndex("last_update_time")));
				vo.setCallCount(cursor.getString(cursor
						.getColumnIndex("count_calls")));
				vo.setLogType(cursor.getString(cursor
						.getColumnIndex("last_type")));

				// A null contact_id becomes "" so callers can test for an empty string rather than
				// for null.
				String id = cursor.getString(cursor.getColumnIndex("contact_id"));
				if (id == null)
				{
					id = "";
					vo.setContact_id(id);
				} else {
					vo.setContact_id(id);
				}

				records.add(vo);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return records;
	}
	
	
	// Get the total number of records in the table
	public int getCount(String number_type) {
		int cnt = 0;
		// Select All Records
		String countQuery = "SELECT  number_id FROM " + tableName
				+ " where number_type=?";
		Cursor cursor = ApplicationState._db.rawQuery(countQuery,
				new String[] { String.valueOf(number_type) });
		cnt = cursor.getCount();
		cursor.close();
		return cnt;
	}

	/**
	 * Spaces are removed first, then the whole string must be one or more word characters followed
	 * by one non-digit. For example "ab c" becomes "abc" and matches, while "12" fails because its
	 * last character is a digit.
	 */
	public boolean stringCheck(String str) {
		str = str.replace(" ", "");

		if (str.matches("(\\w+)(\\D)")) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Getting all the Blocked Numbers
	 */
	public static Cursor getBlockedNumberCursor() {
		// The number_type value is placed straight into the SQL text and not bound as an argument.
		// The open cursor goes to the caller, who must close it.
		String selectQuery = "SELECT  number FROM " + tableName
				+ " where number_type='" + ApplicationState.BLOCKED_NUMBERS
				+ "'";
		return ApplicationState._db.rawQuery(selectQuery, null);

	}

	// Remove the blocked Number by number ID
	public Boolean RemoveNumber(String number_id) {
		// Returns true whether or not a row with that number_id existed.
		ApplicationState._db.delete(tableName, "number_id = ?",
				new String[] { number_id });
		return true;
	}

	/*
	 * MD5 hex digest, zero-padded to 32 characters
	 */
	public static String convertPassMd5(String pass) {
		String password = null;
		MessageDigest mdEnc;
		try {
			mdEnc = MessageDigest.getInstance("MD5");
			mdEnc.update(pass.getBytes(), 0, pass.length());
			pass = new BigInteger(1, mdEnc.digest()).toString(16);
			while (pass.length() < 32) {
				pass = "0" + pass;
			}
			password = pass;
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			password = "";
		}
		return password;
	}

	/*
	 * Set number color that is working in message thread
	 */
	public void setUserThreadColor(String number_id, int color) {
		// The int color is stored in text form, which getUserThreadColor returns as it was
		// written.
		String strSQL = "UPDATE " + tableName + " SET color = ?"
				+ " WHERE number_id = ?";
		ApplicationState._db.execSQL(strSQL, new Object[] {
				String.valueOf(color), number_id.toString() });
	}
	
	/*
	 * Get the number color
	 */
	public String getUserThreadColor(String number_id) {
		// Returns "" when no row has that number_id. If the row exists but color was never set,
		// getString may return null.
		String color = "";
		String query = "SELECT color from " + tableName
				+ " where number_id=?";
		Cursor c = ApplicationState._db.rawQuery(query,
				new String[] { String.valueOf(number_id) });
		if (c != null && c.moveToFirst()) {
			color = c.getString(0); 
		}
		c.close();
		return color;
	}
	
	/*
	 * Get number wallpaper that is working in MessageThread
	 */
	public String getUserThreadWallpaper(String number_type) {
		String color = "";
		String query = "SELECT background from " + tableName
				+ " where number_id=?";
		Cursor c = ApplicationState._db.rawQuery(query,
				new String[] { String.valueOf(number_type) });
		if (c != null && c.moveToFirst()) {
			color = c.getString(0);
		}
		c.close();
		return color;
	}
	
	/*
	 * Set number wallpaper in MessageThread
	 */
	public void setUserThreadWallpaper(String wallpaper, String number_id) {
		String strSQL = "UPDATE " + tableName + " SET background = ?"
				+ " WHERE number_id = ?";
		ApplicationState._db.execSQL(strSQL, new Object[] {
				String.valueOf(wallpaper), number_id.toString() });
	}

	

	/*
	 * Adding a number manually with color and wallpaper
	 */
	public Boolean AddNumberByManualWithwallpaper(String number, String name,
			String contact_id, String number_type, String pincode_id,
			int color, String wallpaper) {
		String last_update_time = String.valueOf(System.currentTimeMillis());
		boolean flag = false;
		// checkSettings runs before isPaid and allowed_blocked_numbers are read.
		ApplicationState.checkSettings();
		
		if (ApplicationState.isPaid) {
			flag = true;
		} else {
			// The quota is counted per number_type. For example, with allowed_blocked_numbers of 5
			// and five rows already of this type, 5 < 5 fails and the add is refused.
			int count = getCount(number_type);
			if (count < ApplicationState.allowed_blocked_numbers) {
				flag = true;
			} else {
				flag = false;
			}
		}
		if (flag) {
			name = name.toString();
			// Dashes are removed before the duplicate check so that the check and the stored value
			// use the same form, e.g. "555-1234" becomes "5551234".
			number = number.replaceAll("-", "");
			boolean pass = CheckAvailability(number, number_type, pincode_id);
			if (pass) {
				// The digest is not stored anywhere. Only whether it is empty decides if the
				// insert runs.
				String s = convertPassMd5(String.valueOf(System
						.currentTimeMillis()));
				if (!s.equalsIgnoreCase("")) {
					String query = "insert into " + tableName
							+ " (number , name ,number_type, contact_id,"
							+ "last_update_time,pincode_id,color,background"
							+ ")" + " values(?,?,?,?,?,?,?,?)";
					ApplicationState._db.execSQL(query, new Object[] {
							number, name, String.valueOf(number_type),
							String.valueOf(contact_id), last_update_time,
							String.valueOf(pincode_id), String.valueOf(color),
							String.valueOf(wallpaper) });
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Follows the same checks as AddNumberByManualWithwallpaper, but the insert leaves the color
	 * and background columns out of the row.
	 */
	public Boolean AddNumberByManual(String number, String name,
			String contact_id, String number_type, String pincode_id) {
		String last_update_time = String.valueOf(System.currentTimeMillis());
		boolean flag = false;
		ApplicationState.checkSettings();
		if (ApplicationState.isPaid) {
			flag = true;
		} else {
			int count = getCount(number_type);
			if (count < ApplicationState.allowed_blocked_numbers) {
				flag = true;
			} else {
				flag = false;
			}
		}
		if (flag) {
			name = name.toString();
			number = number.replaceAll("-", "");
			boolean pass = CheckAvailability(number, number_type, pincode_id);
			if (pass) {
				String s = convertPassMd5(String.valueOf(System
						.currentTimeMillis()));
				if (!s.equalsIgnoreCase("")) {
					String query = "insert into "
							+ tableName
							+ " (number , name ,number_type, contact_id,last_update_time,pincode_id "

							+ ")" + " values(?,?,?,?,?,?)";
					ApplicationState._db.execSQL(query, new Object[] {
							number, name, String.valueOf(number_type),
							String.valueOf(contact_id), last_update_time,
							String.valueOf(pincode_id) });
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns the rows that match both number_type and pincode_id, in ascending number_id order.
	 * searchText plays no part in the query. p_id is read too, so each record carries its pincode
	 * id.
	 */
	public static ArrayList<InboxVo> getAllNumbers(String searchText, String number_type, String pincode_id) {
		ArrayList<InboxVo> records = new ArrayList<InboxVo>();

		String query = "SELECT "
				+ "blocked_numbers.*, pinbox_settings.p_id,  pinbox_settings.p_pincode, "
				+ "pinbox_settings.pinbox_type FROM "
				+ "blocked_numbers LEFT JOIN pinbox_settings ON  blocked_numbers.pincode_id = pinbox_settings.p_id WHERE blocked_numbers.number_type"
				+ " = ? "
				+ "AND blocked_numbers.pincode_id = ?"
				+ "  ORDER BY blocked_numbers.number_id ASC";

		Cursor cursor = ApplicationState._db.rawQuery(query, new String[] {
				String.valueOf(number_type), String.valueOf(pincode_id) });
		if (cursor.moveToFirst()) {
			do {
				InboxVo vo = new InboxVo();
				vo.setMessageNumber(cursor.getString(cursor
						.getColumnIndex("number")));
				vo.setNumberId(cursor.getString(cursor
						.getColumnIndex("number_id")));
				vo.setSenderName(cursor.getString(cursor
						.getColumnIndex("name")));
				vo.setNumberType(cursor.getString(cursor
						.getColumnIndex("number_type")));
				vo.setPinboxType(cursor.getString(cursor
						.getColumnIndex("pinbox_type")));
				vo.setPincode(cursor
						.getString(cursor.getColumnIndex("p_pincode")));
				vo.setPincodeId(cursor.getString(cursor.getColumnIndex("p_id")));

				String id = cursor.getString(cursor.getColumnIndex("contact_id"));
				if (id == null)
				{
					id = "";
					vo.setContact_id(id);
				} else {
					vo.setContact_id(id);
				}

				records.add(vo);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return records;
	}

	/**
	 * A number counts as available only when no stored number in the same number_type and
	 * pincode_id matches it. The same number can therefore be added under a different pincode or
	 * list. The loop checks every row and does not stop at the first match.
	 */
	public static boolean CheckAvailability(String Number, String number_type,
			String pincode_id) {
		boolean flag = true;
		List<InboxVo> records = getAllNumbers("", number_type, pincode_id);
		for (InboxVo vo : records) {
			if (Common.doesNumbersMatch(vo.getMessageNumber(), Number)) {
				flag = false;
			}
		}
		return flag;
	}

	
	/*
	 * Add Number For Unknown Contacts
	 */
	public String AddNumberForUnknownContacts(String number, String name,
			String contact_id, String number_type, String pincode_id,
			int color, String wallpaper) {
		// The value returned on success is the new row id that last_insert_rowid gives, not the
		// MD5 string held earlier in s.
		String s;
		boolean flag = false;
		ApplicationState.checkSettings();
		String last_update_time = String.valueOf(System.currentTimeMillis());
		if (ApplicationState.isPaid) {
			flag = true;
		} else {
			int count = getCount(number_type);
			if (count < ApplicationState.allowed_blocked_numbers) {
				flag = true;
			} else {
				flag = false;
			}
		}
		if (flag) {
			name = name.toString();
			number = number.replaceAll("-", "");
			boolean pass = CheckAvailability(number, number_type, pincode_id);
			if (pass) {
				// Unlike the other add methods, the new row's number_id is the return value. ""
				// means nothing was inserted: quota reached, duplicate number, or MD5 unavailable.
				s = convertPassMd5(String.valueOf(System.currentTimeMillis()));
				if (!s.equalsIgnoreCase("")) {
					String query = "insert into "
							+ tableName
							+ " (number , name ,number_type, contact_id,last_update_time, "
							+ "pincode_id, " + "color,background " + ")"
							+ " values(?,?,?,?,?,?,?,?)";
					ApplicationState._db.execSQL(query, new Object[] {
							number, name, String.valueOf(number_type),
							String.valueOf(contact_id), last_update_time,
							String.valueOf(pincode_id), String.valueOf(color),
							String.valueOf(wallpaper) });
					s = String.valueOf(DatabaseUtils.longForQuery(ApplicationState._db, "SELECT last_insert_rowid()", null));
				}
			} else {
				s = "";
			}
		} else {
			s = "";
		}
		return s;
	}

	/**
	 * Stored numbers are compared with exact string equality, not Common.doesNumbersMatch. Because
	 * the loop keeps going after a match, the last matching row in table order supplies the
	 * contact_id. The result is "" when nothing matches.
	 */
	public String getContactID(String MessageNumber) {
		String searchText = "";
		String selectQuery = "SELECT  * FROM " + tableName + " " + searchText
				+ " order by number_id";
		Cursor cursor = ApplicationState._db.rawQuery(selectQuery, null);
		Cursor qcursor = ApplicationState._db.query(tableName, null, null, null,
				null, null, null);
		qcursor.moveToFirst();

		String contactID = "";
		if (qcursor.moveToFirst()) {
			do {
				String check = qcursor.getString(cursor.getColumnIndex("number"));

				if (check.equals(MessageNumber)) {
					contactID = qcursor.getString(cursor
							.getColumnIndex("contact_id"));
				}

			} while (qcursor.moveToNext());
		}
		qcursor.close();
		cursor.close();
		return contactID;
	}

	
	/*
	 * Updating the Contact for Selected Number ID on the basis of number_id
	 */
	public static void updateContact(String name, String number_id,
			String contact_id) {
		// Only name and contact_id change; the number, its type and its pincode stay as they were.
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("contact_id", contact_id);
		String whereClause = "number_id = ?";
		ApplicationState._db
				.update(tableName, values, whereClause,
						new String[] { String.valueOf(number_id) });
	}

	
	/**
	 * Returns every number of the given type in ascending number_id order, whatever its pincode,
	 * with the joined pincode data when there is any. searchText is not used in the query.
	 */
	public List<InboxVo> getAllNumbersForPrimaryPincode(String searchText, String number_type) {
		List<InboxVo> records = new ArrayList<InboxVo>();

		String selectQuery = "SELECT "
				+ "blocked_numbers.*, pinbox_settings.p_pincode, pinbox_settings.pinbox_type FROM "
				+ " blocked_numbers LEFT JOIN pinbox_settings "
				+ "ON blocked_numbers.pincode_id = pinbox_settings.p_id WHERE blocked_numbers.number_type"
				+ " = ? "

				+ " ORDER BY blocked_numbers.number_id ASC";

		Cursor cursor = ApplicationState._db.rawQuery(selectQuery,
				new String[] { String.valueOf(number_type) });
		if (cursor.moveToFirst()) {
			do {
				InboxVo vo = new InboxVo();
				vo.setMessageNumber(cursor.getString(cursor
						.getColumnIndex("number")));
				vo.setNumberId(cursor.getString(cursor
						.getColumnIndex("number_id")));
				vo.setSenderName(cursor.getString(cursor
						.getColumnIndex("name")));
				vo.setNumberType(cursor.getString(cursor
						.getColumnIndex("number_type")));
				vo.setPinboxType(cursor.getString(cursor
						.getColumnIndex("pinbox_type")));
				vo.setPincode(cursor
						.getString(cursor.getColumnIndex("p_pincode")));
				String id = cursor.getString(cursor.getColumnIndex("contact_id"));
				if (id == null)
				{
					id = "";
					vo.setContact_id(id);
				} else {
					vo.setContact_id(id);
				}

				records.add(vo);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return records;
	}

	
	/**
	 * Collects the number_id of every row that belongs to the given pincode. The list is empty
	 * when there are none.
	 */
	public static ArrayList<String> getNumberIdsViaPincodeId(String pincode_id) {
		ArrayList<String> numberIdsArray = new ArrayList<String>();
		String query = "SELECT number_id from " + tableName
				+ " where pincode_id=?";
		Cursor c = ApplicationState._db.rawQuery(query,
				new String[] { String.valueOf(pincode_id) });
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			do {
				String number_id = c.getString(c.getColumnIndex("number_id"));
				numberIdsArray.add(number_id);
			} while (c.moveToNext());
		}
		c.close();
		return numberIdsArray;

	}
	
	/**
	 * The newest row is the one with the highest number_id for the type. Column 1 is number,
	 * because the select lists number_id first. The result is "" when the type has no rows.
	 */
	public String getLastInsertedNumber(String number_type) {
		String number = "";

		String query = "SELECT number_id, number from " + tableName
				+ " where number_type=?"
				+ " order by number_id DESC limit 1";

		Cursor c = ApplicationState._db.rawQuery(query,
				new String[] { String.valueOf(number_type) });
		if (c != null && c.moveToFirst()) {
			number = c.getString(1);
		}
		c.close();
		return number;
	}

	
	
	/**
	 * Returns the raw stored number strings of one type, in the table's default order.
	 */
	public static ArrayList<String> getAllBlockedNumber(String number_type) {
		ArrayList<String> records = new ArrayList<String>();

		String selectQuery = "SELECT  number FROM " + tableName
				+ " where number_type=?";
		Cursor cursor = ApplicationState._db.rawQuery(selectQuery,
				new String[] { String.valueOf(number_type) });
		// Move to first row
		if (cursor != null && cursor.moveToFirst()) {
			do {
				records.add(cursor.getString(cursor.getColumnIndex("number")));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return records;
	}

	/**
	 * Always returns true; the update runs whether or not a row matches.
	 */
	public static Boolean updateNumberTime(String number_id,
			String last_update_time) {

		String query = "update " + tableName + " SET last_update_time = ?"
				+ " where number_id = ?";
		ApplicationState._db.execSQL(query, new Object[] {
				String.valueOf(last_update_time), String.valueOf(number_id) });

		return true;

	}

	/**
	 * The INNER JOIN keeps only numbers whose pincode_id has a pinbox_settings row with the given
	 * pinbox_type. The number_id of the first row that matches is returned, and "" when none do.
	 */
	public String getNumberId(String MessageNumber, String number_type,
			String private_type) {

		String selectQuery = "SELECT blocked_numbers.number_id, blocked_numbers.number FROM blocked_numbers INNER JOIN pinbox_settings "
				+ "ON blocked_numbers.pincode_id = pinbox_settings.p_id WHERE blocked_numbers.number_type = ? "
				+ "AND pinbox_settings.pinbox_type = ?";
		Cursor cursor = ApplicationState._db.rawQuery(selectQuery,
				new String[] { String.valueOf(number_type),
						String.valueOf(private_type) });

		if (cursor.moveToFirst()) {
			do {
				String check = cursor.getString(cursor.getColumnIndex("number"));
				if(Common.doesNumbersMatch(check, MessageNumber))
        {
					String contactID = cursor.getString(cursor
							.getColumnIndex("number_id"));
					return contactID;
        	} 
			} while (cursor.moveToNext());
		}


		cursor.close();
		return "";
	}

	
	/**
	 * The private list is searched before the blocked list, so a number present in both comes back
	 * as private. Among private rows, sorting by pinbox_type ascending decides which match is
	 * found first. The result is null when neither list matches.
	 */
	public InboxVo getBlockedOrPrivateNumberOnMessageReceived(String numberToCheck, String type) {
		InboxVo privateVo = null;
		InboxVo blockedVo = null;

		String selectQuery = "SELECT blocked_numbers.*, pinbox_settings.p_pincode,pinbox_settings.pinbox_type FROM blocked_numbers LEFT JOIN pinbox_settings "
				+ "ON blocked_numbers.pincode_id = pinbox_settings.p_id WHERE blocked_numbers.number_type = '"
				+ ApplicationState.PRIVATE_NUMBERS
				+ "' " + "ORDER BY pinbox_settings.pinbox_type ASC";

		// number_type is put into the SQL text from the ApplicationState constant, so no arguments
		// are bound.
		Cursor cursor = ApplicationState._db.rawQuery(selectQuery, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String check = cursor.getString(cursor.getColumnIndex("number"));
				if(Common.doesNumbersMatch(check, numberToCheck))
				{
					privateVo = new InboxVo();
					String number = cursor
							.getString(cursor.getColumnIndex("number"));
					privateVo.setMessageNumber(number);

					String number_id = cursor.getString(cursor
							.getColumnIndex("number_id"));
					privateVo.setNumberId(number_id);

					String name = cursor
							.getString(cursor.getColumnIndex("name"));
					privateVo.setSenderName(name);

					String number_type = cursor.getString(cursor.getColumnIndex("number_type"));
					privateVo.setNumberType(number_type);

					String id = cursor
							.getString(cursor.getColumnIndex("contact_id"));

					String pinbox_type = cursor.getString(cursor.getColumnIndex("pinbox_type"));
					privateVo.setPinboxType(pinbox_type);

					String pincode = cursor.getString(cursor.getColumnIndex("p_pincode"));
					privateVo.setPincode(pincode);

					if (id == null) {
						id = "";
						privateVo.setContact_id(id);
					} else {
						privateVo.setContact_id(id);
					}

					// The method returns as soon as the first match is found, and the blocked-list
					// query below does not run.
					return privateVo;
				}
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

		// This second pass runs only when no private number matched, and it looks at blocked rows
		// without any sorting.
		String query = "SELECT blocked_numbers.*, pinbox_settings.p_pincode,pinbox_settings.pinbox_type FROM blocked_numbers LEFT JOIN pinbox_settings "
				+ "ON blocked_numbers.pincode_id = pinbox_settings.p_id WHERE blocked_numbers.number_type = '"
				+ ApplicationState.BLOCKED_NUMBERS
				+ "'";

		Cursor cur = ApplicationState._db.rawQuery(query, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				String check = cur.getString(cur.getColumnIndex("number"));
				if (Common.doesNumbersMatch(check, numberToCheck)) {
					blockedVo = new InboxVo();
					String number = cur.getString(cur.getColumnIndex("number"));
					blockedVo.setMessageNumber(number);

					String number_id = cur.getString(cur
							.getColumnIndex("number_id"));
					blockedVo.setNumberId(number_id);

					String name = cur.getString(cur.getColumnIndex("name"));
					blockedVo.setSenderName(name);

					String number_type = cur.getString(cur
							.getColumnIndex("number_type"));
					blockedVo.setNumberType(number_type);

					String id = cur.getString(cur
							.getColumnIndex("contact_id"));

					String pinbox_type = cur.getString(cur
							.getColumnIndex("pinbox_type"));
					blockedVo.setPinboxType(pinbox_type);

					String pincode = cur.getString(cur.getColumnIndex("p_pincode"));
					blockedVo.setPincode(pincode);

					if (id == null) {
						id = "";
						blockedVo.setContact_id(id);
					} else {
						blockedVo.setContact_id(id);
					}

					return blockedVo;
				}
			} while (cur.moveToNext());
		}

		if (cur != null) {
			cur.close();
		}

		if (cursor != null) {
			cursor.close();
		}

		// Reached only when no row in either list matched, so blockedVo is still null here.
		return blockedVo;
	}


	/**
	 * Checks only the blocked list. A match returns a record holding just number_id and
	 * number_type; the result is null when no stored number matches.
	 */
	public InboxVo getBlockedNumbersOnReceivedCalls(String numberToCheck) {
		InboxVo vo = null;

		String query = "SELECT blocked_numbers.* FROM blocked_numbers WHERE blocked_numbers.number_type = '"
				+ ApplicationState.BLOCKED_NUMBERS + "'";

		Cursor cur = ApplicationState._db.rawQuery(query, null);
		if (cur != null && cur.moveToFirst()) {
			do {
				String check = cur.getString(cur.getColumnIndex("number"));
				if (Common.doesNumbersMatch(check, numberToCheck)) {
					vo = new InboxVo();


					String number_id = cur.getString(cur
							.getColumnIndex("number_id"));
					vo.setNumberId(number_id);

					String number_type = cur.getString(cur
							.getColumnIndex("number_type"));
					vo.setNumberType(number_type);
					return vo;
				}
			} while (cur.moveToNext());
		}

		cur.close();
		return vo;
	}
}
