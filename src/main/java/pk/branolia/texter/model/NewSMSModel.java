/*
 * Persists scheduled messages in s_messages and answers the scheduler's queries: which messages
 * are due to send, which still need a confirmation prompt, and when the next one falls. Flags are
 * stored as text. isactive '1' means enabled, and status '0' or '2' marks the rows most queries
 * treat as pending. The confirm, c_sent_on and c_responce columns hold a message back until a
 * confirmation answer arrives. A message is due when full_date_schedule compares, as text, at or
 * before SQLite's datetime() output, so that column must hold "YYYY-MM-DD HH:MM:SS" text.
 * Recipients are read from s_message_contacts through group_concat subqueries.
 */
package pk.branolia.texter.model;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.vo.NewSMSVo;

public class NewSMSModel extends _BaseModel {

	/**
	 * Several queries below spell out s_messages literally instead of using this field, so a
	 * rename must change both.
	 */
	private static String tableName = "s_messages";	
	private Context _context;
	
	public NewSMSModel(Context context)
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
	 * The parameter list puts repeat and c_sent_on in a different position from the column list
	 * below. Binding goes by array position, so the Object array must follow the column list, not
	 * the parameter list. Always returns true, and a failed insert raises SQLException.
	 */
	public Boolean AddSMS(String message
			, String date
			, String time
			, String confirm
			, String status
			, String created_on
			, String isactive
			, String next_date
			, String next_time
			, String ends
			, String ends_on
			, String ends_after
			, String iteration_count
			, String repeat
			, String c_sent_on
			, String c_responce
			, String full_date_schedule
			, String thread_id
			, String subs_id
			)
	{
		
		String query ="insert into "+ tableName +" (message" +
				" , date , time ,confirm, status,created_on,isactive,next_date,next_time, " +
				"ends,ends_on,ends_after,iteration_count, full_date_schedule,c_sent_on,c_responce,thread_id,repeat,subs_id ) " +
				"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";			
		// Array order mirrors the column list: after iteration_count come full_date_schedule,
		// c_sent_on, c_responce, thread_id, repeat and subs_id.
		ApplicationState._db.execSQL(query, new Object[]{message, date, time, confirm, status, created_on, isactive, next_date, next_time,
				ends, ends_on, ends_after, iteration_count, full_date_schedule, c_sent_on, c_responce, thread_id, repeat, subs_id});
		return true;
	}
	
	/**
	 * Returns each thread id once among the enabled pending rows, because GROUP BY collapses the
	 * duplicates. Returns an empty list when no row qualifies.
	 */
	public static ArrayList<String> getThreadsForConversation() {
        ArrayList<String> records = new ArrayList<String>();
        String selectQuery = "SELECT thread_id FROM s_messages where isactive= '1' AND (status = '0' OR status = '2') GROUP BY thread_id";
        Cursor cursor = ApplicationState._db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                records.add(cursor.getString(cursor.getColumnIndex("thread_id")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return records;
    }
	
	 /**
	  * Builds a light view of one thread's enabled pending messages. Only id, isactive, message,
	  * full_date_schedule and thread_id are filled on each object.
	  */
	 public static ArrayList<NewSMSVo> getSMSForThread(String threadId) {
	        ArrayList<NewSMSVo> records = new ArrayList<NewSMSVo>();
	        String selectQuery = "SELECT id,isactive,message,id,full_date_schedule,thread_id FROM s_messages where isactive= '1' AND "
	        		+ "thread_id = ? AND (status = '0' OR status = '2')";
	        Cursor cursor = ApplicationState._db.rawQuery(selectQuery, new String[]{threadId});
	        if (cursor.moveToFirst()) {
	            do {
	                NewSMSVo cVO = new NewSMSVo();
	                cVO.setId(cursor.getString(cursor.getColumnIndex("id")));
	                cVO.setisActive(cursor.getString(cursor.getColumnIndex("isactive")));
	                cVO.setSms(cursor.getString(cursor.getColumnIndex("message")));
	                cVO.setId(cursor.getString(cursor.getColumnIndex("id")));
	                cVO.setFull_date_schedule(cursor.getString(cursor.getColumnIndex("full_date_schedule")));
	                cVO.setThreadId(cursor.getString(cursor.getColumnIndex("thread_id")));
	                records.add(cVO);
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	        return records;
	    }
	
	 /**
	  * The argument goes through SQLite datetime(), so it must be a form that function accepts.
	  * Unparsable text yields NULL, and the comparison then matches no row.
	  */
	 public ArrayList<NewSMSVo> getSMSToSend(String date) {
	        ArrayList<NewSMSVo> records = new ArrayList<NewSMSVo>();
	        
	        // A row is returned when it is enabled, pending and due, and either needs no
	        // confirmation (confirm '0' with c_responce '0' or '1') or has been confirmed (confirm
	        // '1' with c_responce '1'). Example: confirm '1' with c_responce '0' is held back
	        // until updateConfirmResponce stores '1'. Any row whose c_responce is '2' is excluded
	        // in both branches.
	        String selectQuery = "SELECT * FROM s_messages where isactive= '1' AND full_date_schedule <= datetime(?) AND"
	        		+ " (status = '0' OR status = '2') AND "
	        		+ " ((confirm ='0' AND (c_responce = '1' OR c_responce ='0')) OR "
	        		+ "(confirm = '1' AND c_responce = '1')) ";
	           
	        Cursor cursor = ApplicationState._db.rawQuery(selectQuery, new String[]{date});
	        if (cursor.moveToFirst()) {
	            do {
	                NewSMSVo cVO = new NewSMSVo();
	                cVO.setConfirm(cursor.getString(cursor.getColumnIndex("confirm")));
	                cVO.SetCreatedDate(cursor.getString(cursor.getColumnIndex("date")));
	                cVO.SetCreatedTime(cursor.getString(cursor.getColumnIndex("time")));
	                cVO.setEnds(cursor.getString(cursor.getColumnIndex("ends")));
	                cVO.setEndsAfter(cursor.getString(cursor.getColumnIndex("ends_after")));
	                cVO.setEndsOn(cursor.getString(cursor.getColumnIndex("ends_on")));
	                cVO.setisActive(cursor.getString(cursor.getColumnIndex("isactive")));
	                cVO.setScheduledDate(cursor.getString(cursor.getColumnIndex("next_date")));
	                cVO.SetScheduledTime(cursor.getString(cursor.getColumnIndex("next_time")));
	                cVO.setSms(cursor.getString(cursor.getColumnIndex("message")));
	                cVO.setStatus(cursor.getString(cursor.getColumnIndex("status")));
	                cVO.setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
	                cVO.setId(cursor.getString(cursor.getColumnIndex("id")));
	                cVO.setRepeat(cursor.getString(cursor.getColumnIndex("repeat")));
	                cVO.setIteration_count(cursor.getString(cursor.getColumnIndex("iteration_count")));
	                cVO.setc_sent_on(cursor.getString(cursor.getColumnIndex("c_sent_on")));
	                cVO.setc_responce(cursor.getString(cursor.getColumnIndex("c_responce")));
	                cVO.setFull_date_schedule(cursor.getString(cursor.getColumnIndex("full_date_schedule")));
	                cVO.setThreadId(cursor.getString(cursor.getColumnIndex("thread_id")));
	                cVO.setSubs_id(cursor.getString(cursor.getColumnIndex("subs_id")));
	                records.add(cVO);
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	        return records;
	    }
	 
	 /**
	  * Selects rows that still need a confirmation prompt: enabled, pending, due, confirm '1',
	  * c_responce '0', and c_sent_on not '1'.
	  */
	 public ArrayList<NewSMSVo> getSMSForConfirmation(String date) {
	        ArrayList<NewSMSVo> records = new ArrayList<NewSMSVo>();
	        
	        String selectQuery = "SELECT * FROM s_messages where isactive= '1' AND confirm = '1' AND (status = '0' OR status = '2') AND "
	        		+ "c_sent_on != '1' AND "
	        		+ "full_date_schedule <= datetime(?) AND"
	        		+ " c_responce = '0' ";
	           
	        Cursor cursor = ApplicationState._db.rawQuery(selectQuery, new String[]{date});
	        if (cursor.moveToFirst()) {
	            do {
	                NewSMSVo cVO = new NewSMSVo();
	                cVO.setConfirm(cursor.getString(cursor.getColumnIndex("confirm")));
	                cVO.setThreadId(cursor.getString(cursor.getColumnIndex("thread_id")));
	                cVO.SetCreatedDate(cursor.getString(cursor.getColumnIndex("date")));
	                cVO.SetCreatedTime(cursor.getString(cursor.getColumnIndex("time")));
	                cVO.setEnds(cursor.getString(cursor.getColumnIndex("ends")));
	                cVO.setEndsAfter(cursor.getString(cursor.getColumnIndex("ends_after")));
	                cVO.setEndsOn(cursor.getString(cursor.getColumnIndex("ends_on")));
	                cVO.setisActive(cursor.getString(cursor.getColumnIndex("isactive")));
	                cVO.setScheduledDate(cursor.getString(cursor.getColumnIndex("next_date")));
	                cVO.SetScheduledTime(cursor.getString(cursor.getColumnIndex("next_time")));
	                cVO.setSms(cursor.getString(cursor.getColumnIndex("message")));
	                cVO.setStatus(cursor.getString(cursor.getColumnIndex("status")));
	                cVO.setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
	                cVO.setId(cursor.getString(cursor.getColumnIndex("id")));
	                cVO.setRepeat(cursor.getString(cursor.getColumnIndex("repeat")));
	                cVO.setIteration_count(cursor.getString(cursor.getColumnIndex("iteration_count")));
	                cVO.setc_sent_on(cursor.getString(cursor.getColumnIndex("c_sent_on")));
	                cVO.setc_responce(cursor.getString(cursor.getColumnIndex("c_responce")));
	                cVO.setFull_date_schedule(cursor.getString(cursor.getColumnIndex("full_date_schedule")));
	                cVO.setSubs_id(cursor.getString(cursor.getColumnIndex("subs_id")));
	                records.add(cVO);
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	        return records;
	    }
	 
	 /**
	  * Always returns an object. If no row matches, its fields keep whatever NewSMSVo starts with.
	  * If several rows matched, each later row would overwrite the earlier one.
	  */
	 public NewSMSVo getSMSById(String id) {
		 NewSMSVo cVO = new NewSMSVo();
		 // Contact names of the message are joined into one comma-separated column
		 String selectQuery = "SELECT *"
		 		+ " ,(SELECT group_concat(contact_name)"
		 		+ " FROM s_message_contacts where message_id = s_messages.id) as contacts from s_messages where id = ?";
	        
	        Cursor cursor = ApplicationState._db.rawQuery(selectQuery, new String[]{id});
	        if (cursor.moveToFirst()) {
	            do {
	                
	                cVO.setConfirm(cursor.getString(cursor.getColumnIndex("confirm")));
	                cVO.setThreadId(cursor.getString(cursor.getColumnIndex("thread_id")));
	                cVO.SetCreatedDate(cursor.getString(cursor.getColumnIndex("date")));
	                cVO.SetCreatedTime(cursor.getString(cursor.getColumnIndex("time")));
	                cVO.setEnds(cursor.getString(cursor.getColumnIndex("ends")));
	                cVO.setEndsAfter(cursor.getString(cursor.getColumnIndex("ends_after")));
	                cVO.setEndsOn(cursor.getString(cursor.getColumnIndex("ends_on")));
	                cVO.setisActive(cursor.getString(cursor.getColumnIndex("isactive")));
	                cVO.setScheduledDate(cursor.getString(cursor.getColumnIndex("next_date")));
	                cVO.SetScheduledTime(cursor.getString(cursor.getColumnIndex("next_time")));
	                cVO.setSms(cursor.getString(cursor.getColumnIndex("message")));
	                cVO.setStatus(cursor.getString(cursor.getColumnIndex("status")));
	                cVO.setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
	                cVO.setId(cursor.getString(cursor.getColumnIndex("id")));
	                cVO.setContact(cursor.getString(cursor.getColumnIndex("contacts")));
	                cVO.setRepeat(cursor.getString(cursor.getColumnIndex("repeat")));
	                cVO.setIteration_count(cursor.getString(cursor.getColumnIndex("iteration_count")));
	                cVO.setSubs_id(cursor.getString(cursor.getColumnIndex("subs_id")));
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	        return cVO;
	    }
	 
	 /**
	  * Collects the numbers of a thread's recipients as one comma-separated string. Returns an
	  * empty object when the thread has no enabled pending rows.
	  */
	 public static NewSMSVo getContactsByThreadId(String thread_id) {
		 NewSMSVo cVO = new NewSMSVo();
		 String selectQuery = "SELECT thread_id,created_on"
		 		+ ",(SELECT group_concat(contact_number)"
		 		+ " FROM s_message_contacts where message_id = s_messages.id) as contacts"
		 		+ " FROM s_messages where thread_id = ? AND isactive= '1' AND (status = '0' OR status = '2') GROUP BY thread_id";
	        
	        Cursor cursor = ApplicationState._db.rawQuery(selectQuery, new String[]{thread_id});
	        if (cursor.moveToFirst()) {
	        	cVO.setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
	        	cVO.setContact(cursor.getString(cursor.getColumnIndex("contacts")));
	        	cVO.setThreadId(cursor.getString(cursor.getColumnIndex("thread_id")));
	        }
	        cursor.close();
	        return cVO;
	    }
	 
	 /**
	  * Moves every message of the old thread to the new id, whatever its status or isactive value.
	  * Always returns true.
	  */
	 public static boolean updateThreadId(String newThreadId , String oldThreadId)
	 {
	 	String query = "update s_messages SET thread_id = ? where thread_id = ?";
	 	ApplicationState._db.execSQL(query, new Object[]{newThreadId, oldThreadId});
	 	return true; 
	 }
	 
	 /**
	  * Lists every pending row with the newest id first, including disabled rows because isactive
	  * is not filtered. Recipient names are joined into contacts, and recipient contact ids into a
	  * derived contact_id column.
	  */
	 public ArrayList<NewSMSVo> group_contact() {
			ArrayList<NewSMSVo> records = new ArrayList<NewSMSVo>();
			 
			 String selectQuery = "SELECT *"
			 		+ " ,(SELECT group_concat(contact_name)"
			 		+ " FROM s_message_contacts where message_id = s_messages.id) as contacts"
			 		+ ", (SELECT group_concat(contact_id)"
			 		+ " FROM s_message_contacts where message_id = s_messages.id) as contact_id"
			 		+ "  from s_messages where (status = '0' OR status = '2') ORDER BY id DESC";
		        
		        Cursor cursor = ApplicationState._db.rawQuery(selectQuery, null);
		        if (cursor.moveToFirst()) {
		            do {
		                NewSMSVo cVO = new NewSMSVo();
		               
		                cVO.setThreadId(cursor.getString(cursor.getColumnIndex("thread_id")));
		                cVO.setConfirm(cursor.getString(cursor.getColumnIndex("confirm")));
		                cVO.SetCreatedDate(cursor.getString(cursor.getColumnIndex("date")));
		                cVO.SetCreatedTime(cursor.getString(cursor.getColumnIndex("time")));
		                cVO.setEnds(cursor.getString(cursor.getColumnIndex("ends")));
		                cVO.setEndsAfter(cursor.getString(cursor.getColumnIndex("ends_after")));
		                cVO.setEndsOn(cursor.getString(cursor.getColumnIndex("ends_on")));
		                cVO.setisActive(cursor.getString(cursor.getColumnIndex("isactive")));
		                cVO.setScheduledDate(cursor.getString(cursor.getColumnIndex("next_date")));
		                cVO.SetScheduledTime(cursor.getString(cursor.getColumnIndex("next_time")));
		                cVO.setSms(cursor.getString(cursor.getColumnIndex("message")));
		                cVO.setStatus(cursor.getString(cursor.getColumnIndex("status")));
		                cVO.setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
		                cVO.setId(cursor.getString(cursor.getColumnIndex("id")));
		                cVO.setContact(cursor.getString(cursor.getColumnIndex("contacts")));
		                cVO.setContactId(cursor.getString(cursor.getColumnIndex("contact_id")));
		                cVO.setRepeat(cursor.getString(cursor.getColumnIndex("repeat")));
		                cVO.setIteration_count(cursor.getString(cursor.getColumnIndex("iteration_count")));
		                records.add(cVO);
		            } while (cursor.moveToNext());
		        }
		        cursor.close();
		        return records;
		    }
	 
	
	 
	/**
	 * Returns the earliest full_date_schedule among enabled rows whose status is not '1'.
	 */
	public String getMinimumScheduleTime()
	{
		String time = "";
		// MIN always produces exactly one row, so moveToFirst succeeds. When nothing qualifies,
		// that row holds NULL and the method returns null, not the empty string it started with.
		String query = "SELECT min(full_date_schedule) as minDate from " + tableName + " where isactive ='1' AND status != '1' ";
		 Cursor c = ApplicationState._db.rawQuery(query, null);
		 c.getCount();
		 if(c!=null){
            if(c.moveToFirst()){
           	 time= c.getString(0);
            }
        }
		 c.close();
		return time;
		
	}
	
	/**
	 * Deletes only from s_messages. This method issues no delete on s_message_contacts, which
	 * MessageContact.deleteSMS clears by message id.
	 */
	public Boolean RemoveSMS(String id)
	{
		String query = "Delete  from "+ tableName +" where id = ?";
		ApplicationState._db.execSQL(query, new Object[]{id});
		return true;
	}
	
	/**
	 * Appends the argument after WHERE as raw SQL text, so it must be a complete condition on
	 * s_messages columns.
	 */
	public boolean deleteMultipleSMS(String whereClause)
	{
		String query = "Delete  from "+ tableName +" where "+ whereClause;
		ApplicationState._db.execSQL(query);
		return true;
	}
	
	/**
	 * Overwrites every column in the SET list for the row with the given id. The SET list and the
	 * Object array name the columns in the same order, with id bound last for the WHERE clause, so
	 * any edit must change both together.
	 */
	public Boolean EditSMS(String id
			, String message
			, String date
			, String time
			, String confirm
			, String status
			, String created_on
			, String isactive
			, String next_date
			, String next_time
			, String ends
			, String ends_on
			, String ends_after
			, String iteration_count
			, String repeat
			, String c_sent_on
			, String c_responce
			, String full_date_schedule
			, String thread_id
			, String subs_id
			)
	{
		String query = "update s_messages SET message = ?, "
											+ "time = ?,"
											+ "confirm = ?,"
											+ "status = ?,"
											+ "created_on = ?,"
											+ "isactive = ?,"
											+ "next_date = ?,"
											+ "next_time = ?,"
											+ "ends = ?,"
											+ "ends_on = ?,"
											+ "ends_after = ?,"
											+ "iteration_count = ?,"
											+ "repeat = ?,"
											+ "c_sent_on = ?,"
											+ "c_responce = ?,"
											+ "thread_id = ?,"
											+ "full_date_schedule = ?,"
											+ "subs_id = ? "
											+ "where id = ?";
					ApplicationState._db.execSQL(query, new Object[]{message, time, confirm, status, created_on, isactive,
							next_date, next_time, ends, ends_on, ends_after, iteration_count, repeat, c_sent_on,
							c_responce, thread_id, full_date_schedule, subs_id, id});
					return true; 		
	}
	
	/**
	 * Writes the isactive column, which is the enabled flag the scheduling queries filter on. The
	 * status column is written by ChangeStatusAfterSending and updateSMS.
	 */
	public Boolean ChangeStatus(String status , String id)
	{
		String query = "update s_messages SET isactive = ? where id = ?";
		ApplicationState._db.execSQL(query, new Object[]{status, id});
		return true; 		
	}
	
	/**
	 * Stores the value in c_sent_on. getSMSForConfirmation skips any row where that value is '1'.
	 */
	public Boolean ChangeConfirmDate(String c_sent_on , String id)
	{
		String query = "update s_messages SET c_sent_on = ? where id = ?";
		ApplicationState._db.execSQL(query, new Object[]{c_sent_on, id});
		return true; 
	}
	
	/**
	 * Sets c_responce. getSMSToSend releases a confirm '1' row only when this value is '1', and
	 * updateConfirmResponceOnReboot turns '2' back into '0'.
	 */
	public Boolean updateConfirmResponce(String c_responce , String id)
	{
		String query = "update s_messages SET c_responce = ? where id = ?";
		ApplicationState._db.execSQL(query, new Object[]{c_responce, id});
		return true; 
	}
	
	public Boolean ChangeStatusAfterSending(String status , String id)
	{
		String query = "update s_messages SET status = ? where id = ?";
		ApplicationState._db.execSQL(query, new Object[]{status, id});
		return true; 		
	}
	
	/**
	 * Reschedules a row with a new status, schedule and iteration count. It forces c_responce back
	 * to '0' and leaves c_sent_on as it is.
	 */
	public void updateSMS(String id
			, String status
			, String next_date 
			, String next_time
			, String iteration_count
			, String full_date_schedule 
			)
	{
		String query = "update s_messages SET status = ?, "
									+ "full_date_schedule = ?, "
									+ "next_date = ?,"
									+ "next_time = ?,"
									+ "c_responce = '0',"
									+ "iteration_count = ? "
									+ "where id = ?";
					ApplicationState._db.execSQL(query, new Object[]{status, full_date_schedule, next_date, next_time, iteration_count, id});
		return; 		
	}
	
	/**
	 * Every row left with c_responce '2' returns to '0'. Such a row again meets
	 * getSMSForConfirmation's answer condition, and a confirm '0' row becomes sendable again.
	 */
	public void updateConfirmResponceOnReboot()
	{
		String query = "update s_messages SET c_responce = '0' where c_responce = '2'";
		ApplicationState._db.execSQL(query);
		return ;
	}
	
	 /**
	  * Counts pending rows regardless of isactive. It fetches the matching rows and reads the
	  * cursor's row count rather than using COUNT.
	  */
	 public int getCount() {
		 String countQuery = "SELECT  * FROM " + tableName + " where status = '0' OR status = '2'";
	        
	        Cursor cursor = ApplicationState._db.rawQuery(countQuery, null);
	        int cnt = cursor.getCount();
	        cursor.close();
	        return cnt;
	    }
}
