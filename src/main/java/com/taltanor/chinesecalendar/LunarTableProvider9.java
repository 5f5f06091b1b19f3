/*
 * Gives a LunarCalendar the LunarTable9 byte table through the LunarTableSource interface.
 */
package com.taltanor.chinesecalendar;

class LunarTableProvider9 implements LunarTableSource{
	
	final LunarCalendar holder;
	LunarTableProvider9(LunarCalendar h){
		holder=h;
	}

	@Override
	public byte[][][] getTable() {
		return LunarTable9.table;
	}
}
