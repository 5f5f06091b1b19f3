/*
 * Closes the dialog given at construction when clicked, without saving anything. The activity
 * reference is only stored.
 */
package com.taltanor.chinesecalendar;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {

	private final Dialog dialog;
	
	final holidyActivity activity;

	DismissClickListener(holidyActivity act,Dialog d) {
		activity=act;
		dialog=d;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}

}
