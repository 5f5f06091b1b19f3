/*
 * Plain holder for a holiday's month, time in milliseconds, title, flag and type.
 */
package com.taltanor.chinesecalendar;

public class HolidyRecord {
	int month;
	long timeMillis;
	String title;
	int flag;
	int type;

}
