/*
 * Redraws all 4x4 widgets when the received intent carries the 4X4ALARM action; unlike the other
 * alarm receivers, it writes no log.
 */
package com.taltanor.chinesecalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class chineseCalendar4x4AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("com.taltanor.chinesecalendar.4X4ALARM")){
			chineseCalendarWidget4x4.updateWidgets(context);
		}
	}
}
