package com.taltanor.chinesecalendar;

import java.util.Comparator;

// SKELETON: to be filled.
class AlarmTimeComparator implements Comparator<HolidyRecord> {
	@Override
	public int compare(HolidyRecord a, HolidyRecord b) {
		return 0;
	}
}
