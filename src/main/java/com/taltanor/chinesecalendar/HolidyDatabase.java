/*
 * Wraps the holidy_table SQLite table that HolidyDbHelper creates. open() must succeed first,
 * because every query, insert and delete goes through the db field, which stays null until then.
 * Queries return cursors over the eight listed columns for the list adapter and the edit code.
 */
package com.taltanor.chinesecalendar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class HolidyDatabase {
	/**
	 * The order matches the table HolidyDbHelper creates, with _id first, which CursorAdapter
	 * requires.
	 */
	private String[] columns = {
			"_id",
			"date",
			"type",
			"name",
			"isholidy",
			"notify",
			"notifyflag",
			"notify_time"
	};
	
	private Context context = null;

	private HolidyDbHelper helper = null;
	private SQLiteDatabase db = null;
	
	public HolidyDatabase(Context context) {
		this.context = context;
		this.helper = new HolidyDbHelper(this.context);
	}
	
	/**
	 * Rows come back sorted by the date text, and the zero-padded "MM/dd" form written on save
	 * keeps that text order equal to calendar order.
	 */
	public Cursor queryByType(int holidyType) {
		String whereClause = "type = " + holidyType;
		return this.db.query("holidy_table", columns,whereClause,null,null,null,"date");
	}

	public Cursor queryByDate(String dateStr,int holidyType) {
		String whereClause = "date = ? and type=" + holidyType;
		return this.db.query("holidy_table", columns,whereClause,new String[] { dateStr },null,null,null);	
	}
	
	/**
	 * Returns false instead of throwing when the database can't be opened, and leaves db null.
	 */
	public boolean open() {
		try {
			this.db = this.helper.getWritableDatabase();
		} catch (Exception e) {
			this.db = null;
			return false;
		}

		return true;
	}
	
	/**
	 * Values bind in column order after a null _id, so SQLite picks the next id. Any SQL error is
	 * caught and reported as false.
	 */
	public boolean insertHoliday(String date,int holidyType,String holidyName,int isHolidy,int notify,int notifyFlag,String notifyTime) {
		try {
			String sql = "insert into holidy_table values(null,?,?,?,?,?,?,?)";
			this.db.execSQL(sql, new Object[] {
					date,
					holidyType,
					holidyName,
					isHolidy,
					notify,
					notifyFlag,
					notifyTime
			});
			
		} catch (Exception e) {
			return false;
		}
		
		return true;		
	}
	
	public int deleteById(int rowId) {
		return this.db.delete("holidy_table", "_id="+rowId, null);
	}
	
	public void close() {
		this.helper.close();
	}

	public Cursor queryAll() {
		return this.db.query("holidy_table", columns,null,null,null,null,null);	
	}

	public int deleteAll() {
		// A where clause of "1" matches every row, so the count returned is the number of rows
		// removed.
		return this.db.delete("holidy_table", "1", null);
	}
}
