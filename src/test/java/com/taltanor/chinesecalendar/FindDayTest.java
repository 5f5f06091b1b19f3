/*
 * Robolectric tests for the date search. findThingActivity picks an activity and a date range,
 * then hands the matching days to dayViewActivity. findateListActivity lists the matches and steps
 * through them in a dialog, and dayViewActivity shows the almanac page and moves between dates.
 * Expected matches are worked out separately by walking each day with LunarCalendar.isSuitableFor,
 * so the tests follow the almanac data instead of fixed dates. The class-wide screen qualifier
 * sets the layout size, and one test uses a smaller screen to check the compact layout.
 */
package com.taltanor.chinesecalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FindDayTest {

	/**
	 * Runs every task posted to the main looper, such as dialog listeners and list updates.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Days of [from, to] (y, m 1-12, d each) suitable for item, as "yyyy/MM/dd" plus suffix(weekday 0-6). */
	private static ArrayList<String> matches(int item, int[] from, int[] to, boolean listForm) {
		ArrayList<String> result = new ArrayList<String>();
		// Both calendars keep the current time of day. Since that time is the same in both,
		// !c.after(end) still takes in the end day itself.
		Calendar c = Calendar.getInstance();
		c.set(from[0], from[1] - 1, from[2]);
		Calendar end = Calendar.getInstance();
		end.set(to[0], to[1] - 1, to[2]);
		for (; !c.after(end); c.add(Calendar.DATE, 1)) {
			LunarCalendar l = new LunarCalendar(RuntimeEnvironment.getApplication());
			l.setSolarDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
			// DAY_OF_WEEK is 1 for Sunday, so w runs 0 (Sunday) to 6 (Saturday). It is used both
			// as the "/w" suffix and as an index into weekNames.
			int w = c.get(Calendar.DAY_OF_WEEK) - 1;
			// listForm picks the list screen's "(weekday name)" suffix. Otherwise the day view's
			// "/index" suffix is used.
			if (l.isSuitableFor(item))
				result.add(String.format("%d/%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
						c.get(Calendar.DATE)) + (listForm ? "(" + chineseCalendar.weekNames[w] + ")" : "/" + w));
		}
		return result;
	}

	/**
	 * Opens the date dialog from the button and sets the date with a zero-based month. It presses
	 * OK, then idles so the listener can write the date into the text field.
	 */
	private static void pickDate(findThingActivity a, int button, int y, int m, int d) {
		a.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(y, m - 1, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void searchPicksActivityAndRangeAndOpensDayView() {
		findThingActivity a = Robolectric.buildActivity(findThingActivity.class).setup().get();
		Spinner spinner = (Spinner) a.findViewById(R.id.spinner1);
		spinner.setSelection(7);
		idle();
		// Spinner position 7 and THING_NAMES[7] are the same item, so the spinner keeps the
		// array's order.
		assertEquals(LunarCalendar.THING_NAMES[7], spinner.getSelectedItem());
		pickDate(a, R.id.fromdatebtn, 2024, 2, 1);
		pickDate(a, R.id.todatebtn, 2024, 3, 15);
		assertEquals("2024/02/01", a.fromDate.getText().toString());
		assertEquals("2024/03/15", a.toDate.getText().toString());
		a.findViewById(R.id.findate).performClick();

		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(dayViewActivity.class.getName(), started.getComponent().getClassName());
		// After starting the day view, the search screen finishes itself.
		assertTrue(a.isFinishing());
		ArrayList<String> expected = matches(7, new int[] { 2024, 2, 1 }, new int[] { 2024, 3, 15 }, false);
		// A non-empty expected list keeps the next check from passing by comparing two empty
		// lists.
		assertFalse(expected.isEmpty());
		assertEquals(expected, started.getParcelableArrayListExtra("list").get(0));
		// The searched item's index is passed on as "finditem", so the day view can mark it.
		assertEquals(7, started.getIntExtra("finditem", -1));
	}

	@Test
	public void badRangeShowsToastAndEmptyRangeShowsDialog() {
		findThingActivity a = Robolectric.buildActivity(findThingActivity.class).setup().get();
		a.fromDate.setText("2024/03/02");
		a.toDate.setText("2024/03/01");
		a.findViewById(R.id.findate).performClick();
		// A start date later than the end date only shows a toast: no dialog opens and nothing is
		// started.
		assertEquals("起訖日期有誤!!!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A single day on which 祭祀 is not suitable.
		LunarCalendar l = new LunarCalendar(a);
		int d = 1;
		// Walks March 2024 from day 1 until item 0 is not suitable. It assumes such a day exists
		// in that month.
		for (l.setSolarDate(2024, 3, d); l.isSuitableFor(0); l.setSolarDate(2024, 3, ++d))
			;
		String day = String.format("2024/03/%02d", d);
		a.fromDate.setText(day);
		a.toDate.setText(day);
		a.findViewById(R.id.findate).performClick();
		// A one-day range with no match shows an alert titled with the item name. The search
		// screen stays open and starts nothing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(LunarCalendar.THING_NAMES[0], shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("找不到"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void suitableDayListAndItsDialogSteps() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), findateListActivity.class)
				.putExtra("fromdate", "2024/02/01").putExtra("todate", "2024/02/29").putExtra("finditem", 7);
		findateListActivity a = Robolectric.buildActivity(findateListActivity.class, intent).setup().get();
		ListView list = a.getListView();
		ArrayList<String> expected = matches(7, new int[] { 2024, 2, 1 }, new int[] { 2024, 2, 29 }, true);
		// At least two matches are needed so that both ends of the stepping are reached.
		assertTrue(expected.size() >= 2);
		ArrayList<Object> shown = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			shown.add(list.getAdapter().getItem(i));
		assertEquals(expected, shown);

		// Tapping the first entry opens its dialog. Positive steps back and is off on the first
		// entry; negative steps forward and is off on the last. Each step closes the old dialog
		// and shows a new one.
		list.performItemClick(null, 0, 0);
		int last = expected.size() - 1;
		for (int i = 0; i <= last; i++) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(expected.get(i) + " " + LunarCalendar.THING_NAMES[7], shadowOf(dialog).getTitle());
			// The message starts with the lunar date of the entry.
			assertTrue(shadowOf(dialog).getMessage().toString().startsWith("農曆: 202"));
			assertEquals(i > 0, dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
			assertEquals(i < last, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());
			if (i < last) {
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
				idle();
				assertFalse(dialog.isShowing());
			}
		}
		// Positive on the last entry goes back one: selectedIndex becomes last - 1 and the new
		// dialog has that date's title.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(last - 1, a.selectedIndex);
		assertEquals(expected.get(last - 1) + " " + LunarCalendar.THING_NAMES[7],
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void leapMonthDayDialogWritesLeapPrefix() {
		LunarCalendar l = new LunarCalendar(RuntimeEnvironment.getApplication(), 2023, 3, 22); // 閏二月初一
		// Takes the first item suitable on that day, so the one-day list has exactly one entry. It
		// assumes some item is suitable.
		int item = 0;
		while (!l.isSuitableFor(item))
			item++;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), findateListActivity.class)
				.putExtra("fromdate", "2023/03/22").putExtra("todate", "2023/03/22").putExtra("finditem", item);
		Robolectric.buildActivity(findateListActivity.class, intent).setup().get().getListView().performItemClick(null, 0, 0);
		// A leap month is written with 閏 before the month number.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("農曆: 2023 年 閏2 月 1 日"));
	}

	/**
	 * Three dates with their weekday suffixes. 12 Feb is left out, so stepping follows the list
	 * and not the calendar days.
	 */
	private static dayViewActivity dayView() {
		ArrayList<String> dates = new ArrayList<String>();
		dates.add("2024/02/10/6");
		dates.add("2024/02/11/0");
		dates.add("2024/02/13/2");
		ArrayList<Object> lists = new ArrayList<Object>();
		lists.add(dates);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), dayViewActivity.class)
				.putExtra("finditem", 7).putParcelableArrayListExtra("list", (ArrayList) lists);
		// visible() attaches the window, so the touch events sent later reach the views.
		return Robolectric.buildActivity(dayViewActivity.class, intent).setup().visible().get();
	}

	private static String text(dayViewActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sends a down at x1 and an up at x2 at height 300, with a move halfway between when the two
	 * differ. Equal x values make a tap.
	 */
	private static void touch(dayViewActivity a, float x1, float x2) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 300, 0));
		if (x1 != x2)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, 300, 0));
		idle();
	}

	@Test
	public void dayViewShowsAlmanacAndMovesBetweenDates() {
		dayViewActivity a = dayView();
		assertEquals("2024", text(a, R.id.syear));
		assertEquals("FEBRUARY", text(a, R.id.smonth));
		assertEquals("10", text(a, R.id.sday));
		assertEquals("星期六", text(a, R.id.week));
		// Saturday's day number is red.
		assertEquals(Color.RED, ((TextView) a.findViewById(R.id.sday)).getCurrentTextColor());
		assertEquals("正月初一日", text(a, R.id.lunardate));
		assertEquals("甲辰 龍年", text(a, R.id.lyear));
		assertEquals("丙寅月甲辰日", text(a, R.id.ganzhidate));
		assertTrue(text(a, R.id.daystar).contains("金匱"));
		assertTrue(text(a, R.id.time0).startsWith("甲子23\n沖午"));
		LunarCalendar l = new LunarCalendar(a, 2024, 2, 10);
		// The suitable and unsuitable lists show exactly what LunarCalendar returns for that date.
		assertEquals(l.getActivities(LunarCalendar.SUITABLE), text(a, R.id.canlist));
		assertEquals(l.getActivities(LunarCalendar.UNSUITABLE), text(a, R.id.nolist));
		assertEquals(View.VISIBLE, a.findViewById(R.id.canlist).getVisibility());
		// The first entry has no previous date, so the previous button is off.
		assertFalse(a.findViewById(R.id.prevbtn).isEnabled());

		a.findViewById(R.id.nextbtn).performClick();
		assertEquals("11", text(a, R.id.sday));
		assertEquals("正月初二日", text(a, R.id.lunardate));
		assertEquals("丙寅月乙巳日", text(a, R.id.ganzhidate));
		assertEquals("星期日", text(a, R.id.week));
		assertTrue(a.findViewById(R.id.prevbtn).isEnabled());

		touch(a, 50, 50); // tap on the left half: previous
		assertEquals("10", text(a, R.id.sday));
		// A drag from 300 to 50 counts as a swipe to the left and goes to the next date, even
		// though it starts on the right half.
		touch(a, 300, 50); // swipe to the left: next
		assertEquals("11", text(a, R.id.sday));
		touch(a, 300, 300); // tap on the right half: next
		// Next goes from 11 straight to 13 because 12 is not in the list. Being the last entry
		// turns the next button off.
		assertEquals("13", text(a, R.id.sday));
		assertEquals(Color.BLUE, ((TextView) a.findViewById(R.id.sday)).getCurrentTextColor());
		assertFalse(a.findViewById(R.id.nextbtn).isEnabled());
		touch(a, 50, 300); // swipe to the right: previous
		assertEquals("11", text(a, R.id.sday));
		a.findViewById(61442).performClick(); // the date strip's third button
		assertEquals("13", text(a, R.id.sday));
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void smallScreenShowsOnlyTheSearchedActivity() {
		dayViewActivity a = dayView();
		assertEquals(View.GONE, a.findViewById(R.id.canlist).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.nolist).getVisibility());
		assertEquals("宜  " + LunarCalendar.THING_NAMES[7], text(a, R.id.smallcan));
	}
}
