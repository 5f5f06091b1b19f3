package com.taltanor.chinesecalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.content.Context;
import android.database.Cursor;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.Solar;

/**
 * Lunar date, almanac and holiday names of one solar date. Date arithmetic is done by the
 * com.nlf.calendar library; every name shown comes from the traditional-character arrays here.
 */
public class LunarCalendar {
	public static final int SUITABLE = 0;
	public static final int UNSUITABLE = 1;
	public static final String[] LUNAR_MONTH_NAMES = { "", "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "臘" };
	public static final String[] LUNAR_DAY_NAMES = { "", "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十", "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十" };
	public static final String[] BRANCH_NAMES = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	public static final String[] hourNames = { "子時", "丑時", "寅時", "卯時", "辰時", "巳時", "午時", "未時", "申時", "酉時", "戌時", "亥時" };
	public static final String[] monthSuffixes = { "大", "小" };
	public static final String[] THING_NAMES = { "祭祀", "祈福", "求嗣", "開光", "出行", "移徙", "入宅", "嫁娶", "納采", "訂盟", "裁衣", "冠笄", "安床", "開市", "交易", "立券", "納財", "動土", "破土", "修造", "上樑", "豎柱", "蓋屋", "起基", "安門", "作灶", "拆卸", "修飾垣牆", "平治道塗", "開池", "掘井", "造倉", "作廁", "栽種", "牧養", "納畜", "捕捉", "畋獵", "結網", "取漁", "伐木", "經絡", "醞釀", "入學", "會親友", "求醫", "治病", "沐浴", "剃頭", "掃舍", "解除", "齋醮", "塑繪", "出火", "安香", "謝土", "除服", "成服", "入殮", "移柩", "啟攢", "安葬", "火葬" };

	static final String[] STEM_NAMES = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	static final String[] ANIMAL_NAMES = { "鼠", "牛", "虎", "兔", "龍", "蛇", "馬", "羊", "猴", "雞", "狗", "豬" };
	static final String[] OFFICER_NAMES = { "建", "除", "滿", "平", "定", "執", "破", "危", "成", "收", "開", "閉" };
	static final String[] SPIRIT_NAMES = { "青龍", "明堂", "天刑", "朱雀", "金匱", "天德", "白虎", "玉堂", "天牢", "玄武", "司命", "勾陳" };
	// Spirits 青龍 明堂 金匱 天德 玉堂 司命 are 黃道.
	static final boolean[] SPIRIT_LUCKY = { true, true, false, false, true, true, false, true, false, false, true, false };
	// In the order of the library's term table, which starts with 小寒 at its index 2.
	static final String[] SOLAR_TERM_NAMES = { "小寒", "大寒", "立春", "雨水", "驚蟄", "春分", "清明", "穀雨", "立夏", "小滿", "芒種", "夏至",
			"小暑", "大暑", "立秋", "處暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至" };
	// Indexed by day branch mod 4: 申子辰, 巳酉丑, 寅午戌, 亥卯未.
	static final String[] SHA_DIRECTIONS = { "南", "東", "北", "西" };
	static final String[] JOY_DIRECTIONS = { "東北", "西北", "西南", "正南", "東南" };
	static final String[] WEALTH_DIRECTIONS = { "東北", "西南", "正北", "正東", "正南" };
	static final String[] FETUS_STEM_PLACES = { "門", "碓磨", "廚灶", "倉庫", "房床" };
	static final String[] FETUS_BRANCH_PLACES = { "碓", "廁", "爐", "門", "棲", "床" };

	private Lunar lunar;
	private HolidyDatabase database = null;
	private final LunarTableSource[] tables;

	/**
	 * Starts on today's date.
	 */
	public LunarCalendar(Context context) {
		tables = new LunarTableSource[] { new LunarTableProvider1(this), new LunarTableProvider2(this),
				new LunarTableProvider3(this), new LunarTableProvider4(this), new LunarTableProvider5(this),
				new LunarTableProvider6(this), new LunarTableProvider7(this), new LunarTableProvider8(this),
				new LunarTableProvider9(this), new LunarTableProvider10(this), new LunarTableProvider11(this),
				new LunarTableProvider12(this) };
		Calendar today = Calendar.getInstance();
		setSolarDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
	}

	public LunarCalendar(Context context, int year, int month, int day) {
		this(context);
		setSolarDate(year, month, day);
	}

	public void setSolarDate(int year, int month, int day) {
		lunar = Solar.fromYmd(year, month, day).getLunar();
	}

	/**
	 * A day past the end of the lunar month gives that month's last day.
	 */
	public void setLunarDate(int year, int month, int day, boolean leap) {
		int m = leap ? -month : month;
		lunar = Lunar.fromYmd(year, m, Math.min(day, LunarMonth.fromYm(year, m).getDayCount()));
	}

	public int getSolarYear() {
		return lunar.getSolar().getYear();
	}

	public int getSolarMonth() {
		return lunar.getSolar().getMonth();
	}

	public int getSolarDay() {
		return lunar.getSolar().getDay();
	}

	public int getLunarYear() {
		return lunar.getYear();
	}

	public int getLunarMonth() {
		return Math.abs(lunar.getMonth());
	}

	public int getLunarDay() {
		return lunar.getDay();
	}

	public boolean isLeapMonth() {
		return lunar.getMonth() < 0;
	}

	/**
	 * 0 for a 30-day month (大), 1 for a 29-day month (小).
	 */
	public int getMonthSuffixIndex() {
		return LunarMonth.fromYm(lunar.getYear(), lunar.getMonth()).getDayCount() == 30 ? 0 : 1;
	}

	/**
	 * The stem-branch of each of the day's twelve double hours; 子時 takes stem 甲 丙 戊 庚 壬 by day stem.
	 */
	public String[] getHourNames() {
		String[] names = new String[12];
		for (int i = 0; i < 12; i++)
			names[i] = STEM_NAMES[(lunar.getDayGanIndex() % 5 * 2 + i) % 10] + BRANCH_NAMES[i];
		return names;
	}

	public String getCyclicalYear() {
		return STEM_NAMES[lunar.getYearGanIndex()] + BRANCH_NAMES[lunar.getYearZhiIndex()];
	}

	public String getCyclicalMonth() {
		return STEM_NAMES[lunar.getMonthGanIndex()] + BRANCH_NAMES[lunar.getMonthZhiIndex()];
	}

	public String getCyclicalDay() {
		return STEM_NAMES[lunar.getDayGanIndex()] + BRANCH_NAMES[lunar.getDayZhiIndex()];
	}

	public String getLunarYearName() {
		return ANIMAL_NAMES[lunar.getYearZhiIndex()];
	}

	/**
	 * The almanac pair of the day: the solar-term month's table (1 = 寅 ... 12 = 丑), the row of
	 * the day in the sixty-day cycle.
	 */
	private byte[][] getAlmanacRow() {
		int month = (lunar.getMonthZhiIndex() + 10) % 12 + 1;
		int cycle = (6 * lunar.getDayGanIndex() - 5 * lunar.getDayZhiIndex() + 60) % 60;
		return tables[month - 1].getTable()[cycle];
	}

	// A lone -1 in the unsuitable list means 諸事不宜.
	private boolean isNothingSuitable(byte[][] row) {
		return row[UNSUITABLE].length == 1 && row[UNSUITABLE][0] == -1;
	}

	public String getActivities(int kind) {
		byte[][] row = getAlmanacRow();
		if (isNothingSuitable(row))
			return kind == UNSUITABLE ? "諸事不宜" : "";
		StringBuilder text = new StringBuilder();
		for (byte item : row[kind]) {
			if (text.length() > 0)
				text.append("、");
			text.append(THING_NAMES[item]);
		}
		return text.toString();
	}

	public boolean isSuitableFor(int item) {
		byte[][] row = getAlmanacRow();
		if (isNothingSuitable(row))
			return false;
		for (byte suitable : row[SUITABLE]) {
			if (suitable == item)
				return true;
		}
		return false;
	}

	// The spirit on branch for a month (or day) branch base: 青龍 falls on ((base mod 6) * 2 + 8) mod 12.
	private static int spiritIndex(int branch, int base) {
		return (branch - ((base % 6) * 2 + 8) % 12 + 12) % 12;
	}

	public String getDayStar() {
		int spirit = spiritIndex(lunar.getDayZhiIndex(), lunar.getMonthZhiIndex());
		return SPIRIT_NAMES[spirit] + (SPIRIT_LUCKY[spirit] ? " 黃道吉日" : " 黑道凶日");
	}

	public String[] getHourLuck() {
		String[] luck = new String[12];
		for (int i = 0; i < 12; i++)
			luck[i] = SPIRIT_LUCKY[spiritIndex(i, lunar.getDayZhiIndex())] ? "吉" : "凶";
		return luck;
	}

	/**
	 * A 黃道 hour that does not clash with the day's branch.
	 */
	public boolean isLuckyHour(int i) {
		return SPIRIT_LUCKY[spiritIndex(i, lunar.getDayZhiIndex())] && i != (lunar.getDayZhiIndex() + 6) % 12;
	}

	public String getDayDescription() {
		return OFFICER_NAMES[(lunar.getDayZhiIndex() - lunar.getMonthZhiIndex() + 12) % 12] + " " + getFightText();
	}

	/**
	 * The clashed day's animal and stem-branch, e.g. "沖馬(戊午)煞南" on a 甲子 day.
	 */
	public String getFightText() {
		return "沖" + ANIMAL_NAMES[(lunar.getDayZhiIndex() + 6) % 12] + "(" + STEM_NAMES[(lunar.getDayGanIndex() + 4) % 10]
				+ BRANCH_NAMES[(lunar.getDayZhiIndex() + 6) % 12] + ")煞"
				+ SHA_DIRECTIONS[lunar.getDayZhiIndex() % 4];
	}

	public String getJoyGod() {
		return JOY_DIRECTIONS[lunar.getDayGanIndex() % 5];
	}

	public String getWealthGod() {
		return WEALTH_DIRECTIONS[lunar.getDayGanIndex() / 2];
	}

	public String getFetusStatus() {
		return "占" + FETUS_STEM_PLACES[lunar.getDayGanIndex() % 5] + FETUS_BRANCH_PLACES[lunar.getDayZhiIndex() % 6];
	}

	/**
	 * [0] is the solar term falling on the date, "" if none.
	 */
	public String[] getSolarTerms() {
		String ymd = lunar.getSolar().toYmd();
		int i = 0;
		for (Solar term : lunar.getJieQiTable().values()) {
			if (term.toYmd().equals(ymd))
				return new String[] { SOLAR_TERM_NAMES[(i + 22) % 24] };
			i++;
		}
		return new String[] { "" };
	}

	public void setHolidayDatabase(HolidyDatabase db) {
		database = db;
	}

	/**
	 * The saved rows of the solar date (type 0) and of the lunar date (type 1), in that order;
	 * rows marked isholidy=1 go to holidays, the rest to others.
	 */
	private void loadHolidays(List<String> holidays, List<String> others) {
		if (database == null)
			return;
		String[] dates = { String.format("%02d/%02d", getSolarMonth(), getSolarDay()),
				String.format("%02d/%02d", getLunarMonth(), getLunarDay()) };
		for (int type = 0; type < 2; type++) {
			if (type == 1 && isLeapMonth())
				break;
			Cursor cursor = database.queryByDate(dates[type], type);
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				if (cursor.getInt(cursor.getColumnIndex("isholidy")) == 1)
					holidays.add(name);
				else
					others.add(name);
			}
			cursor.close();
		}
	}

	public String getHolidayName() {
		List<String> holidays = new ArrayList<String>();
		loadHolidays(holidays, new ArrayList<String>());
		return holidays.isEmpty() ? "" : holidays.get(0);
	}

	public boolean isHoliday() {
		return !"".equals(getHolidayName());
	}

	/**
	 * The saved names other than getHolidayName's, {""} when there are none.
	 */
	public String[] getHolidayNames() {
		List<String> holidays = new ArrayList<String>();
		List<String> others = new ArrayList<String>();
		loadHolidays(holidays, others);
		if (holidays.size() > 1)
			others.addAll(0, holidays.subList(1, holidays.size()));
		return others.isEmpty() ? new String[] { "" } : others.toArray(new String[0]);
	}

	/**
	 * The traditional festival of the lunar date (none in a leap month), else the solar term.
	 */
	public String getFestivalName() {
		int month = isLeapMonth() ? 0 : getLunarMonth();
		int day = getLunarDay();
		if (month == 1 && day == 1)
			return "春節";
		if (month == 1 && day == 15)
			return "元宵節";
		if (month == 5 && day == 5)
			return "端午節";
		if (month == 7 && day == 7)
			return "七夕";
		if (month == 7 && day == 15)
			return "中元節";
		if (month == 8 && day == 15)
			return "中秋節";
		if (month == 9 && day == 9)
			return "重陽節";
		if (month == 12 && day == 8)
			return "臘八";
		if (month == 12 && day == LunarMonth.fromYm(lunar.getYear(), 12).getDayCount())
			return "除夕";
		return getSolarTerms()[0];
	}
}
