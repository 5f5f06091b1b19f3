/*
 * Gives a LunarCalendar the LunarTable8 byte table through the LunarTableSource interface.
 */
package com.taltanor.chinesecalendar;

class LunarTableProvider8 implements LunarTableSource{
	
	final LunarCalendar holder;
	LunarTableProvider8(LunarCalendar h){
		holder=h;
	}

	@Override
	public byte[][][] getTable() {
		return LunarTable8.table;
	}
}
