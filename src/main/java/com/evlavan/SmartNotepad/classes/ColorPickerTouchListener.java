/*
 * Forwards a touch on one of the picker's two areas to ColorPickerDialog, picking the hue or the
 * saturation/value handler by the mode given at construction.
 */
package com.evlavan.SmartNotepad.classes;

import android.view.MotionEvent;
import android.view.View;

public final class ColorPickerTouchListener implements View.OnTouchListener {
    public final int mode;
    public final ColorPickerDialog dialog;

    public ColorPickerTouchListener(ColorPickerDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean handled;
        // Mode 0 is the hue strip and every other mode goes to the square. The handler's boolean
        // tells Android whether the touch was consumed.
        switch (mode) {
            case 0:
                handled = ColorPickerDialog.onHueTouch(dialog, v, event);
                break;
            default:
                handled = ColorPickerDialog.onSatValTouch(dialog, v, event);
                break;
        }
        return handled;
    }
}
