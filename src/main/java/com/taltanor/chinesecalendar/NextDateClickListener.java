package com.taltanor.chinesecalendar;

import android.content.DialogInterface;

// SKELETON: to be filled.
class NextDateClickListener implements DialogInterface.OnClickListener {
	final findateListActivity activity;

	NextDateClickListener(findateListActivity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) { }
}
