/*
 * Lets the user pick a thing from LunarCalendar.THING_NAMES and a date range, then finds the days
 * suited to it. The two date fields are read-only text set through date-picker dialogs. The search
 * button checks the range and walks each day through findMatchingDates, then either shows a
 * no-result dialog or opens dayViewActivity with the matches and the chosen index, closing this
 * screen.
 */
package com.taltanor.chinesecalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class findThingActivity extends Activity implements View.OnClickListener {

	/**
	 * This is the index into THING_NAMES for the thing being searched, and it starts at the first
	 * entry.
	 */
	int spinnerIndex = 0;
	EditText fromDate;
	EditText toDate;
	int selectedField; // 0: fromDate, 1: toDate.

	private DatePickerDialog.OnDateSetListener dateSetListener = new DateSetListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findthing);

		LinearLayout l = (LinearLayout) this.findViewById(R.id.thinglayout);
		ViewGroup.LayoutParams p = l.getLayoutParams();

		// The panel gets the display width in portrait and the display height in landscape.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			p.width = getWindowManager().getDefaultDisplay().getWidth();
		else
			p.width = getWindowManager().getDefaultDisplay().getHeight();
		
		l.setLayoutParams(p);

		Spinner spin = (Spinner) this.findViewById(R.id.spinner1);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				findThingActivity.this, android.R.layout.simple_spinner_item,
				LunarCalendar.THING_NAMES);

		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);
		spin.setOnItemSelectedListener(new SpinnerListener(this));

		Button fromDateBtn = (Button) this.findViewById(R.id.fromdatebtn);
		fromDateBtn.setOnClickListener(this);

		Button toDateBtn = (Button) this.findViewById(R.id.todatebtn);
		toDateBtn.setOnClickListener(this);

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		this.fromDate = (EditText) findViewById(R.id.fromdate);
		this.fromDate.setInputType(InputType.TYPE_NULL);
		this.fromDate.setCursorVisible(false);
		// The fields hold a four-digit year with a zero-padded month and day, which lets onClick
		// compare dates as strings, and the range starts as today through one month later.
		this.fromDate.setText(String.format("%4d/%02d/%02d", year, month + 1,
				day));
		
		// Calendar.add clamps the day when the next month is shorter, e.g. 31 January becomes the
		// last day of February.
		c.add(Calendar.MONTH, 1);
		
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		this.toDate = (EditText) findViewById(R.id.todate);
		this.toDate.setInputType(InputType.TYPE_NULL);
		this.toDate.setCursorVisible(false);
		this.toDate.setText(String.format("%4d/%02d/%02d", year, month + 1,
				day));

		Button findate = (Button) this.findViewById(R.id.findate);
		findate.setOnClickListener(this);

		Button cancelbtn = (Button) this.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(this);

	}

	/**
	 * 5 gives "05" and 12 stays "12", keeping the result dates in a fixed-width format.
	 */
	static String padTwo(int i) {
		return (i >= 10 ? String.valueOf(i) : "0" + String.valueOf(i));
	}

	/**
	 * Returns "year/MM/dd/weekday" strings for each day from fromdate through todate that
	 * LunarCalendar reports suitable for findField, with weekday set to DAY_OF_WEEK minus one, so
	 * Sunday is 0 and Saturday is 6.
	 */
	private ArrayList findMatchingDates(String fromdate, String todate,
			int findField) {
		ArrayList result = new ArrayList();
		
		String[] items = fromdate.split("/");
		
		int fromYear = Integer.parseInt(items[0]);
		int fromMonth = Integer.parseInt(items[1]);
		int fromDay = Integer.parseInt(items[2]);
		
		items = todate.split("/");

		int toYear = Integer.parseInt(items[0]);
		int toMonth = Integer.parseInt(items[1]);
		int toDay = Integer.parseInt(items[2]);

		Calendar from_c = Calendar.getInstance(), to_c = Calendar.getInstance();

		from_c.set(fromYear, fromMonth - 1, fromDay);
		to_c.set(toYear, toMonth - 1, toDay);

		// compareTo below 1 means the day is not after the end, so the last day is checked too,
		// and each pass adds one day so that Calendar rolls over months and years.
		while (from_c.compareTo(to_c) < 1) {

			int year = from_c.get(Calendar.YEAR);
			int month = from_c.get(Calendar.MONTH);
			int day = from_c.get(Calendar.DAY_OF_MONTH);
			int week = from_c.get(Calendar.DAY_OF_WEEK);

			LunarCalendar lunar_c = new LunarCalendar(this);
			lunar_c.setSolarDate(year, month + 1, day);

			if (lunar_c.isSuitableFor(findField)) {
				result.add(year + "/" + padTwo(month + 1) + "/" + padTwo(day)
						+ "/" + (week - 1));
			}

			from_c.add(Calendar.DAY_OF_MONTH, 1);
		}

		return result;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.cancelbtn) {
			this.finish();
			return;
		}

		if (v.getId() == R.id.findate) {

			String sfromDate = this.fromDate.getText().toString();
			String stoDate = this.toDate.getText().toString();

			// Empty text or an end before the start shows an error toast, and plain string
			// comparison works because both fields have the same zero-padded layout.
			if (sfromDate.equals("") || stoDate.equals("")
					|| stoDate.compareTo(sfromDate) < 0) {
				Toast.makeText(this, "起訖日期有誤!!!", Toast.LENGTH_LONG).show();
				return;
			}

			ArrayList dates = this.findMatchingDates(sfromDate, stoDate,
					this.spinnerIndex);

			// When no day matches, a dialog titled with the chosen thing is shown and the user
			// stays on this screen.
			if (dates.size() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(LunarCalendar.THING_NAMES[this.spinnerIndex]);
				builder.setMessage("您所選的日期區間，\n找不到適宜的日子!\n請重新選擇。");
				builder.setNeutralButton("確定", null);
				AlertDialog dialog = builder.create();
				dialog.show();
				return;
			}

			// This screen finishes before the day view starts, so going back does not return to
			// the search form.
			finish();
			Intent intent = new Intent(findThingActivity.this,
					dayViewActivity.class);
			// The date list is wrapped as element 0 of an outer list, which dayViewActivity
			// unwraps.
			ArrayList lists = new ArrayList();
			lists.add(dates);
			intent.putExtra("finditem", this.spinnerIndex);
			intent.putParcelableArrayListExtra("list", lists);
			startActivity(intent);
			return;
		}

		String date = "";

		// Any other click comes from one of the two date buttons: selectedField records which
		// field the picker is for, and the field's current text sets the dialog's starting date.
		if (v.getId() == R.id.fromdatebtn) {
			selectedField = 0;
			date = this.fromDate.getText().toString();
		} else if (v.getId() == R.id.todatebtn) {
			selectedField = 1;
			date = this.toDate.getText().toString();
		}

		String[] items = date.split("/");

		int year = Integer.parseInt(items[0]);
		int month = Integer.parseInt(items[1]);
		int day = Integer.parseInt(items[2]);

		// DatePickerDialog takes a 0-based month, hence month - 1.
		DatePickerDialog d = new DatePickerDialog(this, dateSetListener, year,
				month - 1, day);
		d.show();
	}
}
