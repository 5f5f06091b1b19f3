/*
 * When the watched button becomes checked, unchecks the radio button passed to the constructor.
 * Unchecking does nothing. The activity reference is only stored.
 */
package com.taltanor.chinesecalendar;

import android.widget.CompoundButton;
import android.widget.RadioButton;

class RadioUncheckListener2 implements CompoundButton.OnCheckedChangeListener {

	private final RadioButton button;
	
	final holidyActivity activity;
	

	RadioUncheckListener2(holidyActivity act,RadioButton b) {
		activity=act;
		this.button=b;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked) {
			button.setChecked(false);
		}
	}


}
