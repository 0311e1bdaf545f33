/*
 * Schedules, receives and cancels a repeating wake-up alarm whose broadcasts come back to this
 * same receiver. SetAlarm registers a PendingIntent aimed at this class. Each firing runs
 * onReceive, which shows a toast, starts AutoBackupService and then calls
 * ApplicationState.autoBackupAlarm. CancelAlarm rebuilds an equal PendingIntent so that
 * AlarmManager can match and drop the alarm.
 */
package pk.branolia.texter.receivers;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.services.AutoBackupService;

@SuppressLint("ServiceCast") public class AutoBackupAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {

        Toast.makeText(context, "Auto SMS backup is starting...", Toast.LENGTH_LONG).show();

        Intent serviceIntent=new Intent(context,AutoBackupService.class);
        // The backup work itself runs in AutoBackupService; the receiver only starts it and
        // returns.
        context.startService(serviceIntent);

        ApplicationState.autoBackupAlarm(context,false);

    }

    public void SetAlarm(Context context, Calendar cal2)
    {
        // A null calendar schedules nothing.
        if(cal2!=null)
        {
            Date newDate = cal2.getTime();
            AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AutoBackupAlarmReceiver.class);
            // The cast binds to Math.random() before the multiply, so the request code evaluates
            // to 0. That is the code CancelAlarm passes, which is what lets its PendingIntent
            // match this one.
            PendingIntent pi = PendingIntent.getBroadcast(context,(int)Math.random()*500, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            am.setRepeating(AlarmManager.RTC_WAKEUP, newDate.getTime(), 1000*60, pi); // repeats every minute
        }
    }

    public void CancelAlarm(Context context)
    {
        Intent intent = new Intent(context, AutoBackupAlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

}
