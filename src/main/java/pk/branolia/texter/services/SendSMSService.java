package pk.branolia.texter.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.SmsManager;

import java.util.ArrayList;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.receivers.GSMSmsUpdateReceiver;

/**
 * Sends one SMS that its caller has already stored in the phone's store as queued (type 6), as
 * "smsID". The text goes out in parts on the chosen SIM, and the sent result of each part comes
 * back to GSMSmsUpdateReceiver, which marks the stored row sent (2) or failed (5) and tells the
 * open screens.
 */
public class SendSMSService extends Service {

	/**
	 * Request codes of the sent PendingIntents; each part gets its own, so the extras of one
	 * message never replace those of another.
	 */
	private static int requestCode = 0;

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String number = extras.getString("number");
				String sms = extras.getString("sms");
				// Nothing is sent without a number, a text or the row the result is written to.
				if (number != null && sms != null && extras.getString("smsID") != null) {
					sendSMS(this, number, sms, extras);
				}
			}
		}
		stopSelf(startId);
		return Service.START_NOT_STICKY;
	}

	private void sendSMS(Context context, String number, String sms, Bundle extras) {
		SmsManager sm;
		// With several SIMs the message goes out on the one picked on the compose or thread screen;
		// selectedSim indexes subInfoList. Per-SIM managers exist from API 22.
		if (extras.getBoolean("MultiSim") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
				&& ApplicationState.subInfoList != null
				&& ApplicationState.selectedSim < ApplicationState.subInfoList.size()) {
			sm = SmsManager.getSmsManagerForSubscriptionId(ApplicationState.subInfoList
					.get(ApplicationState.selectedSim).getSubscriptionId());
		} else {
			sm = SmsManager.getDefault();
		}

		ArrayList<String> parts = sm.divideMessage(sms);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		for (int i = 0; i < parts.size(); i++) {
			sentIntents.add(PendingIntent.getBroadcast(context, requestCode++, sentIntent(context, number, sms, extras),
					PendingIntent.FLAG_UPDATE_CURRENT));
		}
		sm.sendMultipartTextMessage(number, null, parts, sentIntents, null);
	}

	/**
	 * The broadcast that takes the sent result of one part to GSMSmsUpdateReceiver.
	 */
	protected Intent sentIntent(Context context, String number, String sms, Bundle extras) {
		Intent intent = new Intent(context, GSMSmsUpdateReceiver.class);
		intent.putExtra("phoneNumber", number);
		intent.putExtra("phoneNumberToSend", number);
		// The receiver dates the row with this time, or with the time of the result when this
		// one lies ahead.
		intent.putExtra("timeInMilliSecond", String.valueOf(System.currentTimeMillis()));
		intent.putExtra("smsTosend", sms);
		intent.putExtra("thread_idd", extras.getString("thread_id"));
		intent.putExtra("smsID", extras.getString("smsID"));
		intent.putExtra("multiContactSMS", extras.getBoolean("multiContactSMS"));
		intent.putExtra("senderContactID", extras.getString("contactID"));
		intent.putExtra("timeAsIdForResponce", extras.getString("timeAsIdForResponce"));
		return intent;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
