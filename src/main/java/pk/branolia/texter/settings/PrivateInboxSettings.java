/*
 * Shows and edits the pin code that guards a private inbox, along with a recovery email. Each
 * resume re-applies the theme, rebuilds the layout and loads the current state. That state comes
 * from static fields on ApplicationState, which the code refreshes with
 * ApplicationState.checkSettings() before reading and again after each write. Tapping the checkbox
 * opens a dialog that either sets a pin or verifies the stored pin before turning it off. Tapping
 * a row opens a dialog that changes the recovery email or resets the pin. All writes go through
 * SettingModel, and any dialog given invalid input shows a toast and opens a fresh copy of itself.
 */
package pk.branolia.texter.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import pk.renredor.texter.sms.ps.R;
import pk.branolia.texter.activity.ApplicationState;
import pk.branolia.texter.library.Common;
import pk.branolia.texter.library.ThemeUtils;
import pk.branolia.texter.model.SettingModel;

/**
 * Single screen whose views are looked up again on every resume, because the layout is set again
 * each time.
 */
public class PrivateInboxSettings extends Activity implements OnClickListener
{

	/**
	 * View references filled in by initialize(); every method below uses them, so they must be set
	 * before any dialog handler runs.
	 */
	private CheckBox cPrivatePincode;
	private RelativeLayout rPincode;
	private RelativeLayout rPincodeSet;
	private RelativeLayout rEmailSet;
	private TextView tPinTitle;
	private TextView tPinSubTitle;
	private TextView tEmailSubTitle;
	private TextView tMainPinSubTitle;
	/**
	 * Set from the default shared preferences in OnCreateStuff; the cancel handler in
	 * pincodeAlertDialog declares its own local with the same name.
	 */
	SharedPreferences getPrefs;



	/**
	 * Only the superclass call happens here; the theme, layout and values are all set in onResume
	 * through OnCreateStuff.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	/**
	 * OnCreateStuff runs before super.onResume, so every return to this screen re-applies the
	 * theme, sets the content view again and reloads the pin state, and the view fields then point
	 * at the newly inflated layout.
	 */
	@Override
	protected void onResume(){
		OnCreateStuff();
		super.onResume();
	}
	/**
	 * Order matters: the theme must be applied before setContentView inflates views, and
	 * initialize() must run before assignValues(), which writes into the fields initialize()
	 * assigns.
	 */
	private void OnCreateStuff()
	{
		ThemeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.settings_private_inbox);

		// Get tracker.
		((ApplicationState) getApplication()).getTracker(ApplicationState.TrackerName.APP_TRACKER);

		getPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.settings_private_inbox_toolbar_title);
		toolbar.setSubtitleTextColor(Color.WHITE);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setBackgroundColor(getResources().getColor(R.color.themeToolbarColor));
		toolbar.setNavigationIcon(R.drawable.ic_action_back);
		// The back arrow simply closes the activity; nothing is saved here because every change is
		// written when its dialog is confirmed.
		toolbar.setNavigationOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// From Lollipop on, the status bar takes a darker shade of the toolbar colour;
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and the translucent flag cleared for
		// setStatusBarColor to take effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(Common.darkenColor(getResources().getColor(R.color.themeToolbarColor)));
		}
		initialize();
		assignValues();

	}

	/**
	 * Mirrors the refreshed pin state into the views: when a pin is on, the row offers a reset and
	 * both the pin and email rows are enabled; when it is off, it offers to set a pin and both
	 * rows are disabled. The pin subtitle is masked as "****" in either case.
	 */
	private void assignValues()
	{
		ApplicationState.checkSettings();
		if (ApplicationState.isPinEnabled)
		{
			tMainPinSubTitle.setText(R.string.settings_private_inbox_txt_pin_set);
			cPrivatePincode.setChecked(true);
			tPinTitle.setText(R.string.settings_private_inbox_txt_reset_code);
			tPinSubTitle.setText("****");
			rPincodeSet.setEnabled(true);
			rEmailSet.setEnabled(true);
		}
		else
		{
			cPrivatePincode.setChecked(false);
			tMainPinSubTitle.setText(R.string.settings_private_inbox_txt_off);
			tPinTitle.setText(R.string.settings_private_inbox_txt_set_pin_code);
			tPinSubTitle.setText("****");
			rPincodeSet.setEnabled(false);
			rEmailSet.setEnabled(false);
		}
		// The recovery email is shown whatever the pin state, taken from the values just
		// refreshed.
		tEmailSubTitle.setText(ApplicationState.pin_email);
	}

	private void initialize()
	{
		rEmailSet = (RelativeLayout)findViewById(R.id.rEmail);
		rPincodeSet = (RelativeLayout)findViewById(R.id.rPin);
		rPincode = (RelativeLayout) findViewById(R.id.rPrivatePincode);
		tMainPinSubTitle = (TextView) findViewById(R.id.tPrivatePincodeSubtitle);
		cPrivatePincode = (CheckBox) findViewById(R.id.cPrivatePincode);
		tPinSubTitle=(TextView) findViewById(R.id.tPinSubTitle);
		tPinTitle= (TextView) findViewById(R.id.tPinTitle);
		tEmailSubTitle= (TextView)findViewById(R.id.tEmailSubTitle);

		// Both rows share this activity's onClick, which tells them apart by view id.
		rEmailSet.setOnClickListener(this);
		rPincodeSet.setOnClickListener(this);
		// By the time this listener runs, the tap has already toggled the box, so isChecked()
		// gives the state the user asked for: checked leads to set_pincode and unchecked to
		// set_pincode_off. Each of those first puts the box back to its old state, so it changes
		// only once the dialog succeeds.
		cPrivatePincode.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (cPrivatePincode.isChecked())
				{
					set_pincode();
				}
				else
				{
					set_pincode_off();   //call method for off
				}
			}
		});
	}

	/**
	 * Handles taps on the two rows. The pin row refreshes the state first, then resets an existing
	 * pin or sets a new one if none is enabled.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.rEmail:
				set_recovery_email();
				break;
			case R.id.rPin:
				ApplicationState.checkSettings();
				if(ApplicationState.isPinEnabled){
					reset_pincode(); // call method for Reset
				}else{
					set_pincode();
				}

				break;
		}
	}
	/**
	 * Dialog asking for a pin, its re-entry and an email, prefilled from the "pinEmail"
	 * preference. Checks run in this order: pin not empty, re-entry not empty, email not empty,
	 * then the two pins equal. The first failure shows its toast, opens a new dialog and marks the
	 * screen as off. Success saves the pin, the email and an enabled flag of "true".
	 */
	@SuppressLint("InflateParams")
	public void pincodeAlertDialog(){
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.alert_pincode_on, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			alertDialogBuilder = new AlertDialog.Builder(this);
		}
		// set title
		alertDialogBuilder.setTitle(R.string.settings_private_inbox_txt_set_pin_code);
		// The key "pinEmail" and the empty default come from the default shared preferences, so
		// the email field starts blank when nothing is stored.
		String emailStr=PreferenceManager.getDefaultSharedPreferences(this).getString("pinEmail", "");
		final EditText pin = (EditText) promptsView.findViewById(R.id.eEnterPin);
		final EditText rePin = (EditText) promptsView.findViewById(R.id.eRenterPin);
		final EditText email = (EditText) promptsView.findViewById(R.id.ePinEmail);
		email.setText(emailStr);
		pin.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
		rePin.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
		email.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
		// set dialog message
		alertDialogBuilder
				.setView(promptsView);
		alertDialogBuilder.setCancelable(true);


		// The later setCancelable(false) overrides the earlier true, so the dialog closes only
		// through its buttons, not through back or an outside tap.
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton(R.string.settings_private_inbox_btn_ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								String pinStr = pin.getText().toString();
								String rePinStr = rePin.getText().toString();
								String emailStr = email.getText().toString();
								SettingModel sm = new SettingModel(getApplicationContext());
								if (!pinStr.equals(""))
								{
									if (!rePinStr.equals("")) {
										if (!emailStr.equals("")) {
											// Reached only after all three fields are non-empty;
											// equal strings such as "1234" and "1234" save, while
											// "1234" and "1243" go to the mismatch branch.
											if (pinStr.equals(rePinStr)) {
												sm.updatePin(pinStr, emailStr, "true");
												tMainPinSubTitle.setText(R.string.settings_private_inbox_txt_on);
												cPrivatePincode.setChecked(true);
												Toast.makeText(
														getApplicationContext(),
														R.string.settings_private_inbox_toast_pin_set_successfully,
														Toast.LENGTH_LONG).show();
											} else {
												Toast.makeText(
														getApplicationContext(),
														R.string.settings_private_inbox_toast_mis_match_again,
														Toast.LENGTH_LONG).show();
												// show() does not block, so the lines after this
												// call run at once and set the off state while the
												// new, empty dialog is already showing.
												pincodeAlertDialog();
												tMainPinSubTitle.setText(R.string.settings_private_inbox_txt_offf);
												cPrivatePincode.setChecked(false);
											}
										} else {
											Toast.makeText(
													getApplicationContext(),
													R.string.settings_private_inbox_toast_empty_mail_again,
													Toast.LENGTH_LONG).show();
											pincodeAlertDialog();
											tMainPinSubTitle.setText(R.string.settings_private_inbox_txt_offf);
											cPrivatePincode.setChecked(false);
										}
									}
									else {
										Toast.makeText(
												getApplicationContext(),
												R.string.settings_private_inbox_toast_re_enter_empty,
												Toast.LENGTH_LONG).show();
										pincodeAlertDialog();
										tMainPinSubTitle.setText(R.string.settings_private_inbox_txt_offf);
										cPrivatePincode.setChecked(false);
									}
								}
								else
								{
									Toast.makeText(
											getApplicationContext(),
											R.string.settings_private_inbox_toast_enter_pin_again,
											Toast.LENGTH_LONG).show();
									pincodeAlertDialog();
									tMainPinSubTitle.setText(R.string.settings_private_inbox_txt_offf);
									cPrivatePincode.setChecked(false);
								}
							}
						})
				.setNegativeButton(R.string.settings_private_inbox_btn_cancel,new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// Cancelling also writes "pinCodeState" as "0"; commit() writes
						// synchronously before the handler returns.
						SharedPreferences getPrefs=PreferenceManager.getDefaultSharedPreferences(PrivateInboxSettings.this);
						tMainPinSubTitle.setText(R.string.settings_private_inbox_txt_offf);
						cPrivatePincode.setChecked(false);
						SharedPreferences.Editor editor=getPrefs.edit();
						editor.putString("pinCodeState","0");
						editor.commit();
					}
				})

				.setCancelable(false);
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show alert
		alertDialog.show();
	}

	/**
	 * Verifies the stored pin before turning protection off. The tap has already unchecked the
	 * box, so this first re-checks it and shows the pin-set text, leaving the screen unchanged
	 * unless the check passes.
	 */
	@SuppressLint("InflateParams")
	public void set_pincode_off()
	{
		tMainPinSubTitle.setText(R.string.settings_private_inbox_txt_pin_set);
		cPrivatePincode.setChecked(true);
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.alert_pincode_off, null);
		AlertDialog.Builder alertDialogBuilder ;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			alertDialogBuilder = new AlertDialog.Builder(this);
		}
		// set title
		alertDialogBuilder.setTitle(R.string.settings_private_inbox_dailog_verify_pincode);

		final EditText ePin = (EditText) promptsView.findViewById(R.id.ePin);;
		ePin.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
		// set dialog message
		alertDialogBuilder
				.setView(promptsView);
		alertDialogBuilder.setCancelable(true);


		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton(getString(R.string.settings_private_inbox_btn_ok),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								// The state is refreshed just before the comparison, so the entry
								// is checked against the pin as it is now stored.
								String sPin = ePin.getText().toString();
								SettingModel sm = new SettingModel(getApplicationContext());
								ApplicationState.checkSettings();
								// An empty entry matches only if the stored pin is also empty. A
								// mismatch reopens this dialog.
								if (sPin.equals(ApplicationState.pin))
								{
									// The views switch to the off state only when updatePinEnabled
									// reports true, but the "pin is off" toast appears either way.
									boolean flag = sm.updatePinEnabled("false");
									if (flag)
									{
										ApplicationState.checkSettings();
										cPrivatePincode.setChecked(false);
										tMainPinSubTitle.setText(R.string.settings_private_inbox_txt_offf);
										tPinTitle.setText(R.string.settings_private_inbox_txt_set_pin_code);
										tPinSubTitle.setText("****");
										rPincodeSet.setEnabled(false);
										rEmailSet.setEnabled(false);
									}
									// Refreshed again so the static fields match whatever the
									// write left behind, even when it returned false.
									ApplicationState.checkSettings();
									Toast.makeText(
											getApplicationContext(),
											R.string.settings_private_inbox_toast_pin_is_off,
											Toast.LENGTH_LONG).show();
								}
								else
								{

									Toast.makeText(
											getApplicationContext(),
											R.string.settings_private_inbox_toast_pin_incorrect_again,
											Toast.LENGTH_LONG).show();
									// A wrong pin opens a new, empty dialog; there is no limit on
									// the number of attempts.
									set_pincode_off();

								}
							}
						})
				.setNegativeButton(R.string.settings_private_inbox_btn_cancel,new DialogInterface.OnClickListener()
				{
					// Cancel does nothing further, so the box stays checked, as the start of this
					// method set it.
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
					}
				})

				.setCancelable(false);
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show alert
		alertDialog.show();

	}

	/**
	 * Changes only the recovery email. The current pin and enabled flag are passed back to
	 * updatePin unchanged. For example, an enabled pin "1234" gives updatePin("1234", newEmail,
	 * "true"), and a disabled one gives "false" as the flag.
	 */
	@SuppressLint("InflateParams")
	public void set_recovery_email()
	{
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.alert_set_email, null);
		AlertDialog.Builder alertDialogBuilder ;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			alertDialogBuilder = new AlertDialog.Builder(this);
		}
		// set title
		alertDialogBuilder.setTitle(R.string.settings_private_inbox_dailog_msg_set_recovery_mail);

		final EditText ePinEmail = (EditText) promptsView.findViewById(R.id.ePinEmail);
		ePinEmail.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
		// set dialog message
		alertDialogBuilder
				.setView(promptsView);
		alertDialogBuilder.setCancelable(true);


		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton(R.string.settings_private_inbox_btn_ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								String sPinEmail = ePinEmail.getText().toString();
								SettingModel sm = new SettingModel(getApplicationContext());
								// The refresh comes before reading pin and isPinEnabled, so the
								// values written back are the stored ones and not ones loaded when
								// the screen opened.
								ApplicationState.checkSettings();
								if(!sPinEmail.equals(""))
								{
									String s = ApplicationState.isPinEnabled ? "true":"false";
									sm.updatePin(ApplicationState.pin,sPinEmail,s);
									// The subtitle is updated straight from the entry instead of
									// waiting for the next resume.
									tEmailSubTitle.setText(sPinEmail);
									ApplicationState.checkSettings();
									Toast.makeText(getApplicationContext(), R.string.settings_private_inbox_toast_recovery_mail_set_successfully, Toast.LENGTH_LONG).show();
								}
								else
								{
									// An empty email is rejected, and this dialog opens again.
									Toast.makeText(getApplicationContext(), R.string.settings_private_inbox_toast_enter_pincode_again, Toast.LENGTH_LONG).show();
									set_recovery_email();
								}


							}
						})
				.setNegativeButton(R.string.settings_private_inbox_btn_cancel,new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{

					}
				})

				.setCancelable(false);
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show alert
		alertDialog.show();

	}

	/**
	 * Sets a new pin while keeping the current recovery email. Because the tap has already checked
	 * the box, this first unchecks it and shows the off text, so the box becomes checked only
	 * after a successful save.
	 */
	@SuppressLint("InflateParams")
	public void set_pincode()
	{

		tMainPinSubTitle.setText(R.string.settings_private_inbox_txt_offf);
		cPrivatePincode.setChecked(false);
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.alert_set_pincode, null);
		AlertDialog.Builder alertDialogBuilder ;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			alertDialogBuilder = new AlertDialog.Builder(this);
		}
		// set title
		alertDialogBuilder.setTitle(R.string.settings_private_inbox_txt_set_pin_code);

		final EditText pin = (EditText) promptsView.findViewById(R.id.eEnterPin);
		final EditText rePin = (EditText) promptsView.findViewById(R.id.eRenterPin);
		pin.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
		rePin.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
		// set dialog message
		alertDialogBuilder
				.setView(promptsView);
		alertDialogBuilder.setCancelable(true);


		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton(R.string.settings_private_inbox_btn_ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								// The order of checks is: pin not empty, re-entry not empty, then
								// the two equal. Each failure shows its own toast and opens a new,
								// empty dialog.
								String pinStr = pin.getText().toString();
								String rePinStr = rePin.getText().toString();
								SettingModel sm = new SettingModel(getApplicationContext());
								if(!pinStr.equals(""))
								{

									if(!rePinStr.equals(""))
									{
										if (pinStr.equals(rePinStr))
										{
											// pin_email is read as last loaded; checkSettings runs
											// only after this write, which brings the static
											// fields up to date with the new pin.
											sm.updatePin(pinStr,ApplicationState.pin_email,"true");
											tMainPinSubTitle.setText(R.string.settings_private_inbox_txt_pin_set);
											cPrivatePincode.setChecked(true);
											tPinTitle.setText(R.string.settings_private_inbox_txt_reset_code);
											tPinSubTitle.setText("****");
											// Enabling both rows here matches what assignValues
											// would show for an enabled pin, without rebuilding
											// the screen.
											rPincodeSet.setEnabled(true);
											rEmailSet.setEnabled(true);
											ApplicationState.checkSettings();
											Toast.makeText(getApplicationContext(), R.string.settings_private_inbox_toast_pin_set_successfully, Toast.LENGTH_LONG).show();
										}
										else
										{
											Toast.makeText(getApplicationContext(), R.string.settings_private_inbox_toast_mis_match_again, Toast.LENGTH_LONG).show();
											set_pincode();
										}
									}
									else
									{
										tMainPinSubTitle.setText(R.string.settings_private_inbox_txt_off);
										cPrivatePincode.setChecked(false);
										Toast.makeText(getApplicationContext(), R.string.settings_private_inbox_toast_reenter_field_is_empty, Toast.LENGTH_LONG).show();
										set_pincode();
									}

								}
								else
								{
									tMainPinSubTitle.setText(R.string.settings_private_inbox_txt_off);
									cPrivatePincode.setChecked(false);
									Toast.makeText(getApplicationContext(), R.string.settings_private_inbox_toast_enter_pincode_again, Toast.LENGTH_LONG).show();
									set_pincode();
								}

							}
						})
				.setNegativeButton(R.string.settings_private_inbox_btn_cancel,new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{

					}
				})

				.setCancelable(false);

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show alert
		alertDialog.show();
	}

	/**
	 * Replaces an existing pin. The old pin must equal the freshly refreshed stored pin before the
	 * new fields are looked at. For example, stored "1234", old "1234", new "5678" and re-entry
	 * "5678" saves "5678", while an old entry of "1111" shows the incorrect-old-pin toast and
	 * reopens, whatever the new fields hold.
	 */
	@SuppressLint("InflateParams")
	public void reset_pincode()
	{

		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.alert_reset_pincode, null);
		AlertDialog.Builder alertDialogBuilder ;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			alertDialogBuilder = new AlertDialog.Builder(this);
		}
		// set title
		alertDialogBuilder.setTitle(R.string.settings_private_inbox_txt_reset_code);

		final EditText oldPin = (EditText) promptsView.findViewById(R.id.eEnterOldPin);
		final EditText pin = (EditText) promptsView.findViewById(R.id.eEnterPin);
		final EditText rePin = (EditText) promptsView.findViewById(R.id.eRenterPin);
		oldPin.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
		pin.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
		rePin.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
		// set dialog message
		alertDialogBuilder
				.setView(promptsView);
		alertDialogBuilder.setCancelable(true);


		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton(R.string.settings_private_inbox_btn_ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								String oldPinStr = oldPin.getText().toString();
								String pinStr = pin.getText().toString();
								String rePinStr = rePin.getText().toString();
								// The refresh must come before the comparison, so the old entry is
								// checked against the current stored pin.
								ApplicationState.checkSettings();
								SettingModel sm = new SettingModel(getApplicationContext());
								if(oldPinStr.equals(ApplicationState.pin)){
									if(!pinStr.equals(""))
									{

										if(!rePinStr.equals(""))
										{
											if (pinStr.equals(rePinStr))
											{
												// The recovery email is kept as last loaded and the
												// enabled flag stays "true"; only the pin changes.
												sm.updatePin(pinStr,ApplicationState.pin_email,"true");
												tMainPinSubTitle.setText(R.string.settings_private_inbox_txt_pin_set);
												cPrivatePincode.setChecked(true);
												ApplicationState.checkSettings();
												Toast.makeText(getApplicationContext(), R.string.settings_private_inbox_toast_pin_reset_successfully, Toast.LENGTH_LONG).show();

											}
											else
											{
												Toast.makeText(getApplicationContext(), R.string.settings_private_inbox_toast_mis_match_again, Toast.LENGTH_LONG).show();
												// Every failure reopens a fresh dialog, so all three
												// fields must be typed again, including the old pin.
												reset_pincode();
											}
										}
										else
										{
											Toast.makeText(getApplicationContext(), R.string.settings_private_inbox_toast_reenter_field_is_empty, Toast.LENGTH_LONG).show();
											reset_pincode();
										}

									}
									else
									{
										Toast.makeText(getApplicationContext(), R.string.settings_private_inbox_toast_enter_pincode_again, Toast.LENGTH_LONG).show();
										reset_pincode();
									}
								}
								else{
									Toast.makeText(getApplicationContext(), R.string.settings_private_inbox_toast_old_pin_incorrect, Toast.LENGTH_LONG).show();
									reset_pincode();
								}
							}
						})
				.setNegativeButton(R.string.dailog_btn_cancel,new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{

					}
				})

				.setCancelable(false);

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show alert
		alertDialog.show();

	}
	/**
	 * Analytics reporting follows the activity lifecycle: onStart reports the start and onStop
	 * reports the stop, each after the superclass call.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
}
