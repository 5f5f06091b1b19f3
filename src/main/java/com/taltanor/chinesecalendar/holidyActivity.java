/*
 * Edits the holidays of one type, solar (0) or lunar (1), stored in HolidyDatabase. It lists rows
 * of the current type, opens an editor dialog for a tapped row, switches type on a horizontal
 * fling, and exports or imports every holiday as a pipe-separated file in external storage. The
 * cursor from queryByType backs both the adapter and the editor. It is replaced together with the
 * adapter when the type changes, and closed in onDestroy. Export and import run on threads started
 * from the options menu behind one shared progress dialog, with a handler bound to this activity.
 */
package com.taltanor.chinesecalendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class holidyActivity extends ListActivity implements
		GestureDetector.OnGestureListener, View.OnTouchListener, AdapterView.OnItemClickListener {

	HolidyDatabase holidayDb = null;
	Cursor cursor = null;
	HolidyListAdapter adapter = null;
	/**
	 * 0 means solar and 1 means lunar. It is read from the intent, flipped by onFling, and picks
	 * the query, the titles and the day range.
	 */
	int holidayType = 0;
	private GestureDetector gestureDetector = null;
	ProgressDialog progressDialog = null;
	/**
	 * Created with the activity and passed to the export and import threads.
	 */
	private Handler handler = new ResultMessageHandler(this);

	/**
	 * Shows a toast and then finishes, because the screen has no usable database.
	 */
	private void showOpenDbError() {
		Toast.makeText(this, "開啟資料庫錯誤或沒有空間可供建立資料庫",
				Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Builds and shows the editor for listPosition. Positions before the adapter's last are
	 * existing rows loaded from the cursor. The last position gets the new-holiday title and keeps
	 * the default inputs. The OK listener receives every input view, the position and the dialog.
	 */
	private void showHolidayEditor(final int listPosition) {
		String title;
		int titleColor;
		final Dialog dialog = new Dialog(this);
		int screenWidth;
		final NumberPicker monthPicker, dayPicker, notifyHour, notifyMinute;
		final EditText holidyName, notifyDays;
		final CheckBox isHolidy, isNotify;
		final RadioButton isCurrent, isPrevious;

		// Android requires requestFeature before setContentView, so this order cannot change.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.holidydatepicker);
		LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.addingHolidy);
		// Stretches the dialog content to the full display width.
		ll.getLayoutParams().width = getWindowManager().getDefaultDisplay()
				.getWidth();
		// Lunar uses a semi-transparent orange title background, solar a semi-transparent grey.
		if (holidayType == 1) {
			title = "農曆";
			titleColor = 0xa0cc6600;
		} else {
			title = "國曆";
			titleColor = 0xa0bebebe;
		}
		// With n items, positions 0 to n-2 are existing holidays and n-1 is the add row. For
		// example, with 4 items position 3 gets the add title.
		if (listPosition < adapter.getCount() - 1) {
			title = "修改" + title + "節日";
		} else {
			title = "新增" + title + "節日";
		}
		TextView tv = (TextView) dialog.findViewById(R.id.holidytitle);
		tv.setText(title);
		tv.setBackgroundColor(titleColor);
		dialog.setCancelable(true);
		monthPicker = (NumberPicker) dialog
				.findViewById(R.id.monthpicker);
		dayPicker = (NumberPicker) dialog
				.findViewById(R.id.daypicker);
		holidyName = (EditText) dialog.findViewById(R.id.holidyname);
		isHolidy = (CheckBox) dialog.findViewById(R.id.isholidy);
		isNotify = (CheckBox) dialog.findViewById(R.id.isnotify);
		isCurrent = (RadioButton) dialog.findViewById(R.id.notifycurrent);
		isPrevious = (RadioButton) dialog.findViewById(R.id.notifyprev);
		notifyDays = (EditText) dialog.findViewById(R.id.notifyprevdays);
		notifyHour = (NumberPicker) dialog.findViewById(R.id.notifyhour);
		notifyMinute = (NumberPicker) dialog
				.findViewById(R.id.notifyminute);
		isHolidy.setChecked(false);
		isNotify.setChecked(false);
		isCurrent.setChecked(true);
		isPrevious.setChecked(false);
		// Each radio's listener is handed the opposite radio. The loading code below still sets
		// both radios explicitly.
		isCurrent.setOnCheckedChangeListener(new RadioUncheckListener1(this,
				isPrevious));
		isPrevious.setOnCheckedChangeListener(new RadioUncheckListener2(this,
				isCurrent));
		monthPicker.setRange(1, 12);
		// Solar days go up to 31. Lunar days go up to 30, since a lunar month has at most 30 days.
		if (holidayType == 0) {
			dayPicker.setRange(1, 31);
		} else {
			dayPicker.setRange(1, 30);
		}
		notifyHour.setRange(0, 23);
		// The hour defaults to 8 for new entries. The minute picker's current value is not set
		// here.
		notifyHour.setCurrent(8);
		notifyMinute.setRange(0, 59);
		if (listPosition < adapter.getCount() - 1) {
			String date, name;
			int isholidy, notify, prevDays;
			String notifyTime;
			int hour, min;
			hour = min = 0;
			// If the move fails, the dialog still opens with the defaults.
			boolean success = cursor.moveToPosition(listPosition);
			if (success) {
				date = cursor.getString(cursor.getColumnIndex("date"));
				// The date column is month/day. Split gives the month at index 0 and the day at
				// index 1.
				String[] dt = date.split("/");
				int month, day;
				month = Integer.parseInt(dt[0]);
				day = Integer.parseInt(dt[1]);
				name = cursor.getString(cursor.getColumnIndex("name"));
				isholidy = cursor.getInt(cursor.getColumnIndex("isholidy"));
				notify = cursor.getInt(cursor.getColumnIndex("notify"));
				prevDays = cursor.getInt(cursor.getColumnIndex("notifyflag"));
				notifyTime = cursor.getString(cursor
						.getColumnIndex("notify_time"));
				// A null or empty notify_time leaves hour and minute at 0. Otherwise "7:30" gives
				// 7 and 30.
				if (notifyTime != null && !"".equals(notifyTime)) {
					String[] time = notifyTime.split(":");
					hour = Integer.parseInt(time[0]);
					min = Integer.parseInt(time[1]);
				}
				monthPicker.setCurrent(month);
				dayPicker.setCurrent(day);
				holidyName.setText(name);
				if (isholidy == 1)
					isHolidy.setChecked(true);
				else
					isHolidy.setChecked(false);
				if (notify == 1) {
					isNotify.setChecked(true);
				} else {
					isNotify.setChecked(false);
				}
				// notifyflag holds the days-before count. Any positive value selects the
				// previous-days radio and fills the count; 0 selects notifying on the day itself.
				if (prevDays > 0) {
					isPrevious.setChecked(true);
					notifyDays.setText("" + prevDays);
					isCurrent.setChecked(false);
				} else {
					isCurrent.setChecked(true);
					isPrevious.setChecked(false);
				}
				notifyHour.setCurrent(hour);
				notifyMinute.setCurrent(min);
			}
		}
		Button btnOK = (Button) dialog.findViewById(R.id.dialogok);
		Button btnCancel = (Button) dialog.findViewById(R.id.dialogcancel);
		btnOK.setOnClickListener(new AddHolidyClickListener(this, monthPicker,
				dayPicker, holidyName, isHolidy, listPosition, isNotify,
				notifyHour, notifyMinute, isPrevious, notifyDays, dialog));
		btnCancel.setOnClickListener(new DismissClickListener(this, dialog));
		dialog.show();
	}

	/**
	 * The neutral button has no listener; an AlertDialog button closes the dialog by default.
	 */
	final void showMessage(String title, String message) {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message).setNeutralButton("確定", null).create();
		dialog.show();
	}

	/**
	 * Writes every row from queryAll as one line of seven fields joined by |. Returns false when
	 * the storage path is null, the table has no rows, or opening or writing the file throws. A
	 * write that fails midway can leave a partial file.
	 */
	final boolean exportHolidays() {
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		String file = "/holiday.db";
		boolean success = false;
		if (sdcard != null) {
			Cursor c = holidayDb.queryAll();
			// An empty table creates no file and reports failure.
			if (c.getCount() > 0) {
				// The stream is closed however the writing ends, and the cursor after the branch.
				try (FileOutputStream out = new FileOutputStream(sdcard + file)) {
					if (c.moveToFirst()) {
						do {
							// getBytes uses the platform default charset, which is what
							// importHolidays' FileReader also reads with.
							out.write((c.getString(c.getColumnIndex("date"))
									+ "|"
									+ c.getString(c.getColumnIndex("type"))
									+ "|"
									+ c.getString(c.getColumnIndex("name"))
									+ "|"
									+ c.getString(c.getColumnIndex("isholidy"))
									+ "|"
									+ c.getInt(c.getColumnIndex("notify"))
									+ "|"
									+ c.getInt(c
											.getColumnIndex("notifyflag"))
									+ "|"
									// A null column, as in rows from an older database
									// version, is written as 0 or as an empty time.
									+ (c.isNull(c.getColumnIndex("notify_time")) ? "" : c.getString(
											c.getColumnIndex("notify_time")))
									+ "\n").getBytes());
						} while (c.moveToNext());
					}
					// Reached only after every row was written.
					success = true;
				} catch (FileNotFoundException ex) {
					success = false;
				} catch (IOException ex) {
					success = false;
				}
			} else {
				success = false;
			}
			c.close();
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * Replaces all holidays with the lines of the file exportHolidays writes. deleteAll runs
	 * before reading, so rows are replaced rather than merged. A missing file leaves the table
	 * untouched and returns false.
	 */
	final boolean importHolidays() {
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		String file = "/holiday.db";
		boolean success = false;
		if (sdcard != null) {
			File in = new File(sdcard + file);
			if (in.exists()) {
				holidayDb.deleteAll();
				try {
					BufferedReader br = new BufferedReader(new FileReader(in));
					String line = "";
					while ((line = br.readLine()) != null) {
						// The pipe is escaped because split takes a regex. Fields are read in the
						// same order exportHolidays writes them. The limit -1 keeps an empty last field.
						String[] data = line.split("\\|", -1);
						// type and isholidy are written with getString, but here they must parse
						// as ints.
						holidayDb.insertHoliday(data[0],
								Integer.parseInt(data[1]), data[2],
								Integer.parseInt(data[3]),
								Integer.parseInt(data[4]),
								Integer.parseInt(data[5]), data[6]);
					}
					br.close();
					// success is set only after the whole file is read. On an IOException it stays
					// false and the deleted rows are not restored.
					success = true;
				} catch (FileNotFoundException ex) {
				} catch (IOException ex) {
				}
			} else {
				success = false;
			}
		} else {
			success = false;
		}
		return success;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean success = true;
		// The canceled result is set before anything can fail, so an early finish reports
		// canceled.
		setResult(RESULT_CANCELED);
		Intent i = getIntent();
		holidayType = i.getIntExtra("type", 0);
		if (holidayType == 0) {
			setTitle("設定國曆節日");
		} else {
			setTitle("設定農曆節日");
		}
		progressDialog = new ProgressDialog(this);
		// Back cannot dismiss it. Both menu actions reuse this one dialog.
		progressDialog.setCancelable(false);
		holidayDb = new HolidyDatabase(this);
		try {
			success = holidayDb.open();
			if (success) {
				cursor = holidayDb.queryByType(holidayType);
				adapter = new HolidyListAdapter(this, this, cursor);
				setListAdapter(adapter);
				ListView listview = getListView();
				listview.setOnItemClickListener(this);
				// The detector uses this activity as its listener. onTouch feeds it the list's
				// touch events, which is how onFling is reached.
				gestureDetector = new GestureDetector(this);
				listview.setOnTouchListener(this);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			success = false;
		}
		if (!success) {
			showOpenDbError();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the ones onOptionsItemSelected switches on.
		menu.add(0, 0, 0, "匯出節日").setIcon(
				android.R.drawable.ic_menu_save);
		menu.add(0, 1, 0, "匯入節日").setIcon(
				android.R.drawable.ic_menu_revert);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cursor stays null when the database failed to open, hence the checks.
		if (cursor != null) {
			cursor.close();
		}
		if (holidayDb != null) {
			holidayDb.close();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * The horizontal distance from down to up decides the switch. More than 250 pixels left moves
	 * solar to lunar; more than 250 right moves lunar back. For example, x = -300 in solar mode
	 * switches to lunar, but in lunar mode it changes nothing.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean changed = false;
		float x = e2.getX() - e1.getX();
		// left gesture, fling from right to left
		if (holidayType == 0 && x < -250) {
			holidayType = 1;
			setTitle("設定農曆節日");
			changed = true;
		} else if (holidayType == 1 && x > 250) {
			holidayType = 0;
			setTitle("設定國曆節日");
			changed = true;
		} else {
			changed = false;
		}
		if (changed) {
			// The old cursor is closed as it is replaced; the last one is closed in onDestroy.
			cursor.close();
			cursor = holidayDb.queryByType(holidayType);
			adapter = new HolidyListAdapter(this, this, cursor);
			// The adapter field is replaced too, because showHolidayEditor reads its count.
			getListView().setAdapter(adapter);
		}
		// Always false, so onTouch reports the event unconsumed and the ListView keeps scrolling
		// and taking item clicks.
		return false;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		showHolidayEditor(position);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each action shows the shared progress dialog and starts a thread given this activity and
		// the handler.
		switch (item.getItemId()) {
		case 0: {
			progressDialog.setMessage("匯出節日中...");
			progressDialog.show();
			ExportThread export = new ExportThread(this, handler);
			export.start();
			return true;
		}
		case 1: {
			progressDialog.setMessage("節日匯入中...");
			progressDialog.show();
			ImportThread importThread = new ImportThread(this, handler);
			importThread.start();
			return true;
		}
		default:
			return false;
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every list touch passes through the detector. With these callbacks it mostly returns
		// false, leaving the list's own touch handling in place.
		return gestureDetector.onTouchEvent(event);
	}
}
