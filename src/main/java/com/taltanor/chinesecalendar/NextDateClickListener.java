/*
 * The detail dialog's "往後" button: shows the dialog of the next entry in the list. The button
 * is disabled on the last entry.
 */
package com.taltanor.chinesecalendar;

import android.content.DialogInterface;

class NextDateClickListener implements DialogInterface.OnClickListener {
	final findateListActivity activity;

	NextDateClickListener(findateListActivity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.selectedIndex++;
		activity.showDateDialog(activity.selectedIndex);
	}
}
