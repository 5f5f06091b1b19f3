/*
 * Unit tests for LunarCalendar: solar and lunar conversion both ways, solar terms and the
 * term-based cyclical month, almanac activity lists, day and hour readings, and lookup of saved
 * holidays. They run under Robolectric because the calendar takes a Context. The assert helpers
 * join a whole date into one string, so a failure shows every field at once.
 */
package com.taltanor.chinesecalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {

	private LunarCalendar at(int y, int m, int d) {
		return new LunarCalendar(RuntimeEnvironment.getApplication(), y, m, d);
	}

	private void assertLunar(LunarCalendar lc, int y, int m, int d, boolean leap) {
		assertEquals(y + "/" + m + "/" + d + "/" + leap,
				lc.getLunarYear() + "/" + lc.getLunarMonth() + "/" + lc.getLunarDay() + "/" + lc.isLeapMonth());
	}

	private void assertSolar(LunarCalendar lc, int y, int m, int d) {
		assertEquals(y + "/" + m + "/" + d, lc.getSolarYear() + "/" + lc.getSolarMonth() + "/" + lc.getSolarDay());
	}

	@Test
	public void convertsBothWaysAcrossLeapMonthAndYearEnd() {
		LunarCalendar lc = at(2024, 2, 10);
		assertLunar(lc, 2024, 1, 1, false);
		// Lunar New Year 2024 gives the 甲辰 year, the dragon, and 春節 as its festival.
		assertEquals("甲辰", lc.getCyclicalYear());
		assertEquals("龍", lc.getLunarYearName());
		assertEquals("春節", lc.getFestivalName());

		// 2025-01-28 is the last day of the 29-day twelfth month of 2024.
		lc.setSolarDate(2025, 1, 28);
		assertLunar(lc, 2024, 12, 29, false);
		// The suffix index is 1 for a 29-day month and 0 for a 30-day month, as the 2023 twelfth
		// month below shows.
		assertEquals(1, lc.getMonthSuffixIndex());
		assertEquals("除夕", lc.getFestivalName());
		lc.setSolarDate(2024, 2, 9);
		assertLunar(lc, 2023, 12, 30, false);
		assertEquals(0, lc.getMonthSuffixIndex());
		assertEquals("癸卯", lc.getCyclicalYear());
		// 除夕 follows the last day of the month, whether that is day 29 or day 30.
		assertEquals("除夕", lc.getFestivalName());

		lc.setSolarDate(2023, 3, 22);
		assertLunar(lc, 2023, 2, 1, true);
		// The leap flag picks which of the two second months is meant: false gives 20 Feb, true
		// gives 22 Mar.
		lc.setLunarDate(2023, 2, 1, false);
		assertSolar(lc, 2023, 2, 20);
		lc.setLunarDate(2023, 2, 1, true);
		assertSolar(lc, 2023, 3, 22);
		lc.setLunarDate(2024, 1, 1, false);
		// Converting back gives the same solar date.
		assertSolar(lc, 2024, 2, 10);
	}

	@Test
	public void setLunarDatePastMonthEndGivesLastDay() {
		LunarCalendar lc = at(2024, 1, 1);
		// The leap second month of 2023 has 29 days.
		lc.setLunarDate(2023, 2, 30, true);
		// Day 30 of a 29-day month is clamped to day 29.
		assertSolar(lc, 2023, 4, 19);
		assertLunar(lc, 2023, 2, 29, true);
		// As dateChanged moves a lunar holiday on to the next lunar year.
		lc.setSolarDate(2024, 2, 9);
		// From lunar 2023/12/30, the next year's twelfth month has 29 days, so the result clamps
		// to 12/29, which is 28 Jan 2025.
		lc.setLunarDate(lc.getLunarYear() + 1, lc.getLunarMonth(), lc.getLunarDay(), false);
		assertSolar(lc, 2025, 1, 28);
	}

	@Test
	public void solarTermsAndTermMonth() {
		LunarCalendar lc = at(2024, 2, 4);
		assertEquals("立春", lc.getSolarTerms()[0]);
		assertEquals("立春", lc.getFestivalName());
		// 立春 starts the 丙寅 month. The day before it still falls in 乙丑, with no term and no
		// festival.
		assertEquals("丙寅", lc.getCyclicalMonth());
		assertEquals("戊戌", lc.getCyclicalDay());
		lc.setSolarDate(2024, 2, 3);
		assertEquals("", lc.getSolarTerms()[0]);
		assertEquals("", lc.getFestivalName());
		assertEquals("乙丑", lc.getCyclicalMonth());
		lc.setSolarDate(2024, 1, 6);
		assertEquals("小寒", lc.getSolarTerms()[0]);
		lc.setSolarDate(2023, 12, 22);
		assertEquals("冬至", lc.getSolarTerms()[0]);
		lc.setSolarDate(2024, 6, 10);
		assertEquals("端午節", lc.getFestivalName());
	}

	@Test
	public void almanacPairFollowsTermMonthAndCycleDay() {
		// 癸酉, 破 day of the 卯 month: month 2's row 9.
		LunarCalendar lc = at(2024, 3, 10);
		assertEquals("祭祀、求嗣、塑繪", lc.getActivities(LunarCalendar.SUITABLE));
		assertTrue(lc.getActivities(LunarCalendar.UNSUITABLE).startsWith("剃頭、掃舍、開池、"));
		// Items 2 and 48 are checked against the row's suitable list.
		assertTrue(lc.isSuitableFor(2));
		assertFalse(lc.isSuitableFor(48));
		String unsuitable = lc.getActivities(LunarCalendar.UNSUITABLE);
		// 乙亥, also a 破 day, of the 巳 month has the same pair.
		lc.setSolarDate(2024, 5, 11);
		assertEquals("祭祀、求嗣、塑繪", lc.getActivities(LunarCalendar.SUITABLE));
		// The unsuitable list matches too, so the two days share one row of the table.
		assertEquals(unsuitable, lc.getActivities(LunarCalendar.UNSUITABLE));
		// The 癸酉 day of the 辰 month is another row.
		lc.setSolarDate(2024, 5, 9);
		assertFalse(lc.getActivities(LunarCalendar.SUITABLE).equals("祭祀、求嗣、塑繪"));
	}

	@Test
	public void loneMinusOneRowMeansNothingSuitable() {
		// 丁丑 of the 卯 month: month 2's row 13.
		LunarCalendar lc = at(2024, 3, 14);
		assertEquals("諸事不宜", lc.getActivities(LunarCalendar.UNSUITABLE));
		assertEquals("", lc.getActivities(LunarCalendar.SUITABLE));
		// A day marked 諸事不宜 makes no item suitable.
		for (int i = 0; i < LunarCalendar.THING_NAMES.length; i++)
			assertFalse(lc.isSuitableFor(i));
	}

	@Test
	public void dayOfficerStarHoursAndGods() {
		LunarCalendar lc = at(2024, 2, 10);
		assertEquals("金匱 黃道吉日", lc.getDayStar());
		assertEquals("滿 沖狗(戊戌)煞南", lc.getDayDescription());
		assertEquals("占門棲", lc.getFetusStatus());
		assertEquals("東北", lc.getJoyGod());
		assertEquals("東北", lc.getWealthGod());
		// Twelve readings, one per two-hour period from 子 to 亥.
		assertArrayEquals(new String[] { "凶", "凶", "吉", "凶", "吉", "吉", "凶", "凶", "吉", "吉", "凶", "吉" },
				lc.getHourLuck());

		lc.setSolarDate(2025, 1, 28);
		assertEquals("勾陳 黑道凶日", lc.getDayStar());
		assertEquals("成 沖兔(辛卯)煞東", lc.getDayDescription());
		assertEquals("沖兔(辛卯)煞東", lc.getFightText());
		assertEquals("占倉庫門", lc.getFetusStatus());
		assertEquals("正南", lc.getJoyGod());
		assertEquals("西南", lc.getWealthGod());
		assertEquals("庚子", lc.getHourNames()[0]);
		assertEquals("辛亥", lc.getHourNames()[11]);

		// 甲子 day: 午 is a 黃道 hour but clashes with the day, 申 holds 青龍.
		lc.setSolarDate(2024, 4, 30);
		assertEquals("吉", lc.getHourLuck()[6]);
		// isLuckyHour is false for 午 although its reading is 吉, because 午 clashes with the 子 day.
		assertFalse(lc.isLuckyHour(6));
		assertTrue(lc.isLuckyHour(8));
		assertFalse(lc.isLuckyHour(7));
		assertEquals("沖馬(戊午)煞南", lc.getFightText());
		assertEquals("甲子", lc.getHourNames()[0]);
	}

	@Test
	public void savedHolidaysOfSolarAndLunarDate() {
		HolidyDatabase db = new HolidyDatabase(RuntimeEnvironment.getApplication());
		// open() returns true once the database is ready.
		assertTrue(db.open());
		db.insertHoliday("02/10", 0, "國定", 1, 0, 0, "08:00");
		db.insertHoliday("02/10", 0, "記事", 0, 0, 0, "08:00");
		db.insertHoliday("01/15", 1, "燈會", 1, 0, 0, "08:00");
		db.insertHoliday("02/24", 1, "二月廿四", 1, 0, 0, "08:00");

		LunarCalendar lc = at(2024, 2, 10);
		// Before setHolidayDatabase the calendar has no saved names, even though rows exist.
		assertEquals("", lc.getHolidayName());
		lc.setHolidayDatabase(db);
		assertEquals("國定", lc.getHolidayName());
		assertTrue(lc.isHoliday());
		// The holiday row supplies the main name and isHoliday. The other row for the same date
		// comes back from getHolidayNames.
		assertArrayEquals(new String[] { "記事" }, lc.getHolidayNames());

		// Lunar 01/15; the lunar row 02/24 must not match the solar 02/24.
		lc.setSolarDate(2024, 2, 24);
		assertEquals("燈會", lc.getHolidayName());
		// With no other name, getHolidayNames returns one empty string and not an empty array.
		assertArrayEquals(new String[] { "" }, lc.getHolidayNames());
		assertEquals("元宵節", lc.getFestivalName());

		lc.setSolarDate(2024, 2, 11);
		assertEquals("", lc.getHolidayName());
		assertFalse(lc.isHoliday());
		assertArrayEquals(new String[] { "" }, lc.getHolidayNames());
		db.close();
	}
}
