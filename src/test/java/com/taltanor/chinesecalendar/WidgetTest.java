/*
 * Places each home-screen widget provider through Robolectric's shadow AppWidgetManager and checks
 * what it draws against values computed here. The today widgets are compared with a LunarCalendar
 * set to today's date. The month widget's grid is compared with one built from GregorianCalendar
 * and the "weekno" preference. Further tests click views, fire the scheduled alarms and send the
 * UPDATE_WEEK broadcast, idling the main looper after each so queued work finishes before the
 * views are read again.
 */
package com.taltanor.chinesecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final Calendar now = Calendar.getInstance();
	private final int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH), day = now.get(Calendar.DAY_OF_MONTH);

	private View place(Class<? extends AppWidgetProvider> provider, int layout) {
		// Creates one widget of the given provider and layout and returns the view it was rendered
		// into.
		return widgets.getViewFor(widgets.createWidgets(provider, layout, 1)[0]);
	}

	private static TextView tv(View root, int id) {
		return (TextView) root.findViewById(id);
	}

	private static String text(View root, int id) {
		return tv(root, id).getText().toString();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Runs work the click queued on the main looper, such as the broadcast a widget sends
		// itself, before the caller reads views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The day cells of the month grid in row order, dividers left out. */
	private static List<View> cells(View root) {
		List<View> cells = new ArrayList<>();
		ViewGroup rows = (ViewGroup) root.findViewById(R.id.monthView);
		for (int r = 0; r < rows.getChildCount(); r++)
			if (rows.getChildAt(r) instanceof ViewGroup) {
				ViewGroup row = (ViewGroup) rows.getChildAt(r);
				for (int c = 0; c < row.getChildCount(); c++)
					if (row.getChildAt(c) instanceof ViewGroup)
						cells.add(row.getChildAt(c));
			}
		return cells;
	}

	private static void assertMonth(View root, Calendar shown, int weekno) {
		Calendar c = new GregorianCalendar(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), 1);
		List<String> expected = new ArrayList<>();
		// Leading blanks: DAY_OF_WEEK-1 is 0 for Sunday, shifted by the first weekday weekno. A
		// month starting on Wednesday (4) with weekno 1 gives (4-1-1+7)%7 = 2 blanks.
		for (int i = (c.get(Calendar.DAY_OF_WEEK) - 1 - weekno + 7) % 7; i > 0; i--)
			expected.add("");
		for (int d = 1; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++)
			expected.add("" + d);
		// Trailing blanks pad the last week to 7 cells.
		while (expected.size() % 7 != 0)
			expected.add("");
		List<String> shownDays = new ArrayList<>();
		for (View cell : cells(root))
			shownDays.add(text(cell, R.id.widgetsday));
		assertEquals(expected, shownDays);
		assertEquals("" + c.get(Calendar.YEAR), text(root, R.id.sYear));
		assertEquals(new String[] { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月",
				"十二月" }[c.get(Calendar.MONTH)], text(root, R.id.sMonth));
		// The first header cell shows the weekday the grid starts on, 日 for weekno 0.
		assertEquals("日一二三四五六".substring(weekno, weekno + 1), text(root, R.id.widgetweek0));
	}

	@Test
	public void todayWidgetsShowTodaysAlmanac() {
		LunarCalendar lc = new LunarCalendar(app);
		lc.setSolarDate(year, month + 1, day);
		String ok = lc.getActivities(LunarCalendar.SUITABLE), nok = lc.getActivities(LunarCalendar.UNSUITABLE);
		String fight = lc.getFightText();
		// The fight text starts with 沖; the 4x1 and 4x2 widgets show it without that character.
		assertEquals("沖", fight.substring(0, 1));
		String week = "星期" + "日一二三四五六".charAt(now.get(Calendar.DAY_OF_WEEK) - 1);
		String lmonth = "農曆" + (lc.isLeapMonth() ? "閏" : "") + LunarCalendar.LUNAR_MONTH_NAMES[lc.getLunarMonth()] + "月";
		String lday = LunarCalendar.LUNAR_DAY_NAMES[lc.getLunarDay()];

		View w = place(chineseCalendarWidget1x1.class, R.layout.ccwidget11);
		assertEquals(LunarCalendar.LUNAR_MONTH_NAMES[lc.getLunarMonth()] + "月"
				+ LunarCalendar.monthSuffixes[lc.getMonthSuffixIndex()], text(w, R.id.wcMonth1x1));
		assertEquals("宜 " + ok.split("、")[0], text(w, R.id.canstr));
		assertEquals("忌 " + nok.split("、")[0], text(w, R.id.nostr));
		assertEquals(fight, text(w, R.id.fight));

		w = place(chineseCalendarWidget4x1.class, R.layout.ccwidget41);
		assertEquals("" + day, text(w, R.id.wsDay4x1));
		assertEquals(week, text(w, R.id.wsWeek4x1));
		assertEquals(lmonth, text(w, R.id.wcMonth4x1));
		assertEquals(lday, text(w, R.id.wcDay4x1));
		// On lunar day 1 or 15 the 4x1 widget shows 今天吃素 in place of the festival name.
		assertEquals(lc.getLunarDay() == 1 || lc.getLunarDay() == 15 ? "今天吃素" : lc.getFestivalName(),
				text(w, R.id.wsHolidy4x1));
		assertEquals(ok, text(w, R.id.ok4x1));
		assertEquals(nok, text(w, R.id.nok4x1));
		assertEquals(fight.substring(1), text(w, R.id.fight4x1));

		w = place(chineseCalendarWidget4x2.class, R.layout.ccwidget);
		assertEquals(String.format("%d/%02d/%02d", year, month + 1, day), text(w, R.id.wsDate));
		// The 4x2 layout shows the weekday in wcMonth and the lunar month in wsWeek.
		assertEquals(week, text(w, R.id.wcMonth));
		assertEquals(lmonth, text(w, R.id.wsWeek));
		assertEquals(lday, text(w, R.id.wcDay));
		// With no saved holiday today, the 4x2 holiday name view is hidden.
		assertEquals(View.GONE, w.findViewById(R.id.spdatename).getVisibility());
		assertEquals(ok, text(w, R.id.ok));
		assertEquals(nok, text(w, R.id.nok));
		assertEquals(fight.substring(1), text(w, R.id.fight));
	}

	@Test
	public void savedHolidayTodayIsShownInRed() {
		HolidyDatabase db = new HolidyDatabase(app);
		db.open();
		db.insertHoliday(String.format("%02d/%02d", month + 1, day), 0, "測試節", 1, 0, 0, "");
		db.close();

		View w = place(chineseCalendarWidget4x1.class, R.layout.ccwidget41);
		assertEquals("測試節", text(w, R.id.wsHolidy4x1));
		// A saved holiday today changes the 4x1 day number's color to this value.
		assertEquals(0xffa52a2a, tv(w, R.id.wsDay4x1).getCurrentTextColor());
		w = place(chineseCalendarWidget4x2.class, R.layout.ccwidget);
		assertEquals(View.VISIBLE, w.findViewById(R.id.spdatename).getVisibility());
		assertEquals("測試節", text(w, R.id.spdatename));
		w = place(chineseCalendarWidget4x4.class, R.layout.monthwidget);
		// Index of today's cell with Sunday first: (DAY_OF_WEEK+6)%7 leading blanks plus day-1; a
		// month starting on Tuesday (3) gives 2 blanks, so day 5 is cell 6.
		View cell = cells(w).get((new GregorianCalendar(year, month, 1).get(Calendar.DAY_OF_WEEK) + 6) % 7 + day - 1);
		assertEquals("測試節", text(cell, R.id.widgetlday));
		assertEquals(Color.RED, tv(cell, R.id.widgetsday).getCurrentTextColor());
	}

	@Test
	public void monthWidgetFollowsFirstWeekdayAndNavigates() {
		app.getSharedPreferences("weekNo", 0).edit().putInt("weekno", 1).commit();
		int id = widgets.createWidgets(chineseCalendarWidget4x4.class, R.layout.monthwidget, 1)[0];
		View w = widgets.getViewFor(id);
		assertMonth(w, now, 1);
		assertEquals("日", text(w, R.id.widgetweek6));
		// With Monday first the blanks are (DAY_OF_WEEK+5)%7, so a month starting on Sunday (1)
		// has 6 blanks.
		View today = cells(w).get((new GregorianCalendar(year, month, 1).get(Calendar.DAY_OF_WEEK) + 5) % 7 + day - 1);
		assertEquals(0x330000ff, ((ColorDrawable) today.getBackground()).getColor());

		Calendar shown = new GregorianCalendar(year, month, 1);
		// The expectations show lYear moving one month forward, each sYear click one month back,
		// and sMonth returning to the current month.
		click(w, R.id.lYear);
		shown.add(Calendar.MONTH, 1);
		assertMonth(widgets.getViewFor(id), shown, 1);
		click(w, R.id.sYear);
		click(w, R.id.sYear);
		shown.add(Calendar.MONTH, -2);
		assertMonth(widgets.getViewFor(id), shown, 1);
		click(w, R.id.sMonth);
		assertMonth(widgets.getViewFor(id), now, 1);

		// the calendar's menu stores a new first weekday and broadcasts UPDATE_WEEK
		app.getSharedPreferences("weekNo", 0).edit().putInt("weekno", 0).commit();
		// Without this broadcast the widget keeps drawing with the old first weekday.
		app.sendBroadcast(new Intent("com.taltanor.chinesecalendar.UPDATE_WEEK"));
		shadowOf(Looper.getMainLooper()).idle();
		assertMonth(widgets.getViewFor(id), now, 0);
	}

	@Test
	public void tapsOnWidgetsOpenTheCalendar() {
		View w = place(chineseCalendarWidget4x4.class, R.layout.monthwidget);
		for (View cell : cells(w))
			if (text(cell, R.id.widgetsday).equals("15"))
				cell.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(chineseCalendar.class.getName(), started.getComponent().getClassName());
		assertEquals(year, started.getIntExtra("selYear", 0));
		// -1 is the default because 0 is a valid month; selMon is zero-based, like Calendar.MONTH.
		assertEquals(month, started.getIntExtra("selMon", -1));
		assertEquals(15, started.getIntExtra("selDay", 0));

		Object[][] todayWidgets = { { chineseCalendarWidget1x1.class, R.layout.ccwidget11, R.id.allWidget1x1 },
				{ chineseCalendarWidget4x1.class, R.layout.ccwidget41, R.id.allWidget4x1 },
				{ chineseCalendarWidget4x2.class, R.layout.ccwidget, R.id.allWidget } };
		for (Object[] t : todayWidgets) {
			@SuppressWarnings("unchecked")
			View v = place((Class<? extends AppWidgetProvider>) t[0], (Integer) t[1]);
			click(v, (Integer) t[2]);
			started = shadowOf(app).getNextStartedActivity();
			assertEquals(chineseCalendar.class.getName(), started.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
			// The today widgets open the calendar without a selected date.
			assertFalse(started.hasExtra("selYear"));
		}
	}

	@Test
	public void midnightAlarmsRedrawEachWidgetAndRearm() {
		List<String> kinds = Arrays.asList("1X1", "4X1", "4X2", "4X4");
		View[] views = { place(chineseCalendarWidget1x1.class, R.layout.ccwidget11),
				place(chineseCalendarWidget4x1.class, R.layout.ccwidget41),
				place(chineseCalendarWidget4x2.class, R.layout.ccwidget),
				place(chineseCalendarWidget4x4.class, R.layout.monthwidget) };
		int[] ids = { R.id.wcMonth1x1, R.id.wsDay4x1, R.id.wsDate, R.id.sYear };
		// Start of tomorrow; GregorianCalendar's leniency rolls day+1 into the next month at a
		// month's end.
		long midnight = new GregorianCalendar(year, month, day + 1).getTimeInMillis();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
		// Placing the four widgets is expected to have scheduled one alarm each.
		assertEquals(4, alarms.getScheduledAlarms().size());
		// The list is copied because firing an alarm re-arms it, which changes the shadow's list
		// during the loop.
		for (ScheduledAlarm a : new ArrayList<>(alarms.getScheduledAlarms())) {
			// Drops everything up to the last dot and any "ALARM" from the action, leaving the
			// widget kind used as an index into kinds and views.
			int k = kinds.indexOf(shadowOf(a.operation).getSavedIntent().getAction().replaceAll(".*\\.|ALARM", ""));
			// The month widget fires 500 ms after midnight with a wakeup alarm; the others fire 10
			// ms after, without waking the device.
			assertEquals(midnight + (k == 3 ? 500 : 10), a.triggerAtTime);
			assertEquals(k == 3 ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, a.type);
			String drawn = text(views[k], ids[k]);
			// Blanking the text means the assert after firing passes only if the alarm redrew the
			// widget.
			tv(views[k], ids[k]).setText("");
			alarms.fireAlarm(a);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(drawn, text(views[k], ids[k]));
		}
		// Still four alarms, so each alarm that fired was re-armed.
		assertEquals(4, alarms.getScheduledAlarms().size());
	}
}
