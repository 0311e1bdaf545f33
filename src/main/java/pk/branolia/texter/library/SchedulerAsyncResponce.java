package pk.branolia.texter.library;

import java.util.Calendar;

/**
 * interface for getting async responce from task
 */
public interface SchedulerAsyncResponce {

	/**
	 * Receives the newly chosen scheduled date.
	 */
	void onScheduledDateChange(Calendar sd);

	/**
	 * Receives the selection state as a boolean.
	 */
	void onScheduledSelection(boolean b);

}
