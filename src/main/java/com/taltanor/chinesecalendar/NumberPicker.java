package com.taltanor.chinesecalendar;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A number field between a + and a - button. A click steps the value by one, holding a button
 * repeats the step every interval ms until it is released, and stepping past one end of the range
 * wraps to the other end. Typed text is taken as the value when the field loses focus, or is
 * dropped when it falls outside the range.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener, View.OnFocusChangeListener {
	static final char[] acceptedChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
	int value;
	int minValue;
	int maxValue;
	String[] displayedValues;
	InputFilter inputFilter;
	boolean incrementing;
	boolean decrementing;
	View view;
	long interval = 300;
	OnValueChangedListener listener;
	private final EditText text;
	private final ValueFormatter formatter = new TwoDigitFormatter();
	private final RepeatRunnable repeater = new RepeatRunnable(this);

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.numberpicker, this, true);
		inputFilter = new NumberInputKeyListener(this);
		text = (EditText) findViewById(R.id.numbertext);
		text.setFilters(new InputFilter[] { new ValueInputFilter(this) });
		text.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		text.setOnFocusChangeListener(this);
		View increment = findViewById(R.id.increment);
		View decrement = findViewById(R.id.decrement);
		increment.setOnClickListener(this);
		decrement.setOnClickListener(this);
		increment.setOnLongClickListener(this);
		decrement.setOnLongClickListener(this);
		increment.setOnTouchListener(this);
		decrement.setOnTouchListener(this);
		updateView();
	}

	public void setOnValueChangedListener(OnValueChangedListener l) {
		listener = l;
	}

	void setValue(int v) {
		if (v > maxValue) {
			v = minValue;
		} else if (v < minValue) {
			v = maxValue;
		}
		int old = value;
		value = v;
		if (listener != null && old != v) {
			listener.onValueChanged(this, old, v);
		}
		updateView();
	}

	/**
	 * Returns the value the text stands for: the position of the first displayed value it begins,
	 * when there are displayed values, or else its number. Text that is neither gives the current
	 * value.
	 */
	int getSelectedPos(String str) {
		if (displayedValues != null) {
			str = str.toLowerCase();
			for (int i = 0; i < displayedValues.length; i++) {
				if (displayedValues[i].toLowerCase().startsWith(str)) {
					return minValue + i;
				}
			}
		}
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return value;
		}
	}

	public void setRange(int min, int max) {
		minValue = min;
		maxValue = max;
		value = min;
		updateView();
	}

	public void setCurrent(int current) {
		value = current;
		updateView();
	}

	public int getCurrent() {
		return value;
	}

	private void updateView() {
		if (displayedValues == null) {
			text.setText(formatter.formatValue(value));
		} else {
			text.setText(displayedValues[value - minValue]);
		}
		text.setSelection(text.getText().length());
	}

	// Takes the typed text as the value if it is in range; otherwise shows the value again.
	private void validateInput() {
		String str = String.valueOf(text.getText());
		int val = "".equals(str) ? value : getSelectedPos(str);
		if (val >= minValue && val <= maxValue) {
			setValue(val);
		} else {
			updateView();
		}
	}

	@Override
	public void onClick(View v) {
		validateInput();
		if (v.getId() == R.id.increment) {
			setValue(value + 1);
		} else {
			setValue(value - 1);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		validateInput();
		if (v.getId() == R.id.increment) {
			incrementing = true;
		} else {
			decrementing = true;
		}
		view = v;
		v.post(repeater);
		return true;
	}

	// Releasing a held button stops the repeat; the touch still goes on to the button.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			incrementing = false;
			decrementing = false;
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			validateInput();
		}
	}
}
