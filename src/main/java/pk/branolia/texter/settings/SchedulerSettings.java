/*
 * Shows and edits the SMS scheduler settings, keeping the screen in step with values stored in the
 * default SharedPreferences. On each resume the screen is rebuilt: the theme and layout are
 * applied, the views are looked up and wired, and then every row is filled from the stored
 * preferences. A tap on a row or its checkbox goes through one setter per setting, which updates
 * the checkbox or subtitle and commits the new value at once. The two numeric settings are entered
 * in a small number-only dialog and saved as ints, with the exact text "0" refused by a toast.
 */
package pk.branolia.texter.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

public class SchedulerSettings extends Activity implements OnClickListener {

	/**
	 * Default SharedPreferences for this context; set in OnCreateStuff and read or written by
	 * every setter below.
	 */
	SharedPreferences getPrefs;
	/**
	 * Clickable rows; each one toggles its checkbox or opens an input dialog through onClick.
	 */
	private RelativeLayout rAutoDelete, rAutoDeleteLimit, rConfirmationTime,
			rNotification, rRingtune, rCopyToInbox;
	private CheckBox cAutoDelete, cCopyToInbox, cNotification, cRingtune;
	/**
	 * Subtitles that show the stored limit, confirmation time, or an on/off label.
	 */
	private TextView tAutoLimitSubTitle, tConfirmationSubTitle,
			tRingtuneSubTitle, tNotificationSubTitle;

	/**
	 * Only calls super; the content view and all view wiring are set up in onResume instead.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	

	@Override
	protected void onResume() {
		// The layout is rebuilt before super.onResume on every resume, so the checkboxes and
		// subtitles always reload from the latest stored preferences.
		OnCreateStuff();
		super.onResume();
	}



	private void OnCreateStuff() {
		// The theme has to be applied before setContentView so the layout inflates with it.
		ThemeUtils.onActivityCreateSetTheme(this);
		setContentView(R.layout.settings_scheduler);

		// analytics
		((ApplicationState) getApplication()).getTracker(ApplicationState.TrackerName.APP_TRACKER);

		// initialize preferences
		getPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		
		
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.settings_schedular_toolbar_title);
		toolbar.setSubtitleTextColor(Color.WHITE);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setBackgroundColor(getResources().getColor(
				R.color.themeToolbarColor));
		toolbar.setNavigationIcon(R.drawable.ic_action_back);

		// The back arrow in the toolbar closes this screen.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
		// Chage status bar color
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			Window window = this.getWindow();

			// draw system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS flag:
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			
			// setStatusBarColor exists only from Lollipop, which is why this block is gated. The
			// status bar gets a darker shade of the toolbar colour.
			window.setStatusBarColor(Common.darkenColor(getResources().getColor(R.color.themeToolbarColor)));
		}
		
		// initialize must run first, because assignValues writes to the view fields it looks up,
		// and those fields are null until then.
		initialize();
		assignValues();

		
	}

	private void assignValues() {

		// With nothing stored, the default 100 goes through autoDeleteLimit("100"). That shows
		// "100" plus the suffix and also commits 100, so opening the screen writes the default
		// back.
		autoDeleteLimit(String.valueOf(getPrefs.getInt(
				"prefsSMSSchedulerAutoDeleteLimit", 100)));

		confirmationTime(String.valueOf(getPrefs.getInt(
				"prefsSMSSchedulerConfirmationTime", 5)));

		// Defaults when unset: auto delete off, while copy to inbox, notification and ringtone are
		// all on.
		if (getPrefs.getBoolean("prefsSMSSchedulerAutoDelete", false))
			cAutoDelete.setChecked(true);
		else
			cAutoDelete.setChecked(false);

		if (getPrefs.getBoolean("prefsSMSSchedulerCopyToInbox", true)) {
			cCopyToInbox.setChecked(true);
		} else {
			cCopyToInbox.setChecked(false);
		}

		if (getPrefs.getBoolean("prefsSMSSchedulerNotification",
				true)) {
			cNotification.setChecked(true);
			tNotificationSubTitle
					.setText(R.string.settings_schedular_txt_on);
		} else {
			cNotification.setChecked(false);
			tNotificationSubTitle
					.setText(R.string.settings_schedular_txt_off);
		}

		if (getPrefs.getBoolean("prefsSMSSchedulerRingTune",
				true)) {
			cRingtune.setChecked(true);
			tRingtuneSubTitle.setText(R.string.settings_schedular_txt_on);
		} else {
			cRingtune.setChecked(false);
			tRingtuneSubTitle.setText(R.string.settings_schedular_txt_off);
		}

	}

	/**
	 * Finds every row, checkbox and subtitle in the current layout and attaches the click
	 * handlers. It has to be called again after each setContentView.
	 */
	private void initialize() {
		rAutoDelete = (RelativeLayout) findViewById(R.id.rAutoDelete);
		rAutoDeleteLimit = (RelativeLayout) findViewById(R.id.rAutoDeleteLimit);
		rConfirmationTime = (RelativeLayout) findViewById(R.id.rConfirmationTime);

		rNotification = (RelativeLayout) findViewById(R.id.rSMSSchedulerNotification);
		rRingtune = (RelativeLayout) findViewById(R.id.rSMSSchedulerRingTune);
		rCopyToInbox = (RelativeLayout) findViewById(R.id.rScheduleSMSCopyToInbox);

		cAutoDelete = (CheckBox) findViewById(R.id.cAutoDelete);
		cCopyToInbox = (CheckBox) findViewById(R.id.cScheduleSMSCopyToInbox);
		cNotification = (CheckBox) findViewById(R.id.cSMSSchedulerNotification);
		cRingtune = (CheckBox) findViewById(R.id.cSMSSchedulerRingTune);

		tAutoLimitSubTitle = (TextView) findViewById(R.id.tAutoDeleteLimitSubTitle);
		tConfirmationSubTitle = (TextView) findViewById(R.id.tConfirmationTimeSubtitle);
		tRingtuneSubTitle = (TextView) findViewById(R.id.tSMSSchedulerRingTuneSubtitle);
		tNotificationSubTitle = (TextView) findViewById(R.id.tSMSSchedulerNotificationSubtitle);

		// Row taps are routed to this activity's onClick, while checkbox taps get their own
		// listeners below.
		rAutoDelete.setOnClickListener(this);
		rAutoDeleteLimit.setOnClickListener(this);
		rConfirmationTime.setOnClickListener(this);
		rNotification.setOnClickListener(this);
		rRingtune.setOnClickListener(this);
		rCopyToInbox.setOnClickListener(this);

		// A checkbox has already flipped itself when its click listener runs. isChecked therefore
		// gives the new state, which is passed on to the setter to be stored.
		cAutoDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cAutoDelete.isChecked()) {
					autoDelete(true);
				} else {
					autoDelete(false);
				}
			}
		});

		cCopyToInbox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cCopyToInbox.isChecked()) {
					copyToInbox(true);
				} else {
					copyToInbox(false);
				}
			}
		});

		cNotification.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cNotification.isChecked()) {
					smsNotification(true);
				} else {
					smsNotification(false);
				}
			}
		});

		cRingtune.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cRingtune.isChecked()) {
					smsRingtune(true);
				} else {
					smsRingtune(false);
				}
			}
		});
	}

	/**
	 * A row tap does not change the checkbox itself. The current state is read and the opposite
	 * value is passed to the setter, which sets the box and stores it. For example, tapping the
	 * ringtone row while its box is checked calls smsRingtune(false).
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rAutoDelete:
			if (cAutoDelete.isChecked()) {
				autoDelete(false);
			} else {
				autoDelete(true);
			}
			break;
		case R.id.rAutoDeleteLimit:
			autoDeleteLimitDialog();
			break;
		case R.id.rConfirmationTime:
			confirmationTimeDialog();
			break;
		case R.id.rSMSSchedulerNotification:
			if (cNotification.isChecked()) {
				smsNotification(false);
			} else {
				smsNotification(true);
			}
			break;
		case R.id.rSMSSchedulerRingTune:
			if (cRingtune.isChecked()) {
				smsRingtune(false);
			} else {
				smsRingtune(true);
			}
			break;
		case R.id.rScheduleSMSCopyToInbox:
			if (cCopyToInbox.isChecked()) {
				copyToInbox(false);
			} else {
				copyToInbox(true);
			}
			break;

		}
	}

	/**
	 * Builds an untitled dialog from a shared input layout and reuses its title, edit field and
	 * two buttons for the auto-delete limit.
	 */
	private void autoDeleteLimitDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.apn_settings_dailog);
		TextView text = (TextView) dialog.findViewById(R.id.dialogApnTitletxt);
		text.setText(R.string.settings_schedular_dailog_sms_limit);
		final EditText userInput = (EditText) dialog
				.findViewById(R.id.dailog_apn_et);
		userInput
				.setHint(R.string.settings_schedular_dailog_sms_limit);
		userInput.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
		// A number input class gives a digit keyboard. An empty field leads to a plain dismiss
		// with no change.
		userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// show keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown forcibly and then hidden for the field's window token, all before
		// the dialog is shown.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		// hide keyboard
		imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
		TextView Save = (TextView) dialog.findViewById(R.id.dialogApnButtonOK);
		Save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm1.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
				// Only non-empty text is passed on. For example, "30" sets the subtitle to "30"
				// plus the suffix and stores 30.
				if (userInput.getText().length() > 0) {
					autoDeleteLimit(userInput.getText().toString());
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			}
		});
		TextView cancel = (TextView) dialog
				.findViewById(R.id.dialogApnButtonCencel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm12 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm12.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Same dialog layout and flow as the limit dialog, but the entered minutes go to
	 * confirmationTime.
	 */
	private void confirmationTimeDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.apn_settings_dailog);
		TextView text = (TextView) dialog.findViewById(R.id.dialogApnTitletxt);
		text.setText(R.string.settings_schedular_dailog_title_confermation_before_send);
		final EditText userInput = (EditText) dialog
				.findViewById(R.id.dailog_apn_et);
		userInput.setHint(R.string.settings_schedular_dailog_hint_enter_mintes);
		userInput.setCustomSelectionActionModeCallback(ApplicationState.callBackEmptyTextSelecter);
		userInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// show keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		// hide keyboard
		imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
		TextView Save = (TextView) dialog.findViewById(R.id.dialogApnButtonOK);
		Save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm1.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
				if (userInput.getText().length() > 0) {
					confirmationTime(userInput.getText().toString());
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			}
		});
		TextView cancel = (TextView) dialog
				.findViewById(R.id.dialogApnButtonCencel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm12 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm12.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Sets the checkbox and commits the flag, so the box and the stored value agree after both row
	 * taps and checkbox taps.
	 */
	private void autoDelete(boolean flag) {
		cAutoDelete.setChecked(flag);
		Editor edit = getPrefs.edit();
		edit.putBoolean("prefsSMSSchedulerAutoDelete", flag);
		edit.commit();
	}

	// Parses the entered number, falling back to the default when it is not a valid int
	private static int parseOrDefault(String value, int fallback) {
		// An empty string or digits beyond int range, such as "99999999999", throw
		// NumberFormatException and give the fallback.
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/**
	 * Only the exact text "0" is refused with a toast, leaving the subtitle and stored value
	 * unchanged. Any other text, including "1", shows the raw text with the suffix and stores the
	 * parsed int.
	 */
	private void autoDeleteLimit(String limitDays) {
		if (limitDays.equalsIgnoreCase("0")) {
			Toast.makeText(getApplicationContext(),
					R.string.settings_schedular_toast_limit_zero, Toast.LENGTH_LONG)
					.show();
		} else if (limitDays.equalsIgnoreCase("1")) {
			tAutoLimitSubTitle.setText(limitDays
					+ getString(R.string.settings_schedular_txt_messges));
			Editor edit = getPrefs.edit();
			// A fallback of 100 matches the default read in assignValues.
			edit.putInt("prefsSMSSchedulerAutoDeleteLimit", parseOrDefault(limitDays, 100));
			edit.commit();
		} else {
			tAutoLimitSubTitle.setText(limitDays
					+ getString(R.string.settings_schedular_txt_messges));
			Editor edit = getPrefs.edit();
			// If parsing fails, the subtitle still shows the raw text while 100 is stored.
			edit.putInt("prefsSMSSchedulerAutoDeleteLimit", parseOrDefault(limitDays, 100));
			edit.commit();
		}
	}

	/**
	 * Follows the same rules as autoDeleteLimit, with a different toast, suffix and key. For
	 * example, "5" stores 5, and a text that cannot be parsed stores the fallback 5.
	 */
	private void confirmationTime(String timeInMinutes) {
		if (timeInMinutes.equalsIgnoreCase("0")) {
			Toast.makeText(
					getApplicationContext(),
					R.string.settings_schedular_toast_confermation_time_cant_zero,
					Toast.LENGTH_LONG).show();
		} else if (timeInMinutes.equalsIgnoreCase("1")) {

			tConfirmationSubTitle.setText(timeInMinutes
					+ getString(R.string.settings_schedular_txt_minutes_brfore_scheduler));
			Editor edit = getPrefs.edit();
			edit.putInt("prefsSMSSchedulerConfirmationTime", parseOrDefault(timeInMinutes, 5));
			edit.commit();

		} else {
			tConfirmationSubTitle.setText(timeInMinutes
					+ getString(R.string.settings_schedular_txt_minutes_brfore_scheduler));
			Editor edit = getPrefs.edit();
			edit.putInt("prefsSMSSchedulerConfirmationTime", parseOrDefault(timeInMinutes, 5));
			edit.commit();
		}
	}

	/**
	 * Commits first and then sets the checkbox. This ends in the same state as autoDelete, which
	 * sets the box first.
	 */
	private void copyToInbox(boolean flag) {
		Editor edit = getPrefs.edit();
		edit.putBoolean("prefsSMSSchedulerCopyToInbox", flag);
		edit.commit();
		cCopyToInbox.setChecked(flag);
	}

	/**
	 * Keeps the checkbox, the on/off subtitle and the stored flag in step. The two branches differ
	 * only in the subtitle text.
	 */
	private void smsNotification(boolean flag) {
		if (flag) {
			cNotification.setChecked(flag);
			tNotificationSubTitle.setText(R.string.settings_schedular_txt_on);
			Editor edit = getPrefs.edit();
			edit.putBoolean("prefsSMSSchedulerNotification",
					flag);
			edit.commit();
		} else {
			cNotification.setChecked(flag);
			tNotificationSubTitle.setText(R.string.settings_schedular_txt_off);
			Editor edit = getPrefs.edit();
			edit.putBoolean("prefsSMSSchedulerNotification",
					flag);
			edit.commit();
		}
	}

	/**
	 * Same pattern as smsNotification, for the ringtone flag and its subtitle.
	 */
	private void smsRingtune(boolean flag) {
		if (flag) {
			cRingtune.setChecked(true);
			tRingtuneSubTitle.setText(R.string.settings_schedular_txt_on);
			Editor edit = getPrefs.edit();
			edit.putBoolean("prefsSMSSchedulerRingTune", true);
			edit.commit();
		} else {
			cRingtune.setChecked(false);
			tRingtuneSubTitle.setText(R.string.settings_schedular_txt_off);
			Editor edit = getPrefs.edit();
			edit.putBoolean("prefsSMSSchedulerRingTune", false);
			edit.commit();
		}
	}
	
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Start and stop reports are paired in onStart and onStop so analytics records when this
	    // screen is visible.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
