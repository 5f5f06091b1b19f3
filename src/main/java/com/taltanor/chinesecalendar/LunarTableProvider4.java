/*
 * Gives a LunarCalendar the LunarTable4 byte table through the LunarTableSource interface.
 */
package com.taltanor.chinesecalendar;

class LunarTableProvider4 implements LunarTableSource{
	
	final LunarCalendar holder;
	LunarTableProvider4(LunarCalendar h){
		holder=h;
	}

	@Override
	public byte[][][] getTable() {
		return LunarTable4.table;
	}
}
