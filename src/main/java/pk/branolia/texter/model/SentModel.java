/*
 * Records SMS sends in s_message_sent, one row per message, contact and send time with a delivery
 * status, and reads them back joined with s_messages and s_message_contacts. getSentConversations
 * groups the rows into one entry per message and send time, newest first. getAllSentSMS expands
 * one such entry into the delivery status of each contact. Rows are deleted by id, by message, by
 * message and time, or all at once, each returning true.
 */
package pk.branolia.texter.model;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.vo.SentSMSVo;

public class SentModel extends _BaseModel {

	private Context _context;
	/**
	 * Table Name
	 */
	private static String tableName = "s_message_sent";

	public SentModel(Context context) {
		super(tableName, context);
		_context = context;
	}

	/**
	 * Picks the highest id through ORDER BY id DESC LIMIT 1 and reads column 0 as text; an empty
	 * table gives "".
	 */
	public String getLastInsertedId() {
		String id = "";

		String query = "SELECT id from " + tableName + " order by id DESC limit 1";
		Cursor c = ApplicationState._db.rawQuery(query, null);
		if (c != null && c.moveToFirst()) {
			id = c.getString(0);

		}
		c.close();
		return id;
	}

	/**
	 * add sms to sqlite
	 */
	public Boolean AddSMS(String message_id, String contact_id, String sent_on, String delivery_status) {

		String strSQL = "insert into " + tableName + " (message_id , contact_id , sent_on ,delivery_status) values(?,?,?,?)";
		ApplicationState._db.execSQL(strSQL, new Object[]{message_id, contact_id, sent_on, delivery_status});
		return true;
	}

	//delete a record by id from sqlite
	public Boolean RemoveNumber(String number) {
		// The argument is matched against the row id column.
		String strSQL = "Delete from " + tableName + " where id =?";
		ApplicationState._db.execSQL(strSQL, new Object[]{number});
		return true;
	}

	/**
	 * update the delivery status of a sent sms
	 */
	public Boolean updateSMS(String id, String Status) {
		// Arguments are bound as Status then id, following the placeholder order.
		String strSQL = "update " + tableName + " SET delivery_status = ? where id = ?";
		ApplicationState._db.execSQL(strSQL, new Object[]{Status, id});
		return true;
	}

	/* get contact name and delivery status of each sms sent
	 * for a message at the given date
	 */
	public ArrayList<SentSMSVo> getAllSentSMS(String message_id, String date) {

		ArrayList<SentSMSVo> records = new ArrayList<SentSMSVo>();
		// The inner join drops sent rows whose contact_id has no matching contact row, and sent_on
		// must equal the given date text exactly.
		String selectQuery = "SELECT s_message_sent.contact_id , s_message_sent.delivery_status ,s_message_contacts.contact_name , s_message_sent.message_id FROM " + tableName + "  INNER JOIN s_message_contacts ON s_message_contacts.id = s_message_sent.contact_id " +
				" where s_message_sent.message_id =? AND s_message_sent.sent_on = ?";


		Cursor cursor = ApplicationState._db.rawQuery(selectQuery, new String[]{message_id, date});

		if (cursor.moveToFirst()) {
			do {
				SentSMSVo cVO = new SentSMSVo();
				cVO.setContact(cursor.getString(cursor.getColumnIndex("contact_name")));
				cVO.setDelivery_status(cursor.getString(cursor.getColumnIndex("delivery_status")));
				records.add(cVO);

			} while (cursor.moveToNext());
			cursor.close();
		}

		return records;

	}

	public ArrayList<SentSMSVo> getSentConversations() {

		ArrayList<SentSMSVo> records = new ArrayList<SentSMSVo>();

		// GROUP BY collapses all rows sharing a message and send time into one entry, e.g. one
		// message sent to three contacts at the same time yields one entry. The subqueries join
		// the names and ids of every contact linked to the message in s_message_contacts, using
		// SQLite's default comma separator.
		String selectQuery = "SELECT s_message_sent.message_id, s_message_sent.sent_on, s_messages.message, s_messages.repeat, (SELECT group_concat(contact_name) FROM s_message_contacts where message_id = s_messages.id) as contacts, (SELECT group_concat(contact_id) FROM s_message_contacts where message_id = s_messages.id) as contact_id FROM " + tableName + "  INNER JOIN s_messages ON s_message_sent.message_id = s_messages.id " +
				" GROUP BY  s_message_sent.message_id,s_message_sent.sent_on ORDER BY s_message_sent.sent_on DESC";

		Cursor cursor = ApplicationState._db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				SentSMSVo cVO = new SentSMSVo();
				cVO.setContact(cursor.getString(cursor.getColumnIndex("contacts")));
				cVO.setContact_id(cursor.getString(cursor.getColumnIndex("contact_id")));
				cVO.setSent_on(cursor.getString(cursor.getColumnIndex("sent_on")));
				cVO.setMessage_id(cursor.getString(cursor.getColumnIndex("message_id")));
				cVO.setRepeat(cursor.getString(cursor.getColumnIndex("repeat")));
				cVO.setSms(cursor.getString(cursor.getColumnIndex("message")));
				records.add(cVO);

			} while (cursor.moveToNext());
		}

		cursor.close();
		return records;

	}


	/**
	 * delete sms from sqlite
	 *
	 * @param message_id
	 */
	public boolean deleteSMS(String message_id) {
		// Removes the records for every send time of the message; deleteTask limits deletion to
		// one send time.
		String strSQL = "Delete from " + tableName + " where message_id =?";
		ApplicationState._db.execSQL(strSQL, new Object[]{message_id});
		return true;
	}

	public boolean deleteTask(String message_id, String sent_on) {
		String strSQL = "Delete from " + tableName + " where message_id =? AND sent_on = ?";
		ApplicationState._db.execSQL(strSQL, new Object[]{message_id, sent_on});
		return true;
	}

	/* get the contact numbers an sms was sent to */
	public ArrayList<String> getNumbers(String message_id) {
		ArrayList<String> numbers = new ArrayList<String>();
		// Collects contact_number from each sent row of the message; the list is empty when none
		// exist.
		String selectQuery = "SELECT  contact_number FROM " + tableName + " where message_id = ?";

		Cursor cursor = ApplicationState._db.rawQuery(selectQuery, new String[]{message_id});

		if (cursor.moveToFirst()) {
			do {
				String num = cursor.getString(cursor.getColumnIndex("contact_number"));
				numbers.add(num);

			} while (cursor.moveToNext());
			cursor.close();
		}

		return numbers;
	}

	public boolean deleteAllSMS() {
		// Deletes every row of the table.
		String strSQL = "Delete from " + tableName;
		ApplicationState._db.execSQL(strSQL);
		return true;
	}
}
