package com.taltanor.chinesecalendar;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

// SKELETON: to be filled.
class DateSetListener implements DatePickerDialog.OnDateSetListener {
	final findThingActivity activity;

	DateSetListener(findThingActivity act) {
		activity = act;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) { }
}
