package com.taltanor.chinesecalendar;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

/**
 * Limits picker input to the picker's accepted characters and rejects any edit whose resulting
 * value would be above maxValue.
 */
class NumberInputKeyListener extends NumberKeyListener {

   final NumberPicker picker;

    NumberInputKeyListener(NumberPicker picker) {
        this.picker = picker;
    }
    
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }
    
    @Override
    protected char[] getAcceptedChars() {
        return NumberPicker.acceptedChars;
    }
    
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
            int dstart, int dend) {
        CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
        // A null from the superclass means the source was kept as is, so the original span is used
        // to build the resulting text.
        if (filtered == null) {
            filtered = source.subSequence(start, end);
        }
        
        String result = String.valueOf(dest.subSequence(0, dstart))
        + filtered
        + dest.subSequence(dend, dest.length());
        
        // An empty field is allowed so the user can clear it before typing a new value.
        if ("".equals(result)) {
            return result;
        }
        int val = picker.getSelectedPos(result);
        
        /*
         * Ensure the user can't type in a value greater than the max
         * allowed. We have to allow less than min as the user might
         * want to delete some numbers and then type a new number.
         */
        if (val > picker.maxValue) {
            return "";
        } else {
            return filtered;
        }
    }
}
