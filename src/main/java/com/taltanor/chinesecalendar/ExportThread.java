/*
 * Runs activity.exportHolidays() on its own thread and reports the outcome to the handler: message
 * 0 on success, -1 on failure.
 */
package com.taltanor.chinesecalendar;

import android.os.Handler;

class ExportThread extends Thread {
	private Handler handler;
	
	final holidyActivity activity;
	
	public ExportThread(holidyActivity act,Handler h){
		super();
		activity=act;
		this.handler=h;
	}

	@Override
	public void run() {
		if(activity.exportHolidays()) {
			handler.sendEmptyMessage(0);
		}else {
			handler.sendEmptyMessage(-1);
		}
	}
}
