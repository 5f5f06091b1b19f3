/*
 * Single-method callback interface that is passed a boolean checked state.
 */
package com.taltanor.chinesecalendar;

public interface BooleanCallback {
    void onStateChanged(boolean checked);
}
