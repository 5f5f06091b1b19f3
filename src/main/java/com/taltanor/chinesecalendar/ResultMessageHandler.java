/*
 * Turns the result codes sent by ImportThread and ExportThread into screen updates on the holiday
 * activity. Every case dismisses the shared progress dialog and shows a message box. A successful
 * import also requeries the list cursor and sets RESULT_OK, so the list and the caller both see
 * the imported rows.
 */
package com.taltanor.chinesecalendar;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

class ResultMessageHandler extends Handler {

	final holidyActivity activity;
	
	ResultMessageHandler(holidyActivity act){
		activity=act;
	}

	@Override
	public void handleMessage(Message msg) {
		// Code 1 means import done and 0 means export done; -2 and -1 are their failures.
		switch(msg.what){
		case 1:
			//import completed
			activity.progressDialog.dismiss();
			activity.adapter.getCursor().requery();
			activity.setResult(Activity.RESULT_OK);
			activity.showMessage("匯入完成", "節日已從 holiday.db 匯入");
			break;
			
		case 0:
			//export completed
			activity.progressDialog.dismiss();
			activity.showMessage("匯出完成", "節日已匯出至 holiday.db");
			break;
			
		case -1:
			//export failed
			activity.progressDialog.dismiss();
			activity.showMessage("匯出錯誤", "無任何節日資料, 或外部記憶有問題");
			break;
			
		case -2:
			//import failed, show dialog
			activity.progressDialog.dismiss();
			activity.showMessage("匯入錯誤", "無備份之節日資料, 或外部記憶有問題");
		}
	}

	


}
