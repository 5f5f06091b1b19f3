/*
 * Holds one row's _id, parsed from its string form when constructed, and asks for confirmation on
 * click. The confirm and cancel listeners reach the id and activity back through this object.
 */
package com.taltanor.chinesecalendar;

import android.app.AlertDialog;
import android.view.View;

class DeleteClickListener implements View.OnClickListener {
	
	int holidyId;
	
	final holidyActivity activity;
	
	DeleteClickListener(holidyActivity act,String s) {
		activity=act;
		holidyId=Integer.parseInt(s);
	}

	@Override
	public void onClick(View view) {


		new AlertDialog.Builder(view.getContext())
		.setMessage("您確定要刪除嗎?")
		.setPositiveButton("確定",new DeleteConfirmListener(this))
		.setNegativeButton("取消", new DeleteCancelListener(this))
		.create().show();
	}
}
