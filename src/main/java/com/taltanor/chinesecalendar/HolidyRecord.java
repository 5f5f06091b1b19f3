/*
 * Plain holder for a holiday reminder's row id, time in milliseconds, title, flag and type.
 */
package com.taltanor.chinesecalendar;

public class HolidyRecord {
	int id;
	long timeMillis;
	String title;
	int flag;
	int type;

}
