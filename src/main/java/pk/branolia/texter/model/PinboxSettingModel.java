/*
 * Manages pinbox_settings rows, each keyed by a pincode stored wrapped as "*code#", with email,
 * notification show, ringtone and type columns kept as text. AddPinbox, updatePincode and
 * updatePincodeViaEmail add the wrapping to the new code themselves. Lookups and the other updates
 * compare p_pincode exactly as passed, so callers must pass the stored, wrapped form.
 * updatePincodeToNewStyle converts older rows that lack the wrapping. The single-value getters
 * return "" when no row matches, and every write method returns true whatever it changed.
 */
package pk.branolia.texter.model;

import android.content.Context;
import android.database.Cursor;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.vo.InboxVo;
import pk.branolia.texter.vo.PinboxSettingsVo;

public class PinboxSettingModel extends _BaseModel {

    /**
     * Per-instance context set by the constructor.
     */
    private Context _context;
    /**
     * Table Name
     */
    private static String tableName = "pinbox_settings";

    public PinboxSettingModel(Context context) {
        super(tableName, context);
        _context = context;
    }

    /**
     * add a pinbox to sqlite
     */
    public static Boolean AddPinbox(String p_pincode, String p_email, String p_notification_show, String p_notification_ringtone, String pinbox_type) {
        // Wraps the raw code before storing, e.g. "1234" becomes "*1234#".
        p_pincode = "*" + p_pincode + "#";
        String strSQL = "insert into " + tableName + " (p_pincode,p_email,p_notification_show ,  p_notification_ringtone , pinbox_type) values(?,?,?,?,?)";
        ApplicationState._db.execSQL(strSQL, new Object[]{p_pincode, p_email, p_notification_show, p_notification_ringtone, pinbox_type});
        return true;
    }


    /**
     * Always returns a non-null object; with no match its fields stay at defaults. Only the first
     * matching row is read, and the pin code is set to the argument as given.
     */
    public static PinboxSettingsVo getPinboxSetting(String p_pincode) {

        PinboxSettingsVo result = new PinboxSettingsVo();


        String query = "SELECT * from " + tableName + " where p_pincode=?";

        // String.valueOf turns a null argument into the text "null", so a null pincode is matched
        // as that string rather than as SQL NULL.
        Cursor c = ApplicationState._db.rawQuery(query, new String[]{String.valueOf(p_pincode)});
        if (c != null && c.moveToFirst()) {
            result.setPinCode(p_pincode);
            result.setNotificationRingtone(c.getString(c.getColumnIndex("p_notification_ringtone")));
            result.setP_email(c.getString(c.getColumnIndex("p_email")));
            result.setNotificationShow(c.getString(c.getColumnIndex("p_notification_show")));
            result.setPinboxType(c.getString(c.getColumnIndex("pinbox_type")));
        }
        c.close();
        return result;


    }

    /**
     * True when at least one row holds exactly this pincode.
     */
    public static boolean isValidPincode(String p_pincode) {

        String query = "SELECT * from " + tableName + " where p_pincode=?";

        Cursor c = ApplicationState._db.rawQuery(query, new String[]{String.valueOf(p_pincode)});
        if (c != null && c.moveToFirst()) {
            return true;
        }
        c.close();
        return false;

    }

    /**
     * Updates every row with this pincode, compared as given with no wrapping added.
     */
    public static Boolean updateNotificationShow(String p_notification_show, String p_pincode) {
        String strSQL = "update " + tableName + " SET p_notification_show = ? where p_pincode = ?";
        ApplicationState._db.execSQL(strSQL, new Object[]{p_notification_show, p_pincode});
        return true;
    }

    /**
     * Same exact-match rule as updateNotificationShow, for the ringtone column.
     */
    public static Boolean updateNotificationRigntone(String p_notification_ringtone, String p_pincode) {
        String strSQL = "update " + tableName + " SET p_notification_ringtone = ? where p_pincode = ?";
        ApplicationState._db.execSQL(strSQL, new Object[]{p_notification_ringtone, p_pincode});
        return true;
    }

    /**
     * Sets the recovery email on every row matching the stored pincode.
     */
    public static Boolean updateEmail(String p_email, String p_pincode) {
        String strSQL = "update " + tableName + " SET p_email = ? where p_pincode = ?";
        ApplicationState._db.execSQL(strSQL, new Object[]{p_email, p_pincode});
        return true;
    }

    /**
     * Only the new value is wrapped, and the old value must already be in stored form:
     * updatePincode("99", "*12#") sets "*99#" on the rows holding "*12#".
     */
    public static Boolean updatePincode(String p_pincodeReset, String p_pincode) {
        p_pincodeReset = "*" + p_pincodeReset + "#";
        String strSQL = "update " + tableName + " SET p_pincode = ? where p_pincode = ?";
        ApplicationState._db.execSQL(strSQL, new Object[]{p_pincodeReset, p_pincode});
        return true;
    }

    /**
     * Every row with this email receives the same new wrapped pincode.
     */
    public static Boolean updatePincodeViaEmail(String p_pincodeReset, String p_email) {
        p_pincodeReset = "*" + p_pincodeReset + "#";
        String strSQL = "update " + tableName + " SET p_pincode = ? where p_email = ?";
        ApplicationState._db.execSQL(strSQL, new Object[]{p_pincodeReset, p_email});
        return true;
    }

    /**
     * "" means no row matched; a row whose email column is null yields null instead.
     */
    public static String getEmail(String p_pincode) {
        String result = "";
        String query = "SELECT p_email from " + tableName + " where p_pincode=?";

        Cursor c = ApplicationState._db.rawQuery(query, new String[]{String.valueOf(p_pincode)});
        if (c != null && c.moveToFirst()) {
            result = c.getString(c.getColumnIndex("p_email"));
        }
        c.close();
        return result;
    }

    /**
     * Same lookup pattern as getEmail, for the notification show value.
     */
    public static String getNotificationShow(String p_pincode) {
        String result = "";
        String query = "SELECT p_notification_show from " + tableName + " where p_pincode=?";

        Cursor c = ApplicationState._db.rawQuery(query, new String[]{String.valueOf(p_pincode)});
        if (c != null && c.moveToFirst()) {
            result = c.getString(c.getColumnIndex("p_notification_show"));
        }
        c.close();
        return result;
    }

    /**
     * Same lookup pattern, returning the stored ringtone text.
     */
    public static String getNotificationRingtone(String p_pincode) {
        String result = "";
        String query = "SELECT p_notification_ringtone from " + tableName + " where p_pincode=?";

        Cursor c = ApplicationState._db.rawQuery(query, new String[]{String.valueOf(p_pincode)});
        if (c != null && c.moveToFirst()) {
            result = c.getString(c.getColumnIndex("p_notification_ringtone"));
        }
        c.close();
        return result;
    }

    /**
     * Same lookup pattern, returning the pinbox type text.
     */
    public static String getPinboxType(String p_pincode) {
        String result = "";
        String query = "SELECT pinbox_type from " + tableName + " where p_pincode=?";

        Cursor c = ApplicationState._db.rawQuery(query, new String[]{String.valueOf(p_pincode)});
        if (c != null && c.moveToFirst()) {
            result = c.getString(c.getColumnIndex("pinbox_type"));
        }
        c.close();
        return result;
    }

    /**
     * The p_id column is read back as text, "" when no row matches.
     */
    public static String getPinboxId(String p_pincode) {
        String result = "";
        String query = "SELECT p_id from " + tableName + " where p_pincode=?";

        Cursor c = ApplicationState._db.rawQuery(query, new String[]{String.valueOf(p_pincode)});
        if (c != null && c.moveToFirst()) {
            result = c.getString(c.getColumnIndex("p_id"));
        }
        c.close();
        return result;
    }



    /**
     * Counts by loading every row and taking the cursor's row count.
     */
    public static int getCount() {
        String countQuery = "SELECT  * FROM " + tableName;
        Cursor cursor = ApplicationState._db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();

        cursor.close();
        return cnt;
    }

    /**
     * True only when at least one row was deleted, so an empty table gives false.
     */
    public static boolean deleteall() {
        return ApplicationState._db.delete(tableName, null, null) > 0;
    }

    // wraps stored pincodes that lack the "*...#" form
    public static void updatePincodeToNewStyle(String number_type) {

        String selectQuery = "SELECT  * FROM " + tableName;

        Cursor cursor = ApplicationState._db.rawQuery(selectQuery, null);

        // A row is skipped if its code holds "*" anywhere, e.g. "1234" becomes "*1234#" while
        // "*1234#" is left as is.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                new InboxVo();
                String pincode = cursor.getString(cursor
                        .getColumnIndex("p_pincode"));

                if (pincode != null && !pincode.contains("*")) {
                    pincode = "*" + pincode + "#";
                    String strSQL = "update " + tableName + " SET p_pincode = ? where p_pincode = ?";
                    // The WHERE value is read again from the cursor because pincode already holds
                    // the new form; every row sharing the old value is updated at once.
                    ApplicationState._db.execSQL(strSQL, new Object[]{pincode, cursor.getString(cursor.getColumnIndex("p_pincode"))});
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

    }

    /**
     * Returns the first non-null pincode among the rows for this email, or "" when none match; if
     * every matching row has a null pincode, the last null read is returned.
     */
    public static String getPincodeForEmail(String p_email) {
        String result = "";
        String query = "SELECT p_pincode from " + tableName + " where p_email=?";
        Cursor c = ApplicationState._db.rawQuery(query, new String[]{String.valueOf(p_email)});

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                //if found
                result = c.getString(c.getColumnIndex("p_pincode"));
                if (result != null)
                    return result;
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

}
