/*
 * Gives a LunarCalendar the LunarTable2 byte table through the LunarTableSource interface.
 */
package com.taltanor.chinesecalendar;

class LunarTableProvider2 implements LunarTableSource{
	
	final LunarCalendar holder;
	LunarTableProvider2(LunarCalendar h){
		holder=h;
	}

	@Override
	public byte[][][] getTable() {
		return LunarTable2.table;
	}
}
