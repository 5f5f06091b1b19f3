/*
 * Fills one month-grid cell for each CalendarCell item, reusing recycled cell views through a
 * DayCellViews holder kept as the view's tag. Each call sets the solar day's colour and text,
 * shows or hides the event icon, fills the lunar day and picks a highlighted border when the
 * cell's day equals chineseCalendar.currentDay.
 */
package com.taltanor.chinesecalendar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

public class DateGridAdapter extends ArrayAdapter
{
	private float textScale;
	private GridView gridView;

	public DateGridAdapter( Activity activity, GridView gridView, List objects, float textScale )
	{
		super( activity, 0, objects );

		this.gridView = gridView;
		this.textScale = textScale;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		DayCellViews dayCellViews;
		final Activity activity = (Activity) getContext();

		if ( convertView == null )
		{
			// A cell is inflated only when no recycled view is offered, and its holder is built
			// once and stored as the tag so reuse skips the view lookups.
			convertView = activity.getLayoutInflater().inflate( R.layout.griditem, null );
			dayCellViews = new DayCellViews( convertView, textScale );
			convertView.setTag( dayCellViews );
		}
		else
		{
			dayCellViews = (DayCellViews) convertView.getTag();
		}

		final CalendarCell cell = (CalendarCell) getItem( position );
		TextView solarDay = dayCellViews.getSdayView();

		// Sundays, Saturdays and holidays show the solar day in red, and every other day is reset
		// to black, which matters because recycled views keep their old colour.
		if ( cell.getDayOfWeek() == Calendar.SUNDAY || cell.getDayOfWeek() == Calendar.SATURDAY || cell.isHoliday() )
			solarDay.setTextColor( Color.RED );
		else
			solarDay.setTextColor( Color.BLACK );

		solarDay.setText( cell.getSolarDayText() );

		ImageView eventIcon = dayCellViews.getEventIcon();
		if ( cell.hasEvent() )
		{
			eventIcon.setVisibility( View.VISIBLE );
		}
		else
		{
			eventIcon.setVisibility( View.GONE );
		}

		TextView lunarDay = dayCellViews.getLdayView();

		lunarDay.setTextColor( cell.getLunarDayColor() );
		lunarDay.setText( cell.getLunarDayText() );

		if ( cell.getDay() == chineseCalendar.currentDay )
			convertView.setBackgroundResource( R.drawable.item_border_selected );
		else
			convertView.setBackgroundResource( R.drawable.back1 );

		return convertView;
	}
}
