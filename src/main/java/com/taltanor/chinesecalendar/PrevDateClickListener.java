/*
 * The detail dialog's "往前" button: shows the dialog of the previous entry in the list. The
 * button is disabled on the first entry.
 */
package com.taltanor.chinesecalendar;

import android.content.DialogInterface;

class PrevDateClickListener implements DialogInterface.OnClickListener {
	final findateListActivity activity;

	PrevDateClickListener(findateListActivity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.selectedIndex--;
		activity.showDateDialog(activity.selectedIndex);
	}
}
