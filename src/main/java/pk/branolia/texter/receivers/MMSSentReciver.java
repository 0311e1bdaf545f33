/*
 * Reports the outcome of a sent message as a long toast, choosing the text from the result code
 * the system set when it fired the sent PendingIntent.
 */
package pk.branolia.texter.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

public class MMSSentReciver extends BroadcastReceiver {

    /**
     * Holds the context of the latest broadcast; it is reassigned on each onReceive.
     */
    Context mContext;
    @Override
    public void onReceive(Context context, Intent intent) {

        mContext=context;
        // A result code that matches none of these cases shows no toast.
        switch (getResultCode())
        {
            case Activity.RESULT_OK:
                Toast.makeText(mContext, "Sent.", Toast.LENGTH_LONG).show();
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                Toast.makeText(mContext, "Not Sent: Generic failure.", Toast.LENGTH_LONG).show();
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                Toast.makeText(mContext, "Not Sent: Radio off (possibly, Airplane mode enabled in Settings).",
                        Toast.LENGTH_LONG).show();
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                Toast.makeText(mContext, "Not Sent: Null PDU.", Toast.LENGTH_LONG).show();
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                Toast.makeText(mContext, "Not Sent: No service (possibly, no SIM-card).", Toast.LENGTH_LONG).show();
                break;
        }

    }
}
