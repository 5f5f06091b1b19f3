/*
 * Handles the positive button: deletes the held row, sets RESULT_OK on the activity and requeries
 * the list cursor so the row disappears.
 */
package com.taltanor.chinesecalendar;

import android.app.Activity;
import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	
	final DeleteClickListener holder;
	
    DeleteConfirmListener(DeleteClickListener h) {
        holder=h;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		holder.activity.holidayDb.deleteById(holder.holidyId);
		holder.activity.setResult(Activity.RESULT_OK);
		holder.activity.adapter.getCursor().requery();
	}

}
