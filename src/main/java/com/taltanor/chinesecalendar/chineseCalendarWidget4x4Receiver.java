/*
 * Routes broadcasts for the 4x4 calendar widget by their action string. A click action carries a
 * date in its data URI, which is parsed into year, month and day extras for a chineseCalendar
 * activity started in a new task. The next-month and previous-month actions call
 * chineseCalendarWidget4x4.updateMonthWidget with 1 and -1. Clock, timezone and date changes, the
 * current-month action and an UPDATE_WEEK action call updateWidgets. Any other action is ignored.
 */
package com.taltanor.chinesecalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class chineseCalendarWidget4x4Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("com.taltanor.chinesecalendar.CLICK_ACTION44")) {
            // 如果是点击广播，则取到传递过来的datas，然后往新的Activity中传递
        	Intent loStartActivity = new Intent(context.getApplicationContext(), chineseCalendar.class);
        	// Android requires this flag when an activity is started from a context that is not an
        	// activity, as a receiver's is.
        	loStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	
        	Uri uri = intent.getData();
        	String segment = uri.getLastPathSegment();
        	// The last path segment must hold year_month_day, so 2013_2_10 gives 2013, 2 and 10;
        	// fewer than three parts, or a part that is not a number, throws.
        	String[] parts = segment.split("_");
        	
        	int selYear = Integer.valueOf(parts[0]);
        	int selMon = Integer.valueOf(parts[1]);
        	int selDay = Integer.valueOf(parts[2]);
        	
        	loStartActivity.putExtra("selYear", selYear);
        	loStartActivity.putExtra("selMon", selMon);
        	loStartActivity.putExtra("selDay", selDay);
        	context.startActivity(loStartActivity);
        }
        else if(intent.getAction().equals("com.taltanor.chinesecalendar.NEXT_MONTH_CLICK_ACTION44")) {
        	chineseCalendarWidget4x4.updateMonthWidget(context, 1);
        }
        else if(intent.getAction().equals("com.taltanor.chinesecalendar.PREV_MONTH_CLICK_ACTION44")) {
        	chineseCalendarWidget4x4.updateMonthWidget(context, -1);
        }
        else if(intent.getAction().equals(Intent.ACTION_TIME_CHANGED) ||
                intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED) ||
                intent.getAction().equals(Intent.ACTION_DATE_CHANGED) ||
                intent.getAction().equals("com.taltanor.chinesecalendar.CURR_MONTH_CLICK_ACTION44") ||
                intent.getAction().equals("com.taltanor.chinesecalendar.UPDATE_WEEK")) {
        	chineseCalendarWidget4x4.updateWidgets(context);
        }
    }
}
