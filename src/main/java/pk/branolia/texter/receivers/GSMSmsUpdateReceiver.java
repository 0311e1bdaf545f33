/*
 * Handles the sent-status broadcast for an outgoing SMS. It reads the message details from the
 * intent extras, writes the final state into the system SMS provider row, and rebroadcasts the
 * same details as an app-internal SMS_Conversation_update intent. Success marks the row sent.
 * Every other result code marks it failed and also posts a notification that opens MainActivity on
 * that conversation. notificationForIncomingSMSwithThreads builds that notification from the
 * contact's name and photo, and keys it by thread so that repeated failures in one thread replace
 * each other.
 */
package pk.branolia.texter.receivers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;

import java.io.BufferedInputStream;
import java.io.InputStream;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.MainActivity;
import pk.branolia.texter.library.Common;

public class GSMSmsUpdateReceiver extends BroadcastReceiver
{

	/**
	 * Set at the start of each onReceive and read by every branch; holds the stored send time as a
	 * millisecond string.
	 */
	String timeSecond;
	/**
	 * Assigned on each notification call before it is used.
	 */
	NotificationManager mNotificationManager;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(intent!=null)
		{
			Bundle extras = intent.getExtras();
			if(extras!=null)
			{
				// All extras except multiContactSMS are read as Strings. Bundle.getString returns
				// null for a missing key or a value put with another type, so the sender must use
				// these exact keys and types.
				String phoneNumber = extras.getString("phoneNumber");	
				String timeInMilliSecond = extras.getString("timeInMilliSecond");
				String smsTosend = extras.getString("smsTosend");
				String thread_idd = extras.getString("thread_idd");
				String smsID = extras.getString("smsID");
				String phoneNumberToSend = extras.getString("phoneNumberToSend");
				boolean multiContactSMS = extras.getBoolean("multiContactSMS");
				String senderContactID = extras.getString("senderContactID");		  
				String timeAsIdForResponce = extras.getString("timeAsIdForResponce");

				// timeInMilliSecond must be a decimal millisecond string; Long.parseLong below
				// throws NumberFormatException on null or any other text.
				ContentValues cv2 = new ContentValues();
				Intent in = new Intent("SMS_Conversation_update");
				// setPackage restricts delivery of the update broadcast to receivers in this app.
				in.setPackage(context.getPackageName());

				// a send time in the future is replaced by the current time
				if(Long.parseLong(timeInMilliSecond)>System.currentTimeMillis())
				{
					// Example: a scheduled time 60000 ms ahead of now is replaced by the current
					// time, while a time already past is kept as is by the else branch.
					timeSecond = System.currentTimeMillis()+"";
					cv2.put("date", timeSecond); // Time in milisecond
				}
				else
				{					
					timeSecond = timeInMilliSecond;
					cv2.put("date", timeSecond); // Time in milisecond
				}	
				
				// getResultCode returns the result the system set when it fired the sent
				// PendingIntent. Only RESULT_OK leads to type 2; all other codes take a failed
				// path.
				switch (getResultCode()) 
				{
					case Activity.RESULT_OK:
						// sent: mark the SMS as type 2
						cv2.put("address", phoneNumber );
						cv2.put("date", timeSecond); // Time in milisecond
						// In the SMS provider's type column, 2 is a sent message and 5 a failed
						// one.
						cv2.put("type","2");
						cv2.put("body", smsTosend);
						// A null or empty thread id leaves thread_id out of the update, so the row
						// keeps its current thread.
						if (thread_idd != null && !thread_idd.equalsIgnoreCase("")) {
							cv2.put("thread_id", thread_idd);
						}

								
						//update the SMS with the new contents
						Uri uri = Uri.parse("content://sms/" + smsID );					
						// The row is addressed by its id in the URI, so no selection is needed; an
						// smsID that matches no row updates nothing.
						context.getApplicationContext().getContentResolver().update (uri, cv2, null, null );
			          
						  
						// number carries phoneNumberToSend rather than the address written to the
						// row. time reuses timeSecond, which may have been clamped to now, so
						// listeners see the same date as the provider.
						in.putExtra("number",phoneNumberToSend);
						in.putExtra("type","2");
						in.putExtra("read","1");
						in.putExtra("thread_id", thread_idd);
						in.putExtra("time",""+timeSecond);
						in.putExtra("sms",smsTosend);
						in.putExtra("sms_id",smsID);
						in.putExtra("multiContactSMS", multiContactSMS);
						in.putExtra("contactId",senderContactID);
						in.putExtra("timeAsIdForResponce",timeAsIdForResponce);

			          		
						context.sendBroadcast(in);		
					break;
					// From here on, every failure branch writes type 5, broadcasts, and then
					// notifies the user.
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						// SMS failed to send
						cv2.put("address", phoneNumber );
						cv2.put("date", timeSecond); // Time in milisecond
						cv2.put("type","5");
						cv2.put("body", smsTosend);

						if (thread_idd != null && !thread_idd.equalsIgnoreCase("")) {
							cv2.put("thread_id", thread_idd);
						}

						// update the SMS with the new contents
						Uri uri2 = Uri.parse("content://sms/" + smsID );			
						context.getApplicationContext().getContentResolver().update (uri2, cv2, null, null );
			               
						in.putExtra("number",phoneNumberToSend);
						in.putExtra("type","5");
						in.putExtra("read","1");
						in.putExtra("thread_id", thread_idd);
						in.putExtra("time",""+timeSecond);
						in.putExtra("sms",smsTosend);
						in.putExtra("sms_id",smsID);
						in.putExtra("multiContactSMS", multiContactSMS);
						in.putExtra("contactId",senderContactID);
						in.putExtra("timeAsIdForResponce", timeAsIdForResponce);
			      
			         
						context.sendBroadcast(in);
					
						// The notification targets phoneNumberToSend, the same number sent to
						// broadcast listeners.
						notificationForIncomingSMSwithThreads(context, phoneNumberToSend, ""+timeSecond, smsTosend, thread_idd);	
					break;
					// Radio off, null PDU and default each repeat the generic-failure steps
					// exactly; a change to one failure branch needs the same change in the others.
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						// Delivery failed alert through notification

						cv2.put("address", phoneNumber );
						cv2.put("date", timeSecond); // Time in milisecond
						cv2.put("type","5");
						cv2.put("body", smsTosend);
						if (thread_idd != null && !thread_idd.equalsIgnoreCase("")) {
							cv2.put("thread_id", thread_idd);
						}

						// update the SMS with the new contents
						Uri uri3 = Uri.parse("content://sms/" + smsID );			
						context.getApplicationContext().getContentResolver().update (uri3, cv2, null, null );
			               
						in.putExtra("number",phoneNumberToSend);
						in.putExtra("type","5");
						in.putExtra("read","1");
						in.putExtra("thread_id", thread_idd);
						in.putExtra("time",""+timeSecond);
						in.putExtra("sms",smsTosend);
						in.putExtra("sms_id",smsID);
						in.putExtra("multiContactSMS", multiContactSMS);
						in.putExtra("contactId",senderContactID);
						in.putExtra("timeAsIdForResponce",timeAsIdForResponce);
			       
						context.sendBroadcast(in);

						notificationForIncomingSMSwithThreads(context, phoneNumberToSend, ""+timeSecond, smsTosend, thread_idd);
						
					break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						// Delivery failed alert through notification
			        	 	
			        	cv2.put("address", phoneNumber);
			        	cv2.put("date", timeSecond); // Time in milisecond
			        	cv2.put("type","5");
			        	cv2.put("body", smsTosend);
			        	if (thread_idd != null && !thread_idd.equalsIgnoreCase("")) {
			        		cv2.put("thread_id", thread_idd);
			        	}

			        	
			        	//update the SMS with the new contents			        	
			        	Uri uri4 = Uri.parse("content://sms/" + smsID  );
			        	context.getApplicationContext().getContentResolver().update (uri4, cv2, null, null );
			        	
			        	in.putExtra("number",phoneNumberToSend);
			        	in.putExtra("type","5");
			        	in.putExtra("read","1");
			        	in.putExtra("thread_id", thread_idd);
			        	in.putExtra("time",""+timeSecond);
			        	in.putExtra("sms",smsTosend);
			        	in.putExtra("sms_id",smsID);
			        	in.putExtra("multiContactSMS", multiContactSMS);
			        	in.putExtra("contactId",senderContactID);
			        	in.putExtra("timeAsIdForResponce",timeAsIdForResponce);

			        	context.sendBroadcast(in);

			        	notificationForIncomingSMSwithThreads(context, phoneNumberToSend, ""+timeSecond, smsTosend, thread_idd);
			        	
			        break;
				// Reached for RESULT_ERROR_NO_SERVICE and for any result code not listed above.
				default:
						// Delivery failed alert through notification
			        	 	
						cv2.put("address", phoneNumber);
						cv2.put("date", timeSecond); // Time in milisecond
						cv2.put("type","5");
						cv2.put("body", smsTosend);
						if (thread_idd != null && !thread_idd.equalsIgnoreCase("")) {
						cv2.put("thread_id", thread_idd);
						}
			        	
						//update the SMS with the new contents			        	
						Uri uri5 = Uri.parse("content://sms/" + smsID  );					
						context.getApplicationContext().getContentResolver().update (uri5, cv2, null, null );
			        	
						in.putExtra("number",phoneNumberToSend);
						in.putExtra("type","5");
						in.putExtra("read","1");
						in.putExtra("thread_id", thread_idd);
						in.putExtra("time",""+timeSecond);
						in.putExtra("sms",smsTosend);
						in.putExtra("sms_id",smsID);
						in.putExtra("multiContactSMS", multiContactSMS);
						in.putExtra("contactId",senderContactID);
						in.putExtra("timeAsIdForResponce",timeAsIdForResponce);

						context.sendBroadcast(in);

						notificationForIncomingSMSwithThreads(context, phoneNumberToSend, ""+timeSecond, smsTosend, thread_idd);
			       
				break;
			        	
				}
		
			}
		}	
	}	 
	
	 //for single contact smsing
	public int notificationForIncomingSMSwithThreads(Context context, String number, String time, String sms, String thread_id)
	{		
		
		// Always returns 0. Builds one failure notification for the given thread and posts it
		// under an id derived from that thread.
		SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			
		// The checks below treat an empty name or contact id as an unknown number.
		String name = Common.getContactName(context, number);
		String contactID=Common.fetchContactIdFromPhoneNumber(context, number);

		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) context.getSystemService(ns);

		 
		// Tapping the notification opens MainActivity with the conversation's name, number,
		// contact id and thread id as extras.
		Intent intent2 = new Intent(context, MainActivity.class);
		intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
		intent2.putExtra("key","0");
		intent2.putExtra("name",name);
		intent2.putExtra("number",number);
		intent2.putExtra("contactID",contactID);
		intent2.putExtra("thread_id",thread_id);
		intent2.putExtra("flagComposeMessages",false);
		
		// The request code is the thread id, or 0 when there is none, so each thread gets its own
		// PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one for the same
		// thread. A non-numeric thread id makes Integer.valueOf throw.
		PendingIntent contentIntent = PendingIntent.getActivity(context, ((thread_id == null || thread_id.equals("")) ? 0 : Integer.valueOf(thread_id)), intent2, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder build = new NotificationCompat.Builder(context);

		Resources res = context.getResources();
		boolean flagResize = false;
		Bitmap contactPic;


		// With no contact, or a contact whose photo stream is null, the app's small notification
		// icon is used as the large icon; only a decoded contact photo is rescaled.
		if(contactID.equalsIgnoreCase(""))
		{		
			contactPic = BitmapFactory.decodeResource(res,R.drawable.main_icon_notify_small);
		}	
		else
		{		
			InputStream photo_stream =  Common.openPhoto(Long.valueOf(contactID), context);	        

			if(photo_stream!=null)
			{
				BufferedInputStream buf = new BufferedInputStream(photo_stream);		
				contactPic  =  BitmapFactory.decodeStream(buf);	
				flagResize = true;
			}
			else
			{
				contactPic = 	BitmapFactory.decodeResource(res,R.drawable.main_icon_notify_small);
			}
		}

		// scale the contact photo to the large icon size
		if(flagResize)
		{
			// getDimension returns this device's size in pixels as a float, which is truncated to
			// int here.
			int height = (int)res.getDimension(android.R.dimen.notification_large_icon_height);
			int width = (int)res.getDimension(android.R.dimen.notification_large_icon_width);
			contactPic=Bitmap.createScaledBitmap(contactPic,width ,height, false);
		}

		build.setAutoCancel(true);
		build.setSmallIcon(R.drawable.main_icon_notify_small);
		build.setLargeIcon(contactPic);
		build.setContentText(context.getString(R.string.gsm_update_receiver_failed_again));
		
		// The title falls back to the raw number when no contact name was found.
		if(name.equalsIgnoreCase(""))
		{
			build.setContentTitle(number);
		}
		else
		{
			build.setContentTitle(name);
		}
				
		build.setTicker(context.getString(R.string.gsm_update_receiver_ticker));
		build.setContentIntent(contentIntent);
	
		
		// Sound stays on unless the user turned prefsGeneralRingtune off; a missing preference
		// counts as on.
		boolean tune = getPrefs.getBoolean("prefsGeneralRingtune", true);		
		
		if(tune)
		{
			build.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
		}
		
		Notification nn = build.build();
		

		// Lights are set on the built Notification object itself, after build(); the LED blinks
		// one second on and one second off.
		nn.defaults |= Notification.DEFAULT_LIGHTS;
		nn.flags |= Notification.FLAG_SHOW_LIGHTS;
		nn.ledOnMS = 1000; //Set led blink
		nn.ledOffMS = 1000; //Set led blink	      	      
		// The id is the thread id with five zeros appended. Thread 12 gives 1200000, and a null or
		// empty thread gives "00000", which is 0. Ids above 21474 produce a number past int range,
		// and Integer.valueOf throws. Reusing the id per thread replaces an earlier failure notice
		// for that thread.
		mNotificationManager.notify(Integer.valueOf((thread_id == null ? "" : thread_id)+"00000"), nn);
		
		return 0;

	}
}
