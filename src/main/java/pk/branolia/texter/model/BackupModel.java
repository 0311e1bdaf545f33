/*
 * Keeps backup records in the "backup" table through the shared database handle held by
 * ApplicationState, with no caching in between. getAllBackups turns each row into a BackupVo
 * holding every column as a string, highest backup_id first. AddBackup and RemoveBackup run
 * parameterised SQL and return true unless execSQL throws.
 */
package pk.branolia.texter.model;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.vo.BackupVo;

public class BackupModel extends _BaseModel  {
    private static String tableName = "backup";
    private Context _context;

    public BackupModel(Context context) {
        super(tableName, context);
        _context = context;

    }

    public List<BackupVo> getAllBackups() {
        List<BackupVo> records = new ArrayList<BackupVo>();
        String[] column = new String[]{"backup_id", "backup_name", "message_count", "conversation_count", "date"};
        // Rows come back ordered by backup_id from highest to lowest, so the first list entry has
        // the largest id.
        Cursor cursor = ApplicationState._db.query(tableName, column, null, null, null, null, "backup_id DESC");
        // An empty table leaves moveToFirst false, so an empty list is returned and the cursor is
        // still closed below.
        if (cursor.moveToFirst()) {
            do {
                BackupVo cVO = new BackupVo();
                cVO.setBackupDate(cursor.getString(cursor.getColumnIndex("date")));
                cVO.setbackupName(cursor.getString(cursor.getColumnIndex("backup_name")));
                cVO.setconversationCount(cursor.getString(cursor.getColumnIndex("conversation_count")));
                cVO.setMessageCount(cursor.getString(cursor.getColumnIndex("message_count")));
                cVO.setBackupId(cursor.getString(cursor.getColumnIndex("backup_id")));
                records.add(cVO);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return records;
    }

    public Boolean AddBackup(String name, String conversation_count, String date, String message_count) {

        // Values are bound by position, so the array below must follow this column order: date
        // comes last here even though it is the third method parameter.
        String query = "insert into " + tableName + " (backup_name,conversation_count , message_count , date ) values(?,?,?,?)";
        ApplicationState._db.execSQL(query, new Object[]{name, conversation_count, message_count, date});
        return true;

    }

    public Boolean RemoveBackup(String backupID) {
        String query = "Delete from " + tableName + " where backup_id = ?";
        // Deleting an id that does not exist changes no rows and still returns true.
        ApplicationState._db.execSQL(query, new Object[]{backupID});
        return true;
    }
}
