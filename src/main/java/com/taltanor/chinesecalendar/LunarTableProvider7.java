/*
 * Gives a LunarCalendar the LunarTable7 byte table through the LunarTableSource interface.
 */
package com.taltanor.chinesecalendar;

class LunarTableProvider7 implements LunarTableSource{
	
	final LunarCalendar holder;
	LunarTableProvider7(LunarCalendar h){
		holder=h;
	}

	@Override
	public byte[][][] getTable() {
		return LunarTable7.table;
	}
}
