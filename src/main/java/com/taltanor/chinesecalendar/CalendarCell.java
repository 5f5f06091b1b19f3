package com.taltanor.chinesecalendar;

// SKELETON: to be filled.
public class CalendarCell {
	public int getDayOfWeek() { return 0; }
	public boolean isHoliday() { return false; }
	public String getSolarDayText() { return ""; }
	public boolean hasEvent() { return false; }
	public int getLunarDayColor() { return 0; }
	public String getLunarDayText() { return ""; }
	public int getDay() { return 0; }
}
