/*
 * Callback that turns an int value into the string a picker shows.
 */
package com.taltanor.chinesecalendar;

public interface ValueFormatter {

    public String formatValue(int value);
}
