/*
 * Reads and writes app-wide settings in the settings table: pin, recovery email, pin-enabled flag
 * and paid flag, all as strings. getSettings uses only the first row, updatePin writes every row,
 * and the other two updates target the row whose id is '1'.
 */
package pk.branolia.texter.model;

import android.content.Context;
import android.database.Cursor;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.vo.SettingsVo;

public class SettingModel extends _BaseModel {

	private Context _context;
	/**
	 * Table Name
	 */
	private static String tableName = "settings";

	public SettingModel(Context context) {
		super(tableName, context);
		_context = context;
	}

	public SettingsVo getSettings() {

		SettingsVo records = new SettingsVo();

		// Select All Query
		String selectQuery = "SELECT  * FROM " + tableName;

		Cursor cursor = ApplicationState._db.rawQuery(selectQuery, null);

		if (cursor.getCount() >= 0) {
			// With an empty table the returned SettingsVo keeps its default field values.
			if (cursor.moveToFirst()) {
				records.setPin(cursor.getString(cursor
						.getColumnIndex("pin")));
				records.setPaid(cursor.getString(cursor
						.getColumnIndex("is_paid_ver")));
				records.setPin_recovery_email(cursor.getString(cursor
						.getColumnIndex("pin_recovery_email")));
				records.setPinEnabled(cursor.getString(cursor
						.getColumnIndex("pin_enabled")));
			}
		}

		cursor.close();
		return records;
	}

	public Boolean updatePin(String pin, String pin_recovery_email, String pin_enabled) {
		// There is no WHERE clause, so every row of the table receives these values.
		String strSQL = "update " + tableName + " SET pin = ?, pin_recovery_email = ?,pin_enabled = ?";
		ApplicationState._db.execSQL(strSQL, new Object[]{pin, pin_recovery_email, pin_enabled});
		return true;
	}

	public Boolean updatePurchaseEnabled(String is_paid_ver) {
		// Only the row whose id equals '1' is changed; with no such row nothing is written.
		String strSQL = "update " + tableName + " SET is_paid_ver = ? where id = '1'";
		ApplicationState._db.execSQL(strSQL, new Object[]{is_paid_ver});
		return true;
	}

	public Boolean updatePinEnabled(String pin_enabled) {
		String strSQL = "update " + tableName + " SET pin_enabled = ? where id = '1'";
		ApplicationState._db.execSQL(strSQL, new Object[]{pin_enabled});
		return true;
	}

}
