package com.taltanor.chinesecalendar;

import java.util.Comparator;

/**
 * Orders holiday reminders by alarm time, earliest first.
 */
class AlarmTimeComparator implements Comparator<HolidyRecord> {
	@Override
	public int compare(HolidyRecord a, HolidyRecord b) {
		if(a.timeMillis < b.timeMillis)
			return -1;
		if(a.timeMillis > b.timeMillis)
			return 1;
		return 0;
	}
}
