package com.taltanor.chinesecalendar;

import android.content.DialogInterface;

// SKELETON: to be filled.
class PrevDateClickListener implements DialogInterface.OnClickListener {
	final findateListActivity activity;

	PrevDateClickListener(findateListActivity act) {
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) { }
}
