/*
 * Shows the holiday cursor as a list with one extra row at the end for adding a holiday. getView
 * does all the row building itself. For a position inside the cursor it fills the two-line item
 * with date, name, notify icon and holiday colour, and attaches a delete listener carrying that
 * row's _id. For the extra position it shows only the add image. Other classes refresh the list by
 * requerying getCursor().
 */
package com.taltanor.chinesecalendar;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HolidyListAdapter extends CursorAdapter
{

	final holidyActivity activity;

	/**
	 * The same cursor is passed to the base class. getCount and getView read this field, while
	 * other classes requery through getCursor().
	 */
	private Cursor cursor = null;
	private Context context = null;
	


	public HolidyListAdapter(holidyActivity act,Context context, Cursor cursor) {
		super(context, cursor);
		activity=act;
		this.context = context;
		this.cursor = cursor;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
	}

	@Override
	public int getCount() {
		// One more than the row count, for the add row, so an empty cursor still gives 1.
		return cursor.getCount()+1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		int column_index;

		// Rows are recycled and one layout holds both halves, so each branch sets both
		// visibilities, or a reused row would show the wrong half.
		if (convertView == null) {
			v = View.inflate(context, R.layout.listitem_2line, null);
		}else {
			v = convertView;
		}
				
		// With 2 holidays, positions 0 and 1 show holidays and position 2 shows the add row.
		if(position>-1 && position<cursor.getCount()) {
			cursor.moveToPosition(position);

			ImageView addHolidy;
			LinearLayout holidyItem;

			//holidy
			addHolidy=(ImageView) v.findViewById(R.id.addHolidy);
			holidyItem=(LinearLayout)v.findViewById(R.id.holidyitem);
			addHolidy.setVisibility(View.GONE);
			holidyItem.setVisibility(View.VISIBLE);

			TextView text1;
			TextView text2;
			ImageView btnNotify;

			text1 = (TextView) v.findViewById(R.id.title);
			text2 = (TextView) v.findViewById(R.id.shortcut);
			btnNotify = (ImageView) v.findViewById(R.id.notifyalarm);

			//Date
			column_index=cursor.getColumnIndex("date");
			text1.setText(cursor.getString(column_index));
			
			//Name
			column_index=cursor.getColumnIndex("name");
			text2.setText(cursor.getString(column_index));

			//notify
			column_index=cursor.getColumnIndex("notify");
			// A notify value of 1 shows the alarm icon; any other value hides it.
			if(cursor.getInt(column_index)==1) {
				//visible
				btnNotify.setVisibility(View.VISIBLE);
			}else {
				btnNotify.setVisibility(View.GONE);
			}

			//set color
			int type;
			int mycol;
			column_index=cursor.getColumnIndex("isholidy");
			type=cursor.getInt(column_index);
			// An isholidy value of 1 draws both texts red; anything else draws them white.
			if(type==1) {
				mycol=Color.RED;
			}else {
				mycol=Color.WHITE;
			}
			text1.setTextColor(mycol);
			text2.setTextColor(mycol);

			column_index=cursor.getColumnIndex("_id");
			String id=cursor.getString(column_index);
			
			//delete button
			ImageButton btnDelete=(ImageButton)v.findViewById(R.id.delbtn);
			// The button is not focusable, so the list row itself can still take clicks.
			btnDelete.setFocusable(false);
			// A new listener is made on every bind, so a recycled view never keeps the _id of the
			// row it showed before.
			btnDelete.setOnClickListener(new DeleteClickListener(activity,id));
			
		}else {

			ImageView addHolidy;
			LinearLayout holidyItem;
			
			//holidy
			addHolidy=(ImageView) v.findViewById(R.id.addHolidy);
			holidyItem=(LinearLayout)v.findViewById(R.id.holidyitem);
			addHolidy.setVisibility(View.VISIBLE);
			holidyItem.setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public View newView(Context ctx, Cursor c, ViewGroup parent) {
		return null;
	}


}
