/*
 * Builds confirmation dialogs with AlertDialog.Builder on the context stored at construction. Most
 * of them use the Material light alert theme on Lollipop and later and the default theme before
 * that. One deletes a log entry for the stored number id, one shows the backup options layout, and
 * one deletes a message thread, records a flag in the default shared preferences and then finishes
 * the calling activity. Another starts a restore of a named backup. The number type and id fields
 * feed only the log-delete dialog.
 */
package pk.branolia.texter.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.activity.BackupRestoreActivity;
import pk.branolia.texter.activity.Messages;
import pk.branolia.texter.model.LogModel;

public class AlertDialogs extends AlertDialog {
	boolean result = true;
	public int selected = 0;
	String number_id;
	/**
	 * Defaults to the blocked-numbers type, but the constructor always overwrites it.
	 */
	String number_type = ApplicationState.BLOCKED_NUMBERS;
	Context context;

	public AlertDialogs(Context context, String number_type, String number_id) {
		super(context);
		this.context = context;
		this.number_id = number_id;
		this.number_type = number_type;
	}

	public void showDialog(String messageTitle, String message) {

		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(context,
					android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(context);
		}
		builder.setTitle(messageTitle)
				.setMessage(message)
				.setCancelable(false)
				.setNegativeButton(R.string.lib_alert_dailog_btn_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setPositiveButton(R.string.lib_alert_dailog_btn_yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								LogModel lm = new LogModel(context);
								// The blocked type removes the log entry at once. Any other type
								// removes it only if the PIN code is non-empty; otherwise it shows
								// an error toast and deletes nothing.
								if (number_type
										.equalsIgnoreCase(ApplicationState.BLOCKED_NUMBERS)) {
									lm.removeLog(number_id);
									Toast.makeText(
											context,
											R.string.lib_alert_dailog_toast_deleted_success,
											Toast.LENGTH_LONG).show();
								} else {
									if (!ApplicationState.LOGIN_PINBOX_PINCODE
											.equalsIgnoreCase("")) {
										lm.removeLog(number_id);
										Toast.makeText(
												context,
												R.string.lib_alert_dailog_toast_deleted_success,
												Toast.LENGTH_LONG).show();

									} else {
										Toast.makeText(
												context,
												R.string.lib_alert_dailog_toast_error_again,
												Toast.LENGTH_LONG).show();

									}
								}

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@SuppressLint("NewApi")
	public void showSelectionDialogForBackupOptions(final Context cont) {

		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.options_backup, null);

		// Uses the slide animation style instead of the API-level theme choice. The dialog has no
		// buttons of its own, and setCancelable(true) lets the back key or an outside tap close
		// it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context,R.style.DialogSlideAnim);

		// set the backup options layout to alertdialog builder
		alertDialogBuilder.setView(promptsView);
		alertDialogBuilder.setCancelable(true);
		
		

		// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}
	public void showConfirmationDialog(String messageTitle, String message, final Context data) {
		final SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(context,
					android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(context);
		}
		// setCancelable(false) here is overridden by the later setCancelable(true), so the dialog
		// can still be dismissed without choosing.
		builder.setTitle(messageTitle)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.lib_alert_dailog_btn_yes), new DialogInterface.OnClickListener() {   
				    @SuppressLint("CommitPrefEdits")
					public void onClick(DialogInterface dialog, int which) {  
				    	// data is cast to Activity below, so the caller must pass an Activity.
				    	Messages.DeleteThread(data);  	 
				    	 SharedPreferences.Editor et = getPrefs.edit();	
							et.putBoolean(data.getString(R.string.lib_alert_dailog_txt_deleted), true);
							// commit writes synchronously, so the flag is stored before the
							// activity finishes.
							et.commit();
				    	 ((Activity) data).finish();
				    	
			    }})
				.setNegativeButton(context.getString(R.string.lib_alert_dailog_btn_no), null)                        
				.setCancelable(true);
		AlertDialog alert = builder.create();
		alert.show();
		
	}

	public void showConfirmationDialogForBackupRestore(String messageTitle,
			String message, final Context data, final String backupName) {
		Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(context,
					android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(context);

		}
		builder.setTitle(messageTitle)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(
						context.getString(R.string.lib_alert_dailog_btn_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// The restore screen starts from data, with the chosen backup's
								// name in the "name" extra. The No button has a null listener and
								// only closes the dialog.
								Intent intent2 = new Intent(data,
										BackupRestoreActivity.class);
								intent2.putExtra("name", backupName);
								data.startActivity(intent2);

							}
						})
				.setNegativeButton(
						context.getString(R.string.lib_alert_dailog_btn_no),
						null).setCancelable(true);
		AlertDialog alert = builder.create();
		alert.show();

	}
}
