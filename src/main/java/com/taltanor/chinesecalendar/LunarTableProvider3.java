/*
 * Gives a LunarCalendar the LunarTable3 byte table through the LunarTableSource interface.
 */
package com.taltanor.chinesecalendar;

class LunarTableProvider3 implements LunarTableSource{
	
	final LunarCalendar holder;
	LunarTableProvider3(LunarCalendar h){
		holder=h;
	}

	@Override
	public byte[][][] getTable() {
		return LunarTable3.table;
	}
}
