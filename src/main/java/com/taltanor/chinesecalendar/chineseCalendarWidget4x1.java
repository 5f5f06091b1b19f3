/*
 * Drives a one-row home-screen widget that shows today's solar month, weekday and day number
 * beside the lunar month and day. It also shows a holiday or festival line, plus two category
 * texts and an extra text taken from LunarCalendar. Every refresh goes through updateWidgets,
 * which builds one RemoteViews, pushes it to every placed instance, and then calls scheduleAlarm
 * to arm a broadcast just after the next local midnight. onEnabled and onDisabled switch the click
 * receiver and the alarm receiver on and off as the first instance is placed and the last is
 * removed.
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

public class chineseCalendarWidget4x1 extends AppWidgetProvider {
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);

		final PackageManager pm = context.getPackageManager();
            // Disable the click receiver and the daily alarm receiver
            pm.setComponentEnabledSetting(new ComponentName(context, chineseCalendarWidget4x1Receiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(context, chineseCalendar4x1AlarmReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);                    
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		final PackageManager pm = context.getPackageManager();
            // Enable the click receiver and the daily alarm receiver
            pm.setComponentEnabledSetting(new ComponentName(context, chineseCalendarWidget4x1Receiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(context, chineseCalendar4x1AlarmReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);            

	}

	/**
	 * Arms one broadcast for 10 ms past the next local midnight: called at 14:30 on the 15th, the
	 * time fields become 00:00:00.010 on the 15th and the day is then advanced to the 16th.
	 */
	public static void scheduleAlarm(Context context){
		Calendar now = Calendar.getInstance();
		

		Intent intent = new Intent();
		intent.setAction("com.taltanor.chinesecalendar.4X1ALARM");

		// Request code 41 and the action identify this PendingIntent, so the cancel below removes
		// the alarm set by the previous call and at most one stays pending.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 41,
				intent, 0);
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 10);
		now.add(Calendar.DAY_OF_MONTH, 1);

		now.get(Calendar.DST_OFFSET);

		alarmMgr.cancel(alarmIntent);
		// RTC does not wake the device; if it sleeps through midnight, the broadcast is delivered
		// when it next wakes.
		alarmMgr.set(AlarmManager.RTC, now.getTimeInMillis(),
				alarmIntent);
		
	}
	
	/**
	 * Does nothing when no instance exists; in that case no new alarm is scheduled either, so the
	 * midnight chain stops.
	 */
	public static void updateWidgets(Context ctx) {
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(ctx);
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(ctx, chineseCalendarWidget4x1.class));
		if (ids.length > 0)
		{
		    Calendar calendar = Calendar.getInstance();
		    int year = calendar.get(Calendar.YEAR);
		    int month = calendar.get(Calendar.MONTH);
		    int day = calendar.get(Calendar.DATE);
		    int dayofweek =  calendar.get(Calendar.DAY_OF_WEEK);

		    LunarCalendar lunarc = new LunarCalendar(ctx);
		    HolidyDatabase hdb = new HolidyDatabase(ctx);

		    // If the holiday database cannot be opened, null is handed to LunarCalendar and the
		    // close at the end is skipped.
		    if (!hdb.open())
		    	hdb = null;
		    lunarc.setHolidayDatabase(hdb);

		    // Calendar.MONTH is zero-based, while setDate is given a one-based month.
		    lunarc.setSolarDate(year, month + 1, day);

		    int lunarmonth_now = lunarc.getLunarMonth();
		    int lunarday_now = lunarc.getLunarDay();
		    boolean isLeapMonth = lunarc.isLeapMonth(); 
	           	    
			
			// to update
			RemoteViews remote = new RemoteViews(ctx.getPackageName(), R.layout.ccwidget41);
            
		    Intent intent = new Intent();
		    intent.setClass(ctx, chineseCalendarWidget4x1Receiver.class);
		    intent.setAction("com.taltanor.chinesecalendar.CLICK_ACTION41");

		    PendingIntent clickIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);

		    remote.setOnClickPendingIntent(R.id.allWidget4x1, clickIntent);
			                                       
		    String strlunarmonth = "";                              
			                                        
		    String[] weekname = {"日", "一", "二", "三", "四", "五", "六"};
		    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes
		    // weekname starting at 日.
		    String weekdayn = weekname[dayofweek - 1];
		    String[] monthNames = {"１","２", "３", "４", "５", "６", "７", "８", "９", "１０", "１１", "１２"};
		            
		    String leapPrefix = "";

		    // A leap lunar month gets the 閏 prefix before its month name.
		    if (isLeapMonth)
		    	leapPrefix = "閏";
		    strlunarmonth = leapPrefix + LunarCalendar.LUNAR_MONTH_NAMES[lunarmonth_now];
		    String strlunarday = LunarCalendar.LUNAR_DAY_NAMES[lunarday_now];

		    // The primary holiday name wins; if it is empty, the first entry of getHolidayNames is
		    // used; if that is also empty, the branch further down fills the line.
		    String label = lunarc.getHolidayName();

		    if (label.equals(""))
		    	label = lunarc.getHolidayNames()[0];

		    remote.setTextViewText(R.id.wsDate4x1, String.format("國曆%s月", monthNames[month]));
		    remote.setTextViewText(R.id.wsWeek4x1, String.format("星期%s", weekdayn));

		    int mycolor;
		    // Sundays, Saturdays and days LunarCalendar marks as holidays share one highlight
		    // color for the day number, the weekday background and the lunar day.
		    if ((dayofweek == Calendar.SUNDAY) || (dayofweek == Calendar.SATURDAY) || lunarc.isHoliday()) {
		    	mycolor = 0xffa52a2a;
		    } else {
		    	mycolor = 0xff5f5f5f;
		    }

		    remote.setTextColor(R.id.wsDay4x1, mycolor);
		    remote.setInt(R.id.wsWeek4x1, "setBackgroundColor", mycolor);
		    remote.setTextViewText(R.id.wsDay4x1, "" + day);

		    remote.setTextViewText(R.id.wcDay4x1, strlunarday);
		    remote.setTextColor(R.id.wcDay4x1, mycolor);

		    remote.setTextViewText(R.id.wcMonth4x1, String.format("農曆%s月", strlunarmonth));
		   
		    // With no holiday name, lunar day index 1 or 15 shows a fixed message in its own
		    // color, which affects only this line; other days fall back to getFestivalName, which
		    // may still be empty.
		    if ("".equals(label)) {
		    	if (( lunarday_now == 1) || (lunarday_now == 15)) {
		    		label = "今天吃素";
		    		mycolor = 0xff008000;
		    	} else {
		    		label = lunarc.getFestivalName();
		    	} 
		    }

		    remote.setTextViewText(R.id.wsHolidy4x1, label);
		    remote.setTextColor(R.id.wsHolidy4x1, mycolor);
		   
		    String str_ok = lunarc.getActivities(LunarCalendar.SUITABLE);
		    String str_nok = lunarc.getActivities(LunarCalendar.UNSUITABLE);
		    String fight = lunarc.getFightText();

		    // The extra text is shown without its first character, and the empty check keeps
		    // substring(1) from throwing on an empty string.
		    if (!fight.equals(""))
		    	fight = fight.substring(1);
		    
		    remote.setTextViewText(R.id.ok4x1, str_ok);
		    remote.setTextViewText(R.id.nok4x1, str_nok);
		    remote.setTextViewText(R.id.fight4x1, fight);

		    // The database is closed before the views are pushed, because every text has already
		    // been read from it.
		    if (hdb != null)
		    	hdb.close();
		    // One RemoteViews is shared by every instance, so all placed copies show identical
		    // content.
		    for (int i = 0; i < ids.length; ++i) {
		    	widgetManager.updateAppWidget(ids[i], remote); 
		    }
		    scheduleAlarm(ctx);
		}

        
		
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		updateWidgets(context);
	
	} 
}
