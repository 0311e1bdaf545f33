/*
 * Callback interface that receives a list and the index of the item selected in it.
 */
package com.fenvovel.expandablepager.listener;

import java.util.List;

public interface OnItemSelectedListener {
	public void onItemSelected(List<?> list, int index);
}
