/*
 * Drives the 1x1 home-screen widget. updateWidgets works out today's lunar month, the first
 * suitable item, the first avoided item and the fight text, and pushes one RemoteViews to every
 * placed 1x1 widget. It then schedules an alarm for just after next midnight. That alarm reaches
 * chineseCalendar1x1AlarmReceiver, which calls updateWidgets again, so the widget repaints daily
 * in a loop. onEnabled turns the click and alarm receivers on when the first widget is added, and
 * onDisabled turns them off when the last one is removed.
 */
package com.taltanor.chinesecalendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import java.util.Calendar;

public class chineseCalendarWidget1x1 extends AppWidgetProvider {
	public static void updateWidgets(Context context){
	    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
	    ComponentName widgetProvider = new ComponentName(	context,
	    													chineseCalendarWidget1x1.class
	    													);

	    int[] appWidgetIds = widgetManager.getAppWidgetIds(widgetProvider);
	    
	    // With no widgets placed, nothing is drawn and no alarm is rescheduled, which ends the
	    // daily loop.
	    if (appWidgetIds.length > 0) {

			//get today
		    Calendar c = Calendar.getInstance();
			int cYear = c.get(Calendar.YEAR);
			int cMonth = c.get(Calendar.MONTH);
			int cDay = c.get(Calendar.DAY_OF_MONTH);
			
			LunarCalendar lc = new LunarCalendar(context);
			// Calendar months start at zero, so one is added: March gives MONTH 2 and setDate gets
			// 3.
			lc.setSolarDate(cYear,cMonth+1,cDay);

			int lunarMonth=lc.getLunarMonth();
			int suffixIndex=lc.getMonthSuffixIndex();

		    RemoteViews updateViews=new RemoteViews(context.getPackageName(), R.layout.ccwidget11);
		    // A tap anywhere on the widget broadcasts CLICK_ACTION11 to
		    // chineseCalendarWidget1x1Receiver.
		    Intent active = new Intent();
		    active.setClass(context, chineseCalendarWidget1x1Receiver.class);
		    active.setAction("com.taltanor.chinesecalendar.CLICK_ACTION11");

		    PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, 0, active, 0);
		    
		    updateViews.setOnClickPendingIntent(R.id.allWidget1x1, actionPendingIntent);
		    
			String monthText=String.format("%s月%s", LunarCalendar.LUNAR_MONTH_NAMES[lunarMonth],LunarCalendar.monthSuffixes[suffixIndex]);
			updateViews.setTextViewText(R.id.wcMonth1x1, monthText);
			
			String s = lc.getActivities(LunarCalendar.SUITABLE);
			// Items are joined by 、 and only the first one is shown. An empty result stays empty,
			// which leaves just the label.
			if(!"".equals(s)) {
				s=s.split("、")[0];
			}
			updateViews.setTextViewText(R.id.canstr,"宜 "+s);

			s = lc.getActivities(LunarCalendar.UNSUITABLE);
			if(!"".equals(s)) {
				s=s.split("、")[0];
			}
			updateViews.setTextViewText(R.id.nostr,"忌 "+s);

			
			updateViews.setTextViewText(R.id.fight,lc.getFightText());
			
		    // The same RemoteViews goes to every widget id, so all 1x1 widgets show identical
		    // content.
		    for(int i =0;i<appWidgetIds.length;i++){
		    	widgetManager.updateAppWidget(appWidgetIds[i], updateViews);
		    }
		    scheduleAlarm(context);
	    }
	}
	
	@Override
	public void onDisabled(Context context) {
	    super.onDisabled(context);

	    // Runs when the last 1x1 widget is removed, and disables both receivers so later clicks
	    // and alarms are no longer delivered to them.
	    PackageManager pm = context.getPackageManager();
	    pm.setComponentEnabledSetting(new ComponentName(context,chineseCalendarWidget1x1Receiver.class),
	    							  PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
	    							  PackageManager.DONT_KILL_APP);
	    pm.setComponentEnabledSetting(new ComponentName(context,chineseCalendar1x1AlarmReceiver.class),
								      PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
								      PackageManager.DONT_KILL_APP);
	}

	
	@Override
	public void onEnabled(Context context) {
	    super.onEnabled(context);

	    // Runs when the first 1x1 widget is placed, and re-enables the receivers that onDisabled
	    // switched off.
	    PackageManager pm = context.getPackageManager();
	    pm.setComponentEnabledSetting(new ComponentName(context,chineseCalendarWidget1x1Receiver.class),
	    							  PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
	    							  PackageManager.DONT_KILL_APP);
	    pm.setComponentEnabledSetting(new ComponentName(context,chineseCalendar1x1AlarmReceiver.class),
								      PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
								      PackageManager.DONT_KILL_APP);
	}
	
	
	public static void scheduleAlarm(Context context) {

	    Calendar timeToAlarm = Calendar.getInstance();

	    Intent intent = new Intent();
	    intent.setAction("com.taltanor.chinesecalendar.1X1ALARM");

		// A fixed request code and action always yield a matching PendingIntent, so cancel removes
		// any earlier alarm before the new one is set.
		PendingIntent sender = PendingIntent.getBroadcast(context, 11, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Moves to 10 ms past midnight today, then one day ahead. For example, a call at 15:30 on
		// the 4th fires at 00:00:00.010 on the 5th.
		timeToAlarm.set(Calendar.HOUR_OF_DAY, 0);
		timeToAlarm.set(Calendar.MINUTE, 0);
		timeToAlarm.set(Calendar.SECOND, 0);
		timeToAlarm.set(Calendar.MILLISECOND, 10);

		timeToAlarm.add(Calendar.DATE, 1);
		timeToAlarm.get(Calendar.DST_OFFSET);

		am.cancel(sender);
		// RTC does not wake a sleeping device, so the alarm is delivered when the device next
		// wakes.
		am.set(AlarmManager.RTC, timeToAlarm.getTimeInMillis(), sender);

	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {
		// Ignores the given ids and redraws every 1x1 widget through updateWidgets, which also
		// re-arms the midnight alarm.
		updateWidgets(context);
	}
}
