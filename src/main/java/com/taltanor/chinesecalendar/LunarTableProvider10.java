/*
 * Gives a LunarCalendar the LunarTable10 byte table through the LunarTableSource interface.
 */
package com.taltanor.chinesecalendar;

class LunarTableProvider10 implements LunarTableSource{
	
	final LunarCalendar holder;
	LunarTableProvider10(LunarCalendar h){
		holder=h;
	}

	@Override
	public byte[][][] getTable() {
		return LunarTable10.table;
	}
}
