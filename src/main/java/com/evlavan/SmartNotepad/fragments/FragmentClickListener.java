/*
 * Routes a dialog button click to one of three selection handlers, chosen by the mode fixed at
 * construction, and passes along the stored position. Mode 0 restores and mode 1 removes selected
 * items on a TrashBoxFragment; any other mode deletes selected notes on a NoteListFragment.
 */
package com.evlavan.SmartNotepad.fragments;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

public final class FragmentClickListener
        implements DialogInterface.OnClickListener {
    public final int mode;
    public final Fragment fragment;

    public final int position;

    public FragmentClickListener(Fragment fragment, int position, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The cast depends on mode matching the fragment's type, so a NoteListFragment given with
        // mode 0 or 1 throws ClassCastException when clicked.
        switch (this.mode) {
            case 0:
                ((TrashBoxFragment) this.fragment).onRestoreSelectedConfirmed(this.position, dialogInterface, which);
                return;
            case 1:
                ((TrashBoxFragment) this.fragment).onRemoveSelectedConfirmed(this.position, dialogInterface, which);
                return;
            default:
                ((NoteListFragment) this.fragment).deleteSelectedNotes(this.position, dialogInterface, which);
                return;
        }
    }
}
