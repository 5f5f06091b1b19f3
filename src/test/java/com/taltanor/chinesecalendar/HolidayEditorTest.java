/*
 * Robolectric tests for holidyActivity, the holiday list of one type (solar or lunar). An empty
 * table still shows one add row, and only the last row shows the add control. Tapping a row opens
 * a dialog built from NumberPicker fields, a name field and notify options. The tests cover
 * adding, editing, deleting, the pickers' stepping and range rules, and export and import through
 * a holiday.db file on external storage. Rows and dialogs are read through the adapter and
 * ShadowDialog instead of through layout.
 */
package com.taltanor.chinesecalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HolidayEditorTest {

	private static holidyActivity open(int type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), holidyActivity.class).putExtra("type", type);
		// The "type" extra picks the table: 0 for solar holidays, 1 for lunar.
		return Robolectric.buildActivity(holidyActivity.class, i).setup().get();
	}

	private static int count(holidyActivity a) {
		return a.getListView().getAdapter().getCount();
	}

	private static View row(holidyActivity a, int pos) {
		return a.getListView().getAdapter().getView(pos, null, a.getListView());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	private static Dialog click(holidyActivity a, int pos) {
		ListView list = a.getListView();
		// Passes the built row view, with position and id both equal to pos. Idling lets the
		// dialog show before the latest dialog is read back.
		list.performItemClick(row(a, pos), pos, pos);
		idle();
		return ShadowDialog.getLatestDialog();
	}

	// Types into a picker's field the way a user does: the field takes focus, then gets the text.
	private static EditText type(Dialog d, int picker, String s) {
		EditText t = (EditText) d.findViewById(picker).findViewById(R.id.numbertext);
		// Focus is taken first, so moving focus to another field later lets the picker check this
		// text, as at 636.
		t.requestFocus();
		t.setText(s);
		return t;
	}

	private static void set(Dialog d, int id, String s) {
		((EditText) d.findViewById(id)).setText(s);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void solarHolidayIsAddedEditedAndDeleted() {
		holidyActivity a = open(0);
		// An empty table gives one row, the add row.
		assertEquals(1, count(a));
		Dialog d = click(a, 0);
		assertEquals("新增國曆節日", text(d, R.id.holidytitle));
		// Month 12 is set first, so day 31 is within the range.
		type(d, R.id.monthpicker, "12");
		assertEquals("31", type(d, R.id.daypicker, "31").getText().toString());
		set(d, R.id.holidyname, "跨年");
		// Marks it as a holiday, turns notify on and picks notify-ahead, with 3 days ahead.
		d.findViewById(R.id.isholidy).performClick();
		d.findViewById(R.id.isnotify).performClick();
		d.findViewById(R.id.notifyprev).performClick();
		set(d, R.id.notifyprevdays, "3");
		d.findViewById(R.id.dialogok).performClick();
		assertFalse(d.isShowing());
		// Saving sets RESULT_OK, which makes the calendar screen redraw and rearm reminders.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(2, count(a));
		View r = row(a, 0);
		assertEquals("12/31", text(r, R.id.title));
		assertEquals("跨年", text(r, R.id.shortcut));
		// A holiday's date is red, and the alarm icon shows because notify is on.
		assertEquals(Color.RED, ((TextView) r.findViewById(R.id.title)).getCurrentTextColor());
		assertEquals(View.VISIBLE, r.findViewById(R.id.notifyalarm).getVisibility());
		// Only the last row, the add row, shows the add control.
		assertEquals(View.GONE, r.findViewById(R.id.addHolidy).getVisibility());
		assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.addHolidy).getVisibility());

		// The row opens the editor filled with what was saved; the new name replaces the row.
		d = click(a, 0);
		assertEquals("修改國曆節日", text(d, R.id.holidytitle));
		assertEquals("12", text(d.findViewById(R.id.monthpicker), R.id.numbertext));
		assertEquals("31", text(d.findViewById(R.id.daypicker), R.id.numbertext));
		// The hour kept its default of 08, so the saved time reads back as "08".
		assertEquals("08", text(d.findViewById(R.id.notifyhour), R.id.numbertext));
		assertTrue(((CompoundButton) d.findViewById(R.id.notifyprev)).isChecked());
		assertFalse(((CompoundButton) d.findViewById(R.id.notifycurrent)).isChecked());
		assertEquals("3", text(d, R.id.notifyprevdays));
		set(d, R.id.holidyname, "除夕夜");
		d.findViewById(R.id.notifycurrent).performClick();
		// The two notify choices act as radio buttons: picking current clears ahead.
		assertFalse(((CompoundButton) d.findViewById(R.id.notifyprev)).isChecked());
		d.findViewById(R.id.dialogok).performClick();
		assertEquals(2, count(a));
		assertEquals("除夕夜", text(row(a, 0), R.id.shortcut));

		// An empty day count still saves the edited holiday, with no days ahead.
		d = click(a, 0);
		d.findViewById(R.id.notifyprev).performClick();
		set(d, R.id.notifyprevdays, "");
		d.findViewById(R.id.dialogok).performClick();
		assertEquals(2, count(a));
		// The row reopens with notify-current picked, since no days ahead were kept.
		assertTrue(((CompoundButton) click(a, 0).findViewById(R.id.notifycurrent)).isChecked());

		// Cancel keeps the row, confirm deletes it.
		row(a, 0).findViewById(R.id.delbtn).performClick();
		// Negative cancels the delete and positive confirms it. Idling lets each choice take
		// effect before the count is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, count(a));
		row(a, 0).findViewById(R.id.delbtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, count(a));
	}

	@Test
	public void lunarHolidayIsAddedWithDaysUpTo30() {
		holidyActivity a = open(1);
		assertEquals("設定農曆節日", a.getTitle().toString());
		Dialog d = click(a, 0);
		assertEquals("新增農曆節日", text(d, R.id.holidytitle));
		type(d, R.id.monthpicker, "1");
		EditText day = type(d, R.id.daypicker, "3");
		// Lunar days go up to 30, so "31" is refused and the field stays "3". The later "30" is
		// accepted.
		day.append("1");
		assertEquals("3", day.getText().toString());
		day.append("0");
		set(d, R.id.holidyname, "除夕");
		d.findViewById(R.id.dialogok).performClick();
		assertEquals(2, count(a));
		View r = row(a, 0);
		assertEquals("01/30", text(r, R.id.title));
		assertEquals("除夕", text(r, R.id.shortcut));
		// A lunar entry not marked as a holiday gets a white title and no alarm icon.
		assertEquals(Color.WHITE, ((TextView) r.findViewById(R.id.title)).getCurrentTextColor());
		assertEquals(View.GONE, r.findViewById(R.id.notifyalarm).getVisibility());
		// Nothing went into the solar table, so the entry was saved as type 1.
		assertEquals(0, a.holidayDb.queryByType(0).getCount());
	}

	@Test
	public void pickerStepsWrapsAndRepeatsWhileHeld() {
		holidyActivity a = open(0);
		Dialog d = click(a, 0);
		NumberPicker minute = (NumberPicker) d.findViewById(R.id.notifyminute);
		List<String> changes = new ArrayList<>();
		minute.setOnValueChangedListener((p, o, n) -> changes.add(o + ">" + n));
		// The minute starts at 0. One increment shows "01", and two decrements wrap from 0 down to
		// 59.
		minute.findViewById(R.id.increment).performClick();
		assertEquals("01", text(minute, R.id.numbertext));
		minute.findViewById(R.id.decrement).performClick();
		minute.findViewById(R.id.decrement).performClick();
		assertEquals("59", text(minute, R.id.numbertext));
		minute.findViewById(R.id.increment).performClick();
		// The listener gets old>new for each step, including both wraps.
		assertEquals("[0>1, 1>0, 0>59, 59>0]", changes.toString());

		// Below-range text typed into the field is dropped when the field loses focus.
		NumberPicker month = (NumberPicker) d.findViewById(R.id.monthpicker);
		// "0" is below the month range. Moving focus to the day field drops it, so the month stays
		// at 1 and shows "01".
		type(d, R.id.monthpicker, "0");
		type(d, R.id.daypicker, "5");
		assertEquals(1, month.getCurrent());
		assertEquals("01", text(month, R.id.numbertext));

		NumberPicker hour = (NumberPicker) d.findViewById(R.id.notifyhour);
		View plus = hour.findViewById(R.id.increment);
		long t = SystemClock.uptimeMillis();
		// Holding the hour's plus button repeats the step. One second of looper time moves it from
		// 08 to somewhere between 10 and 12, and the range allows for timing.
		plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		int held = hour.getCurrent();
		assertTrue("held at " + held, held >= 10 && held <= 12);
		t = SystemClock.uptimeMillis();
		// After the button is released, another second passes with no further steps.
		plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(held, hour.getCurrent());
	}

	/**
	 * Item 0 is export and item 1 is import. The work runs while progressDialog is shown, so the
	 * loop sleeps and idles up to 500 times, about five seconds of real time. It then reads the
	 * latest alert as "title:message".
	 */
	private static String menu(holidyActivity a, int item) throws InterruptedException {
		Menu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onOptionsItemSelected(m.getItem(item));
		for (int i = 0; i < 500 && a.progressDialog.isShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
		ShadowAlertDialog s = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		return s.getTitle() + ":" + s.getMessage();
	}

	@Test
	public void holidaysAreExportedAndImportedThroughHolidayDb() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "holiday.db");
		// The backup file is deleted so the first export and import start with no file.
		f.delete();
		holidyActivity a = open(0);
		// Export with no rows fails, and import with no file fails, each with its own alert.
		assertEquals("匯出錯誤:無任何節日資料, 或外部記憶有問題", menu(a, 0));
		assertEquals("匯入錯誤:無備份之節日資料, 或外部記憶有問題", menu(a, 1));
		a.holidayDb.insertHoliday("01/01", 0, "元旦", 1, 1, 2, "07:30");
		a.holidayDb.insertHoliday("08/15", 1, "中秋", 0, 0, 0, "08:00");
		// A row from a database made before the notify columns were added
		new HolidyDbHelper(a).getWritableDatabase().execSQL(
				"insert into holidy_table (date, type, name, isholidy) values ('03/03', 0, '上巳', 0)");
		assertTrue(menu(a, 0).startsWith("匯出完成"));
		// Each row is one line, with its fields in insertHoliday's argument order joined by "|".
		assertEquals("01/01|0|元旦|1|1|2|07:30\n08/15|1|中秋|0|0|0|08:00\n03/03|0|上巳|0|0|0|\n",
				new String(Files.readAllBytes(f.toPath()), "UTF-8"));

		a.holidayDb.deleteAll();
		// This row is not in the file. After import it is gone, so import replaces the table
		// instead of merging.
		a.holidayDb.insertHoliday("02/02", 0, "gone", 0, 0, 0, "08:00");
		assertTrue(menu(a, 1).startsWith("匯入完成"));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The two solar rows plus the add row. The one lunar row sits in the other table.
		assertEquals(3, count(a));
		assertEquals("01/01", text(row(a, 0), R.id.title));
		assertEquals("元旦", text(row(a, 0), R.id.shortcut));
		assertEquals(1, a.holidayDb.queryByType(1).getCount());
		Dialog d = click(a, 0);
		// Notify time and days ahead come back from the file.
		assertEquals("07", text(d.findViewById(R.id.notifyhour), R.id.numbertext));
		assertEquals("30", text(d.findViewById(R.id.notifyminute), R.id.numbertext));
		assertEquals("2", text(d, R.id.notifyprevdays));
		d = click(a, 1);
		assertEquals("上巳", text(d, R.id.holidyname));
		// The row whose time was empty shows hour "00".
		assertEquals("00", text(d.findViewById(R.id.notifyhour), R.id.numbertext));

		// With the file gone, import fails and keeps the rows.
		f.delete();
		// Without the file, import fails and leaves the table as it was.
		assertEquals("匯入錯誤:無備份之節日資料, 或外部記憶有問題", menu(a, 1));
		assertEquals(3, count(a));
	}
}
