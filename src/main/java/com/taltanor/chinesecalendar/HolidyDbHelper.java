/*
 * Creates and versions the "Holidy" SQLite database at version 3. onCreate builds holidy_table
 * with all eight columns. onUpgrade adds the three notify columns to tables created by an older
 * version.
 */
package com.taltanor.chinesecalendar;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class HolidyDbHelper extends SQLiteOpenHelper {
	
	public HolidyDbHelper(Context context) {
		super(context, "Holidy", null, 3);//string値:資料庫名稱 , 整數值:資料庫版本號
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
    	String sql = "create table holidy_table (_id INTEGER PRIMARY KEY AUTOINCREMENT,date TEXT,type INTEGER,name TEXT,isholidy INTEGER,notify INTEGER,notifyflag INTEGER,notify_time TEXT);";	
    	//建立資料表
    	db.execSQL(sql);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("cc", "on DB Upgrade:"+oldVersion+" to "+newVersion);
		// Each ALTER runs in its own try block, so a column that already exists fails alone and
		// the remaining columns are still added.
		try {
			String SQL="ALTER TABLE holidy_table ADD COLUMN notify INTEGER";
			db.execSQL(SQL);
		}catch(Exception e) {
			e.printStackTrace();
		}
		try {
			String SQL="ALTER TABLE holidy_table ADD COLUMN notifyflag INTEGR";
			db.execSQL(SQL);
		}catch(Exception e) {
			e.printStackTrace();
		}
		try {
			String SQL="ALTER TABLE holidy_table ADD COLUMN notify_time TEXT";
			db.execSQL(SQL);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
