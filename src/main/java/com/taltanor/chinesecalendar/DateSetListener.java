/*
 * Writes the picked date as "yyyy/MM/dd" into the field the search activity's selectedField
 * names: 0 fromDate, 1 toDate.
 */
package com.taltanor.chinesecalendar;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
	final findThingActivity activity;

	DateSetListener(findThingActivity act) {
		activity = act;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		String date = String.format("%4d/%02d/%02d", year, monthOfYear + 1, dayOfMonth);

		if (activity.selectedField == 0)
			activity.fromDate.setText(date);
		else
			activity.toDate.setText(date);
	}
}
