/*
 * Shows a non-cancelable confirmation popup for one scheduled SMS whose id, text and time arrive
 * as intent extras. When it opens it loads the stored message and marks its confirmation state as
 * waiting ("2"). OK then records yes ("1"), while Cancel records no ("0") and passes the stored
 * message to the alarm receiver's updateRepeatingDate. Both buttons finish the activity and close
 * the popup.
 */
package pk.branolia.texter.library;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.model.MessageContact;
import pk.branolia.texter.model.NewSMSModel;
import pk.branolia.texter.receivers.SchedulerSMSAlarmReceiver;
import pk.branolia.texter.vo.NewSMSVo;
import pk.branolia.texter.vo.Person;

public class AlertDialogActivity extends Activity {
	String message, time;
	NewSMSModel nsm = new NewSMSModel(this);
	MessageContact mc = new MessageContact(this);
	SchedulerSMSAlarmReceiver alarmReceiver = new SchedulerSMSAlarmReceiver();

	String idd;
	NewSMSVo newSMS = new NewSMSVo();
	/**
	 * Parses the "time" extra. dateFormat below then turns it into a 12-hour clock string, so a
	 * stored 14:05 shows as 2:05 PM.
	 */
	static SimpleDateFormat formatDateFull = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	DateFormat dateFormat = new SimpleDateFormat("h:mm a");
	public static String CONFIRMATION_RESPONCE_YES = "1";
	public static String CONFIRMATION_RESPONCE_NO = "0";
	public static String CONFIRMATION_RESPONCE_WAITING = "2";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.onActivityCreateSetTheme(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			idd = extras.getString("id");
			message = extras.getString("sms");
			time = extras.getString("time");
			// Loaded here because the Cancel handler later hands this record to the alarm
			// receiver.
			newSMS=nsm.getSMSById(idd);
			try {
				Date d1 = formatDateFull.parse(time);
				time = dateFormat.format(d1);
			} catch (ParseException e) {
			
				// If parsing fails, time keeps the raw extra text and that text is shown in the
				// message.
				e.printStackTrace();
			}

		}
		// Builds at most three recipient names, each followed by ", ". Setting i to the last index
		// ends the loop at the fourth contact, so five contacts A–E give "A, B, C, ".
		ArrayList<Person> contact=mc.getAllContact(idd);
		String nameContact="";
		for(int i=0;i<contact.size();i++){
			if(i<3){
				Person con=contact.get(i);
				nameContact=nameContact+con.getName()+", ";
		}else{
			i=contact.size()-1;
		}
		
		}
		// Marked as waiting before the popup appears, so the stored state reflects an open prompt
		// until a button overwrites it.
		nsm.updateConfirmResponce(CONFIRMATION_RESPONCE_WAITING, idd);
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.import_backup_popup_with_icon);
		// Back and outside taps cannot close it, so only the two buttons below end the prompt and
		// record a response.
		dialog.setCancelable(false);
		TextView title = (TextView) dialog.findViewById(R.id.tTitle);
		title.setText(R.string.lib_alert_dailog_title_sms_confirmation);
		TextView mess = (TextView) dialog.findViewById(R.id.tText);
		mess.setText(getString(R.string.lib_alert_dailog_txt_scheduled)+nameContact+
				getString(R.string.lib_alert_dailog_txt_going_to_sent)+time+getString(R.string.lib_alert_dailog_txt_ok_to_continue));
		ImageView imageView = (ImageView) dialog.findViewById(R.id.icon);
		imageView.setImageResource(R.drawable.notify_scheduler);
		TextView Save = (TextView) dialog.findViewById(R.id.tOk);
		Save.setText(R.string.lib_alert_dailog_btn_ok);
		Save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nsm.updateConfirmResponce(CONFIRMATION_RESPONCE_YES, idd);
				AlertDialogActivity.this.finish();
				
				dialog.dismiss();
			}
		});
		TextView cancel = (TextView) dialog.findViewById(R.id.tCancel);
		cancel.setText(R.string.lib_alert_dailog_btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nsm.updateConfirmResponce(CONFIRMATION_RESPONCE_NO, idd);
				alarmReceiver.updateRepeatingDate(newSMS, AlertDialogActivity.this);
				AlertDialogActivity.this.finish();
				dialog.dismiss();
			}
		});	
		dialog.show();
		
		
		
	}

}
