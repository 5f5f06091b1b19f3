/*
 * Gives a LunarCalendar the LunarTable6 byte table through the LunarTableSource interface.
 */
package com.taltanor.chinesecalendar;

class LunarTableProvider6 implements LunarTableSource{
	
	final LunarCalendar holder;
	LunarTableProvider6(LunarCalendar h){
		holder=h;
	}

	@Override
	public byte[][][] getTable() {
		return LunarTable6.table;
	}
}
