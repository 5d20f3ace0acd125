/*
 * Maps a dialog button click to one of six TrashBoxFragment handlers, chosen by a mode fixed at
 * construction. Modes 0 and 1 confirm or cancel removing everything, 2 and 3 confirm or cancel
 * restoring everything, 4 cancels restoring the selected items, and any other value cancels
 * removing them.
 */
package com.evlavan.SmartNotepad.fragments;

import android.content.DialogInterface;

public final class TrashBoxClickListener
        implements DialogInterface.OnClickListener {
    public final int mode;
    public final TrashBoxFragment fragment;

    public TrashBoxClickListener(TrashBoxFragment trashBoxFragment, int mode) {
        this.mode = mode;
        this.fragment = trashBoxFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                this.fragment.onRemoveAllConfirmed(dialogInterface, which);
                return;
            case 1:
                this.fragment.onRemoveAllCancelled(dialogInterface, which);
                return;
            case 2:
                this.fragment.onRestoreAllConfirmed(dialogInterface, which);
                return;
            case 3:
                this.fragment.onRestoreAllCancelled(dialogInterface, which);
                return;
            case 4:
                this.fragment.onRestoreSelectedCancelled(dialogInterface, which);
                return;
            // Default catches every mode outside 0 to 4, so an out-of-range value such as 9 acts
            // as the remove-selected cancel.
            default:
                this.fragment.onRemoveSelectedCancelled(dialogInterface, which);
                return;
        }
    }
}
