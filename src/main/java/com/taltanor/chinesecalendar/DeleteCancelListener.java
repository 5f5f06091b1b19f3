/*
 * Handles the negative button by doing nothing, because the alert dialog closes itself when a
 * button is pressed.
 */
package com.taltanor.chinesecalendar;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
	
	final DeleteClickListener holder;
	
	DeleteCancelListener(DeleteClickListener h) {
		holder=h;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
