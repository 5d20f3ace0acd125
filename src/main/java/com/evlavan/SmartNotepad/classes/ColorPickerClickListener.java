/*
 * Forwards a dialog button click to ColorPickerDialog, as OK or Cancel depending on the mode fixed
 * at construction.
 */
package com.evlavan.SmartNotepad.classes;

import android.content.DialogInterface;

public final class ColorPickerClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ColorPickerDialog dialog;

    public ColorPickerClickListener(ColorPickerDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Mode 0 takes the OK path; any other value, not only 1, falls through to Cancel.
        switch (mode) {
            case 0:
                ColorPickerDialog.onPositiveClick(this.dialog, dialog, which);
                break;
            default:
                ColorPickerDialog.onNegativeClick(this.dialog, dialog, which);
                break;
        }
    }
}
