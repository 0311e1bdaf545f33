/*
 * The constructor and the two picker listeners keep one Calendar up to date and report copies of
 * it. The keyboard side is driven by the global layout listener that
 * setSizeForSoftKeyboardDialogActivity installs: it resizes the popup, fires the open and close
 * callbacks on changes of state, and performs a deferred show. showAtBottomPending needs that
 * listener installed, since nothing else acts on pendingOpen.
 */
package pk.branolia.texter.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import java.util.Calendar;

import pk.renredor.texter.sms.ps.R;

/**
 * The popup over the soft keyboard with which the quick reply popup schedules a reply: a switch
 * that tells scheduledAsyncResponce whether the next send is scheduled (onScheduledSelection), and
 * a date and a time picker whose every change hands it the chosen moment (onScheduledDateChange).
 * It takes the keyboard's place: it watches the root view's layout to tell when the keyboard opens
 * or closes, takes the keyboard's height, and can wait for the keyboard before it shows
 * (showAtBottomPending).
 */
public class SchedulerSMSPopup extends PopupWindow {

	/**
	 * Callbacks fire only when the keyboard's state changes, not on every layout.
	 */
	public interface OnSoftKeyboardListener {
		void onKeyboardOpen(int keyBoardHeight);

		void onKeyboardClose();
	}

	/** Receives the switch state and the chosen date and time. */
	public SchedulerAsyncResponce scheduledAsyncResponce;

	private final View rootView;
	private final Context context;
	/** The chosen moment, seconds always 0. */
	private final Calendar scheduled = Calendar.getInstance();
	private OnSoftKeyboardListener onSoftKeyboardListener;
	/**
	 * Keyboard state as last seen by the layout listener; it stays false until that listener runs.
	 */
	private boolean isOpened;
	/**
	 * Set by showAtBottomPending and cleared once the listener has shown the popup.
	 */
	private boolean pendingOpen;

	/**
	 * rootView is the topmost view of the screen, whose layout shows the soft keyboard's height.
	 * The pickers start at the given date and time (monthOfYear from 0); is24HourView chooses a
	 * 24-hour or an AM/PM time picker; themeColor is the popup's background.
	 */
	public SchedulerSMSPopup(View rootView, Context context, boolean is24HourView, int year, int monthOfYear,
			int dayOfMonth, int hour, int minute, int themeColor) {
		super(context);
		this.rootView = rootView;
		this.context = context;
		// Seconds and milliseconds are zeroed so the reported moment is a whole minute.
		scheduled.set(year, monthOfYear, dayOfMonth, hour, minute, 0);
		scheduled.set(Calendar.MILLISECOND, 0);

		View content = LayoutInflater.from(context).inflate(R.layout.scheduler_sms_popup, null);
		CompoundButton scheduleSwitch = (CompoundButton) content.findViewById(R.id.scheduler_popup_switch);
		scheduleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (scheduledAsyncResponce != null) {
					scheduledAsyncResponce.onScheduledSelection(isChecked);
				}
			}
		});
		DatePicker datePicker = (DatePicker) content.findViewById(R.id.scheduler_popup_date);
		datePicker.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Only the date fields change; the chosen time is kept.
				scheduled.set(year, monthOfYear, dayOfMonth);
				dateChanged();
			}
		});
		TimePicker timePicker = (TimePicker) content.findViewById(R.id.scheduler_popup_time);
		timePicker.setIs24HourView(is24HourView);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Only hour and minute change; the chosen date is kept. HOUR_OF_DAY takes 0 to 23
				// whatever the picker's display mode.
				scheduled.set(Calendar.HOUR_OF_DAY, hourOfDay);
				scheduled.set(Calendar.MINUTE, minute);
				dateChanged();
			}
		});
		content.setBackgroundColor(themeColor);
		setContentView(content);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Until the keyboard has been seen, the popup takes a usual keyboard's height.
		setSize(ViewGroup.LayoutParams.MATCH_PARENT, dp(250));
	}

	private void dateChanged() {
		// Nothing is reported while no receiver is set, and the pickers' starting values are never
		// reported by themselves. The receiver gets a clone, so later picks do not alter a moment
		// it holds.
		if (scheduledAsyncResponce != null) {
			scheduledAsyncResponce.onScheduledDateChange((Calendar) scheduled.clone());
		}
	}

	/**
	 * Follows the soft keyboard in an activity shown as a dialog (smaller than the screen): on each
	 * layout of the root view, the part of the screen below the visible window frame is taken as
	 * the soft keyboard when it is taller than 100dp.
	 */
	public void setSizeForSoftKeyboardDialogActivity() {
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect visible = new Rect();
				rootView.getWindowVisibleDisplayFrame(visible);
				// Example: a screen 1920 pixels high whose visible frame ends at 1100 gives 820.
				// At density 3 the threshold is 300 pixels, so that counts as an open keyboard.
				int keyBoardHeight = context.getResources().getDisplayMetrics().heightPixels - visible.bottom;
				if (keyBoardHeight > dp(100)) {
					// The popup takes the keyboard's measured height in place of the 250dp
					// default.
					setSize(ViewGroup.LayoutParams.MATCH_PARENT, keyBoardHeight);
					if (!isOpened && onSoftKeyboardListener != null) {
						onSoftKeyboardListener.onKeyboardOpen(keyBoardHeight);
					}
					isOpened = true;
					// A show deferred by showAtBottomPending happens on the first layout that
					// finds the keyboard open.
					if (pendingOpen) {
						showAtBottom();
						pendingOpen = false;
					}
				} else {
					// Any gap of 100dp or less counts as a closed keyboard.
					if (isOpened && onSoftKeyboardListener != null) {
						onSoftKeyboardListener.onKeyboardClose();
					}
					isOpened = false;
				}
			}
		});
	}

	private void setSize(int width, int height) {
		setWidth(width);
		setHeight(height);
	}

	public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
		onSoftKeyboardListener = listener;
	}

	public boolean isKeyBoardOpen() {
		return isOpened;
	}

	/** Shows the popup at the bottom of the root view's window, over the keyboard. */
	public void showAtBottom() {
		showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	/** Shows the popup now if the keyboard is open, else as soon as it opens. */
	public void showAtBottomPending() {
		if (isKeyBoardOpen()) {
			showAtBottom();
		} else {
			pendingOpen = true;
		}
	}

	private int dp(int value) {
		// Converts dp to pixels by the display density, rounded. For example, 250dp at density 2
		// is 500 pixels.
		return Math.round(value * context.getResources().getDisplayMetrics().density);
	}
}
