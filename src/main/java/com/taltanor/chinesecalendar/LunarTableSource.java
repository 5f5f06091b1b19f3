package com.taltanor.chinesecalendar;

/**
 * Hands LunarCalendar one solar-term month's almanac table: sixty rows, one for each day of the
 * sixty-day cycle, each a pair of suitable and unsuitable item lists.
 */
interface LunarTableSource {
	byte[][][] getTable();
}
