/*
 * Gives a LunarCalendar the LunarTable12 byte table through the LunarTableSource interface.
 */
package com.taltanor.chinesecalendar;

class LunarTableProvider12 implements LunarTableSource{
	
	final LunarCalendar holder;
	LunarTableProvider12(LunarCalendar h){
		holder=h;
	}

	@Override
	public byte[][][] getTable() {
		return LunarTable12.table;
	}
}
