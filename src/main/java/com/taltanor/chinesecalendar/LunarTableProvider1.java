/*
 * Gives a LunarCalendar the LunarTable1 byte table through the LunarTableSource interface.
 */
package com.taltanor.chinesecalendar;

class LunarTableProvider1 implements LunarTableSource{
	
	final LunarCalendar holder;
	LunarTableProvider1(LunarCalendar h){
		holder=h;
	}
	
	@Override
	public byte[][][] getTable() {
		return LunarTable1.table;
	}

}
