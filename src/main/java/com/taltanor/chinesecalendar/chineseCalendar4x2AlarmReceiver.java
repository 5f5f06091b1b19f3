/*
 * Logs every alarm it receives, then redraws all 4x2 widgets only when the intent carries the
 * 4X2ALARM action; other actions are only logged.
 */
package com.taltanor.chinesecalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class chineseCalendar4x2AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		dateChanged.appendLog(System.currentTimeMillis(),"Widget 4x2 getAlarm");
		
		if(intent.getAction().equals("com.taltanor.chinesecalendar.4X2ALARM")){
			chineseCalendarWidget4x2.updateWidgets(context);
		}
	}
}
