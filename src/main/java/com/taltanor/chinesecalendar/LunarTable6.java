package com.taltanor.chinesecalendar;

/**
 * Almanac table of solar-term month 6: month 2's rows moved along the sixty-day cycle, so each
 * day keeps its officer.
 */
public class LunarTable6 {
	public static byte[][][] table = LunarTable2.forMonth(6);
}
