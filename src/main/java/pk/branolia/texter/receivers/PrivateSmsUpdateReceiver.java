/*
 * Handles the sent-status broadcast for messages tracked by LogModel. It records the outcome
 * through LogModel.updateSentSMS rather than the system SMS provider, and rebroadcasts the message
 * details as an app-internal Private_Inbox_Conversation_Update intent. RESULT_OK stores type 2 and
 * every other result code stores type 5. Unlike GSMSmsUpdateReceiver, it posts no notification on
 * failure and passes the send time through unchanged.
 */
package pk.branolia.texter.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;

import pk.branolia.texter.model.LogModel;

public class PrivateSmsUpdateReceiver extends BroadcastReceiver 
{
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(intent!=null)
		{
			Bundle extras = intent.getExtras();
			if(extras!=null)
			{
				// All extras are read as Strings; a missing key, or one put with another type,
				// reads as null and is forwarded as null.
				String phoneNumberToSend = extras.getString("phoneNumberToSend");
				String timeInMilliSecond = extras.getString("timeInMilliSecond");
				String smsTosend = extras.getString("smsTosend");
				String senderContactID = extras.getString("senderContactID");
				String smsID = extras.getString("smsID");
				String timeAsIdForResponce = extras.getString("timeAsIdForResponce");

				Intent in = new Intent("Private_Inbox_Conversation_Update");
				// setPackage keeps the update broadcast inside this app.
				in.setPackage(context.getPackageName());
				
				// A new LogModel is created per broadcast; updateSentSMS takes the type code
				// first, then the message id.
				LogModel lm = new LogModel(context);				

				switch (getResultCode()) 
				{
					case Activity.RESULT_OK:
						// sent: mark the SMS as type 2
						lm.updateSentSMS("2", smsID);

						in.putExtra("number",phoneNumberToSend);
						in.putExtra("type","2");
						in.putExtra("read","1");
						// The time is forwarded as received; a null timeInMilliSecond becomes the
						// string "null" through the concatenation.
						in.putExtra("time",""+timeInMilliSecond);
						in.putExtra("sms",smsTosend);
						in.putExtra("sms_id",smsID);
						in.putExtra("contactId",senderContactID);
						in.putExtra("timeAsIdForResponce",timeAsIdForResponce);

						context.sendBroadcast(in);		
					break;
					// Every failure branch, default included, performs the same update and
					// broadcast with type 5; keep them in step when changing one.
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						// SMS failed to send
						lm.updateSentSMS("5", smsID);

						in.putExtra("number",phoneNumberToSend);
						in.putExtra("type","5");
						in.putExtra("read","1");
						in.putExtra("time",""+timeInMilliSecond);
						in.putExtra("sms",smsTosend);
						in.putExtra("sms_id",smsID);
						in.putExtra("contactId",senderContactID);
						in.putExtra("timeAsIdForResponce", timeAsIdForResponce);

						context.sendBroadcast(in);
					
						
					break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						
						lm.updateSentSMS("5", smsID);						

						in.putExtra("number",phoneNumberToSend);
						in.putExtra("type","5");
						in.putExtra("read","1");
						in.putExtra("time",""+timeInMilliSecond);
						in.putExtra("sms",smsTosend);
						in.putExtra("sms_id",smsID);
						in.putExtra("contactId",senderContactID);
						in.putExtra("timeAsIdForResponce",timeAsIdForResponce);

						context.sendBroadcast(in);						
					break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
			        	 	
						lm.updateSentSMS("5",smsID);							

			        	in.putExtra("number",phoneNumberToSend);
			        	in.putExtra("type","5");
			        	in.putExtra("read","1");
			        	in.putExtra("time",""+timeInMilliSecond);
			        	in.putExtra("sms",smsTosend);
			        	in.putExtra("sms_id",smsID);
			        	in.putExtra("contactId",senderContactID);
			        	in.putExtra("timeAsIdForResponce",timeAsIdForResponce);

			        	context.sendBroadcast(in);						
			        	
			        break;
				// default covers RESULT_ERROR_NO_SERVICE and any other result code not listed
				// above.
				default:
			        	 	
						lm.updateSentSMS("5",smsID);	
			        	
						in.putExtra("number",phoneNumberToSend);
						in.putExtra("type","5");
						in.putExtra("read","1");
						in.putExtra("time",""+timeInMilliSecond);
						in.putExtra("sms",smsTosend);
						in.putExtra("sms_id",smsID);
						in.putExtra("contactId",senderContactID);
						in.putExtra("timeAsIdForResponce",timeAsIdForResponce);

						context.sendBroadcast(in);								       
				break;			        	
				}
		
			}
		}	
	}	 
	
}
