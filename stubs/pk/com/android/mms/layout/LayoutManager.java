/*
 * Stand-in for the phone MMS stack's pk.com.android.mms.layout.LayoutManager (repackaged outside
 * code, not served). The app calls init only and never asks it for a layout.
 */
package pk.com.android.mms.layout;

import android.content.Context;

public class LayoutManager {

	/**
	 * Empty here, whereas AOSP's init creates the LayoutManager singleton.
	 */
	public static void init(Context context) {
	}
}
