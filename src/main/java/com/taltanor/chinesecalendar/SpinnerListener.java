/*
 * Keeps the search activity's spinnerIndex on the activity chosen in the spinner, an index into
 * LunarCalendar.THING_NAMES.
 */
package com.taltanor.chinesecalendar;

import android.view.View;
import android.widget.AdapterView;

class SpinnerListener implements AdapterView.OnItemSelectedListener {
	final findThingActivity activity;

	SpinnerListener(findThingActivity act) {
		activity = act;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.spinnerIndex = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
