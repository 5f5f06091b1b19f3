package com.taltanor.chinesecalendar;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

// SKELETON: to be filled.
public class NumberPicker extends LinearLayout {
	static final char[] acceptedChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	int value;
	int maxValue;
	String[] displayedValues;
	InputFilter inputFilter;
	boolean incrementing;
	boolean decrementing;
	View view;
	long interval = 300;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setValue(int v) { }
	int getSelectedPos(String str) { return 0; }
	public void setRange(int min, int max) { }
	public void setCurrent(int current) { }
	public int getCurrent() { return value; }
}
