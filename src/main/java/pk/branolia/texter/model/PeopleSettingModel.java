/*
 * Stores per-conversation display settings (a color index, a background path and a mute flag) in
 * the people_setting table, keyed by thread_id, through the shared ApplicationState._db handle.
 * Rows are created only by AddSetting, and only when CheckAvailability finds no row for the
 * thread. setUserThreadColor and setThreadBackground act only when a row already exists, so a
 * thread must be added before its color or background can change. New colors rotate through a
 * counter kept in default SharedPreferences under "prefsColorIndex", which is wrapped to zero past
 * the size of ApplicationState.threadColorsArray, used, then advanced. Reads build PeopleSettingVo
 * objects and turn the integer mute_notification column into a boolean.
 */
package pk.branolia.texter.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.vo.PeopleSettingVo;

public class PeopleSettingModel extends _BaseModel {

    /**
     * Static, so each new instance replaces the context held for the whole class.
     */
    private static Context _context;
    /**
     * Table Name
     */
    private static String tableName = "people_setting";

    public PeopleSettingModel(Context context) {
        super(tableName, context);
        _context = context;
    }

    /**
     * Passing null for both the where clause and its arguments deletes every row; true is returned
     * whatever was removed.
     */
    public static Boolean removeAllSettings() {
        ApplicationState._db.delete(tableName, null, null);
        return true;
    }

    /**
     * Static scan that fills only color and thread_id for each row, leaving mute and background at
     * PeopleSettingVo defaults; an empty table gives an empty list because moveToFirst returns
     * false.
     */
    public static ArrayList<PeopleSettingVo> getAllPeopleColor() {

        ArrayList<PeopleSettingVo> records = new ArrayList<PeopleSettingVo>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + tableName;

        Cursor cursor = ApplicationState._db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                PeopleSettingVo cVO = new PeopleSettingVo();
                cVO.setColorIndex(cursor.getInt(cursor
                        .getColumnIndex("color")));
                cVO.setThreadId(cursor.getString(cursor
                        .getColumnIndex("thread_id")));
                records.add(cVO);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return records;
    }


    /**
     * Same scan as getAllPeopleColor plus the mute flag: a stored 1 becomes true, while 0 or any
     * other value, such as 2, becomes false. Background is not read.
     */
    public ArrayList<PeopleSettingVo> getAllPeopleSettings() {

        ArrayList<PeopleSettingVo> records = new ArrayList<PeopleSettingVo>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + tableName;

        Cursor cursor = ApplicationState._db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                PeopleSettingVo cVO = new PeopleSettingVo();
                cVO.setColorIndex(cursor.getInt(cursor
                        .getColumnIndex("color")));
                cVO.setThreadId(cursor.getString(cursor
                        .getColumnIndex("thread_id")));
                Integer isMute = cursor.getInt(cursor.getColumnIndex("mute_notification"));

                if (isMute == 0) {
                    cVO.setNotificationMute(false);
                } else if (isMute == 1) {
                    cVO.setNotificationMute(true);
                } else {
                    cVO.setNotificationMute(false);
                }
                records.add(cVO);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return records;
    }

    /**
     * Returns null when no row matches thread_id; otherwise only the first matching row is used,
     * filling background, color, thread and mute.
     */
    public static PeopleSettingVo getThreadSettings(String thread_id) {
        PeopleSettingVo records = null;

        String selectQuery = "SELECT  * FROM " + tableName + " where thread_id=?";

        Cursor cursor = ApplicationState._db.rawQuery(selectQuery, new String[]{thread_id});

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            records = new PeopleSettingVo();

            records.setBackground(cursor.getString(cursor
                    .getColumnIndex("background")));
            records.setColorIndex(cursor.getInt(cursor.getColumnIndex("color")));
            records.setThreadId(cursor.getString(cursor
                    .getColumnIndex("thread_id")));

            Integer isMute = cursor.getInt(cursor.getColumnIndex("mute_notification"));

            if (isMute == 0) {
                records.setNotificationMute(false);
            } else if (isMute == 1) {
                records.setNotificationMute(true);
            } else {
                records.setNotificationMute(false);
            }

            cursor.close();
        }

        return records;
    }

    /**
     * Reads every row of the table with no filter, mapping color, thread and mute exactly as
     * getAllPeopleSettings does, but returns a List.
     */
    public List<PeopleSettingVo> getSettingsForAvailableThreads() {
        List<PeopleSettingVo> settings = new ArrayList<PeopleSettingVo>();

        String selectQuery = "SELECT  * FROM " + tableName;

        Cursor cursor = ApplicationState._db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                PeopleSettingVo cVO = new PeopleSettingVo();
                cVO.setColorIndex(cursor.getInt(cursor
                        .getColumnIndex("color")));
                cVO.setThreadId(cursor.getString(cursor
                        .getColumnIndex("thread_id")));
                Integer isMute = cursor.getInt(cursor.getColumnIndex("mute_notification"));

                if (isMute == 0) {
                    cVO.setNotificationMute(false);
                } else if (isMute == 1) {
                    cVO.setNotificationMute(true);
                } else {
                    cVO.setNotificationMute(false);
                }
                settings.add(cVO);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return settings;

    }

    /**
     * delete the settings of a thread from sqlite
     *
     * @param thread_id
     */
    public static Boolean RemoveSettings(String thread_id) {
        // Deletes the rows whose thread_id matches; true is returned even when nothing matched.
        ApplicationState._db.delete(tableName, "thread_id = ?", new String[]{thread_id});
        return true;
    }

    /**
     * Inserts only when no row exists for the thread, so a second call for the same thread adds
     * nothing and leaves the counter alone; true is returned either way. Example with 5 colors: a
     * stored counter of 3 inserts color 3 and saves 4, and a stored counter of 5 is past the last
     * index 4, so color 0 is inserted and 1 is saved.
     */
    public static Boolean AddSetting(final String thread_id, Context context) {

        String strSQL = null;
        if(CheckAvailability(thread_id)) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            int colorIndex = sharedPref.getInt("prefsColorIndex", 0);
            int length = ApplicationState.threadColorsArray.size();
            if (colorIndex > length - 1) {
                colorIndex = 0;
            }
            // Only thread_id and color are listed; other columns take whatever the table defines
            // for new rows.
            strSQL = "insert into " + tableName + " (thread_id , color ) values(?,?)";
            ApplicationState._db.execSQL(strSQL, new Object[]{thread_id, String.valueOf(colorIndex)});

            SharedPreferences.Editor editor = sharedPref.edit();
            colorIndex++;
            editor.putInt("prefsColorIndex", colorIndex);
            // commit writes synchronously, so the next AddSetting or updateColor call reads the
            // advanced counter.
            editor.commit();
        }
        return true;
    }


    /**
     * thread_id is used only for the existence check, while the UPDATE targets the thread id
     * carried inside _ColorIndex, and the color is bound as its decimal text.
     */
    public static void setUserThreadColor(String thread_id, PeopleSettingVo _ColorIndex,Context context) {
        String strSQL = null;
        if(! CheckAvailability(thread_id)) {
            strSQL = "UPDATE " + tableName + " SET color = ? WHERE thread_id = ?";
            ApplicationState._db.execSQL(strSQL, new Object[]{String.valueOf(_ColorIndex.getColorIndex()), _ColorIndex.getThreadId()});
        }
    }

    /**
     * Acts only when a row exists for the thread, and sets background to Path whatever was stored
     * before, null included.
     */
    public static void setThreadBackground(Context _Context, String thread_id, String Path) {
        String strSQL = null;
        if(! CheckAvailability(thread_id)) {
            String selectQuery = "SELECT background FROM " + tableName + " where thread_id =?";
            Cursor cursor = ApplicationState._db.rawQuery(selectQuery, new String[]{thread_id});
            if (cursor.moveToFirst()) {
                String background = cursor.getString(cursor
                        .getColumnIndex("background"));

                if (background == null) {
                    background = Path;
                } else {
                    background = Path;
                }
                strSQL = "UPDATE " + tableName + " SET background = ? WHERE thread_id = ?";
                ApplicationState._db.execSQL(strSQL, new Object[]{background, thread_id});

            }
            cursor.close();
        }
    }

    /**
     * Reads the color column, not background, and returns it as text, e.g. a stored 3 gives "3";
     * the result is null when the thread has no row.
     */
    public static String getBackground(Context _Context, String thread_id) {
        String newColor = null;

        String selectQuery = "SELECT color FROM " + tableName + " where thread_id =?";
        Cursor cursor = ApplicationState._db.rawQuery(selectQuery, new String[]{thread_id});
        if (cursor.moveToFirst()) {
            newColor = cursor.getString(cursor
                    .getColumnIndex("color"));
        }
        cursor.close();
        return newColor;
    }

    /**
     * Same rotation as AddSetting but updates the existing row instead of inserting. If no row
     * matches, nothing is written but the counter still advances. Example with 4 colors: a stored
     * counter of 7 exceeds 3, so 0 is written, 1 is saved and 0 is returned.
     */
    public static int updateColor(String thread_id, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        int colorIndex = sharedPref.getInt("prefsColorIndex", 0);

        int length = ApplicationState.threadColorsArray.size();
        if (colorIndex > length - 1) {
            colorIndex = 0;
        }
        ContentValues cv = new ContentValues();
        cv.put("color", colorIndex);
        ApplicationState._db.update(tableName, cv, "thread_id = ?", new String[]{thread_id});
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("prefsColorIndex", (colorIndex + 1));
        editor.commit();

        return (colorIndex);
    }

    // true when no setting exists yet for the thread
    public static boolean CheckAvailability (String thread_id)
    {
        // Only the row count matters; a null cursor is treated the same as no matching row.
        String selectQuery = "SELECT  * FROM "+tableName+" where thread_id =?";


        Cursor cursor = ApplicationState._db.rawQuery(selectQuery, new String[]{thread_id});
        if(cursor==null || cursor.getCount()<=0)
        {
            if (cursor != null) {
                cursor.close();
            }
            return true;
        }

        cursor.close();
        return false;
    }

}
