/*
 * Input filter for a NumberPicker. If the picker has displayed values, an edit is accepted only
 * when the resulting text, ignoring case, is a prefix of one of them. Otherwise the picker's own
 * inputFilter decides.
 */
package com.taltanor.chinesecalendar;

import android.text.InputFilter;
import android.text.Spanned;

class ValueInputFilter implements InputFilter {

   final NumberPicker picker;
    
    ValueInputFilter(NumberPicker picker) {
        this.picker = picker;
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
            int dstart, int dend) {
        if (picker.displayedValues == null) {
            return picker.inputFilter.filter(source, start, end, dest, dstart, dend);   
        }
        CharSequence filtered = String.valueOf(source.subSequence(start, end));
        // The candidate text splices the replacement into dest. For example, typing "r" after "ma"
        // gives "mar", which passes if a value such as "March" exists.
        String result = String.valueOf(dest.subSequence(0, dstart))
                + filtered
                + dest.subSequence(dend, dest.length());
        String str = result.toLowerCase();
        for (String val : picker.displayedValues) {
            String valLowerCase = val.toLowerCase();
            if (valLowerCase.startsWith(str)) {
                return filtered;
            }
        }
        // An empty string rejects the edit.
        return "";   
    }
}
