/*
 * Saves the holiday edit dialog. It reads the month, day, name, holiday box, notify box, notify
 * time and optional day count from the widgets, then writes them as one new holidy_table row. It
 * then requeries the list, sets RESULT_OK and closes the dialog. An edit is done as delete then
 * insert, so an edited holiday always gets a new _id.
 */
package com.taltanor.chinesecalendar;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

class AddHolidyClickListener implements View.OnClickListener {

	final private EditText nameEdit;
	final private CheckBox holidyBox;
	final private CheckBox notifyBox;
	final private RadioButton notifyRadio; 
	final private NumberPicker monthPicker;
	final private NumberPicker dayPicker;
	final private NumberPicker hourPicker;
	final private NumberPicker minutePicker;
	final private Dialog dialog;
	final private int position;
	final private EditText notifyDaysEdit;
	
	final holidyActivity activity;
	
	AddHolidyClickListener(holidyActivity act,NumberPicker m,NumberPicker d,EditText e,CheckBox c,int p,CheckBox nc,NumberPicker h,NumberPicker mn,RadioButton r,EditText nde,Dialog dx) {
		activity=act;
		monthPicker=m;
		dayPicker=d;
		nameEdit=e;
		holidyBox=c;
		position=p;
		notifyBox=nc;
		hourPicker=h;
		minutePicker=mn;
		notifyRadio=r;
		notifyDaysEdit=nde;
		dialog=dx;
	}

	@Override
	public void onClick(View v) {
		int mon;
		int day;
		String name;
		int type;
		int h;
		int m;
		String date;
		String time;
		int flag;
		int days;
		
		//save date
		monthPicker.clearFocus();
		mon=monthPicker.getCurrent();
		dayPicker.clearFocus();
		day=dayPicker.getCurrent();

		//save name
		name=nameEdit.getText().toString();
		//save holidy flag
		if(holidyBox.isChecked()) {
			type=1;
		}else {
			type=0;
		}
		//if not add new record, update it
		if(position<activity.adapter.getCount()-1) {
			if (activity.cursor.moveToPosition(position)) {
				//get holidy id
				int id = activity.cursor.getInt(
						activity.cursor.getColumnIndex("_id"));
				//delete this record
				activity.holidayDb.deleteById(id);
			}
		}

		//save notify flag
		if(notifyBox.isChecked()) {
			flag=1;
		}else {
			flag=0;
		}

		//save holidy date
		date=String.format("%02d/%02d", mon,day);

		//save notify time
		hourPicker.clearFocus();
		h=hourPicker.getCurrent();
		minutePicker.clearFocus();
		m=minutePicker.getCurrent();
		time=String.format("%02d:%02d", h,m);

		//save notify days
		if(notifyRadio.isChecked()) {
			// The day count is read only when the radio is checked. An empty or non-numeric field
			// counts as 0, so an edited holiday, whose old row is already deleted, is still saved.
			try {
				days=Integer.parseInt(notifyDaysEdit.getText().toString());
			} catch(NumberFormatException e) {
				days=0;
			}
		}else {
			days=0;
		}

		//add new
		activity.holidayDb.insertHoliday(date, activity.holidayType, name, type, flag, days,time);

		//update adapter
		activity.adapter.getCursor().requery();

		//set result
		activity.setResult(Activity.RESULT_OK);

		//dialog close
		dialog.dismiss();
		
	}

}
