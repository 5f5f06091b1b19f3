/*
 * Robolectric tests that drive the month-grid calendar activity from start to finish. Each test
 * opens the activity the way a 4x4 widget tap does, then reads header texts, grid cells and
 * colors, or works the options menu, a day tap, or a result from the holiday editor. Holidays are
 * written through HolidyDatabase before launch, so the adapter finds them when it builds the
 * cells. Cells come straight from the grid adapter, so most checks do not depend on layout. Only
 * the check on cell heights reads laid-out children.
 */
package com.taltanor.chinesecalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	/**
	 * The receiver call, the stored holidays, the SharedPreferences and the broadcasts all use
	 * this one application context, so what one step writes the next can read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the calendar as a tap on 17 May 2024 in the 4x4 widget does. */
	private ActivityController<chineseCalendar> launch() {
		// The receiver is called directly instead of through a broadcast. The shadow application
		// records the activity intent it starts, and that intent is handed to buildActivity, so
		// the activity gets the same data a real tap gives. The month in the path is zero-based: 4
		// shows as 5月, and day 17 is selected at cell 19.
		new chineseCalendarWidget4x4Receiver().onReceive(app, new Intent(
				"com.taltanor.chinesecalendar.CLICK_ACTION44", Uri.parse("cc://selectday/2024_4_17")));
		// setup() takes the activity through create, start and resume, so the grid adapter is in
		// place before the first findViewById.
		return Robolectric.buildActivity(chineseCalendar.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int color(View v, int id) {
		return ((TextView) v.findViewById(id)).getCurrentTextColor();
	}

	/**
	 * Each call asks the adapter for a new view with no view to reuse, so one cell's state never
	 * leaks into another. A position counts the leading blanks: with Sunday first, May 2024 has
	 * three blanks, so position p is day p - 2.
	 */
	private static View cell(Activity a, int pos) {
		GridView g = (GridView) a.findViewById(R.id.gridview);
		return g.getAdapter().getView(pos, null, g);
	}

	/**
	 * Builds the options menu into a RoboMenu and selects the item with this exact title,
	 * searching submenus in order if it is not at the top level. The loop ends only when it finds
	 * a match, so the title must exist.
	 */
	private static void choose(Activity a, String title) {
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		MenuItem item = m.findMenuItem(title);
		for (int i = 0; item == null; i++)
			if (m.getItem(i).hasSubMenu())
				item = ((RoboMenu) m.getItem(i).getSubMenu()).findMenuItem(title);
		a.onOptionsItemSelected(item);
	}

	/**
	 * Opens, inserts and closes its own connection, so the row is committed before the activity
	 * reads it. The last two arguments are the days-ahead count (0) and the notify time ("08:00"),
	 * in the column order that the export line at 679 shows.
	 */
	private void saveHoliday(String date, int type, String name, int isHoliday, int notify) {
		HolidyDatabase db = new HolidyDatabase(app);
		db.open();
		db.insertHoliday(date, type, name, isHoliday, notify, 0, "08:00");
		db.close();
	}

	@Test
	public void widgetDayOpensItsMonthAndArrowsMoveIt() {
		Activity a = launch().get();
		View root = a.getWindow().getDecorView();
		// With no saved first weekday, week0 shows 日, so Sunday is the first column. 三月 is the
		// lunar month of 1 May.
		assertEquals("2024年 5月 甲辰 龍年 三月 日", text(root, R.id.sYear) + " " + text(root, R.id.sMonth)
				+ " " + text(root, R.id.lYear) + " " + text(root, R.id.lMonth) + " " + text(root, R.id.week0));
		// 1 May 2024 is a Wednesday: three blanks, then 三月廿三; lunar 4/1 falls on 8 May.
		assertEquals(34, ((GridView) a.findViewById(R.id.gridview)).getAdapter().getCount());
		// Cell 2 is the last of the three blanks. The count of 34 is those three blanks plus 31
		// days, with no padding after the last day.
		assertEquals("", text(cell(a, 2), R.id.sday));
		assertEquals("1 廿三", text(cell(a, 3), R.id.sday) + " " + text(cell(a, 3), R.id.lday));
		// Cell 10 is 10 - 2 = 8 May, the first day of lunar month four. It shows the month name
		// instead of a day number, in green.
		assertEquals("四月", text(cell(a, 10), R.id.lday));
		assertEquals(0xff008000, color(cell(a, 10), R.id.lday));
		assertEquals(Color.BLACK, color(cell(a, 4), R.id.sday));
		// Cell 6 is 4 May, a Saturday, so both labels turn red. Cell 4, Thursday 2 May, stays
		// black.
		assertEquals(Color.RED, color(cell(a, 6), R.id.sday)); // Saturday
		assertEquals(Color.RED, color(cell(a, 6), R.id.lday));
		// No holiday is saved in this test, so the event mark stays hidden.
		assertEquals(View.GONE, cell(a, 3).findViewById(R.id.event).getVisibility());
		// Only cell 19, the day from the widget URI, gets the selected border. Its neighbour keeps
		// the plain background.
		assertEquals(R.drawable.item_border_selected, shadowOf(cell(a, 19).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.back1, shadowOf(cell(a, 18).getBackground()).getCreatedFromResId());

		// 1 June 2024 is a Saturday, so the redrawn grid has six blanks and day 1 sits at cell 6.
		a.findViewById(R.id.nextmonth).performClick();
		assertEquals("6月", text(root, R.id.sMonth));
		assertEquals("1", text(cell(a, 6), R.id.sday)); // Saturday 1 June
		// Six steps back from June cross the year boundary into December 2023. The step forward
		// after that checks the wrap into January, with the year label rising by one.
		for (int i = 0; i < 6; i++)
			a.findViewById(R.id.prevmonth).performClick();
		assertEquals("2023年 12月", text(root, R.id.sYear) + " " + text(root, R.id.sMonth));
		a.findViewById(R.id.nextmonth).performClick();
		assertEquals("2024年 1月", text(root, R.id.sYear) + " " + text(root, R.id.sMonth));
	}

	@Test
	public void savedHolidaysAreMarked() {
		// A solar holiday (type 0) on 05/01 and a lunar entry (type 1) on 04/01 that is not a
		// holiday. Lunar 04/01 falls on 8 May, cell 10.
		saveHoliday("05/01", 0, "勞動節", 1, 0);
		saveHoliday("04/01", 1, "生日", 0, 0);
		Activity a = launch().get();
		View may1 = cell(a, 3), may8 = cell(a, 10);
		// The saved name replaces the lunar label. A holiday turns the weekday red and the name
		// dark red.
		assertEquals("勞動節", text(may1, R.id.lday));
		assertEquals(Color.RED, color(may1, R.id.sday));
		assertEquals(Color.rgb(128, 0, 0), color(may1, R.id.lday));
		assertEquals(View.VISIBLE, may1.findViewById(R.id.event).getVisibility());
		// A saved name not marked as holiday: blue label and the mark, the weekday stays black.
		assertEquals("生日", text(may8, R.id.lday));
		assertEquals(Color.BLUE, color(may8, R.id.lday));
		assertEquals(Color.BLACK, color(may8, R.id.sday));
		assertEquals(View.VISIBLE, may8.findViewById(R.id.event).getVisibility());
		// As laid out: the marked Wednesday is as tall as the unmarked Thursday to Saturday, mark inside.
		GridView g = (GridView) a.findViewById(R.id.gridview);
		// The grid's first visible position is 0, so child index equals adapter position. Children
		// 3 to 6 are Wednesday to Saturday of the first row, and equal heights show that the mark
		// does not make its cell taller.
		View mark = g.getChildAt(3).findViewById(R.id.event);
		int[] cellAt = new int[2], markAt = new int[2];
		g.getChildAt(3).getLocationInWindow(cellAt);
		mark.getLocationInWindow(markAt);
		for (int i = 4; i < 7; i++)
			assertEquals(g.getChildAt(i).getHeight(), g.getChildAt(3).getHeight());
		assertTrue(mark.getHeight() > 0 && markAt[1] + mark.getHeight() <= cellAt[1] + g.getChildAt(3).getHeight());
	}

	@Test
	public void menuOpensScreensAndSetsFirstWeekday() {
		// The controller is kept so the activity can be destroyed at the end and its receivers
		// checked.
		ActivityController<chineseCalendar> c = launch();
		Activity a = c.get();
		ShadowActivity sa = shadowOf(a);
		// Both holiday menu items start holidyActivity for a result. The int extra "type" equals
		// the menu choice: 0 for solar, 1 for lunar.
		for (int type = 0; type < 2; type++) {
			choose(a, type == 0 ? "國曆節日" : "農曆節日");
			Intent i = sa.getNextStartedActivityForResult().intent;
			assertEquals(holidyActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(type, i.getIntExtra("type", -1));
		}
		choose(a, "擇日");
		// 擇日 uses a plain startActivity, so its intent is read from getNextStartedActivity and not
		// the for-result list.
		assertEquals(findThingActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());

		// One 4x4 widget is created first, so the first-weekday change has a widget to redraw. Its
		// id is used to read the RemoteViews it got.
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(chineseCalendarWidget4x4.class, R.layout.monthwidget, 1)[0];
		choose(a, "星期一");
		// The widget and preference checks run only after the main looper has done its pending
		// work.
		shadowOf(Looper.getMainLooper()).idle();
		// The choice is kept in the "weekNo" preference file under "weekno", with 1 for Monday.
		assertEquals(1, app.getSharedPreferences("weekNo", 0).getInt("weekno", 0));
		assertEquals("一", text(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id), R.id.widgetweek0));
		assertEquals("一", text(a.getWindow().getDecorView(), R.id.week0));
		// With Monday first, Wednesday 1 May moves to cell 2 (two blanks). Switching back to
		// Sunday puts it at cell 3 again.
		assertEquals("1", text(cell(a, 2), R.id.sday));
		choose(a, "星期日");
		assertEquals("1", text(cell(a, 3), R.id.sday));

		// Back to today, by the menu and by a date change.
		Calendar now = Calendar.getInstance();
		// The expected label comes from the device clock, so the check holds on any run date.
		String today = (now.get(Calendar.MONTH) + 1) + "月";
		choose(a, "回到今天");
		assertEquals(today, text(a.getWindow().getDecorView(), R.id.sMonth));
		// The grid is moved off today first, so the date-change broadcast has to bring it back.
		a.findViewById(R.id.nextmonth).performClick();
		app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(today, text(a.getWindow().getDecorView(), R.id.sMonth));
		c.destroy();
		// After destroy, no DateChangedReceiver may stay registered with the application.
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(w -> w.broadcastReceiver instanceof DateChangedReceiver));
	}

	@Test
	public void editorResultRedrawsAndRearmsReminders() {
		Activity a = launch().get();
		choose(a, "國曆節日");
		Intent editor = shadowOf(a).getNextStartedActivityForResult().intent;
		// The holiday is saved after the editor is started, with notify set to 1. The alarm list
		// is checked as empty first, so any alarm seen later comes from handling the result.
		saveHoliday("05/01", 0, "勞動節", 1, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Activity.ALARM_SERVICE));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// A RESULT_OK from the editor makes the activity redraw the grid and schedule reminders.
		// The first scheduled PendingIntent carries the NOTIFYHOLIDAY action.
		shadowOf(a).receiveResult(editor, Activity.RESULT_OK, null);
		assertEquals("勞動節", text(cell(a, 3), R.id.lday));
		assertEquals("com.taltanor.chinesecalendar.NOTIFYHOLIDAY",
				shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getAction());
	}

	@Test
	public void tapOnDayOpensDayView() {
		Activity a = launch().get();
		GridView g = (GridView) a.findViewById(R.id.gridview);
		// Position 0 is a leading blank, so a tap there starts nothing.
		g.performItemClick(null, 0, 0); // a blank
		assertNull(shadowOf(a).getNextStartedActivity());
		g.performItemClick(null, 19, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(dayViewActivity.class.getName(), i.getComponent().getClassName());
		ArrayList list = i.getParcelableArrayListExtra("list");
		// The day view receives one list with one "yyyy/MM/dd/w" entry. Here w is the weekday
		// index with 0 for Sunday, so 5 is Friday 17 May.
		assertEquals(Arrays.asList("2024/05/17/5"), list.get(0));
	}
}
