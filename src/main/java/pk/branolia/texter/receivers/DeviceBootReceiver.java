/*
 * On the boot-completed broadcast, resets a stored observer flag, calls ApplicationState's alarm
 * setup methods and lets NewSMSModel update its pending responses. AlarmManager alarms do not
 * survive a reboot, so this receiver is where they are set again.
 */
package pk.branolia.texter.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.model.NewSMSModel;

public class DeviceBootReceiver extends BroadcastReceiver {

	SchedulerSMSAlarmReceiver alarm;
	AutoBackupAlarmReceiver autoBackupAlarm;
	SharedPreferences getPrefs;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the boot action triggers any work; any other action delivered here is ignored.
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) 
		{		
			getPrefs = PreferenceManager.getDefaultSharedPreferences(context);		
			SharedPreferences.Editor et = getPrefs.edit();
			et.putBoolean("contactObserverFlag", false);
			// commit() writes synchronously and returns only once the value is stored.
			et.commit();
			autoBackupAlarm=new AutoBackupAlarmReceiver();
			alarm = new SchedulerSMSAlarmReceiver();
			ApplicationState.setAlarmAfterDatabaseCheck();
			ApplicationState.autoBackupAlarm(context,false);

			NewSMSModel nsm = new NewSMSModel(context);
			nsm.updateConfirmResponceOnReboot();

		}
	}
}
