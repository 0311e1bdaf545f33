package pk.branolia.texter.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import pk.branolia.texter.receivers.PrivateSmsUpdateReceiver;

/**
 * Sends one message of a private thread that its caller has already stored through LogModel as
 * queued (type 6), as "smsID". The text goes out in parts on the chosen SIM (as SendSMSService
 * sends), and the sent result of each part comes back to PrivateSmsUpdateReceiver, which marks the
 * stored row sent (2) or failed (5) and tells the open thread.
 */
public class SendSMSServicePrivateInbox extends SendSMSService {

	@Override
	protected Intent sentIntent(Context context, String number, String sms, Bundle extras) {
		Intent intent = new Intent(context, PrivateSmsUpdateReceiver.class);
		intent.putExtra("phoneNumberToSend", number);
		intent.putExtra("smsTosend", sms);
		intent.putExtra("senderContactID", extras.getString("contactID"));
		intent.putExtra("timeInMilliSecond", String.valueOf(System.currentTimeMillis()));
		intent.putExtra("smsID", extras.getString("smsID"));
		intent.putExtra("timeAsIdForResponce", extras.getString("timeAsIdForResponce"));
		return intent;
	}
}
