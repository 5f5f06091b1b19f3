/*
 * Looks up the day-number, lunar-day and event-icon child views of one day cell on first request
 * and caches them. Text size is scaled by a factor fixed at construction.
 */
package com.taltanor.chinesecalendar;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class DayCellViews {

	private View rootView;
	private TextView sdayView, ldayView;
	private ImageView eventIcon;
	private float textScale;

	public DayCellViews(View root, float scale) {
		rootView = root;
		textScale = scale;
	}

	public TextView getSdayView() {
		if (sdayView == null) {
			sdayView = (TextView) rootView.findViewById(R.id.sday);
		}
		// The size is reapplied on every call, not only on first lookup. With scale 1.5 the
		// solar-day text is 24 dip and the lunar-day text is 18 dip.
		sdayView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16 * textScale);
		return sdayView;
	}

	public TextView getLdayView() {
		if (ldayView == null) {
			ldayView = (TextView) rootView.findViewById(R.id.lday);
		}
		ldayView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 * textScale);
		return ldayView;
	}

	public ImageView getEventIcon() {
		if (eventIcon == null) {
			eventIcon = (ImageView) rootView.findViewById(R.id.event);
		}
		return eventIcon;
	}
}
