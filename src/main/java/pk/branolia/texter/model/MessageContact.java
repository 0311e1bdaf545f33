/*
 * Stores and reads the recipients of a scheduled message, with one row per recipient in
 * s_message_contacts keyed by message_id. Every statement runs on the static database handle held
 * by ApplicationState. The table name is passed to the base model and is reused to build each
 * query. Rows are added one recipient at a time, read back as Person objects, and removed by row
 * id, by message id or by a condition the caller builds.
 */
package pk.branolia.texter.model;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.vo.Person;

public class MessageContact extends _BaseModel {

	private static String tableName = "s_message_contacts";	
	private Context _context;
	
	public MessageContact(Context context)
	{
		super(tableName,context);
		this._context = context;
	}
	
	/**
	 * Gets the largest id by sorting in descending order and taking one row. Returns an empty
	 * string when the table has no rows.
	 */
	public String getLastInsertedId()
	{
		String id = "";
		String query = "SELECT id from " + tableName + " order by id DESC limit 1";
		 Cursor c = ApplicationState._db.rawQuery(query, null);
		 if(c!=null){
             if(c.moveToFirst()){
            	 id= c.getString(0);
             }
         }
		 c.close();
		return id;
	}
	
	/**
	 * The number, name and id must be non-null, because String methods are called on each of them
	 * before the insert. The method always returns true, and a failed insert surfaces as an
	 * SQLException from execSQL.
	 */
	public Boolean AddContactForSMS(String message_id
			, String contact_id
			, String contact_name
			, String contact_number
			)
	{
		String cu_contact_name = contact_name;
		// Spaces are stripped so that each number is stored in one form, e.g. "12 34 56" becomes
		// "123456". The name fallback below then uses this stripped form.
		String cu_contact_number = contact_number.replaceAll(" ", "");
		
		// Fall back to the number when the contact has no usable name
		if(cu_contact_name.equalsIgnoreCase("noname") || cu_contact_name.equalsIgnoreCase("")){
			cu_contact_name = cu_contact_number;
		}
		
		// An empty id is stored as the literal "noId" rather than an empty string.
		if(contact_id.equalsIgnoreCase("")){
			contact_id = "noId";
		}
		
		String query ="insert into "+ tableName +" (message_id" +
				" , contact_id , contact_name ,contact_number) " +
				"values(?,?,?,?)";
		ApplicationState._db.execSQL(query, new Object[]{message_id, contact_id, cu_contact_name, cu_contact_number});
		return true;
	}
	
	/**
	 * Deletes the single row whose primary id equals the argument. It does not match on the
	 * contact_number column.
	 */
	public Boolean RemoveNumber(String number)
	{
		String query = "Delete from "+ tableName +" where id = ?";
		ApplicationState._db.execSQL(query, new Object[]{number});
		return true;
	}
	
	/**
	 * The argument is matched against message_id. Each row becomes a Person whose personId is the
	 * row id and whose id is contact_id. Returns an empty list when nothing matches.
	 */
	public ArrayList<Person> getAllContact(String searchText) {
        ArrayList<Person> records = new ArrayList<Person>();
        String selectQuery = "SELECT  * FROM " + tableName + " where message_id = ?";
        Cursor cursor = ApplicationState._db.rawQuery(selectQuery, new String[]{searchText});
        if (cursor.moveToFirst()) {
            do {
            	Person cVO = new Person();
                cVO.setPersonId(cursor.getString(cursor.getColumnIndex("id")));
                cVO.setId(cursor.getString(cursor.getColumnIndex("contact_id")));
                cVO.setName(cursor.getString(cursor.getColumnIndex("contact_name")));
                cVO.setNumber(cursor.getString(cursor.getColumnIndex("contact_number")));
                cVO.setSmsId(cursor.getString(cursor.getColumnIndex("message_id")));
                records.add(cVO);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return records;
    }
	
	public boolean deleteSMS(String message_id)
	{
		String query = "Delete from "+ tableName +" where message_id = ?";
		ApplicationState._db.execSQL(query, new Object[]{message_id});
		return true;
	}
	/**
	 * The argument is appended after WHERE as raw SQL text, so it must be a complete condition on
	 * this table's columns, such as "message_id IN (3,5)".
	 */
	public boolean deleteMultipleSMS(String whereClause)
	{
		String query = "Delete from "+ tableName +" where "+ whereClause;
		ApplicationState._db.execSQL(query);
		return true;
	}
	
	 /**
	  * Runs the same query and column mapping as getAllContact.
	  */
	 public ArrayList<Person> getNumbers(String message_id) {
	        ArrayList<Person> numbers = new ArrayList<Person>();
	        String selectQuery = "SELECT  * FROM " + tableName + " where message_id = ?"; 
	        Cursor cursor = ApplicationState._db.rawQuery(selectQuery, new String[]{message_id});
	        if (cursor.moveToFirst()) {
	            do {
	            	Person con = new Person();
	                con.setNumber(cursor.getString(cursor.getColumnIndex("contact_number")));
	                con.setId(cursor.getString(cursor.getColumnIndex("contact_id")));
	                con.setPersonId(cursor.getString(cursor.getColumnIndex("id")));
	                con.setName(cursor.getString(cursor.getColumnIndex("contact_name")));
	                con.setSmsId(cursor.getString(cursor.getColumnIndex("message_id")));
	                numbers.add(con);
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	        return numbers;
	 }
		
}
