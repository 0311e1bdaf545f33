/*
 * Stand-in for the phone MMS stack's pk.com.android.mms.util.RateController (repackaged outside
 * code, not served). The app calls init only and never asks it for a sending rate.
 */
package pk.com.android.mms.util;

import android.content.Context;

public class RateController {

	/**
	 * Empty here, whereas AOSP's init creates the RateController singleton.
	 */
	public static void init(Context context) {
	}
}
