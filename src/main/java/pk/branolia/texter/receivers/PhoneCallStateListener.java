package pk.branolia.texter.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

import pk.branolia.texter.model.LogModel;
import pk.branolia.texter.model.NumberModel;
import pk.branolia.texter.services.UnreadCountService;
import pk.branolia.texter.vo.InboxVo;

/**
 * Registered once by PhoneCallReceiver. A ringing call from a blocked number is ended while the
 * blocker and call blocking are on, and logged in sms_log as a 'call' under that number, which
 * the blocker list counts.
 */
public class PhoneCallStateListener extends PhoneStateListener {

	private Context context;

	public PhoneCallStateListener(Context context) {
		this.context = context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state != TelephonyManager.CALL_STATE_RINGING || incomingNumber == null || incomingNumber.length() == 0) {
			return;
		}
		// The listener stays registered after the settings change, so they are read on every call.
		SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (!getPrefs.getBoolean("prefsSmsBlocker", true) || !getPrefs.getBoolean("prefsBlockCallFromBlockedNumbers", true)) {
			return;
		}

		InboxVo blockedNumberVO = new NumberModel(context).getBlockedNumbersOnReceivedCalls(incomingNumber);
		if (blockedNumberVO == null) {
			return;
		}
		endCall();

		// Status "1" (received) and read "0", as a blocked SMS is logged.
		new LogModel(context).AddLog(blockedNumberVO.getNumberId(), "", String.valueOf(System.currentTimeMillis()), "1", "call", "0");
		context.startService(new Intent(context, UnreadCountService.class));
	}

	/**
	 * From API 28 through TelecomManager; before that through the phone's ITelephony, which
	 * TelephonyManager hands out only by reflection.
	 */
	@SuppressWarnings("deprecation")
	private void endCall() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			telecomManager.endCall();
		} else {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				Method getITelephony = telephonyManager.getClass().getDeclaredMethod("getITelephony");
				getITelephony.setAccessible(true);
				Object telephony = getITelephony.invoke(telephonyManager);
				telephony.getClass().getMethod("endCall").invoke(telephony);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
