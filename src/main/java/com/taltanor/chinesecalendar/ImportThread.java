/*
 * Runs activity.importHolidays() on its own thread and reports the outcome to the handler: message
 * 1 on success, -2 on failure.
 */
package com.taltanor.chinesecalendar;

import android.os.Handler;

class ImportThread extends Thread {
	private Handler handler;
	
	final holidyActivity activity;
	
	public ImportThread(holidyActivity act,Handler h){
		super();
		activity=act;
		this.handler=h;
	}

	@Override
	public void run() {
		if(activity.importHolidays()) {
			handler.sendEmptyMessage(1);
		}else {
			handler.sendEmptyMessage(-2);
		}
	}
}
