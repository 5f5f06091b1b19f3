package com.taltanor.chinesecalendar;

/**
 * Called after a NumberPicker's value changes from oldVal to newVal.
 */
public interface OnValueChangedListener {

    /**
     * @param picker The NumberPicker associated with this listener.
     * @param oldVal The previous value.
     * @param newVal The new value.
     */
    void onValueChanged(NumberPicker picker, int oldVal, int newVal);
}
