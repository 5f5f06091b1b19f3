package com.taltanor.chinesecalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// SKELETON: to be filled.
public class chineseCalendarWidget4x1Receiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) { }
}
