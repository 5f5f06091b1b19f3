package com.taltanor.chinesecalendar;

import android.content.Context;

// SKELETON: to be filled.
public class LunarCalendar {
	public static final int SUITABLE = 0;
	public static final int UNSUITABLE = 1;
	public static final String[] LUNAR_MONTH_NAMES = new String[13];
	public static final String[] LUNAR_DAY_NAMES = new String[31];
	public static final String[] BRANCH_NAMES = new String[12];
	public static final String[] hourNames = new String[12];
	public static final String[] monthSuffixes = { "大", "小" };
	public static final String[] THING_NAMES = new String[63];

	public LunarCalendar(Context context) { }
	public LunarCalendar(Context context, int year, int month, int day) { }
	public void setSolarDate(int year, int month, int day) { }
	public void setLunarDate(int year, int month, int day, boolean leap) { }
	public int getSolarYear() { return 0; }
	public int getSolarMonth() { return 0; }
	public int getSolarDay() { return 0; }
	public int getLunarYear() { return 0; }
	public int getLunarMonth() { return 0; }
	public int getLunarDay() { return 0; }
	public boolean isLeapMonth() { return false; }
	public int getMonthSuffixIndex() { return 0; }
	public String[] getHourNames() { return new String[12]; }
	public String getCyclicalYear() { return ""; }
	public String getCyclicalMonth() { return ""; }
	public String getCyclicalDay() { return ""; }
	public String getLunarYearName() { return ""; }
	public String getActivities(int kind) { return ""; }
	public boolean isSuitableFor(int item) { return false; }
	public String getDayStar() { return ""; }
	public String[] getHourLuck() { return new String[12]; }
	public boolean isLuckyHour(int i) { return false; }
	public String getDayDescription() { return ""; }
	public String getFightText() { return ""; }
	public String getJoyGod() { return ""; }
	public String getWealthGod() { return ""; }
	public String getFetusStatus() { return ""; }
	public String[] getSolarTerms() { return new String[] { "" }; }
	public void setHolidayDatabase(HolidyDatabase db) { }
	public String getHolidayName() { return ""; }
	public boolean isHoliday() { return false; }
	public String[] getHolidayNames() { return new String[] { "" }; }
	public String getFestivalName() { return ""; }
}
