package com.taltanor.chinesecalendar;

import android.view.View;
import android.widget.AdapterView;

// SKELETON: to be filled.
class SpinnerListener implements AdapterView.OnItemSelectedListener {
	final findThingActivity activity;

	SpinnerListener(findThingActivity act) {
		activity = act;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { }

	@Override
	public void onNothingSelected(AdapterView<?> parent) { }
}
