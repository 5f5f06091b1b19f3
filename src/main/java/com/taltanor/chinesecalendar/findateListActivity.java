/*
 * Lists the days in a solar date range, taken from the launching intent, that LunarCalendar
 * reports as suitable for the chosen item. onCreate reads the extras, fills dateList by walking
 * the range one day at a time, binds the list to a plain adapter and adds an ad banner. Tapping an
 * entry records its index and opens a dialog with that day's lunar date, cyclical names,
 * description and lucky hours. Its two buttons get listeners that hold this activity.
 */
package com.taltanor.chinesecalendar;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Calendar;

public class findateListActivity extends ListActivity implements OnItemClickListener {

	ArrayList dateList = new ArrayList();
	int selectedIndex = 0;

	/**
	 * Pads to two digits: 7 gives "07" and 12 stays "12". The fixed width lets showDateDialog take
	 * the date as the first ten characters of an entry.
	 */
	private static String padTwoDigits(int value) {
		return value >= 10 ? String.valueOf(value) : "0"
				+ String.valueOf(value);
	}

	private void showAdBanner() {
		AdView adView = new AdView(
				this);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainlayout);
		mainLayout.addView(adView);

		// Set the ad unit ID and the ad size for the ad view.
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);

		// Initiate a generic request.
		adView.loadAd(new AdRequest.Builder().build());
	}

	private void fillDateList() {
		Calendar c1, c2;
		// The fromdate and todate extras are year/month/day strings with a 1-based month. It is
		// turned into Calendar's 0-based month when set.
		String[] dates = getIntent().getStringExtra("fromdate").split("/");
		int fyear, fmonth, fdate;
		fyear = Integer.parseInt(dates[0]);
		fmonth = Integer.parseInt(dates[1]);
		fdate = Integer.parseInt(dates[2]);
		dates = getIntent().getStringExtra("todate").split("/");
		int tyear, tmonth, tdate;
		tyear = Integer.parseInt(dates[0]);
		tmonth = Integer.parseInt(dates[1]);
		tdate = Integer.parseInt(dates[2]);
		int finditem = getIntent().getIntExtra("finditem", 0);
		c1 = Calendar.getInstance();
		c1.set(fyear, fmonth - 1, fdate);
		c2 = Calendar.getInstance();
		c2.set(tyear, tmonth - 1, tdate);
		// compareTo < 1 means c1 is at or before c2, so the end day is included. c1's time of day
		// was taken first, so it is not later than c2's. An end before the start gives an empty
		// list.
		while (c1.compareTo(c2) < 1) {
			int year = c1.get(Calendar.YEAR);
			int month = c1.get(Calendar.MONTH);
			int date = c1.get(Calendar.DATE);
			int dayOfWeek = c1.get(Calendar.DAY_OF_WEEK);
			// A fresh LunarCalendar is built for every day in the range.
			LunarCalendar lunar = new LunarCalendar(this);
			lunar.setSolarDate(year, month + 1, date);
			if (lunar.isSuitableFor(finditem)) {
				String monthStr = findateListActivity.padTwoDigits(month + 1);
				String dayStr = findateListActivity.padTwoDigits(date);
				// DAY_OF_WEEK runs from 1 to 7, so subtracting one indexes weekNames from 0.
				String dayName = chineseCalendar.weekNames[dayOfWeek - 1];
				// Each entry has the form yyyy/MM/dd(weekday).
				dateList.add(year + "/" + monthStr + "/" + dayStr + "("
						+ dayName + ")");
			}
			// add rolls over month and year ends, so the walk crosses them correctly.
			c1.add(Calendar.DATE, 1);
		}
	}

	final void showDateDialog(int which) {
		String dateStr = (String) dateList.get(which);
		int finditem = getIntent().getIntExtra("finditem", 0);
		// The first ten characters are the padded year/month/day part, before the weekday suffix.
		// This month is already 1-based, so it goes straight to setSolarDate.
		String[] dates = dateStr.substring(0, 10).split("/");
		int year = Integer.parseInt(dates[0]);
		int month = Integer.parseInt(dates[1]);
		int date = Integer.parseInt(dates[2]);
		LunarCalendar lunar = new LunarCalendar(this);
		lunar.setSolarDate(year, month, date);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(dateStr + " " + LunarCalendar.THING_NAMES[finditem]);
		String msg = "";
		msg = msg + "農曆: " + lunar.getLunarYear() + " 年 " + (lunar.isLeapMonth() ? "閏" : "") + lunar.getLunarMonth() + " 月 "
				+ lunar.getLunarDay() + " 日\n";
		msg = msg + "　　  " + lunar.getCyclicalYear() + " 年 " + lunar.getCyclicalMonth() + " 月 " + lunar.getCyclicalDay() + " 日\n";
		msg = msg + lunar.getDayDescription() + "\n";
		msg = msg + "吉時: ";
		// Twelve two-hour slots, each indexing hourNames. Only lucky ones are appended.
		for (int i = 0; i < 12; i++) {
			if (lunar.isLuckyHour(i)) {
				msg = msg + LunarCalendar.hourNames[i] + " ";
			}
		}
		builder.setMessage(msg);
		builder.setPositiveButton("往前", new PrevDateClickListener(this));
		builder.setNegativeButton("往後", new NextDateClickListener(this));
		AlertDialog dialog = builder.show();
		// The positive button is disabled on the first entry and the negative one on the last.
		// With a single entry, both are disabled.
		if (which == 0) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		} else {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
		}
		if (which == dateList.size() - 1) {
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
		} else {
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylistviewlayout);
		Bundle bundle = getIntent().getExtras();
		// Without extras the activity finishes at once. The return keeps fillDateList from parsing
		// strings that are absent.
		if (bundle == null) {
			finish();
			return;
		}
		int finditem = getIntent().getIntExtra("finditem", 0);
		setTitle("擇日：" + LunarCalendar.THING_NAMES[finditem]);
		fillDateList();
		getListView().setAdapter(
				new ArrayAdapter(this, android.R.layout.simple_list_item_1,
						dateList));
		getListView().setOnItemClickListener(this);
		showAdBanner();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The tapped position is kept in a package-visible field before the dialog opens.
		selectedIndex = position;
		showDateDialog(position);
	}
}
