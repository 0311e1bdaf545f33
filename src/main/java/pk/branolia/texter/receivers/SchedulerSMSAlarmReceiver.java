/*
 * Broadcast receiver that, on each alarm tick, sends the text messages scheduled for the current
 * minute and asks the user to confirm messages coming due soon. onReceive asks NewSMSModel for due
 * rows and advances or closes each row's schedule through updateRepeatingDate. It then records one
 * pending SentModel row per recipient and hands each recipient to sendSMS, whose
 * runtime-registered receivers turn the radio's sent result into a stored status and an optional
 * copy in the system SMS provider. Next it looks the confirmation lead time ahead and opens
 * AlertDialogActivity for rows that need a prompt. SetAlarm and CancelAlarm manage the one-minute
 * repeating alarm that drives all this, and the fields dateToday and subs_id carry values set in
 * onReceive into updateRepeatingDate and sendSMS.
 */
package pk.branolia.texter.receivers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.MainActivity;
import pk.branolia.texter.library.AlertDialogActivity;
import pk.branolia.texter.model.MessageContact;
import pk.branolia.texter.model.NewSMSModel;
import pk.branolia.texter.model.SentModel;
import pk.branolia.texter.vo.NewSMSVo;
import pk.branolia.texter.vo.Person;

/**
 * The system creates a fresh instance for each alarm broadcast, so the instance fields below only
 * carry values from one onReceive call into the methods it calls synchronously.
 */
public class SchedulerSMSAlarmReceiver extends BroadcastReceiver {

	/**
	 * Prefix for the sent-result action; sendSMS appends the SentModel row id and a random UUID so
	 * each call registers and fires its own action.
	 */
	private static final String SMS_SEND_ACTION = "pk.branolia.smsmanager.library.SMS_SENT";
	/**
	 * Delivery-report action shared by every message and every call, unlike the per-call sent
	 * action.
	 */
	private static final String SMS_DELIVERY_ACTION = "pk.branolia.smsmanager.library.CTS_SMS_DELIVERY_ACTION";
	/**
	 * convertDate and convertTime read and write the separate stored date and time columns, while
	 * formatDateFull builds the combined minute-precision value used in the NewSMSModel queries
	 * and confirmation stamps.
	 */
	static SimpleDateFormat convertDate = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Stored times look like 02:30 PM; parsing one and reading HOUR_OF_DAY yields 14.
	 */
	static SimpleDateFormat convertTime = new SimpleDateFormat("hh:mm a"); // 12 hour clock
	static SimpleDateFormat formatDateFull = new SimpleDateFormat("yyyy-MM-dd HH:mm"); // 24 hour clock

	/**
	 * Values of NewSMSVo.getEnds; updateRepeatingDate treats "1" as repeating with no end date or
	 * count.
	 */
	public static String NEVER_ENDS_CHECKED = "1";
	public static String NEVER_ENDS_UNCHECKED = "0";

	/**
	 * Row statuses written by updateRepeatingDate: rescheduled rows get STATUS_REPEATING, finished
	 * or one-off rows get STATUS_SENT.
	 */
	public static String STATUS_SENT = "1";
	public static String STATUS_NEW = "0";
	public static String STATUS_REPEATING = "2";

	/**
	 * Per-recipient status in SentModel: each row starts pending in onReceive and the sent-result
	 * receiver in sendSMS moves it to sent or failed.
	 */
	public static String DELIVERY_STATUS_SENT = "1";
	public static String DELIVERY_STATUS_FAILED = "2";
	public static String DELIVERY_STATUS_PENDING = "0";

	/**
	 * Holds the due rows first and is then replaced by the rows needing a confirmation prompt.
	 */
	ArrayList<NewSMSVo> listTaskArray;

	NotificationManager mNotificationManager;

	/**
	 * Returned by sendSMS; onReceive does not use the returned value.
	 */
	boolean flag = false;
	/**
	 * Minute-precision send time stored on each SentModel row.
	 */
	String timeNowString = "";
	/**
	 * Today's date, set by onReceive and compared with an end date in updateRepeatingDate, so that
	 * method relies on onReceive having set it first.
	 */
	String dateToday = "";
	/**
	 * Set from the message being processed just before its sendSMS calls; sendSMS parses it as a
	 * position in ApplicationState.subInfoList.
	 */
	String subs_id="";

	@Override
	public void onReceive(Context context, Intent intent) {

		// A single snapshot feeds all three strings, so dateToday and the query key never straddle
		// a minute boundary.
		Calendar cal = Calendar.getInstance();
		Date d = cal.getTime();
		dateToday = convertDate.format(d);
		timeNowString = formatDateFull.format(d);
		String date = formatDateFull.format(d);

		NewSMSModel nsm = new NewSMSModel(context);

		listTaskArray = new ArrayList<NewSMSVo>();

		// Rows whose schedule matches the current minute, as judged by getSMSToSend against the
		// yyyy-MM-dd HH:mm key.
		listTaskArray = nsm.getSMSToSend(date);

		if(listTaskArray.size()>0)
		{
			MessageContact mc = new MessageContact(context.getApplicationContext());
			SentModel sm = new SentModel(context.getApplicationContext());

			//SEND SMS
			for(int i =0 ; i < listTaskArray.size();i++)
			{
				NewSMSVo newSMS = listTaskArray.get(i);
				subs_id=newSMS.getSubs_id();
				// The row's schedule is advanced or closed before any recipient is messaged; the
				// message still goes out this tick because it is already in the loaded list.
				updateRepeatingDate(newSMS, context);

				// Each recipient gets its own pending SentModel row, and that row's id travels
				// into sendSMS so the sent-result receiver updates exactly that row.
				ArrayList<Person>  numbers = mc.getNumbers(newSMS.getId());

				for(int j = 0; j < numbers.size();j++)
				{
					sm.AddSMS(newSMS.getId(),numbers.get(j).getPersonId(), timeNowString, DELIVERY_STATUS_PENDING);
					String id = sm.getLastInsertedId();
					// SEND SMS 
					sendSMS(numbers.get(j).getNumber(),newSMS.getSms(), context,id);
				}

			}

			// One notification per tick however many messages were sent, and only when at least
			// one was due.
			makeNotification(context);
		}

		//	CheckConfirmationMessage
		Calendar cal2 = Calendar.getInstance();
		// d2 is taken before the seconds are cleared, so it keeps the real current time; it later
		// becomes the stored confirmation stamp.
		Date d2 = cal2.getTime();
		//	current time with the seconds field set to zero
		int hour   = cal2.get(Calendar.HOUR_OF_DAY);
		int minute = cal2.get(Calendar.MINUTE);
		int year = cal2.get(Calendar.YEAR);
		int month = cal2.get(Calendar.MONTH);
		int day = cal2.get(Calendar.DATE);
		cal2.set(year, month, day, hour, minute, 0);

		SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Lead time in minutes, default 5, read the same way in SetAlarm so the alarm start and
		// this look-ahead match.
		String confirmationTimeString = String.valueOf(getPrefs.getInt("prefsSMSSchedulerConfirmationTime",5));

		// Looks ahead by the lead time: at 14:00:37 with the default of 5 minutes, cal2 becomes
		// 14:05:00 and rows scheduled for 14:05 are offered for confirmation.
		cal2.add(Calendar.MINUTE,Integer.valueOf(confirmationTimeString));

		Date newDate = cal2.getTime();
		String nowDateToCompare = formatDateFull.format(newDate);

		// The due-row list is no longer needed, so the field is reused for the confirmation
		// candidates.
		listTaskArray = nsm.getSMSForConfirmation(nowDateToCompare);

		if(listTaskArray.size()>0)
		{
			for(int i = 0; i < listTaskArray.size(); i++)
			{
				NewSMSVo newSMS = listTaskArray.get(i);
				// "0" marks a row never prompted; otherwise it holds the last prompt time or the
				// marker "1".
				String confirmStatus = newSMS.getc_sent_on();
				String repeat = newSMS.getRepeat();
				if(confirmStatus.equalsIgnoreCase("0"))
				{
					//	messages that never repeat or repeat every minute get "1" instead of the confirmation time
					String timeNotification = formatDateFull.format(d2);
					if(repeat.equalsIgnoreCase("NEVER")|| repeat.equalsIgnoreCase("EVERY MINUTE"))
					{
						timeNotification = "1";
					}

					// Writing a stamp moves the row out of the "0" state, so later ticks take the
					// re-prompt branch instead of prompting on every tick.
					nsm.ChangeConfirmDate(timeNotification,newSMS.getId());
					//	Prompt User to send now or later 
					Intent confirmIntent = new Intent(context,AlertDialogActivity.class);
					// Starting an activity from a receiver context requires
					// FLAG_ACTIVITY_NEW_TASK.
					confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// AlertDialogActivity receives the row id, the text and the full scheduled
					// time.
					confirmIntent.putExtra("id", newSMS.getId());
					confirmIntent.putExtra("sms", newSMS.getSms());
					confirmIntent.putExtra("time", newSMS.getFull_date_schedule());

					context.startActivity(confirmIntent);

				}
				else
				{
					//	so we have to check if we need to confirm again for repeating alarms
					//	check if repeats
					if(!repeat.equalsIgnoreCase("NEVER"))
					{
						String stringScheduleDate = newSMS.getc_sent_on();
						try {
							// A row stamped "1" (an EVERY MINUTE row) fails to parse here; the
							// exception is caught below and no prompt is shown.
							Date dateLastSentOn = formatDateFull.parse(stringScheduleDate);

							Date dateNow = Calendar.getInstance().getTime();
							String StringdateNow = formatDateFull.format(dateNow);
							// Formatting and reparsing drops the seconds, so the difference below
							// counts whole minutes between two minute-aligned times.
							dateNow = formatDateFull.parse(StringdateNow);

							int	differenece = dateDiference(dateNow,dateLastSentOn);

							// Example with a lead time of 5: last prompt 14:00, now 14:05,
							// difference 5, so the prompt repeats; at 15:10 dateDiference returns
							// 0 and nothing is shown.
							if(differenece>=Integer.valueOf(confirmationTimeString))
							{
								//	Time to change the time again to confirm task
								String timeNotification = formatDateFull.format(d2);
								// The new stamp restarts the interval measured on following ticks.
								nsm.ChangeConfirmDate(timeNotification,newSMS.getId());
								//	Prompt User to send now or later 
								Intent confirmIntent = new Intent(context,AlertDialogActivity.class);
								confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								confirmIntent.putExtra("id", newSMS.getId());
								confirmIntent.putExtra("sms", newSMS.getSms());
								confirmIntent.putExtra("time", newSMS.getFull_date_schedule());

								context.startActivity(confirmIntent);
							}

						} catch (ParseException e) {
							e.printStackTrace();
						}


					}


				}

			}
		}

	}


	/**
	 * Posts the scheduler notification when the preference allows it, which is the default;
	 * tapping it opens MainActivity with the extra key set to "1".
	 */
	private void makeNotification(Context context) {

		SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);		
		boolean notifcationFlag = getPrefs.getBoolean("prefsSMSSchedulerNotification",true);

		if(notifcationFlag==true)
		{
			Intent intent2 = new Intent(context,MainActivity.class);
			intent2.putExtra("key", "1");
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The request code changes every second, so each notification gets its own one-shot
			// PendingIntent rather than reusing an earlier one.
			PendingIntent contentIntent=PendingIntent.getActivity (context,(int)(System.currentTimeMillis()/1000),intent2,PendingIntent.FLAG_ONE_SHOT);

			String ns = Context.NOTIFICATION_SERVICE;
			mNotificationManager = (NotificationManager) context.getSystemService(ns); //which service handles it


			NotificationCompat.Builder build = new NotificationCompat.Builder(context);
			build.setAutoCancel(true); //when tapped cancels it
			build.setSmallIcon(R.drawable.notify_scheduler);
			build.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notify_scheduler));
			build.setContentText(context.getString(R.string.scheduler_receiver_notification_txt_tap_to_check));
			build.setContentTitle(context.getString(R.string.scheduler_receiver_notification_title_scheduler));
			build.setTicker(context.getString(R.string.scheduler_receiver_notification_ticker_msg));
			build.setContentIntent(contentIntent);

			// Sound plays only when the ring preference is on, which is its default.
			boolean alert = getPrefs.getBoolean("prefsSMSSchedulerRingTune",true);
			if(alert==true)
			{
				build.setSound(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
			}

			Notification notification = build.build();

			// The LED blinks one second on, one second off.
			notification.defaults |= Notification.DEFAULT_LIGHTS;

			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.ledOnMS = 1000;
			notification.ledOffMS = 1000;

			// The fixed id 4 makes a new notification replace the previous one instead of
			// stacking.
			mNotificationManager.notify(4, notification);

		}

	}

	/**
	 * Returns whole minutes from dateLastSentOn to dateNow, but only when the last time is
	 * earlier and under an hour back. Otherwise it returns 0. For example, 14:00 to 14:07 gives 7,
	 * and 14:00 to 15:10 gives 0.
	 */
	private int dateDiference(Date dateNow, Date dateLastSentOn) {

		int flag = 0;
		long seconds,minutes,hours,days;

		// Negative when dateLastSentOn is after dateNow; the before() test below turns that case
		// into 0.
		long milliseconds = dateNow.getTime() - dateLastSentOn.getTime(); //getting time diference in milli seconds
		seconds = milliseconds / 1000;
		minutes = seconds / 60;
		hours = minutes / 60;
		days = hours / 24;
		String diff_string = "";

		if(dateLastSentOn.before(dateNow))
		{
			if(hours ==0 && days==0)//	only differences below one hour are counted
			{
				diff_string = String.valueOf(minutes);
				flag = Integer.valueOf(diff_string);
			}

		}
		return flag;


	}


	/**
	 * Arms a repeating alarm that delivers to this receiver, starting the confirmation lead time
	 * before the given date; a null date arms nothing.
	 */
	public void SetAlarm(Context context, Date date)
	{
		if(date!=null)
		{
			SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			String confirmationTimeString = String.valueOf(getPrefs.getInt("prefsSMSSchedulerConfirmationTime",5));

			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(date);
			// Example: a date of 14:30 with the default lead time of 5 gives a first fire at
			// 14:25, early enough for the confirmation look-ahead in onReceive.
			cal2.add(Calendar.MINUTE,-Integer.valueOf(confirmationTimeString));

			Date newDate = cal2.getTime();

			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, SchedulerSMSAlarmReceiver.class);
			// The cast binds to Math.random() alone, which truncates to 0, so the request code is
			// always 0; with FLAG_UPDATE_CURRENT each call replaces the same PendingIntent, and
			// CancelAlarm can match it.
			PendingIntent pi = PendingIntent.getBroadcast(context, (int) Math.random()*500, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Fires every 60 seconds from the first time until cancelled, waking the device;
			// onReceive then finds due rows by minute.
			am.setRepeating(AlarmManager.RTC_WAKEUP, newDate.getTime(), 60000, pi); // every minute

		}


	}


	/**
	 * Cancels the alarm from SetAlarm: the same target class and request code 0 resolve to the
	 * PendingIntent built there.
	 */
	public void CancelAlarm(Context context)
	{
		Intent intent = new Intent(context, SchedulerSMSAlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

	//SEND MESSAGE
		public boolean sendSMS(String number,String message,Context context,String id){

		// Sends one text to one number as multipart SMS and records the radio's sent result on
		// SentModel row id; the result arrives later through receivers registered here, so the
		// outcome is not known when this method returns.
		try{

			SmsManager sm;

            // Above LOLLIPOP (API 22 and later) the SmsManager of the chosen SIM subscription is
            // used; older versions fall back to the default manager.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                // The list is empty when the app started before READ_PHONE_STATE was granted.
                if (ApplicationState.subInfoList.isEmpty()) {
                    // Refills the subscription list while it is still empty, before it is indexed
                    // below.
                    ApplicationState.GetCarriorsInformation();
                    ApplicationState.addSimsInArray();
                }
                // subs_id is a list position, not a subscription id: "1" picks the second entry of
                // subInfoList.
                sm = SmsManager.getSmsManagerForSubscriptionId(ApplicationState.subInfoList.get(Integer.parseInt(subs_id)).getSubscriptionId());

            }else{
                sm = SmsManager.getDefault();
            }

		// The UUID makes the action unique per call, so this call's receiver only hears results
		// for its own message even when several are sent in one tick.
		final String sendAction = SMS_SEND_ACTION + id + "." + UUID.randomUUID().toString();
		IntentFilter sendIntentFilter = new IntentFilter(sendAction);
		IntentFilter receiveIntentFilter = new IntentFilter(SMS_DELIVERY_ACTION);

		// Maps the sent result to a SentModel status and a provider message type: 2 for a sent
		// message, 5 for a failure.
		BroadcastReceiver messageSentReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				int sent = 0;

				SentModel sm = new SentModel(context);
				switch(getResultCode()){
					case Activity.RESULT_OK:
						sent = 2;
						sm.updateSMS(id, DELIVERY_STATUS_SENT); //the broadcast filter is unique per message id
						// On success the app's own package is told the row id and text, joined as
						// id:message.
						Intent in = new Intent("SmsMessage.intent.MAIN").putExtra("get_msg", id+":"+message);
						in.setPackage(context.getPackageName());
						context.sendBroadcast(in);
						context.unregisterReceiver(this);
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						sent = 5;
						sm.updateSMS(id, DELIVERY_STATUS_FAILED);
						Toast.makeText(context, R.string.scheduler_receiver_genric_failure, Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						sent = 5;
						sm.updateSMS(id, DELIVERY_STATUS_FAILED);
						Toast.makeText(context, R.string.scheduler_receiver_radio_off_failed, Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						sent = 5;
						sm.updateSMS(id, DELIVERY_STATUS_FAILED);
						Toast.makeText(context, R.string.scheduler_receiver_pdu_failed, Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						sent = 5;
						sm.updateSMS(id, DELIVERY_STATUS_FAILED);
						Toast.makeText(context, R.string.scheduler_receiver_failed, Toast.LENGTH_SHORT).show();
						break;

				}

				// Result codes not listed above leave sent at 0, so no copy is written.
				if(sent!= 0)
				{
					//	Copy in sent box if prefs has it enabled
					SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);		
					boolean copyToInbox = getPrefs.getBoolean("prefsSMSSchedulerCopyToInbox",true);

					if(copyToInbox==true)
					{
						Uri smsURI = Uri.parse("content://sms/");

						ContentValues cv2 = new ContentValues();
						cv2.put("address", number); //phone number to send
						cv2.put("date", Long.valueOf(System.currentTimeMillis()));
						cv2.put("read", Integer.valueOf(1)); //mark as read
						// 2 and 5 are the sent and failed message types of the system SMS
						// provider.
						cv2.put("type", sent); //here type of msg 2 is send folder
						cv2.put("body",message); //message to send

						// Stores a copy in the system message list when the copy preference is on,
						// its default.
						context.getApplicationContext().getContentResolver().insert(smsURI, cv2); //finally this line inserts into database

					}
				}



			}

		};

		// Registered on the application context so it stays registered after this method and the
		// alarm broadcast finish.
		context.getApplicationContext().registerReceiver(messageSentReceiver, sendIntentFilter);

		// Listens on the shared delivery action; every call adds another such receiver, and one
		// delivery report reaches all those still registered.
		BroadcastReceiver messageReceiveReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch(this.getResultCode()){
					case Activity.RESULT_OK:
						arg1.getExtras();
						break;
					case Activity.RESULT_CANCELED:
						Toast.makeText(context, "SMS Not Delivered", Toast.LENGTH_SHORT).show();
						break;
				}
				// Unregisters after the first report of any outcome.
				context.getApplicationContext().unregisterReceiver(this);
			}
		};
		context.getApplicationContext().registerReceiver(messageReceiveReceiver, receiveIntentFilter);



		// divideMessage splits long text into parts; each part gets its own sent and delivery
		// PendingIntent in the loop.
		ArrayList<String> parts = sm.divideMessage(message);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
		for (int i = 0; i < parts.size(); i++)
		{

			Intent intent = new Intent(sendAction);
			intent.setPackage(context.getPackageName());

			intent.putExtra("SENT", id);
			intent.putExtra("number", number);
			intent.putExtra("message", message);

			sentIntents.add(PendingIntent.getBroadcast(context, (int) Math.random()*500, intent, PendingIntent.FLAG_ONE_SHOT));
			// All delivery intents use request code 0 and the shared action, so they resolve to
			// the same PendingIntent.
			deliveryIntents.add(PendingIntent.getBroadcast(context, 0, new Intent(SMS_DELIVERY_ACTION),0));
		}

		sm.sendMultipartTextMessage(number, null, parts, sentIntents, deliveryIntents);	//sending MULTIPLE SMS ON DIFFERENT INTENTS 
				}catch(Exception ex){
					// Any failure, such as a position missing from subInfoList, only shows a
					// toast; the SentModel row is not updated and stays pending.
					Toast.makeText(context, ex.getMessage().toString(),Toast.LENGTH_LONG).show();
			ex.printStackTrace();
		}

		return flag;
	}
	
	//END MESSAGE SEND FUNCTION


	public void updateRepeatingDate(NewSMSVo newSMS , Context context)
	{
		// Rewrites the row's next occurrence or closes it, then re-arms the alarm from the
		// database; onReceive calls it before sending, so the row is already updated when the
		// message goes out.
		NewSMSVo sms = newSMS;

		String message_str = sms.getSms();
		String repeat = sms.getRepeat();

		NewSMSModel nsm = new NewSMSModel(context);

		// Rows with repeat NEVER skip to the final else and become STATUS_SENT at once.
		if(!repeat.equalsIgnoreCase("NEVER"))
		{
			//It repeats and finally updates date and time to advance repeating alarm

			if(sms.getEnds().equalsIgnoreCase(NEVER_ENDS_CHECKED))
			{
				// Ends value "1": repeat with no limit, so the next occurrence is written back
				// each time.
				String timeNow = sms.getScheduledTime();
				String dateNow = sms.getScheduledDate();


				try {

					Calendar call = Calendar.getInstance();
					Date dDate = convertDate.parse(dateNow);
					Date dTime = convertTime.parse(timeNow);

					// The hour and minute come from the time column and the calendar date from the
					// date column, merged with the seconds zeroed.
					call.setTime(dTime);
					int hour   = call.get(Calendar.HOUR_OF_DAY);
					int minute = call.get(Calendar.MINUTE);

					call.setTime(dDate);
					int year = call.get(Calendar.YEAR);
					int month = call.get(Calendar.MONTH);
					int day = call.get(Calendar.DATE);

					call.set(year, month, day, hour, minute, 0);
					call.getTime();// scheduled date with the seconds reset to zero


					// Repeat values outside this chain, such as EVERY MINUTE, leave the time
					// unchanged, so the row is rewritten with the same date and time and only the
					// iteration count grows.
					if(repeat.equalsIgnoreCase("HOURLY"))
					{
						call.add(Calendar.HOUR_OF_DAY, 1); // now next hour timed scheduled
					}else if(repeat.equalsIgnoreCase("DAILY"))
					{
						call.add(call.DAY_OF_YEAR, 1);
					}else if(repeat.equalsIgnoreCase("WEEKLY"))
					{
						call.add(call.WEEK_OF_YEAR, 1);
					}else if(repeat.equalsIgnoreCase("MONTHLY"))
					{
						// Calendar clamps month addition, so MONTHLY from the 31st lands on the
						// last day of a shorter month.
						call.add(call.MONTH, 1);
					}else if(repeat.equalsIgnoreCase("YEARLY"))
					{
						call.add(call.YEAR, 1);
					}

					Date newDate = call.getTime();
					// Example: HOURLY from 11:30 PM gives 12:30 AM, with the date advanced to the
					// next day.
					timeNow = convertTime.format(newDate);
					dateNow = convertDate.format(newDate);

					// The iteration count is stored as a string and grows by one per send.
					int iter = Integer.valueOf(sms.getIteration_Count());
					iter = iter+1;

					// The combined value is rebuilt from the same date and time strings being
					// stored, so all three columns agree.
					String full_date_schedule="";
					try
					{
						dTime = convertTime.parse(timeNow);
						dDate = convertDate.parse(dateNow);

						call.setTime(dTime);
						int nextHour   = call.get(Calendar.HOUR_OF_DAY);
						int nextMinute = call.get(Calendar.MINUTE);

						call.setTime(dDate);
						int nextYear = call.get(Calendar.YEAR);
						int nextMonth = call.get(Calendar.MONTH);
						int nextDay = call.get(Calendar.DATE);

						call.set(nextYear, nextMonth, nextDay, nextHour, nextMinute, 0);
						full_date_schedule = formatDateFull.format(call.getTime());
					} catch (ParseException e)
					{
						e.printStackTrace();
					}


					String iteration = String.valueOf(iter);
					//	SetNextRepeatedScheduled needs this because repeating as hourly/daily/weekly/monthly/yearly
					nsm.updateSMS(sms.getId(),STATUS_REPEATING,dateNow,timeNow,iteration,full_date_schedule);



				} catch (ParseException e) {
					e.printStackTrace();
				}
			}else
			{
				//	Check for repeating until date
				if(!sms.getEndsOn().equalsIgnoreCase(""))
				{
					// Ends-on branch: the row repeats until a stored end date.
					String dateToEnd = sms.getEndsOn();
					try {

						Date dateEnd = convertDate.parse(dateToEnd);

						//	check today's date is same or more from that date
						Date today = convertDate.parse(dateToday);

						// Only dates are compared; on the end date itself the row closes, and the
						// message loaded for this tick is still sent.
						if(today.equals(dateEnd)||today.after(dateEnd))
						{
							//	since it is more or equal so change it to SENT
							nsm.ChangeStatusAfterSending(STATUS_SENT,sms.getId());

						}else
						{
							// Time for Repeating task
							//	end date not reached yet, so schedule the next occurrence unless it falls after the end date
							String timeNow = sms.getScheduledTime();
							String dateNow = sms.getScheduledDate();


							try {
								Calendar call = Calendar.getInstance();
								Date dDate = convertDate.parse(dateNow);
								Date dTime = convertTime.parse(timeNow);


								call.setTime(dTime);
								int hour   = call.get(Calendar.HOUR_OF_DAY);
								int minute = call.get(Calendar.MINUTE);

								call.setTime(dDate);
								int year = call.get(Calendar.YEAR);
								int month = call.get(Calendar.MONTH);
								int day = call.get(Calendar.DATE);

								call.set(year, month, day, hour, minute, 0);
								Date newDate2= call.getTime();// scheduled date with the seconds reset to zero



								if(repeat.equalsIgnoreCase("HOURLY"))
								{
									call.add(Calendar.HOUR_OF_DAY, 1); // now next hour timed scheduled
								}else if(repeat.equalsIgnoreCase("DAILY"))
								{
									call.add(call.DAY_OF_YEAR, 1);
								}else if(repeat.equalsIgnoreCase("WEEKLY"))
								{
									call.add(call.WEEK_OF_YEAR, 1);
								}else if(repeat.equalsIgnoreCase("MONTHLY"))
								{
									call.add(call.MONTH, 1);
								}else if(repeat.equalsIgnoreCase("YEARLY"))
								{
									call.add(call.YEAR, 1);
								}

								Date newDate = call.getTime();
								timeNow = convertTime.format(newDate);
								dateNow = convertDate.format(newDate);

								
								int iter = Integer.valueOf(sms.getIteration_Count());
								iter = iter+1;
								
								String full_date_schedule="";
								try
								{
									dTime = convertTime.parse(timeNow);
									dDate = convertDate.parse(dateNow);
									
									call.setTime(dTime);
									int nextHour   = call.get(Calendar.HOUR_OF_DAY);
									int nextMinute = call.get(Calendar.MINUTE);

									call.setTime(dDate);
									int nextYear = call.get(Calendar.YEAR);
									int nextMonth = call.get(Calendar.MONTH);
									int nextDay = call.get(Calendar.DATE);

									call.set(nextYear, nextMonth, nextDay, nextHour, nextMinute, 0);
									full_date_schedule = formatDateFull.format(call.getTime());
								} catch (ParseException e)
								{
									e.printStackTrace();
								}
								
								
								// The next occurrence is closed instead of stored only when its
								// date is after the end date; DAILY with an end date one day past
								// the current schedule stores the next day, since that date equals
								// the end.
								Date nextDate = convertDate.parse(dateNow); //new future date
								if(nextDate.after(dateEnd))
								{
									//	change status to SENT
									nsm.ChangeStatusAfterSending(STATUS_SENT,sms.getId());
								}
								else
								{
									String iteration = String.valueOf(iter);
									//	SetNextRepeatedScheduled needs this because repeating as hourly/daily/weekly/monthly/yearly
									nsm.updateSMS(sms.getId(),STATUS_REPEATING,dateNow,timeNow,iteration,full_date_schedule);
								}


							}
							catch (ParseException e) {
								e.printStackTrace();
							}
						}

					} catch (ParseException e) {
						e.printStackTrace();
					}

				}else if(!sms.getEndsAfter().equalsIgnoreCase("0"))//iteration
				{// here until 10 moths for example

					// Ends-after branch; a row whose endsOn is empty and whose endsAfter is "0"
					// matches neither branch and is left unchanged.
					int iterations = Integer.valueOf(sms.getEndsAfter());
					// and you count number of times sent
					int iterations_count =  Integer.valueOf(sms.getIteration_Count());
					// increment here and check if iteration is less than current
					iterations_count = iterations_count+1;

					if(iterations_count < iterations) //if now it is 0 and iterations are 10 then 1 < 10 so is not sent yet...when it is 9, then 10 < 10 condition false break..it is sent
					{
						// Same advancement as the unlimited branch, run only while the count is
						// below the limit.
						String timeNow = sms.getScheduledTime();
						String dateNow = sms.getScheduledDate();


						try {
							Calendar call = Calendar.getInstance();
							Date dDate = convertDate.parse(dateNow);
							Date dTime = convertTime.parse(timeNow);


							call.setTime(dTime);
							int hour   = call.get(Calendar.HOUR_OF_DAY);
							int minute = call.get(Calendar.MINUTE);

							call.setTime(dDate);
							int year = call.get(Calendar.YEAR);
							int month = call.get(Calendar.MONTH);
							int day = call.get(Calendar.DATE);


							call.set(year, month, day, hour, minute, 0);
							Date newDate2= call.getTime();// scheduled date with the seconds reset to zero



							if(repeat.equalsIgnoreCase("HOURLY"))
							{
								call.add(Calendar.HOUR_OF_DAY, 1); // now next hour timed scheduled
							}else if(repeat.equalsIgnoreCase("DAILY"))
							{
								call.add(call.DAY_OF_YEAR, 1);
							}else if(repeat.equalsIgnoreCase("WEEKLY"))
							{
								call.add(call.WEEK_OF_YEAR, 1);
							}else if(repeat.equalsIgnoreCase("MONTHLY"))
							{
								call.add(call.MONTH, 1);
							}else if(repeat.equalsIgnoreCase("YEARLY"))
							{
								call.add(call.YEAR, 1);
							}

							Date newDate = call.getTime();
							timeNow = convertTime.format(newDate);
							dateNow = convertDate.format(newDate);

							int iter = Integer.valueOf(sms.getIteration_Count());
							iter = iter+1;
							
							String full_date_schedule="";
							try
							{
								dTime = convertTime.parse(timeNow);
								dDate = convertDate.parse(dateNow);
								
								call.setTime(dTime);
								int nextHour   = call.get(Calendar.HOUR_OF_DAY);
								int nextMinute = call.get(Calendar.MINUTE);

								call.setTime(dDate);
								int nextYear = call.get(Calendar.YEAR);
								int nextMonth = call.get(Calendar.MONTH);
								int nextDay = call.get(Calendar.DATE);

								call.set(nextYear, nextMonth, nextDay, nextHour, nextMinute, 0);
								full_date_schedule = formatDateFull.format(call.getTime());
							} catch (ParseException e)
							{
								e.printStackTrace();
							}
							
							String iteration = String.valueOf(iter);
							
							//	SetNextRepeatedScheduled needs this because repeating as hourly/daily/weekly/monthly/yearly
							nsm.updateSMS(sms.getId(),STATUS_REPEATING,dateNow,timeNow,iteration,full_date_schedule);
						}
						catch (ParseException e) {
							e.printStackTrace();
						}
					}else
					{
						//	By this time SENT all
						nsm.ChangeStatusAfterSending(STATUS_SENT,sms.getId());
					}

				}
			}


		}
		else
		{


			//	If it never repeats
			nsm.ChangeStatusAfterSending(STATUS_SENT,sms.getId());



		}
		//	set the next alarm from the database
		ApplicationState.setAlarmAfterDatabaseCheck();
	}

}
