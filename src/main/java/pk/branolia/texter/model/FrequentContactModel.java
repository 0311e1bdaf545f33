/*
 * Counts how often each phone number is contacted, in the frequent_contacts table of the shared
 * ApplicationState database. AddContact asks CheckAvailability for a stored row whose number
 * matches under Common.doesNumbersMatch, then either inserts a row with frequency 1 or raises the
 * matching row's count by one. A frequency of -1, written by addToIgnoreList, marks a number that
 * AddContact stops counting and that getFrequentContacts leaves out. Frequencies are written and
 * read as strings, and getFrequentContacts returns at most 20 rows with a positive frequency,
 * highest first.
 */
package pk.branolia.texter.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.vo.FrequentContactsVo;

public class FrequentContactModel extends _BaseModel  {
    private static String tableName = "frequent_contacts";
    private Context _context;

    public FrequentContactModel(Context context) {
        super(tableName, context);
        _context = context;

    }

    public ArrayList<FrequentContactsVo> getFrequentContacts() {
        ArrayList<FrequentContactsVo> records = new ArrayList<FrequentContactsVo>();
        // Casting makes the filter and sort numeric rather than textual, so "10" ranks above "9",
        // and the > 0 test drops ignored rows holding -1.
        String selectQuery = "SELECT  * FROM "+tableName+" where CAST(frequency as integer) >  0 order by CAST(frequency as integer) DESC limit 20";
        Cursor cursor = ApplicationState._db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                FrequentContactsVo cVO = new FrequentContactsVo();
                cVO.setFrequency(cursor.getString(cursor.getColumnIndex("frequency")));
                cVO.setId(cursor.getString(cursor.getColumnIndex("id")));
                cVO.setContactName(cursor.getString(cursor.getColumnIndex("name")));
                cVO.setContactNumber(cursor.getString(cursor.getColumnIndex("number")));
                cVO.setContact_id(cursor.getString(cursor.getColumnIndex("contact_id")));
                cVO.setLast_contact_on(cursor.getString(cursor.getColumnIndex("last_contact_on")));

                records.add(cVO);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return records;
    }
    public List<FrequentContactsVo> getFrequentContactsForAvailability() {
        List<FrequentContactsVo> records = new ArrayList<FrequentContactsVo>();
        // No filter or limit here: ignored rows must be visible so that CheckAvailability finds
        // them and AddContact keeps their -1 instead of inserting a new row.
        String selectQuery = "SELECT  * FROM "+tableName;
        Cursor cursor = ApplicationState._db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                FrequentContactsVo cVO = new FrequentContactsVo();
                cVO.setFrequency(cursor.getString(cursor.getColumnIndex("frequency")));
                cVO.setId(cursor.getString(cursor.getColumnIndex("id")));
                cVO.setContactName(cursor.getString(cursor.getColumnIndex("name")));
                cVO.setContactNumber(cursor.getString(cursor.getColumnIndex("number")));
                cVO.setContact_id(cursor.getString(cursor.getColumnIndex("contact_id")));
                cVO.setLast_contact_on(cursor.getString(cursor.getColumnIndex("last_contact_on")));

                records.add(cVO);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return records;
    }



    public static Boolean RemoveNumber(String number) {
        // Only rows whose stored number equals the argument exactly are deleted; no
        // doesNumbersMatch comparison is made here.
        ApplicationState._db.delete(tableName, "number = ?", new String[] { number });
        return true;
    }

    public Boolean AddContact(String name, String number,String contact_id,String last_contact_on) {

        String frequency = "1";
        FrequentContactsVo vo = CheckAvailability(number);
        if(vo == null) {
        // An empty name is stored as "NoName"; a null name throws NullPointerException at this
        // call.
        if(name.equalsIgnoreCase("")){
            name = "NoName";
        }
            String query = "insert into " + tableName + " (name , number , contact_id ,last_contact_on, frequency) values(?,?,?,?,?)";
            ApplicationState._db.execSQL(query, new Object[]{name, number, contact_id, last_contact_on, frequency});
            return true;
        } else {
           // Spaces are stripped before parsing, e.g. " 3" becomes "3", is parsed as 3 and written
           // back as "4". A value that still isn't an integer makes Integer.valueOf throw
           // NumberFormatException.
           frequency =  vo.getFrequency().replaceAll(" ","");
            if(!frequency.equalsIgnoreCase("-1")) {
                int freqInt = Integer.valueOf(frequency);
                freqInt++;
                frequency = String.valueOf(freqInt);
                // The update keys on the stored number from vo, not the argument, since the two
                // may only match under doesNumbersMatch; the stored name is left as it was.
                String query = "update " + tableName + " SET contact_id = ?, last_contact_on = ?, frequency = ? where number = ?";
                ApplicationState._db.execSQL(query, new Object[]{contact_id, last_contact_on, frequency, vo.getContactNumber()});
            }
            // True is returned for an ignored number too, although nothing was written.
            return true;

        }
    }
    public static void updateContact(String name, String number,String contact_id){

        // Doubling each single quote lets the number sit inside the quoted literal of the where
        // clause built below.
        number = number.replaceAll("'", "''");
        if(name.equalsIgnoreCase("")){
            name = "NoName";
        }
        // ContentValues binds the name, so it is stored without quote escaping
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("contact_id",contact_id);
        ApplicationState._db.update(tableName, cv, "number = '" + number + "'", null);
    }


    /**
     * Rows with exactly this number get frequency -1; if the number isn't stored yet, no row is
     * created.
     */
    public static void addToIgnoreList(String number) {
            String frequency = "-1";
            String query = "update " + tableName + " SET frequency = '" + frequency + "' where number = ?";
            ApplicationState._db.execSQL(query, new Object[]{number});
    }
    /**
     * Every row is loaded on each call and compared in turn; the first match in query order is
     * returned, or null when none matches.
     */
    public FrequentContactsVo CheckAvailability(String number) {
        List<FrequentContactsVo> records = getFrequentContactsForAvailability();
        for(FrequentContactsVo vo : records){
           if(Common.doesNumbersMatch(vo.getContactNumber(),number)){
               return vo;
           }
        }

        return null;
    }
}
