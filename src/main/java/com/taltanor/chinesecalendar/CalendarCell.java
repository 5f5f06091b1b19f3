package com.taltanor.chinesecalendar;

/**
 * One cell of the month grid. A blank cell before the 1st has day 0 and empty texts.
 */
public class CalendarCell {

	private int day;
	private int dayOfWeek;
	private String solarDayText;
	private String lunarDayText;
	private int lunarDayColor;
	private boolean holiday;
	private boolean event;

	/**
	 * dayOfWeek uses Calendar numbering, 1 = Sunday to 7 = Saturday.
	 */
	public CalendarCell(int day, int dayOfWeek, String solarDayText, String lunarDayText,
			int lunarDayColor, boolean holiday, boolean event) {
		this.day = day;
		this.dayOfWeek = dayOfWeek;
		this.solarDayText = solarDayText;
		this.lunarDayText = lunarDayText;
		this.lunarDayColor = lunarDayColor;
		this.holiday = holiday;
		this.event = event;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public boolean isHoliday() {
		return holiday;
	}

	public String getSolarDayText() {
		return solarDayText;
	}

	public boolean hasEvent() {
		return event;
	}

	public int getLunarDayColor() {
		return lunarDayColor;
	}

	public String getLunarDayText() {
		return lunarDayText;
	}

	public int getDay() {
		return day;
	}
}
