/*
 * Forwards a dialog button click to one of two NoteListFragment cancel handlers: mode 0 cancels
 * deleting a selection, and any other mode cancels deleting a single item.
 */
package com.evlavan.SmartNotepad.fragments;

import android.content.DialogInterface;

public final class NoteListClickListener
        implements DialogInterface.OnClickListener {
    public final int mode;
    public final NoteListFragment fragment;

    public NoteListClickListener(NoteListFragment noteListFragment, int mode) {
        this.mode = mode;
        this.fragment = noteListFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The dialog and the pressed button index go through unchanged, so the fragment decides
        // what each button means.
        switch (this.mode) {
            case 0:
                this.fragment.cancelDeleteSelect(dialogInterface, which);
                return;
            default:
                this.fragment.cancelDeleteItem(dialogInterface, which);
                return;
        }
    }
}
