/*
 * Starts watching call state once both blocking preferences allow it, by registering a
 * PhoneCallStateListener with TelephonyManager on the first qualifying broadcast.
 */
package pk.branolia.texter.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneCallReceiver extends BroadcastReceiver 
{

	/**
	 * Static so the registration outlives each receiver instance. Android creates a new receiver
	 * object per broadcast, and the null check keeps later broadcasts from adding a second
	 * listener while the process lives.
	 */
	static PhoneCallStateListener phoneStateListener;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);		
		// Both preferences default to true, so unset preferences still enable the listener.
		boolean flagBlockerOn = getPrefs.getBoolean("prefsSmsBlocker", true);
		boolean block_call=getPrefs.getBoolean("prefsBlockCallFromBlockedNumbers", true);
	
		// register the call state listener only once
		if(block_call &&  flagBlockerOn && phoneStateListener==null)
		{
			phoneStateListener = new PhoneCallStateListener(context);
			manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

}
