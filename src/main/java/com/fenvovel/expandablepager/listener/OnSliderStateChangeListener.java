/*
 * Callbacks that report a view's change of state and change of page, each with old and new values.
 */
package com.fenvovel.expandablepager.listener;

import android.view.View;

public interface OnSliderStateChangeListener {
	void onStateChanged(View view, int oldState, int newState);
	/**
	 * Unlike onStateChanged, the new page comes before the old one here.
	 */
	void onPageChanged(View view, int newPage, int oldPage);
}
