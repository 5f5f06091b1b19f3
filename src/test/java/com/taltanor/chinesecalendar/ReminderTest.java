/*
 * Drives the dateChanged receiver under Robolectric against rows inserted through HolidyDatabase,
 * and checks which reminder alarms it arms and which notification it posts. Each test opens the
 * database and inserts rows, then send() closes it and delivers a broadcast. alarms() reads back
 * the armed alarms as "seconds text", so they compare directly with strings built by at() from
 * day(). The expected lists show boot, time-zone and date-change broadcasts arming only the
 * reminders due at the earliest time, with a reminder already past this year moved to next year.
 */
package com.taltanor.chinesecalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final HolidyDatabase db = new HolidyDatabase(app);

	/** 08:30 on the day that is the given number of days from today. */
	private static Calendar day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// Keeps the shifted date but sets the time to 08:30:00, so expected trigger times match
		// reminders stored with "08:30".
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 8, 30, 0);
		// Zeroing the milliseconds makes getTimeInMillis()/1000 exact, so at() and alarms()
		// produce identical seconds.
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static String md(Calendar c) {
		return String.format("%02d/%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	private static int daysBetween(Calendar a, Calendar b) {
		// 864e5 is milliseconds per day; rounding absorbs a daylight-saving hour, so a 23-hour or
		// 25-hour span still counts as 1 day.
		return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 864e5);
	}

	private static String at(Calendar c, String text) {
		return c.getTimeInMillis() / 1000 + " " + text;
	}

	private void send(String action, String text) {
		// The test's handle is closed before the receiver runs; each test calls db.open() before
		// inserting again.
		db.close();
		new dateChanged().onReceive(app, new Intent(action).putExtra("NotifyHolidyAlarm", text));
	}

	/** The armed alarms, those whose PendingIntent is not cancelled, as "seconds text", sorted. */
	private List<String> alarms() {
		List<String> list = new ArrayList<String>();
		// Alarms whose PendingIntent was cancelled are skipped, so a re-armed reminder counts
		// once.
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (!shadowOf(a.operation).isCanceled())
				list.add(a.triggerAtTime / 1000 + " " + shadowOf(a.operation).getSavedIntent().getStringExtra("NotifyHolidyAlarm"));
		Collections.sort(list);
		return list;
	}

	@Test
	public void bootArmsNearestRemindersWithTheirTexts() {
		db.open();
		// E, the only row with 0 as its fifth argument, is expected to arm nothing.
		db.insertHoliday(md(day(1)), 0, "E", 1, 0, 0, "08:30");
		db.insertHoliday(md(day(3)), 0, "A", 1, 1, 1, "08:30");
		db.insertHoliday(md(day(4)), 0, "B", 0, 1, 2, "08:30");
		db.insertHoliday(md(day(5)), 0, "C", 0, 1, 0, "08:30");
		send(Intent.ACTION_BOOT_COMPLETED, null);
		// A (1 day ahead of day(3)) and B (2 days ahead of day(4)) both fall on day(2), which is
		// earlier than C on day(5), so only those two are expected.
		List<String> expected = Arrays.asList(at(day(2), "B 還有 2 天"), at(day(2), "明天是 A"));
		Collections.sort(expected);
		assertEquals(expected, alarms());
	}

	@Test
	public void reminderAlreadyPastIsArmedNextYearBeforeLaterOnes() {
		// 12/31 reminded so many days ahead that its reminder fell a year before day(2)
		Calendar past = day(2);
		past.add(Calendar.YEAR, -1);
		Calendar end = day(0);
		end.set(Calendar.MONTH, 11);
		end.set(Calendar.DAY_OF_MONTH, 31);
		// Days from last year's day(2) to this year's 12/31; if day(2) is 100 days before 12/31,
		// ahead is about 465, so this year's reminder date has already passed.
		int ahead = daysBetween(past, end);
		db.open();
		db.insertHoliday(md(day(3)), 0, "Y", 0, 1, 0, "08:30");
		db.insertHoliday("12/31", 0, "X", 0, 1, ahead, "08:30");
		send(Intent.ACTION_TIMEZONE_CHANGED, null);
		// Moved to this year's day(2), where X's next reminder falls, a day before Y's on day(3),
		// so Y is expected to stay unarmed.
		past.add(Calendar.YEAR, 1);
		assertEquals(Arrays.asList(at(past, "X 還有 " + ahead + " 天")), alarms());
	}

	@Test
	public void lunarReminderOnItsSolarDateLeavesLaterRowsInThisYear() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Solar date of lunar 12/20 in this lunar year, which may fall in the next Gregorian year.
		Solar s = Lunar.fromYmd(year, 12, 20).getSolar();
		Calendar lunar = day(0);
		lunar.set(s.getYear(), s.getMonth() - 1, s.getDay());
		// Chosen so the lunar row's reminder lands on day(2), the same moment as S.
		int ahead = daysBetween(day(2), lunar);
		db.open();
		db.insertHoliday("12/20", 1, "L", 0, 1, ahead, "08:30");
		db.insertHoliday(md(day(2)), 0, "S", 0, 1, 0, "08:30");
		send(Intent.ACTION_DATE_CHANGED, null);
		// Both alarms share the seconds prefix, so the order follows alarms()'s sort of the text.
		assertEquals(Arrays.asList(at(day(2), "L 還有 " + ahead + " 天"), at(day(2), "今天是 S")), alarms());
	}

	/** 09:00 on the solar date of the lunar date year/05/05 (端午). */
	private static Calendar duanwu(int year) {
		Solar s = Lunar.fromYmd(year, 5, 5).getSolar();
		Calendar c = day(0);
		c.set(s.getYear(), s.getMonth() - 1, s.getDay(), 9, 0);
		return c;
	}

	@Test
	public void lunarReminderPastThisYearIsArmedAheadOfNextYearsHoliday() {
		// Every days-ahead whose reminder has passed this year and lies ahead next year: the reminder
		// is next year's 端午 less the days ahead, however long the lunar months between are that year.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		Calendar next = duanwu(year + 1);
		// The lower bound puts this year's reminder before today (at least 2 days ahead); the
		// upper bound keeps next year's reminder after day(1). If this year's 端午 is already past,
		// the max() makes the loop start at 2.
		for (int ahead = Math.max(2, daysBetween(day(0), duanwu(year)) + 1); ahead < daysBetween(day(1), next); ahead++) {
			db.open();
			// Clears the previous iteration's row so each pass checks a single reminder.
			db.deleteAll();
			db.insertHoliday("05/05", 1, "端午", 0, 1, ahead, "09:00");
			send(Intent.ACTION_DATE_CHANGED, null);
			Calendar reminder = (Calendar) next.clone();
			reminder.add(Calendar.DAY_OF_MONTH, -ahead);
			assertEquals(Arrays.asList(at(reminder, "端午 還有 " + ahead + " 天")), alarms());
		}
	}

	@Test
	public void notifyHolidayPostsNotificationAndArmsNext() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		db.open();
		db.insertHoliday(md(day(5)), 0, "C", 0, 1, 0, "08:30");
		// An empty text is expected to post nothing and arm nothing, even though row C exists.
		send("com.taltanor.chinesecalendar.NOTIFYHOLIDAY", "");
		assertEquals(0, shadowOf(nm).size());
		assertEquals(0, alarms().size());

		send("com.taltanor.chinesecalendar.NOTIFYHOLIDAY", "明天是 A");
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("明天是 A", shadowOf(posted.get(0)).getContentText().toString());
		// A non-empty text posts it as a notification and arms the next reminder, C's on day(5).
		assertEquals(Arrays.asList(at(day(5), "今天是 C")), alarms());
	}
}
