package com.evlavan.SmartNotepad.fragments;

import android.content.DialogInterface;

/**
 * Modes: 0 confirms remove-all, 1 cancels remove-all, 2 confirms restore-all, 3 cancels
 * restore-all, 4 cancels restore-selected.
 */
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
                TrashBoxFragment.removeAllConfirmed(this.fragment, dialogInterface, which);
                return;
            case 1:
                TrashBoxFragment.removeAllCancelled(this.fragment, dialogInterface, which);
                return;
            case 2:
                TrashBoxFragment.restoreAllConfirmed(this.fragment, dialogInterface, which);
                return;
            case 3:
                TrashBoxFragment.restoreAllCancelled(this.fragment, dialogInterface, which);
                return;
            case 4:
                TrashBoxFragment.restoreSelectedCancelled(this.fragment, dialogInterface, which);
                return;
            // Any other mode, including a mistyped one, lands on the remove-selected cancel
            // handler instead of failing.
            default:
                TrashBoxFragment.removeSelectedCancelled(this.fragment, dialogInterface, which);
                return;
        }
    }
}
