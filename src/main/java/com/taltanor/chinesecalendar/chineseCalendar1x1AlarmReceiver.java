/*
 * Logs every alarm it receives, then redraws the 1x1 widgets only when the action is the 1X1ALARM
 * that chineseCalendarWidget1x1.scheduleAlarm sends.
 */
package com.taltanor.chinesecalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class chineseCalendar1x1AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		dateChanged.appendLog(System.currentTimeMillis(),"Widget 1x1 getAlarm");

		if(intent.getAction().equals("com.taltanor.chinesecalendar.1X1ALARM")){
			chineseCalendarWidget1x1.updateWidgets(context);
		}
	}
}
