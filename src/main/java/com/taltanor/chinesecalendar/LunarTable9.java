package com.taltanor.chinesecalendar;

/**
 * Almanac table of solar-term month 9: month 2's rows moved along the sixty-day cycle, so each
 * day keeps its officer.
 */
public class LunarTable9 {
	public static byte[][][] table = LunarTable2.forMonth(9);
}
