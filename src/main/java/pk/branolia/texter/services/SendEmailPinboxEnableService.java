package pk.branolia.texter.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import pk.renredor.texter.sms.ps.R;

/**
 * Mails a pinbox's PIN to its e-mail address: for a new pinbox ("type" false) or a changed PIN
 * ("type" true). The request goes to the mailer in the same form as PinboxReset's recovery mail,
 * at the address in the pref prefsMailerUrl (default R.string.settings_pinbox_reset_url_hit).
 */
public class SendEmailPinboxEnableService extends IntentService {

	public SendEmailPinboxEnableService() {
		super("SendEmailPinboxEnableService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null) {
			return;
		}
		String pin = extras.getString("pin");
		String pinEmail = extras.getString("pinEmail");
		String emailType = extras.getBoolean("type") ? "pin_change" : "pin_enable";

		String identifier = "YOUR_APP_IDENTIFIER";
		TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mngr.getDeviceId();
		try {
			String param = URLEncoder.encode("{\"device\":{\"imei\":\"" + imei
					+ "\"},\"app\":{\"identifier\":\"" + identifier + "\"},\"emaildata\":{\"pincode\":\"" + pin + "\",\"email\":\""
					+ pinEmail + "\",\"email_type\":\"" + emailType + "\"}}", "utf-8");
			String url = PreferenceManager.getDefaultSharedPreferences(this)
					.getString("prefsMailerUrl", getString(R.string.settings_pinbox_reset_url_hit)) + param;
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.execute(new HttpGet(url));
		} catch (Exception e) {
			// Offline or refused: the pinbox is already saved, the mail is not sent again.
			e.printStackTrace();
		}
	}
}
