/*
 * Steps a NumberPicker by one while its incrementing or decrementing flag is set, then reposts
 * itself after the picker's interval. Once both flags are false it is not reposted, so it stops.
 */
package com.taltanor.chinesecalendar;

class RepeatRunnable implements Runnable {

    final NumberPicker picker;
    
    RepeatRunnable(NumberPicker picker) {
        this.picker = picker;
    }

    public void run() {
        if (picker.incrementing) {
            picker.setValue(picker.value + 1);
            picker.view.postDelayed(this, picker.interval);
        } else if (picker.decrementing) {
            picker.setValue(picker.value - 1);
            picker.view.postDelayed(this, picker.interval);
        }
    }
}
