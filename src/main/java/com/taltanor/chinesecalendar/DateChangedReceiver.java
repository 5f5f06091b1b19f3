/*
 * Whatever intent arrives, it calls refreshMonth on the chineseCalendar it was constructed with
 * and reads nothing from the intent.
 */
package com.taltanor.chinesecalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DateChangedReceiver extends BroadcastReceiver {
	
	final chineseCalendar calendar;
	
	DateChangedReceiver(chineseCalendar calendar) {
		this.calendar = calendar;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
	    calendar.refreshMonth();
    }
}
