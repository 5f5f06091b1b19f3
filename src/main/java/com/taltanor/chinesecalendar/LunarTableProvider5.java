/*
 * Gives a LunarCalendar the LunarTable5 byte table through the LunarTableSource interface.
 */
package com.taltanor.chinesecalendar;

class LunarTableProvider5 implements LunarTableSource{
	
	final LunarCalendar holder;
	LunarTableProvider5(LunarCalendar h){
		holder=h;
	}

	@Override
	public byte[][][] getTable() {
		return LunarTable5.table;
	}
}
