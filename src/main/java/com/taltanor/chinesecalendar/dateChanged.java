/*
 * Keeps one batch of holiday reminder alarms pending and turns fired alarms into notifications.
 * Boot, time, date and timezone broadcasts call scheduleHolidayAlarms. It cancels the alarms
 * recorded last time, reads every holiday row, and computes each notify-enabled row's reminder
 * time for this year and one year later. It then sets AlarmManager alarms only for the earliest
 * future time. Each alarm's request code, which is the row id, is appended to the "alarmed"
 * preference in the "weekNo" file so the next rebuild can cancel it. When a NOTIFYHOLIDAY alarm
 * arrives with text, showHolidayNotification posts it and rebuilds, which chains on to the
 * following reminder.
 */
package com.taltanor.chinesecalendar;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class dateChanged extends BroadcastReceiver {
	/**
	 * A raw-typed comparator shared by every call; the search for the next alarm after sorting
	 * assumes it puts records in ascending timeMillis order.
	 */
	private static Comparator byTimeComparator = new AlarmTimeComparator();
	
	/**
	 * Appends one line to a log file on external storage and echoes it to logcat at error level.
	 * The line is stamped as year/month/day hour:minute:second in the default time zone, with one
	 * added to the month because Calendar months start at 0. A missing or unwritable file, or any
	 * write error, is silently ignored.
	 */
	public static void appendLog(long timeMillis, String text) {
	    File logFile = new File("/sdcard/ccalarm.log");
	    try {
	        FileOutputStream buf = new FileOutputStream(logFile, true);
	        
	        Calendar dateCal = Calendar.getInstance();
	        dateCal.setTimeInMillis(timeMillis);
	        
	        text = String.format("%d/%02d/%02d %02d:%02d:%02d - %s\n", 
	        		    dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH)+1,
	        		    dateCal.get(Calendar.DAY_OF_MONTH), dateCal.get(Calendar.HOUR_OF_DAY),
	        		    dateCal.get(Calendar.MINUTE), dateCal.get(Calendar.SECOND), text);
	        Log.e("cc", text);
	        buf.write(text.getBytes());
	        
	        buf.close();
	    } catch (FileNotFoundException e) {
	    } catch (IOException e) {
	    }
	}
	
	public static void scheduleHolidayAlarms(Context context) {
		// Cancelling first means that rows which were deleted, disabled or moved, or a clock
		// change, leave no stale alarm behind; if the database then fails to open, no alarms
		// remain set.
		cancelPendingAlarms(context);
		
		HolidyDatabase oHolidysDB = new HolidyDatabase(context.getApplicationContext());
		// Any exception past this point is printed and swallowed, so alarms already set before it
		// stay set.
		try {
			if(!oHolidysDB.open())
				return;
			
			Cursor cursor = oHolidysDB.queryAll();
			
			Calendar curCal = Calendar.getInstance();
   		 	int curYear = curCal.get(Calendar.YEAR);
   			ArrayList<HolidyRecord> alarmTimeList = new ArrayList<HolidyRecord>(); 
   			
   		 	LunarCalendar oLunarDate = new LunarCalendar(context);
   			            
            if (cursor.moveToFirst()) {
                do {
                	int hId = cursor.getInt(cursor.getColumnIndex("_id"));
                	String hDate = cursor.getString(cursor.getColumnIndex("date"));
                	int hType = cursor.getInt(cursor.getColumnIndex("type"));
                	String title = cursor.getString(cursor.getColumnIndex("name"));
                	int notif = cursor.getInt(cursor.getColumnIndex("notify"));
                	int notifyflag = cursor.getInt(cursor.getColumnIndex("notifyflag"));
                	
                	String notif_time = cursor.getString(cursor.getColumnIndex("notify_time"));
                	
                	// A date stored as month/day, such as "8/15", gives month 8 and day 15; a
                	// null, malformed or non-numeric value falls back to 1/1, though a month
                	// parsed before a failing day keeps its value.
                	int month = 1;
                	int day = 1;
                	if(hDate != null) {
	                	String[] mdItems = hDate.split("/");
	            		if(mdItems.length == 2) {
	            			try {
		            			month = Integer.parseInt(mdItems[0]);
		            			day = Integer.parseInt(mdItems[1]);
	            			}
	            			catch(Exception exp) {
	            				
	            			}
	            		}
                	}
                	// The reminder clock time is "hour:minute", such as "9:30"; anything else
                	// leaves 00:00.
                	int hour = 0, min = 0;
                	if(notif_time != null) {
	                	String[] tmItems = notif_time.split(":");
	            		if(tmItems.length == 2) {
	            			try {
		            			hour = Integer.parseInt(tmItems[0]);
		            			min = Integer.parseInt(tmItems[1]);
	            			}
	            			catch(Exception exp) {
	            				
	            			}
	            		}
                	}
                	// Rows whose notify value is not 1 get no alarm and no one-year-later copy.
                	if(notif == 1)
                	{
	                	int hYear = curYear;
	                	// Type 1 rows hold a lunar month and day, taken as falling in lunar year
	                	// curYear and converted to a solar date, whose year may be the next solar
	                	// year.
	                	if(hType == 1) {
	                		//for lunar calendar case
	                		oLunarDate.setLunarDate(curYear, month, day, false);
	            			hYear = oLunarDate.getSolarYear();
	            			month = oLunarDate.getSolarMonth();
	            			day = oLunarDate.getSolarDay();
	        			} else {
	        				//for solar calendar case
	        			}
	                	
	                	// The time starts at midnight of the holiday, moves back notifyflag days,
	                	// and gets its clock time last. Calendar.add crosses month and year ends,
	                	// so 10/1 with flag 3 and 9:30 gives 9/28 09:30. MILLISECOND is never
	                	// reset, so every time built with curCal carries the same millisecond
	                	// value and stays comparable with the others.
	                	curCal.set(hYear, month-1, day, 0, 0, 0);
	                	curCal.add(Calendar.DAY_OF_MONTH, 0-notifyflag);
	                	curCal.set(Calendar.HOUR_OF_DAY, hour);
	                	curCal.set(Calendar.MINUTE, min);
	                	
	                	HolidyRecord newHoliday = new HolidyRecord();
	                	// The row _id becomes the PendingIntent request code, so each holiday gets
	                	// its own alarm slot.
	                	newHoliday.id = hId;
	                	newHoliday.title = title;
	                	newHoliday.timeMillis = curCal.getTimeInMillis();
	                	newHoliday.type = hType;
	                	newHoliday.flag = notifyflag;
	                	
	                	alarmTimeList.add(newHoliday);
                	}
                } while (cursor.moveToNext());
            }
            cursor.close();
            oHolidysDB.close();
            
            // For each entry, a copy one year later is appended, so a reminder whose date already
            // passed this year can still be found. A lunar entry's holiday date is shifted by one
            // lunar year, not 365 days, and the days ahead are taken off again.
            if(alarmTimeList.size() > 0) {
            	// count is fixed at the original size, so only this year's entries are copied and
            	// the appended copies are not visited.
            	for(int i = 0, count = alarmTimeList.size(); i < count; i++) {
            		HolidyRecord newHoliday = new HolidyRecord();
                	newHoliday.id = alarmTimeList.get(i).id;
                	newHoliday.title = alarmTimeList.get(i).title;
                	newHoliday.timeMillis = alarmTimeList.get(i).timeMillis;
                	newHoliday.type = alarmTimeList.get(i).type;
                	newHoliday.flag = alarmTimeList.get(i).flag;
                	
                	curCal.setTimeInMillis(newHoliday.timeMillis);
                	if(newHoliday.type == 1) {
                		// Adding the flag back undoes the earlier subtraction and recovers the
                		// holiday's solar date; hour and minute are read out first because the set
                		// call below overwrites every field from year to second.
                		curCal.add(Calendar.DAY_OF_MONTH, newHoliday.flag);
                		int holidayYear = curCal.get(Calendar.YEAR);
                    	int holidayMonth = curCal.get(Calendar.MONTH);
	                	int holidayDay = curCal.get(Calendar.DAY_OF_MONTH);
	                	int alarmHour = curCal.get(Calendar.HOUR_OF_DAY);
	                	int alarmMinute = curCal.get(Calendar.MINUTE);
	            		//for lunar calendar case
	                	oLunarDate.setSolarDate(holidayYear, holidayMonth + 1, holidayDay);
	            		oLunarDate.setLunarDate(oLunarDate.getLunarYear() + 1, oLunarDate.getLunarMonth(), oLunarDate.getLunarDay(), false);
	        			int newYear = oLunarDate.getSolarYear();
	        			int newMonth = oLunarDate.getSolarMonth();
	        			int newDay = oLunarDate.getSolarDay();
	        			curCal.set(newYear, newMonth - 1, newDay, alarmHour, alarmMinute, 0);
	        			curCal.add(Calendar.DAY_OF_MONTH, 0-newHoliday.flag);
	        		} else {
	        			//for solar calendar case
	        			curCal.add(Calendar.YEAR, 1);
	        		}
                	
                	newHoliday.timeMillis = curCal.getTimeInMillis();
                	
                	alarmTimeList.add(newHoliday);
            	}
            	Collections.sort(alarmTimeList, byTimeComparator);
            	
            	// alarmTime stays -1 when no entry lies in the future; setIndex then equals the
            	// list size, and the loop for same-time alarms below does not run.
            	int setIndex = 0;
            	String alarmContent = "";
            	long alarmTime = -1L;
            	
            	// The list, copies included, is sorted, so the first future entry is the next alarm.
            	for(setIndex = 0; setIndex < alarmTimeList.size(); setIndex++){
            		if(System.currentTimeMillis() < alarmTimeList.get(setIndex).timeMillis) {
            			alarmTime = alarmTimeList.get(setIndex).timeMillis;
            			
            			int flag = alarmTimeList.get(setIndex).flag;
            			
            			// Flag 0 gives a same-day text, flag 1 a next-day text, and any other
            			// value a text with the number of days left; the extra alarms below repeat
            			// the same rule.
            			if(flag == 0) {
                			alarmContent = "今天是 " + alarmTimeList.get(setIndex).title;
                		} else if(flag == 1) {
                			alarmContent = "明天是 " + alarmTimeList.get(setIndex).title;
                		} else {
                			alarmContent = alarmTimeList.get(setIndex).title + " 還有 " + flag + " 天";
                		}
            			
            			setHolidayAlarm(context, alarmTimeList.get(setIndex).id, alarmTime, alarmContent);
            			break;
            		}
            	}
                
                //schedule for the rest alarm in the same date
            	for(int i = setIndex + 1; i < alarmTimeList.size(); i++) {
            		HolidyRecord item = alarmTimeList.get(i);
            		if(item.timeMillis == alarmTime) {
            			
                		if(item.flag == 0) {
                			alarmContent = "今天是 " + item.title;
                		} else if(item.flag == 1) {
                			alarmContent = "明天是 " + item.title;
                		} else {
                			alarmContent = item.title + " 還有 " + item.flag + " 天";
                		}
                		
                		setHolidayAlarm(context, item.id, alarmTime, alarmContent);
                	}
            	}
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Appends the id to a pipe-separated list under "alarmed" in the "weekNo" preferences: an
     * empty value becomes "5", then adding 7 gives "5|7". commit writes synchronously before
     * returning.
     */
    private static void rememberAlarmId(Context p_context, int p_now) {
        SharedPreferences lo_weekNoPref = p_context.getSharedPreferences("weekNo", Context.MODE_PRIVATE);

        String lstr_alarmed = lo_weekNoPref.getString("alarmed", "");
        if("".equals(lstr_alarmed))
        	lstr_alarmed = "" + p_now;
        else
        	lstr_alarmed += "|" + p_now;
        
        SharedPreferences.Editor lo_prefEditor = lo_weekNoPref.edit();
        lo_prefEditor.putString("alarmed", lstr_alarmed);
        lo_prefEditor.commit();
    }
    
	/**
	 * The PendingIntent is identified by the NOTIFYHOLIDAY action and request code tid, so a new
	 * time for the same id replaces that id's earlier alarm, and the cancel call clears any alarm
	 * already holding it. RTC fires by wall-clock time and does not wake a sleeping device. The id
	 * is then recorded so cancelPendingAlarms can find it.
	 */
	public static void setHolidayAlarm(Context context, int tid, long time, String content) {
	    Intent intent = new Intent();
	    intent.setAction("com.taltanor.chinesecalendar.NOTIFYHOLIDAY");
	    intent.putExtra("NotifyHolidyAlarm", content);
	    PendingIntent sender = PendingIntent.getBroadcast(context, tid, intent, 0);
	    AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    am.cancel(sender);
	    am.set(AlarmManager.RTC, time, sender);
	    
	    rememberAlarmId(context, tid);
	}
	
	/**
	 * A random request code and a random notification id keep each posted reminder as its own
	 * notification instead of replacing the last one; tapping it opens chineseCalendar and
	 * dismisses it. Rescheduling afterwards sets the alarm for the next reminder, since only one
	 * alarm time is kept pending.
	 */
	private void showHolidayNotification(Context context, String content) {
		NotificationManager oNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	
		Notification oNotification = new Notification(R.drawable.icon, content, System.currentTimeMillis());
	
		//ringing, with lamp light and vibrator
		oNotification.defaults = Notification.DEFAULT_ALL;
		//auto cancel
		oNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		String cntTitle = context.getApplicationContext().getString(R.string.app_name);
		
		Intent intent = new Intent(context, chineseCalendar.class);
		
		PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		oNotification.setLatestEventInfo(context, cntTitle, content, contentIntent);
		// Send the notification.
	    oNotificationManager.notify(new Random().nextInt(), oNotification);
	        
	    scheduleHolidayAlarms(context);
	}
	
    /**
     * Rebuilds an Intent with the same action and each recorded request code, so getBroadcast
     * returns the matching PendingIntent; cancelling that PendingIntent stops the alarm holding it
     * from delivering its broadcast.
     */
    private static void cancelPendingAlarms(Context p_context) {
        String lstr_alarmedIds = takeAlarmedIds(p_context);
        if(!"".equals(lstr_alarmedIds)) {
	        String[] lstra_alarmedIds = lstr_alarmedIds.split("\\|");
	        for(int li_i=0; li_i<lstra_alarmedIds.length; li_i++) {
	        	int tid = Integer.parseInt(lstra_alarmedIds[li_i]);
	        	
		        Intent intent = new Intent();
		        intent.setAction("com.taltanor.chinesecalendar.NOTIFYHOLIDAY");
		        PendingIntent sender = PendingIntent.getBroadcast(p_context, tid, intent, 0);
	        	sender.cancel();
	        }
        }
	}
	
    /**
     * Returns the stored id list, or "" when there is none, and leaves the preference empty, so
     * rememberAlarmId starts a fresh list.
     */
    private static String takeAlarmedIds(Context p_context) {
        SharedPreferences lo_weekNoPref = p_context.getSharedPreferences("weekNo", Context.MODE_PRIVATE);

        // takes the stored ids and clears them.
        String lstr_alarmed = lo_weekNoPref.getString("alarmed", "");
        SharedPreferences.Editor lo_prefEditor = lo_weekNoPref.edit();
        lo_prefEditor.putString("alarmed", "");
        lo_prefEditor.commit();
        return lstr_alarmed;
    }
	
    @Override
    public void onReceive(Context context, Intent intent) {
		// Boot and clock, date or timezone changes shift or invalidate reminder times, so the
		// whole alarm set is rebuilt.
		if( intent.getAction().equals("android.intent.action.BOOT_COMPLETED")
				|| intent.getAction().equals(Intent.ACTION_TIME_CHANGED) 		/* 設定時間 */
				|| intent.getAction().equals(Intent.ACTION_DATE_CHANGED)		/* 日期變更 */
				|| intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {	/* 時區變更 */	        
			scheduleHolidayAlarms(context);
		}
		else if(intent.getAction().equals("com.taltanor.chinesecalendar.NOTIFYHOLIDAY")) {
			String news_str = intent.getStringExtra("NotifyHolidyAlarm");
	        
			// A missing or empty text ends here, without notifying and without rescheduling.
			if(news_str == null || "".equals(news_str))
				return;
			
			showHolidayNotification(context, news_str);
		}
	}
}
