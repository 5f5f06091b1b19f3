/*
 * Draws a month-grid widget with solar day numbers, a lunar day or holiday label under each, and
 * weekday headers that start on a stored weekday. Taps on the header texts step to the next,
 * previous or current month. updateMonthWidget chooses the month: zero means today's month, and
 * any other value offsets the month last shown, which it reads from and writes back to the weekNo
 * preferences. fillMonthView then rebuilds the grid row by row inside monthView using nested
 * RemoteViews and attaches a click intent per day. Every render also re-arms a waking alarm
 * shortly after midnight so the grid is redrawn daily.
 */
package com.taltanor.chinesecalendar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.util.Calendar;

public class chineseCalendarWidget4x4 extends AppWidgetProvider {
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);   
		
		// The last widget is gone, so the daily alarm that scheduleAlarm arms is cancelled.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 44,
				new Intent("com.taltanor.chinesecalendar.4X4ALARM"), 0);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		final PackageManager pm = context.getPackageManager();
            // Enable the click receiver and the daily alarm receiver
            pm.setComponentEnabledSetting(new ComponentName(context, chineseCalendarWidget4x4Receiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(context, chineseCalendar4x4AlarmReceiver.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);   
	}

	/**
	 * Arms a waking alarm 500 ms past the next local midnight; request code 44 and its action keep
	 * it apart from the other sizes' alarms, and cancel-then-set leaves exactly one pending.
	 * RTC_WAKEUP fires even while the device sleeps.
	 */
	public static void scheduleAlarm(Context context){
		Calendar now = Calendar.getInstance();
		

		Intent intent = new Intent();
		intent.setAction("com.taltanor.chinesecalendar.4X4ALARM");

		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 44,
				intent, 0);
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 500);
		now.add(Calendar.DAY_OF_MONTH, 1);

		now.get(Calendar.DST_OFFSET);

		alarmMgr.cancel(alarmIntent);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(),
				alarmIntent);
		
	}
	
	/**
	 * Daily and system refreshes pass zero, so they return to today's month and discard any month
	 * the user navigated to.
	 */
	public static void updateWidgets(Context ctx) {
		updateMonthWidget(ctx, 0);

	}
	
	/**
	 * incr is a month offset from the month currently shown; zero resets the view to today's
	 * month.
	 */
	public static void updateMonthWidget(Context ctx, int incr) {
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(ctx);
        int[] ids = widgetManager.getAppWidgetIds(new ComponentName(ctx, chineseCalendarWidget4x4.class));
        Calendar calendar = Calendar.getInstance();     
        
        if (incr != 0) {
        	// Navigation starts from the stored display year and month, not from today; add lets
        	// Calendar carry across year ends, so a stored December 2024 (month 11) with incr 1
        	// becomes January 2025. A single add also keeps today's day within the shorter months.
        	calendar.add(Calendar.MONTH, (getDisplayYear(ctx) - calendar.get(Calendar.YEAR)) * 12
        			+ getDisplayMonth(ctx) - calendar.get(Calendar.MONTH) + incr);
        }
    
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // day keeps today's day of month and is passed on as the today marker.
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        
        // The shown month is stored on every render, so the next navigation step is relative to
        // what is on screen.
        saveDisplayMonth(ctx, month);
        saveDisplayYear(ctx, year);        
        RemoteViews remote = new RemoteViews(ctx.getPackageName(), R.layout.monthwidget);
        if (remote==null)
        	Log.e("cc", "remoteView is null");
		fillMonthView(ctx, year, month, day, remote);        
        // All instances receive the same view in one call.
        widgetManager.updateAppWidget(ids, remote);	

		scheduleAlarm(ctx);
	}
	
	
	@TargetApi(7)
	private static void fillMonthView(Context context, int year , int month, int mday, RemoteViews remote) {
		
		Calendar calendar = Calendar.getInstance();
		
		// start from day 1 so that setting a shorter month does not roll over
		calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);		
			
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		 // Weekday of the 1st, with Sunday as 0.
		 int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1 ; // 0 - 6
		 // Moving to the 1st of the next month and back one day lands on the last day; for
		 // February 2024, 1 March minus one day is 29 February, so days is 29.
		 calendar.add(Calendar.MONTH, 1);
		 calendar.add(Calendar.DATE, -1);
		 int days = calendar.get(Calendar.DAY_OF_MONTH); // number of days in the month
		 // Weekday of the last day, with Sunday as 0.
		 int wday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
         
		 // Back to the 1st, so the day loop below sets days within this month.
		 calendar.set(Calendar.DAY_OF_MONTH, 1);
         
		// the week view start from
         int weekno = getWeekStart(context);
         // Column of the last day once rows start on weekno: a last day on Friday (5) with weekno
         // 1 gives column 4, leaving columns 5 and 6 blank.
         int lastC = (wday - weekno + 7) % 7;
         
         // Number of leading blank cells in the rotated week: a month starting on Wednesday (3)
         // with weekno 1 needs 2 blanks; the grid arithmetic assumes weekno is 0 to 6.
         firstDayOfWeek = (firstDayOfWeek - weekno + 7) % 7;
         
         String[] weekname = {"日", "一", "二", "三", "四", "五", "六"};
         int[] weekIds = new int[7];
         
         
         weekIds[0] = R.id.widgetweek0;
         weekIds[1] = R.id.widgetweek1;
         weekIds[2] = R.id.widgetweek2;
         weekIds[3] = R.id.widgetweek3;
         weekIds[4] = R.id.widgetweek4;
         weekIds[5] = R.id.widgetweek5;
         weekIds[6] = R.id.widgetweek6;
         
         String[] monthNames = {"一月", "二月", "三月", "四月", "五月", "六月", "七月",
        		 			"八月", "九月", "十月", "十一月", "十二月"};
         // Built on the marker day for the lunar year header, then pointed at each day of the
         // month inside the loop.
         LunarCalendar lunarc = new LunarCalendar(context, year, month + 1, mday);    	  
         
         HolidyDatabase hdb = new HolidyDatabase(context);
         
         if (!hdb.open())
        	 hdb = null;
         lunarc.setHolidayDatabase(hdb);
         
         for (int ww = 0; ww < weekname.length; ++ww) {
        	 // Header column ww shows weekday (ww + weekno) mod 7, so with weekno 1 the row runs
        	 // from 一 to 日; the two weekend names are drawn red wherever they fall.
        	 int weekday = (ww + weekno) % 7;
        	 remote.setTextViewText(weekIds[ww], weekname[weekday]);             
        	 if (weekname[weekday].equals("日") || weekname[weekday].equals("六"))
        		 remote.setTextColor(weekIds[ww], Color.RED);
        	 else 
        		 remote.setTextColor(weekIds[ww], Color.BLACK);
         }
         
  
         	remote.setTextViewText(R.id.sYear, "" + year);
        	remote.setTextViewText(R.id.sMonth, monthNames[month]);
        	// The lunar year comes from the LunarCalendar built on year, month and the marker day.
        	remote.setTextViewText(R.id.lYear,  String.valueOf(lunarc.getLunarYear()) + "年");
        	  
        	  // set click events
              Intent nextIn = new Intent();
              nextIn.setClass(context.getApplicationContext(), chineseCalendarWidget4x4Receiver.class);
              nextIn.setAction("com.taltanor.chinesecalendar.NEXT_MONTH_CLICK_ACTION44");
              
              PendingIntent pending = PendingIntent.getBroadcast(context.getApplicationContext(), 0, nextIn, 
            		                         PendingIntent.FLAG_UPDATE_CURRENT );

              // The lunar-year text opens the next month, the solar year below opens the previous
              // one, and the month name returns to today's month; all three use request code 0
              // with FLAG_UPDATE_CURRENT, and their different actions keep them as separate
              // PendingIntents.
              remote.setOnClickPendingIntent(R.id.lYear, pending);
              
              Intent prevIn = new Intent();
              prevIn.setClass(context.getApplicationContext(), chineseCalendarWidget4x4Receiver.class);
              prevIn.setAction("com.taltanor.chinesecalendar.PREV_MONTH_CLICK_ACTION44");
              
              pending = PendingIntent.getBroadcast(context.getApplicationContext(), 0, prevIn, 
      		                         PendingIntent.FLAG_UPDATE_CURRENT );

              remote.setOnClickPendingIntent(R.id.sYear, pending);
              
              Intent currIn = new Intent();
              currIn.setClass(context.getApplicationContext(), chineseCalendarWidget4x4Receiver.class);
              currIn.setAction("com.taltanor.chinesecalendar.CURR_MONTH_CLICK_ACTION44");
              
              pending = PendingIntent.getBroadcast(context.getApplicationContext(), 0, currIn, 
      		                       PendingIntent.FLAG_UPDATE_CURRENT );

              remote.setOnClickPendingIntent(R.id.sMonth, pending);             
     	 
         RemoteViews weekRow = null;
        
         // addView appends, so without clearing monthView each redraw would stack another grid
         // under the old one.
         remote.removeAllViews(R.id.monthView);
         // Stays true until a week row exists; it suppresses the horizontal divider above the
         // first row.
         boolean firstRow = true;
         Intent intent = null; 
         
         
         // When the 1st is not in column 0, the first row is created here and padded with empty
         // cells, each followed by a vertical divider except in column 6; day 1 then continues in
         // this row because its column is not 0.
         if (firstDayOfWeek > 0) {
        	 weekRow = new RemoteViews(context.getPackageName(), R.layout.weekview);
        	 remote.addView(R.id.monthView, weekRow);
             firstRow = false;
        	 for (int i = 0; i < firstDayOfWeek; ++i) {    	 
        		 RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.weekitem);
        		 widgetView.setTextViewText(R.id.widgetsday, "");
        		 widgetView.setTextViewText(R.id.widgetlday, "");
        		 weekRow.addView(R.id.weekView, widgetView);
  
                 if (i < 6) {        			 
        			 weekRow.addView(R.id.weekView, new RemoteViews(context.getPackageName(), R.layout.cellv));
        		 }
        	 }
         }
         
         // A new row starts whenever a day falls on the first weekday. weekRow is never null at its
         // first use, because either the padding branch made a row or day 1 is in column 0 and
         // opens one here.
         for (int d = 1; d <= days; ++d) {
        	 calendar.set(Calendar.DAY_OF_MONTH, d);
        	 wday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
             
        	 if (wday == weekno) {
        		 weekRow = new RemoteViews(context.getPackageName(), R.layout.weekview);
        		 
        		 // separator line between week rows, except before the first row
        		 if (!firstRow) {
        			 remote.addView(R.id.monthView, new RemoteViews(
        					 context.getPackageName(), R.layout.cellh));
        		 } else {
        			 firstRow = false;
        		 }
                 
        		 remote.addView(R.id.monthView, weekRow);        		                     
        	 }        	 
        	 
             RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.weekitem);
             widgetView.setTextViewText(R.id.widgetsday, "" + d);
             
            lunarc.setSolarDate(year, month + 1, d);
            
            String label = lunarc.getHolidayName();
            int mycolor = Color.BLACK;
            
            // Label priority: the primary holiday name (dark holiday color when isHoliday), then
            // the first alternate name in blue, then the lunar month name with 月 on lunar day
            // index 1, otherwise the lunar day name; lunar day index 1 and 15 get a separate fixed
            // color.
            if (label.equals("")) {
            	label = lunarc.getHolidayNames()[0];
            	if (label.equals("")) {
            		if (lunarc.getLunarDay() == 1) { 
                		label = LunarCalendar.LUNAR_MONTH_NAMES[lunarc.getLunarMonth()] + "月";
                		mycolor = 0xff008000;
            		} else
            			label = LunarCalendar.LUNAR_DAY_NAMES[lunarc.getLunarDay()];
            		
                	if (( lunarc.getLunarDay() == 15)) {
                		mycolor = 0xff008000;
                	}                		
            	} else {
            		mycolor = Color.BLUE;
            	}
            } else {
            	if (lunarc.isHoliday())
            		mycolor = Color.rgb(128, 0, 0);            	
            }          
            
            widgetView.setTextViewText(R.id.widgetlday, label);
            
            int daycolor = Color.BLACK;
            // Weekends and holidays turn the day number red, and turn the lunar label red as well
            // if it had no color of its own.
            if ((wday != 0) && (wday != 6) && !lunarc.isHoliday()) {
            	daycolor = Color.BLACK;
            }
            else {
            	if (mycolor == Color.BLACK)
            		mycolor = Color.RED;
            	daycolor = Color.RED;
            }
                                                              
            widgetView.setTextColor(R.id.widgetlday, mycolor);
            widgetView.setTextColor(R.id.widgetsday, daycolor);
            
            // Today is highlighted only when the displayed month is the real current month; mday
            // alone would also match the same day number in a month the user navigated to.
            Calendar nowCal = Calendar.getInstance();
            int nowYear = nowCal.get(Calendar.YEAR);
            int nowMonth = nowCal.get(Calendar.MONTH);
                              
            // highlight today
            if ((d == mday) && (year == nowYear) && (month == nowMonth)) {        	
            	widgetView.setInt(R.id.weekitem, "setBackgroundColor", 0x330000ff);
            }
        	 
        	 weekRow.addView(R.id.weekView, widgetView);  
        	 
        	 // Adds a divider after every cell except the one in column 6, the end of the row.
        	 if ((wday - weekno + 7) % 7 < 6) {        			 
    			 weekRow.addView(R.id.weekView, new RemoteViews(context.getPackageName(), R.layout.cellv));
    		 }
        	 
        	 intent = new Intent();
             intent.setClass(context.getApplicationContext(), chineseCalendarWidget4x4Receiver.class);
             intent.setAction("com.taltanor.chinesecalendar.CLICK_ACTION44");

             String sdstr = (""+ year) + "_" + month + "_" + d;
             Uri data = Uri.withAppendedPath(Uri.parse("cc://selectday/"), sdstr);
             intent.setData(data);
             
             pending = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, 
            		                         PendingIntent.FLAG_UPDATE_CURRENT );
             widgetView.setOnClickPendingIntent(R.id.weekitem, pending);
         }         
         // Trailing blanks fill columns lastC+1 through 6 of the last row; when the last day is in
         // column 6, the row is already full.
         if (lastC < 6) { // need filling some blank views
	         for (int i = lastC + 1; i < 7; ++i) {
	        	 RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.weekitem);
	        	 widgetView.setTextViewText(R.id.widgetsday, "");
	    		 widgetView.setTextViewText(R.id.widgetlday, "");
	    		 weekRow.addView(R.id.weekView, widgetView);
	    		 if (i < 6) {        			 
	    			 weekRow.addView(R.id.weekView, new RemoteViews(context.getPackageName(), R.layout.cellv));
	    		 }
	         }
         }
         
		// Closed only after the loop, because every day's label is read through the database.
		if (hdb != null)
			hdb.close();       
	}
	
	
	/**
	* Get weekNo from Preference.
	*/
	private static int getWeekStart(Context context) {
		// Reads the first weekday from the weekNo preferences file, defaulting to 0, which puts
		// Sunday in the first column.
		SharedPreferences sp = context.getSharedPreferences("weekNo", Activity.MODE_PRIVATE);
		int weekno = sp.getInt("weekno", 0);
		return weekno;
	}
	
	private static int getDisplayYear(Context context) {
		// Returns 0 when nothing has been saved yet; updateMonthWidget saves the year on every
		// render.
		SharedPreferences sp = context.getSharedPreferences("weekNo", Activity.MODE_PRIVATE);
		int displayYear = sp.getInt("displayYear", 0);
		return displayYear;
	}
		
	private static void saveDisplayYear(Context context, int displayYear) {
						
		Editor edit = context.getSharedPreferences("weekNo", Activity.MODE_PRIVATE).edit();
		edit.putInt("displayYear", displayYear);
		// commit writes the preference synchronously.
		edit.commit();
	}
	
	private static int getDisplayMonth(Context context) {
		SharedPreferences sp = context.getSharedPreferences("weekNo", Activity.MODE_PRIVATE);
		int displayMonth = sp.getInt("displayMonth", 0);
		return displayMonth;
	}
	
	private static void saveDisplayMonth(Context context, int displayMonth) {				
		Editor edit = context.getSharedPreferences("weekNo", Activity.MODE_PRIVATE).edit();
		edit.putInt("displayMonth", displayMonth);
		edit.commit();
	}
	
	/**
	 * Returns the shorter screen side in density-independent units divided by 320: a 720-pixel
	 * side at 320 dpi is 720 / 2 = 360, giving 1.125.
	 */
	public static float getScaleFactor(Context ctx) {
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		int minLen = Math.min(wm.getDefaultDisplay().getWidth(), wm
				.getDefaultDisplay().getHeight());
		DisplayMetrics m = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(m);  
		int density = m.densityDpi;

		float nScale = ((float) minLen / ((float) density / 160)) / 320f;
		return nScale;

	}
	
	@Override
	public void onUpdate(Context ctx, AppWidgetManager widgetManager, int[] ids) {
		// The ids passed in are not used; updateWidgets looks up every instance of this provider
		// itself.
		super.onUpdate(ctx, widgetManager, ids);
		
		updateWidgets(ctx);                              
		
		
	}  
}
