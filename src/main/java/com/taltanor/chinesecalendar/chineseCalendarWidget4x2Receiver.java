package com.taltanor.chinesecalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the tap on the 4x2 widget and opens the calendar activity, which shows today's month
 * because no date extras are passed.
 */
public class chineseCalendarWidget4x2Receiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.taltanor.chinesecalendar.CLICK_ACTION42")) {
			Intent loStartActivity = new Intent(context.getApplicationContext(), chineseCalendar.class);
			// A receiver has no task of its own, so starting an activity from here needs this flag.
			loStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(loStartActivity);
		}
	}
}
