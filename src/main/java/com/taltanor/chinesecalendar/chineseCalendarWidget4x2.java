/*
 * Renders the two-row widget: the full solar date, the weekday, the lunar month and day, an
 * optional holiday line that is hidden when empty, and category and extra texts from
 * LunarCalendar. updateWidgets reads today's date and resolves lunar data through LunarCalendar,
 * backed by the holiday database when it opens. It then sends one RemoteViews to every placed
 * instance and calls scheduleAlarm for the next midnight refresh. onEnabled and onDisabled keep
 * the click receiver and the midnight alarm receiver enabled only while at least one instance
 * exists.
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
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

public class chineseCalendarWidget4x2 extends AppWidgetProvider {
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);

		final PackageManager pm = context.getPackageManager();
            // Disable the click receiver and the daily alarm receiver
            pm.setComponentEnabledSetting(new ComponentName(context, chineseCalendarWidget4x2Receiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(context, chineseCalendar4x2AlarmReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);                    
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		final PackageManager pm = context.getPackageManager();
            // Enable the click receiver and the daily alarm receiver
            pm.setComponentEnabledSetting(new ComponentName(context, chineseCalendarWidget4x2Receiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(context, chineseCalendar4x2AlarmReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);            
	}

	/**
	 * Uses the same next-midnight computation as the other sizes but with request code 0; its own
	 * action keeps this PendingIntent apart from the others, so cancel removes only this widget's
	 * alarm.
	 */
	public static void scheduleAlarm(Context context){
		Calendar now = Calendar.getInstance();
		

		Intent intent = new Intent();
		intent.setAction("com.taltanor.chinesecalendar.4X2ALARM");

		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 10);
		now.add(Calendar.DAY_OF_MONTH, 1);

		now.get(Calendar.DST_OFFSET);

		alarmMgr.cancel(alarmIntent);
		// Cancelling first means repeated refreshes leave a single pending non-waking alarm.
		alarmMgr.set(AlarmManager.RTC, now.getTimeInMillis(),
				alarmIntent);
		
	}
	
	/**
	 * An empty id list skips the drawing and the rescheduling, which ends the daily refresh chain.
	 */
	public static void updateWidgets(Context ctx) {
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(ctx);
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(ctx, chineseCalendarWidget4x2.class));
		if (ids.length > 0)
		{
		    Calendar calendar = Calendar.getInstance();
		    int year = calendar.get(Calendar.YEAR);
		    int month = calendar.get(Calendar.MONTH);
		    int day = calendar.get(Calendar.DATE);
		    int dayofweek =  calendar.get(Calendar.DAY_OF_WEEK);

		    LunarCalendar lunarc = new LunarCalendar(ctx);
		    HolidyDatabase hdb = new HolidyDatabase(ctx);

		    // A failed open passes null to LunarCalendar and skips the close at the end.
		    if (!hdb.open())
		    	hdb = null;
		    lunarc.setHolidayDatabase(hdb);

		    lunarc.setSolarDate(year, month + 1, day);

		    int lunarmonth_now = lunarc.getLunarMonth();
		    int lunarday_now = lunarc.getLunarDay();
		    boolean isLeapMonth = lunarc.isLeapMonth(); 
	           	    
			
			// to update
			RemoteViews remote = new RemoteViews(ctx.getPackageName(), R.layout.ccwidget);
            
		    Intent intent = new Intent();
		    intent.setClass(ctx, chineseCalendarWidget4x2Receiver.class);
		    intent.setAction("com.taltanor.chinesecalendar.CLICK_ACTION42");

		    // With request code 0 and no flags, an existing PendingIntent with the same class and
		    // action is returned unchanged.
		    PendingIntent clickIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);

		    remote.setOnClickPendingIntent(R.id.allWidget, clickIntent);
			                                       
		    String strlunarmonth = "";                              
			                                        
		    String[] weekname = {"日", "一", "二", "三", "四", "五", "六"};
		    // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, hence the minus one.
		    String weekdayn = weekname[dayofweek - 1];
		            
		    String leapPrefix = "";

		    if (isLeapMonth)
		    	leapPrefix = "閏";
		    strlunarmonth = leapPrefix + LunarCalendar.LUNAR_MONTH_NAMES[lunarmonth_now];
		    String strlunarday = LunarCalendar.LUNAR_DAY_NAMES[lunarday_now];

		    // The fallback chain is: primary holiday name, then the first entry of
		    // getHolidayNames; if both are empty, the line is hidden below.
		    String label = lunarc.getHolidayName();

		    if (label.equals(""))
		    	label = lunarc.getHolidayNames()[0];

		    // For 5 March 2024 this gives 2024/03/05; the +1 turns the zero-based Calendar month
		    // into a calendar month.
		    remote.setTextViewText(R.id.wsDate, String.format("%d/%02d/%02d", year, month + 1, day));
		    // The ids are filled as they stand: wsWeek receives the lunar month and wcMonth
		    // receives the weekday, and wcMonth later takes the highlight color as its background.
		    remote.setTextViewText(R.id.wsWeek, String.format("農曆%s月", strlunarmonth));
		    remote.setTextViewText(R.id.wcMonth, String.format("星期%s", weekdayn));

		    int mycolor;

		    // Sundays, Saturdays and LunarCalendar holidays share the highlight color.
		    if ((dayofweek == Calendar.SUNDAY) || (dayofweek == Calendar.SATURDAY) || lunarc.isHoliday()) {
		    	mycolor = 0xffa52a2a;
		    } else {
		    	mycolor = 0xff5f5f5f;
		    }

		    remote.setInt(R.id.wcMonth, "setBackgroundColor", mycolor);
		    remote.setTextViewText(R.id.wcDay, strlunarday);
		    remote.setTextColor(R.id.wcDay, mycolor);
		    
		    // An empty line is removed with GONE instead of leaving a gap; a non-empty one is set
		    // VISIBLE again, because an earlier update may have hidden it.
		    if ("".equals(label)) {
		    	remote.setViewVisibility(R.id.spdatename, View.GONE);
		    } else {
		    	remote.setTextViewText(R.id.spdatename, label);
		    	remote.setTextColor(R.id.spdatename, mycolor);
		    	remote.setViewVisibility(R.id.spdatename, View.VISIBLE);
		    }
		   
		    String str_ok = lunarc.getActivities(LunarCalendar.SUITABLE);
		    String str_nok = lunarc.getActivities(LunarCalendar.UNSUITABLE);
		    String fight = lunarc.getFightText();

		    // Drops the first character of the extra text; the check avoids substring(1) throwing
		    // on an empty string.
		    if (!fight.equals(""))
		    	fight = fight.substring(1);
		    
		    remote.setTextViewText(R.id.ok, str_ok);
		    remote.setTextViewText(R.id.nok, str_nok);
		    remote.setTextViewText(R.id.fight, fight);

		    if (hdb != null)
		    	hdb.close();
		    // The same RemoteViews goes to every instance.
		    for (int i = 0; i < ids.length; ++i) {
		    	widgetManager.updateAppWidget(ids[i], remote); 
		    }
		    scheduleAlarm(ctx);
		}

        
		
	}
	
	@Override
	public void onUpdate(Context ctx, AppWidgetManager widgetManager, int[] ids) {

		updateWidgets(ctx);
	}  
}
