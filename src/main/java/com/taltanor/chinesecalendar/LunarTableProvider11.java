/*
 * Gives a LunarCalendar the LunarTable11 byte table through the LunarTableSource interface.
 */
package com.taltanor.chinesecalendar;

class LunarTableProvider11 implements LunarTableSource{
	
	final LunarCalendar holder;
	LunarTableProvider11(LunarCalendar h){
		holder=h;
	}

	@Override
	public byte[][][] getTable() {
		return LunarTable11.table;
	}
}
