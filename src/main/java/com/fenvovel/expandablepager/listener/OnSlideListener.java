/*
 * Callback interface that receives a slide offset as a float.
 */
package com.fenvovel.expandablepager.listener;

public interface OnSlideListener {
	public void onSlide(float slideOffset);
}
