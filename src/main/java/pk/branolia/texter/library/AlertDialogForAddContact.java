/*
 * Builds custom popups with no title on the context given at construction. Each method wires an OK
 * button and a cancel button, then shows the popup at once. The OK actions hand the work to static
 * members of other screens: the private tab's number dialog, the system contact editor, moving or
 * removing private-tab entries, and removing or ignoring a frequent contact. Every cancel button
 * only dismisses.
 */
package pk.branolia.texter.library;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.fragment.FrequentContactsFragment;
import pk.branolia.texter.model.FrequentContactModel;
import pk.branolia.texter.tabs.PrivateTab;
import pk.branolia.texter.vo.InboxVo;
import pk.branolia.texter.vo.Person;

public class AlertDialogForAddContact {
	/**
	 * Set only by the one-argument constructor. Every method uses it to build dialogs, start
	 * activities and show toasts.
	 */
	Context mcontext;
	public AlertDialogForAddContact(){
		
	}
	public AlertDialogForAddContact(Context context) {
		super();
		this.mcontext = context;
	}
	/**
	 * Tapping the move button passes the numbers list unchanged to PrivateTab.showDialog.
	 */
	public void showConfirmationDialogForSMS(final ArrayList<String> numbers,String messageTitle,String message) {
		final Dialog dialog = new Dialog(mcontext);

		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.import_backup_popup);
		TextView title = (TextView) dialog.findViewById(R.id.tTitle);
		title.setText(messageTitle);
		TextView mess = (TextView) dialog.findViewById(R.id.tText);
		mess.setText(message);
		
		TextView Save = (TextView) dialog.findViewById(R.id.tOk);
		Save.setText(R.string.lib_alert_dailog_contact_txt_move);
		Save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PrivateTab.showDialog(numbers);
				dialog.dismiss();
			}
		});
		
		TextView cancel = (TextView) dialog.findViewById(R.id.tCancel);
		cancel.setText(R.string.lib_alert_dailog_contact_txt_no_need);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});	
	
		dialog.show();
	}
	public void addContact(final String number,String Title,String message) {
		final Dialog dialog = new Dialog(mcontext);

		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.import_backup_popup);
		TextView title = (TextView) dialog.findViewById(R.id.tTitle);
		title.setText(Title);
		TextView mess = (TextView) dialog.findViewById(R.id.tText);
		mess.setText(message);
		
		TextView Save = (TextView) dialog.findViewById(R.id.tOk);
		Save.setText(R.string.lib_alert_dailog_contact_txt_add_contact);
		Save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_INSERT_OR_EDIT with the contact item type lets the user choose a new or
				// existing contact. The PHONE extra prefills that contact with this number.
				Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
				intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE,number);			
				mcontext.startActivity(intent);
				dialog.dismiss();
			}
		});
		
		TextView cancel = (TextView) dialog.findViewById(R.id.tCancel);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});	
	
		dialog.show();
	}
	/**
	 * The checkbox decides how params is handled. Checked creates a new MoveToInbox, stores it in
	 * PrivateTab's static field and executes it with params. Unchecked removes the numbers through
	 * PrivateTab.removeNumbers.
	 */
	public void showDialogToDelete(String messageTitle,String message,final ArrayList<InboxVo> params) {
		final Dialog dialog = new Dialog(mcontext);

		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.import_backup_popup_checkbox);
		TextView title = (TextView) dialog.findViewById(R.id.tTitle);
		title.setText(messageTitle);
		TextView mess = (TextView) dialog.findViewById(R.id.tText);
		mess.setText(message);
		final CheckBox cConfirm = (CheckBox) dialog.findViewById(R.id.checkBox);
		cConfirm.setText(R.string.lib_alert_dailog_contact_txt_move_to_inbox);
		// Starts unchecked, so a plain OK removes the numbers rather than moving them to the
		// inbox.
		cConfirm.setChecked(false);
		TextView Save = (TextView) dialog.findViewById(R.id.tOk);
		Save.setText(R.string.lib_alert_dailog_contact_btn_ok);
		Save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(cConfirm.isChecked()){
					PrivateTab.moveToInbox = new PrivateTab.MoveToInbox();
					PrivateTab.moveToInbox.execute(params);
				}else{
					PrivateTab.removeNumbers(mcontext, params);
				}
			    
				dialog.dismiss();
			}
		});
		
		TextView cancel = (TextView) dialog.findViewById(R.id.tCancel);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

		
			}
		});	
		
		dialog.show();
	}
	public void showConfirmationDialogToDeletFrequentContact(final Person person) {
		final Dialog dialog = new Dialog(mcontext);

		dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.import_backup_popup_checkbox);
		TextView title = (TextView) dialog.findViewById(R.id.tTitle);
		title.setText(R.string.lib_alert_dailog_contact_dailog_title_remove_contact);
		TextView mess = (TextView) dialog.findViewById(R.id.tText);
		mess.setText(R.string.lib_alert_dailog_contact_dailog_srue_remove);
		final CheckBox cConfirm = (CheckBox) dialog.findViewById(R.id.checkBox);
		cConfirm.setText(R.string.lib_alert_dailog_contact_dailog_donot_add);
		TextView Save = (TextView) dialog.findViewById(R.id.tOk);
		Save.setText(R.string.lib_alert_dailog_contact_btn_remove);
		Save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checked puts the number on the ignore list; unchecked only removes it. In both
				// cases a toast confirms the action and the frequent-contacts list refreshes
				// before the popup closes.
				if(cConfirm.isChecked()){
					FrequentContactModel.addToIgnoreList(person.getNumber());
					Toast.makeText(mcontext, R.string.lib_alert_dailog_contact_toast_num_removed, Toast.LENGTH_LONG).show();
				}else{
					FrequentContactModel.RemoveNumber(person.getNumber());
					Toast.makeText(mcontext, R.string.lib_alert_dailog_contact_toast_removed_successfully, Toast.LENGTH_LONG).show();
				}
			    FrequentContactsFragment.RefreshList();
				dialog.dismiss();
			}
		});
		
		TextView cancel = (TextView) dialog.findViewById(R.id.tCancel);
		cancel.setText(R.string.lib_alert_dailog_contact_btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();			
			}
		});	
	
		dialog.show();

	}
	
	

}
